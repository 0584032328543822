/*
 * Runs a full-screen camera screen on the legacy android.hardware.Camera API. It provides a live
 * SurfaceView preview, a shutter, a front/back switch, a flash toggle, pinch zoom, and a gallery
 * picker that shows a chosen image over the preview. A shot can start from the shutter button or
 * from a broadcast with the Util.CAMERA_TAKE action. Both routes go through onShutterClick, which
 * autofocuses, plays a click and hands the JPEG to the jpeg callback. That callback saves the
 * file, rewrites it rotated by the last device orientation, and posts MSG_STOP_TAKE_PICTURE to
 * mHandler to unlock the buttons and restart the preview. The camera is opened in surfaceCreated
 * and released in surfaceDestroyed, and canTakePicture is the shared flag that keeps captures from
 * overlapping.
 */
package com.caldabex.app;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.caldabex.R;
import com.caldabex.bluetooth.Util;
import com.caldabex.permissiongen.PermissionFail;
import com.caldabex.permissiongen.PermissionGen;
import com.caldabex.permissiongen.PermissionSuccess;
import com.caldabex.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Serves as its own SurfaceHolder callback, so the camera's lifetime follows the preview surface
 * rather than onResume and onPause.
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback {

    private static final String TAG = "CameraActivity";
    private static final int REQUEST_CODE_CAPTURE_CAMERA = 1;
    private static final int REQUEST_CODE_PICK_IMAGE = 2;

    private ImageButton position;
    private Context mContext;
    /**
     * Filled once in onCreate from Camera.getNumberOfCameras; the switch button does nothing while
     * it is below 2.
     */
    private Integer cameraCount = 0;
    // 标识是否使用后置摄像头 左边的摄像头按钮 是否要从后置摄像头切换到前置摄像头 true 是  false 不是
    public boolean isCameraBack = true;
    private ImageView gallery;
    private ImageButton shutter;
    private ImageButton flashBtn;
    /**
     * Target size for preview selection: set to the screen's pixel size in surfaceCreated, then
     * replaced by the real surface size in surfaceChanged.
     */
    private int mHeight, mWidth;
    // 1 为后置摄像头，0 为前置摄像头
    private int cameraPosition = 1;
    /**
     * Cleared when a capture starts and set again only by MSG_STOP_TAKE_PICTURE handling, so both
     * the shutter button and the broadcast trigger are ignored while a picture is being taken and
     * saved.
     */
    private boolean canTakePicture = true;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mHolder;
    private OrientationEventListener mOrEventListener;
    /**
     * Last angle reported by the orientation listener, 0 to 359, or
     * OrientationEventListener.ORIENTATION_UNKNOWN (-1) when the device lies flat; it stays 0
     * until the first event arrives.
     */
    private int orientations;

    private Camera mCamera;
    // 广播接收
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // 接收到广播后 拍照
        public void onReceive(Context context,
                              Intent intent) {
            System.out.println("------------broadcast received-----------");
            // onShutterClick checks the flag again together with mCamera, so this outer check only
            // avoids a needless call.
            if (canTakePicture) {
                onShutterClick();
            }
        }
    };
    /**
     * Public Pictures directory on external storage; the trailing slash lets a file name be
     * appended directly.
     */
    private String mPath = Environment.getExternalStorageDirectory() + "/"
            + Environment.DIRECTORY_PICTURES + "/";
    /**
     * Receives the full JPEG produced by takePicture. Any exception in the save steps ends in
     * MSG_STOP_TAKE_PICTURE with a null path, so the buttons are unlocked and the preview
     * restarted even when saving fails.
     */
    Camera.PictureCallback jpeg = new Camera.PictureCallback() {//这是拍照时会调用到的回调函数
        public void onPictureTaken(byte[] data, Camera camera) {//拍照时完成时会调用到的回调函数
            try {
                // 保存路径
                File mFolder = new File(mPath);
                if (!mFolder.exists()) {
                    // The mkdirs result is not checked; if the folder still cannot be made, the
                    // FileOutputStream below throws and the catch block unlocks the UI.
                    mFolder.mkdirs();
                }
                // 路径+文件名
                String filepath = mPath
                        + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date()) + ".jpg";
                //写文件
                System.out.println("--------filepath of the picture is ------:" + filepath);
                Log.v("www", "path is " + filepath);
                // The camera bytes are written unchanged first; this same file is overwritten
                // further down with the processed image.
                FileOutputStream outputStream = new FileOutputStream(filepath);// 保存到本地
                try {
                    outputStream.write(data);
                } finally {
                    outputStream.close();
                }
                File tempFile = new File(filepath);
                final Uri localUri = Uri.fromFile(tempFile);


                // The EXIF orientation tag is only logged; the rotation applied below comes from
                // the orientation listener, not from this tag.
                ExifInterface exifInterface = new ExifInterface(filepath);

                System.out.println("*****exifInterface is ****:" + exifInterface);

                if (exifInterface != null) {
                    System.out.println("** TAG_ORIENTATION of exif is **:" + exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1));
                    System.out.println("*** exif ***FLIP_HORIZONTAL is:2;  FLIP_VERTICAL:4;  NORMAL:1; ROTATE_180:3;  ROTATE_270:8; ROTATE_90:6");
                }


                //这里要处理一下不然回调显示都是有问题的
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // RGB_565 uses two bytes per pixel instead of four, which halves the decoded
                // bitmap's memory.
                opts.inPreferredConfig = Bitmap.Config.RGB_565;
                // Downsampling here means the image written back below has far fewer pixels than
                // the capture, so the final file is not full resolution.
                opts.inSampleSize = 3;// 压缩  把图片的宽和高缩小3倍
                Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);

                Matrix matrix = new Matrix();
                // 根据角度的不同因为图片的旋转不同旋转bitmap
                if (cameraPosition == 1) {
                    if (orientations > 325 || (orientations <= 45)) {
                        Log.v("time", "Surface.ROTATION_0;" + orientations);
                        matrix.setRotate(90);
                    } else if (orientations > 45 && orientations <= 135) {
                        Log.v("time", " Surface.ROTATION_270" + orientations);
                        matrix.setRotate(180);
                    } else if (orientations > 135 && orientations < 225) {
                        Log.v("time", "Surface.ROTATION_180;" + orientations);
                        matrix.setRotate(270);
                    } else {
                        Log.v("time", "Surface.ROTATION_90" + orientations);
                        matrix.setRotate(0);
                    }
                } else {
                    // Front camera: the upright and upside-down cases swap compared with the back
                    // camera (270 and 90), while the 46 to 135 and 225 to 325 ranges give the same
                    // 180 and 0.
                    if (orientations > 325 || (orientations <= 45)) {
                        Log.v("time", "Surface.ROTATION_0;" + orientations);
                        matrix.setRotate(270);
                    } else if (orientations > 45 && orientations <= 135) {
                        Log.v("time", " Surface.ROTATION_270" + orientations);
                        matrix.setRotate(180);
                    } else if (orientations > 135 && orientations < 225) {
                        Log.v("time", "Surface.ROTATION_180;" + orientations);
                        matrix.setRotate(90);
                    } else {
                        Log.v("time", "Surface.ROTATION_90" + orientations);
                        matrix.setRotate(0);
                    }
                }
                // Applies the rotation with filtering; for 90 or 270 the new bitmap has width and
                // height swapped.
                bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
                        bmp.getHeight(), matrix, true);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Quality 100 keeps recompression loss low, but the pixel count is already reduced
                // by the sample size above.
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                data = baos.toByteArray();

                // Replaces the file written earlier with the rotated, downsampled JPEG, so the
                // saved photo is the processed version.
                FileOutputStream outputStream2 = new FileOutputStream(tempFile);// 保存到本地 // 这里有问题？！有重复保存
                try {
                    outputStream2.write(data);
                    outputStream2.flush();
                } finally {
                    outputStream2.close();
                }

                // Asks the media scanner to index the new file so gallery apps can see it.
                Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri);
                mContext.sendBroadcast(localIntent);
                // The path travels as msg.obj; the handler treats a non-null path as success.
                mHandler.obtainMessage(MSG_STOP_TAKE_PICTURE, filepath)
                        .sendToTarget();
            } catch (Exception e) {
                System.out.println("-------exception happend,stop take picture!------");
                mHandler.obtainMessage(MSG_STOP_TAKE_PICTURE, null)
                        .sendToTarget();
                e.printStackTrace();
            }
        }
    };


    /**
     * Sets up the window and views and wires the listeners; the camera itself is not opened here
     * but when the preview surface is created.
     */
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        System.out.println("^^^^^^^ onCreate of CameraActivity ^^^^^^^^^");
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mContext = getApplicationContext();
        setContentView(R.layout.mycamera);
        position = (ImageButton) findViewById(R.id.position);
        gallery = (ImageView) findViewById(R.id.gallery);
        shutter = (ImageButton) findViewById(R.id.shutter);
        flashBtn = (ImageButton) findViewById(R.id.flashBtn);
        mSurfaceView = (SurfaceView) findViewById(R.id.surface);
        imgShow = (ImageView) findViewById(R.id.imgShow);
        cameraView = findViewById(R.id.cameraView);
        imgBlock = findViewById(R.id.imgBlock);
        backBlock = findViewById(R.id.back_block);
        actBack = (ImageView) findViewById(R.id.act_back);
        actBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgBlock.setVisibility(View.GONE);
                cameraView.setVisibility(View.VISIBLE);
            }
        });
        flashBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles only between ON and OFF: any reported mode other than ON, such as auto,
                // switches to ON. initFlashBtn then refreshes the icon from the mode the camera
                // reports back.
                Camera.Parameters parameters = mCamera
                        .getParameters();
                String flashMode = parameters.getFlashMode();
                System.out.println("^^^^^^^ onClick of flashBtn, flashMode is ^^^^^:" + flashMode);
                // A null flash mode means the camera reports no flash, so the click does nothing;
                // initFlashBtn hides the button in that case.
                if (flashMode != null) {
                    if (flashMode
                            .equalsIgnoreCase(Camera.Parameters.FLASH_MODE_ON)) {
                        System.out.println("^^^^^^^^ flashMode equals FLASH_MODE_ON ^^^^^^^");
                        parameters
                                .setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        mCamera.setParameters(parameters);

                        initFlashBtn();

                    } else {
                        System.out.println("^^^^^^^^ flashMode equals FLASH_MODE_OFF ^^^^^^^");
                        parameters
                                .setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                        mCamera.setParameters(parameters);
                        initFlashBtn();
                    }
                }
            }
        });
        imgShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the shown image toggles the back_block overlay that sits over it.
                if (backBlock.getVisibility() == View.VISIBLE) {
                    backBlock.setVisibility(View.GONE);
                } else {
                    backBlock.setVisibility(View.VISIBLE);
                }
            }
        });
        mHolder = mSurfaceView.getHolder(); // 绑定SurfaceView，取得SurfaceHolder对象
        // Registering here is what makes surfaceCreated, surfaceChanged and surfaceDestroyed drive
        // the camera's open, resize and release.
        mHolder.addCallback(this); // SurfaceHolder加入回调接口
        mSurfaceView.setOnTouchListener(touchListener);
        // 获取当前系统中摄像头的数量
        cameraCount = Camera.getNumberOfCameras();
        position.setOnClickListener(new View.OnClickListener() { // 摄像头反转监听

            @Override
            public void onClick(View v) {
                System.out.println("--------position clicked,cameraCount is --:" + String.valueOf(cameraCount));
                // Devices with one camera have nothing to switch to.
                if (cameraCount < 2) { // 摄像头数量小于2，返回
                    return;
                }
                // isCameraBack flips before the search below and is what getCameraInstance reads
                // the next time the surface is created, so the same side is reopened when the
                // activity returns.
                if (isCameraBack) {
                    isCameraBack = false;
                } else {
                    isCameraBack = true;
                }
                // 得到每一个摄像头的信息
                Camera.CameraInfo info = new Camera.CameraInfo();
                // Looks for the first camera facing the side opposite cameraPosition. When it is
                // found, the current camera is stopped and released before the new id is opened,
                // its parameters are set, preview restarts and the loop ends; when no camera
                // matches, the open camera is left as it is.
                for (int i = 0; i < cameraCount; i++) {
                    Camera.getCameraInfo(i, info); // 得到每一个摄像头的信息
                    // 现在是后置变为前置
                    if (cameraPosition == 1) {
                        System.out.println("----------before the change,cameraPosition is-----:" + cameraPosition);
                        System.out.println("----------before the change,cameraInfo.facing is-------" + info.facing);
                        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                            // 现在是后置，变更为前置
                            mCamera.stopPreview();// 关闭预览并释放资源
                            mCamera.release(); // 释放资源
                            mCamera = null;
                            // 打开当前点击的摄像头
                            mCamera = Camera.open(i);
                            try {
                                // The flag is set before setPreviewDisplay, so it matches the
                                // newly opened camera even if that call throws.
                                cameraPosition = 0; // 置位标识
                                mCamera.setPreviewDisplay(mSurfaceView.getHolder());

                                // A newly opened camera starts with its own defaults, so
                                // orientation, preview size and picture size are applied again.
                                dealBestCameraParam();

                                initFlashBtn();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            mCamera.startPreview();// 开启预览
                            break;
                        }
                    } else {
                        System.out.println("----------before the change,cameraPosition is-----:" + cameraPosition);
                        System.out.println("----------before the change,cameraInfo.facing is-------" + info.facing);

                        // 现在是前置， 变更为后置
                        if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                            // 关闭预览并释放资源
                            mCamera.stopPreview();
                            mCamera.release();
                            mCamera = null;
                            // 打开当前选中的摄像头
                            mCamera = Camera.open(i);
                            try {
                                cameraPosition = 1; // 置位标识
                                mCamera.setPreviewDisplay(mSurfaceView
                                        .getHolder());
                                dealBestCameraParam();
                                initFlashBtn();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // 开始预览
                            mCamera.startPreview();
                            break;
                        }
                    }
                }
            }
        });
        // Registered for the whole activity lifetime, matching the unregister in onDestroy.
        registerTakePictureReceiver();
        shutter.setOnClickListener(new View.OnClickListener() { // 拍照监听

            @Override
            public void onClick(View v) {
                System.out.println("----------shutter clicked---------");
                Log.v("myDebug", "-----shutter clicked-----");
                if (canTakePicture) {
                    onShutterClick();
                }
            }
        });

        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 5 routes the permission result to the methods annotated with
                // requestCode 5, which open the picker on success and only log on failure.
                PermissionGen.with(CameraActivity.this)
                        .addRequestCode(5)
                        .permissions(
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                        .request();
            }
        } );
    }

    private float mLastDist = -1;

    /**
     * Infers flash support from getFlashMode being non-null; the icon shows off only for
     * FLASH_MODE_OFF and on for every other mode.
     */
    private void initFlashBtn() {
        System.out.println("^^^^^^^^initFlashBtn^^^^^^^^");
        Camera.Parameters parameters = mCamera
                .getParameters();
        String flashMode = parameters.getFlashMode();
        System.out.println("^^^^^^^ flashMode is ^^^^^:" + flashMode);
        if (flashMode != null) {
            flashBtn.setVisibility(View.VISIBLE);
            if (flashMode
                    .equalsIgnoreCase(Camera.Parameters.FLASH_MODE_OFF)) {
                System.out.println(" ^^^^^^^^^^^will change image to OFF ^^^^^^^");
                flashBtn.setImageDrawable(CameraActivity.this.getResources().getDrawable(R.drawable.flash_off));
            } else {
                System.out.println(" ^^^^^^^^^^^will change image to ON ^^^^^^^");
                flashBtn.setImageDrawable(CameraActivity.this.getResources().getDrawable(R.drawable.flash_on));
            }
        } else {
            flashBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Opens the system content picker for images; the request code chosen by SDK level selects how
     * onActivityResult turns the result into a URI.
     */
    @PermissionSuccess(requestCode = 5)
    public void pictureReadPermissionSucceed() {
        System.out.println("^^^^^^ pictureReadPermissionSucceed ^^^^^^^");
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        galleryIntent.setType("image/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            startActivityForResult(galleryIntent, REQUESTCODE_PICK_KITKAT);
        } else {
            startActivityForResult(galleryIntent, REQUESTCODE_PICK);
        }
    }

    @PermissionFail(requestCode = 5)
    private void pictureReadPermissionFailed() {
        System.out.println("^^^^^^^^ pictureReadPermissionFailed ^^^^^^^^");

    }

    /**
     * Kept apart from permission code 5 and the other request codes so onActivityResult can tell
     * the two picker paths apart.
     */
    private static final int REQUESTCODE_PICK_KITKAT = 3;
    private static final int REQUESTCODE_PICK = 4;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("^^^^^^ onActivityResult ^^^^^^^"
                + requestCode + " ^^^ resultCode ^^^" + resultCode + " ^^^ returned intent is ^^^^:" + data);
        Uri imageUri = null;
        switch (requestCode) {
            case REQUESTCODE_PICK_KITKAT:
                // for kitkat
                if (data != null) {
                    //此处是将返回的图片地址转成地址字符串
                    Uri uri = data.getData();
                    System.out.println("^^^^^^ uri getScheme is ^^^:" + uri.getScheme());
                    // On KitKat and later the returned URI is resolved to a file path by
                    // Tools.getPath, then wrapped back into a file URI for showImg.
                    String path = Tools.getPath(this, uri);
                    System.out.println("^^^^ path from uri is ^^^" + path);
                    imageUri = Uri.parse("file:///" + path);
                    System.out.println("^^^^ path from uri is ^^^" + path);
                    showImg(imageUri);
                }
                break;
            // Before KitKat the returned URI is passed to the content resolver unchanged.
            case REQUESTCODE_PICK:
                //此处是如果返回的是普通的图片地址，与上面的方法不同
                if (data != null) {
                    imageUri = data.getData();
                    showImg(imageUri);
                }
                break;
            default:
                break;
        }
    }

    private View cameraView;
    private View imgBlock;
    private View backBlock;
    private ImageView imgShow;
    private ImageView actBack;

    /**
     * Decodes the image at full size and swaps the camera layout for the image layout, with the
     * overlay hidden; actBack swaps them back. If the stream cannot be opened, the exception is
     * only logged and the views stay as they were.
     */
    private void showImg(Uri imageUri) {
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver()
                    .openInputStream(imageUri));
            cameraView.setVisibility(View.GONE);
            backBlock.setVisibility(View.GONE);
            imgBlock.setVisibility(View.VISIBLE);
            imgShow.setImageBitmap(bitmap);
            System.out.println("^^^^^^^ showImg ^^^^^^^ imgShow is setted ^^^^");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void registerTakePictureReceiver() {
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction(Util.CAMERA_TAKE);
        // From Android 13 the flag form is used, and RECEIVER_NOT_EXPORTED keeps broadcasts from
        // other apps from reaching this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, localIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, localIntentFilter);
        }
    }

    /**
     * A new listener is created on every onResume and disabled in onPause, so only the latest one
     * updates orientations.
     */
    private void startOrientationChangeListener() {
        mOrEventListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int rotation) {
                orientations = rotation;
            }
        };
        mOrEventListener.enable();
    }


    private void onShutterClick() {
        // The lock is taken here, immediately, and again through MSG_START_TAKE_PICTURE. The
        // buttons stay disabled until MSG_STOP_TAKE_PICTURE arrives from the jpeg callback.
        if (canTakePicture && mCamera != null) {
            canTakePicture = false;
            enableButtons(false);
            mHandler.sendEmptyMessage(MSG_START_TAKE_PICTURE);
            mCamera.autoFocus(new Camera.AutoFocusCallback() { // 自动聚焦
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            shootSound(mContext);
                            // The picture is taken whether or not focusing succeeded; only the
                            // jpeg callback is given, so no shutter or raw data is requested.
                            camera.takePicture(null, null, jpeg);
                        }
                    }
            );
        }
    }

    /**
     * Plays the click only when notification volume is not zero. A new MediaPlayer is created for
     * each shot and releases itself on completion; if create returns null, the sound is skipped.
     */
    private void shootSound(Context context) {
        AudioManager audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        System.out.println("***** AudioManager is ******:" + audioManager);
        System.out.println("***** volume is ******:" + volume);
        MediaPlayer shootMP = null;
        if (volume != 0) {
            if (shootMP == null) {
                shootMP = MediaPlayer
                        .create(context,
                                Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
                System.out.println("******MediaPlayer is created *******:" + shootMP);
            }
            if (shootMP != null) {
                System.out.println("----------shootMPis not null in CameraView---------");
                shootMP.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                shootMP.start();
                System.out.println("****** MediaPlayer started ******");
            }
        }
    }


    /**
     * Picks a picture size greedily in list order: an entry replaces the current best only if both
     * its width and height are strictly larger, starting from a 320x240 floor. For example, the
     * order 640x480, 1920x1080, 1600x1200 ends at 1920x1080, because 1600 is not wider than 1920.
     */
    public void setBestPictureSize() {
        // 获取参数

        if (mCamera == null) {
            System.out.println("^^^^^^^ setBestPictureSize ^^^^^^^");
            return;
        }

        try {
            Camera.Parameters parameters;
            parameters = mCamera.getParameters();

            int bestWidth = 320, bestHight = 240;

            // 获取支持的尺寸，若没有取best则用系统默认的
            List<Camera.Size> size = parameters.getSupportedPictureSizes();
            // 多于1个以上分辨率
            if (size.size() > 1) {

                for (Camera.Size curSize : size) {
                    // 得到当前尺寸的宽和高
                    Log.i("size", "width" + curSize.width + "" + curSize.height);
                    if (curSize.width > bestWidth && curSize.height > bestHight) {
                        // 设置最佳宽和高
                        bestHight = curSize.height;
                        bestWidth = curSize.width;
                    }
                }
            }
            Log.i("size", "bestwidth" + bestWidth + "" + bestHight);
            // The size is set only when some entry beat the floor; otherwise the default is kept.
            if (bestWidth > 320 && bestHight > 240) {
                // 设置定宽高
                parameters.setPictureSize(bestWidth, bestHight);
            }
            // 再次寻找最佳值
            size = parameters.getSupportedPictureSizes(); // 获取 支 持 的 尺寸, 若没有取best 则用系统默认的
            // 多于1个以上分辨率
            if (size.size() > 1) {

                for (Camera.Size curSize : size) {
                    // 得到当前尺寸的宽和高
                    Log.i("size", "width" + curSize.width + "" + curSize.height);
                    if (curSize.width > bestWidth && curSize.height > bestHight) {
                        // 设置最佳宽和高
                        bestHight = curSize.height;
                        bestWidth = curSize.width;
                    }
                }
            }
            // 设置参数
            mCamera.setParameters(parameters);
        } catch (Exception e) {
        }
    }

    private void dealBestCameraParam() {
        // Turns the preview 90 degrees for portrait, then chooses preview and picture sizes; each
        // helper reads and writes the parameters on its own.
        mCamera.setDisplayOrientation(90);
        setBestPreviewSize();
        // 设置最佳照片
        setBestPictureSize();
    }

    // 找到最合适的size
    private void setBestPreviewSize() {
        System.out.println("***** setBestPreviewSize *******mWidth is :" + mWidth + "****mHeight is :" + mHeight);
        if (mCamera == null) {
            System.out.println("^^^^^^^ if mCamera is null , will return ^^^^^^");
            return;
        }
        // Starts from the target size and keeps it when no supported preview size lies within 0.3
        // of the target aspect ratio. Otherwise it takes the size with the smallest area
        // difference among those close enough.
        int w = mWidth;
        int h = mHeight;
        float ratio = calcRatio(w, h);

        // Example: target 1080x1920 (ratio 1.778, area 2,073,600). 1920x1080 has ratio difference
        // 0 and area difference 0 and wins; 1280x720 has area difference 1,152,000; 640x480 has
        // ratio 1.333, which is 0.44 away, and is excluded.
        int res = w * h;
        int min_res = -1;
        Log.v("yuhang", "setBestPreviewSize pw=" + w + "" + h);
        Camera.Parameters param = mCamera.getParameters();
        List<Camera.Size> list = param.getSupportedPreviewSizes();
        // Every entry is still checked, so sorting only matters for ties: with the strict
        // comparison below, the size nearer in ratio comes first and is kept.
        Collections.sort(list, new CameraSizeComparator(ratio));
        for (Camera.Size size : list) {
            int diff_res = size.width * size.height - res;
            float diff_ratio = calcRatio(size.width, size.height) - ratio;
            Log.v("yuhang", "size: " + size.width + "" + size.height + "" + calcRatio(size.width, size.height));
            if (Math.abs(diff_ratio) < 0.3) {
                diff_res = Math.abs(diff_res);
                if (min_res < 0 || diff_res < min_res) {
                    w = size.width;
                    h = size.height;
                    min_res = diff_res;
                    Log.v("yuhang", "take this: " + w + "" + h);
                }
            }
        }
        Log.v("yuhang", "" + w + "" + h);
        System.out.println("****** setBestPreview w is :" + w + "" + h);
        param.setPreviewSize(w, h);
        mCamera.setParameters(param);
    }

    /**
     * Divides the long side by the short side, so the result is at least 1 and 1080x1920 and
     * 1920x1080 both give 1.778.
     */
    private float calcRatio(int w, int h) {
        return (w > h ? (float) w / (float) h : (float) h / (float) w);
    }

    /**
     * Orders sizes by how far their ratio is from mRatio, closest first; it is an inner class
     * because it calls the outer calcRatio.
     */
    private class CameraSizeComparator implements Comparator<Camera.Size> {
        private float mRatio = 1.0f;

        public CameraSizeComparator(float ratio) {
            mRatio = ratio;
        }

        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            float lhsDiff = Math.abs(mRatio - calcRatio(lhs.width, lhs.height));
            float rhsDiff = Math.abs(mRatio - calcRatio(rhs.width, rhs.height));

            return (lhsDiff == rhsDiff ? 0 : (lhsDiff > rhsDiff ? 1 : -1));
        }

    }

    // surface 尺寸变化时重新选择预览尺寸
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        System.out.println("***** surfaceChanged ***** width***:" + width + "***height****:" + height);
        // The real surface size replaces the screen metrics, and the preview size is chosen again
        // for it.
        mWidth = width;
        mHeight = height;
        setBestPreviewSize();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Opens the camera only if the device reports a camera feature; without a camera, the
        // activity finishes.
        System.out.println("****** surfaceCreated ********");
        // 获取camera对象
        if (checkCameraHardware(CameraActivity.this)) {
            mCamera = getCameraInstance();
        }
        System.out.println("---------surfaceCreated--------mCamera is-------:" + mCamera);
        if (mCamera == null) {
            System.out.println("^^^^^^ when camera is null ,will finish this activity ^^^^^");
            finish();
        } else {

            // Called first so the flash button matches the newly opened camera before preview
            // starts.
            initFlashBtn();
            // 获取相机信息
            Camera.Parameters param = mCamera.getParameters();
            try {
                // 预览旋转90度
                mCamera.setDisplayOrientation(90);
                // 手机分辨率
                DisplayMetrics dm = mContext.getResources()
                        .getDisplayMetrics();
                // The screen size is a first target until surfaceChanged supplies the surface's
                // own size.
                mWidth = dm.widthPixels;
                mHeight = dm.heightPixels;
                System.out.println("***** dm.widthPixels is *****:" + mWidth + ("******dm.heightPixel is *****:" + mHeight));

                mCamera.setPreviewDisplay(holder);
                dealBestCameraParam();

                mCamera.startPreview();
            } catch (IOException e) {
                Log.d(TAG, "Error setting camera preview: " + e.getMessage());
                // 释放资源
                if (mCamera != null) {
                    mCamera.release();
                    mCamera = null;
                    finish();
                }
            }

        }
    }

    /**
     * Check if this device has a camera
     */
    private boolean checkCameraHardware(Context context) {
        // Relies on the package manager's FEATURE_CAMERA flag alone.
        if (context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }

    /**
     * 获取摄像机Camera类的一个实例的安全方法
     *
     */
    public Camera getCameraInstance() {
        Camera c = null;
        try {

            // Chooses camera id 0 or 1 from isCameraBack alone, without checking CameraInfo.facing
            // as the switch handler does. Any open failure is caught and returns null, which makes
            // surfaceCreated finish the activity.
            if (isCameraBack) {
                c = Camera.open(0); // 默认打开后置摄像头
            } else {
                c = Camera.open(1); // 打开前置摄像头
            }
        } catch (Exception e) {
            // Camera is not available (in use or does not exist)
            Log.i("openCamera",
                    "");
        }
        return c; // returns null if camera is unavailable
    }

    /**
     * surface 销毁时停止预览并释放摄像头
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        System.out.println("^^^^^ surfaceDestroyed ^^^^^^^^");
        // Stopping and releasing here frees the camera whenever the surface goes away, for example
        // when the activity leaves the screen; surfaceCreated opens it again.
        if (mCamera != null) {
            mCamera.stopPreview();

            mCamera.release();
            mCamera = null;
        }
    }

    private static final int MSG_START_TAKE_PICTURE = 0;
    private static final int MSG_STOP_TAKE_PICTURE = 1;
    /**
     * Created with the activity, so capture start and stop updates arrive as messages to the
     * activity's thread rather than changing views inside camera callbacks.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_START_TAKE_PICTURE:
                    Log.v("yuhang", "got msg 0, start preview");
                    canTakePicture = false;
                    break;
                case MSG_STOP_TAKE_PICTURE:
                    Log.v("yuhang", "got msg 1, start preview");
                    canTakePicture = true;
                    String path = (String) msg.obj;
                    // A non-null path means the save completed; either way the buttons are
                    // unlocked.
                    afterPictureSaved(path != null, path);

                    if (mCamera != null) {
                        // takePicture leaves the preview stopped, so it has to be started again
                        // before the next shot can be shown.
                        mCamera.startPreview();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public void afterPictureSaved(boolean status, String path) {
        canTakePicture = true;
        enableButtons(true);
    }

    /**
     * Locks or unlocks all four controls together so no switch, flash or gallery action can run
     * during a capture.
     */
    private void enableButtons(boolean enabled) {
        position.setEnabled(enabled);
        shutter.setEnabled(enabled);
        gallery.setEnabled(enabled);
        flashBtn.setEnabled(enabled);
    }

    //	每个视图或子视图的onTouch事件，也就是当触摸发生时会被调用。
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        //这个函数参数为：被触摸的视图 touched view和运作中的运动事件 motion event，处理运动事件的职责(从上到下运动事件的顺序)如下：
        // 该函数返回的值是 true 如果这个时间处理完了,false如果我们想让运动事件传递下一级的监听器。
        public boolean onTouch(View v, MotionEvent event) {
            System.out.println("******* onTouchListener ******* in CameraActivity ****** action is ***:" + event.getAction());
            // A press starts autofocus. A two-finger move zooms one step each time the finger
            // distance changes by at least 10 px: for example, with a last distance of 200, a move
            // to 212 zooms in and stores 212, while a move to 205 does nothing.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    System.out.println("^^^^^^^ ACTION_DOWN ^^^^^^ autoFocus ^^^^");
                    mCamera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            if (success) {
                                System.out.println("^^^^^^ autoFocus success^^^^");
                            } else {
                                System.out.println("^^^^^^^^autoFocus failed ^^^^^^");
                            }
                        }
                    });
                    break;
                case MotionEvent.ACTION_MOVE:
                    System.out.println("^^^^^^^ event.getPointerCount  in CameraActivity is ^^^^^^^:" + event.getPointerCount());
                    if (event.getPointerCount() == 2) {
                        // 双指头摸 双指距离，单位 px
                        float x = event.getX(0) - event.getX(1);
                        float y = event.getY(0) - event.getY(1);
                        float dist = (float) Math.sqrt(x * x + y * y);
                        // A negative mLastDist means no baseline yet, so the first two-finger move
                        // only records the distance; ACTION_UP resets it.
                        if (mLastDist < 0) {
                            mLastDist = dist;

                        } else if (dist - mLastDist >= 10 || dist - mLastDist <= -10) {
                            if (dist > mLastDist) {
                                zoomIn();
                            } else {
                                zoomOut();
                            }
                            mLastDist = dist;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    mLastDist = -1;
                    break;
                default:
                    break;
            }
            // Returning true consumes every touch, so no other handler sees it.
            return true;
        }

    };

    // 放大一级
    public void zoomIn() {
        // Moves the zoom up one step and clamps it at the maximum; a zoom of 0 goes to 1. With a
        // maximum of 30, 5 becomes 6 and 30 stays 30.
        Camera.Parameters params = mCamera.getParameters();
        int zoom = params.getZoom();
        System.out.println("^^^^^^ zoomIn in CameraActivlty ^^^^^^^" + "zoom in param is ^^^^^:" + zoom + ("^^^^^^ maxZoom in param is ^^^^:" + params.getMaxZoom()));
        mCamera.startSmoothZoom(zoom);
        if (zoom + 1 > params.getMaxZoom()) {
            params.setZoom(params.getMaxZoom());
        } else if (zoom < 1) {
            zoom = 1;
            params.setZoom(zoom);
        } else {
            zoom++;
            params.setZoom(zoom);
        }
        mCamera.setParameters(params);
        mCamera.stopSmoothZoom();
    }

    // 缩小一级
    public void zoomOut() {
        System.out.println("^^^^^^ zoomOut in CameraActivlty ^^^^^^^");
        // Moves the zoom down one step; at 0 nothing changes.
        Camera.Parameters params = mCamera.getParameters();
        int zoom = params.getZoom();
        if (zoom != 0) {
            mCamera.startSmoothZoom(zoom);
            if (zoom > 0) {
                zoom--;
            }
            params.setZoom(zoom);
            mCamera.setParameters(params);
            mCamera.stopSmoothZoom();
        }

    }

    protected void onDestroy() {
        // Disables the orientation listener and unregisters the receiver registered in onCreate.
        super.onDestroy();
        if (mOrEventListener != null) {
            mOrEventListener.disable();
        }
        unregisterReceiver(mReceiver);
    }

    protected void onPause() {
        super.onPause();
        if (mOrEventListener != null) {
            mOrEventListener.disable();
        }

        // Tells other components that the camera screen is leaving the foreground; onResume sends
        // CAMERA_ON as its counterpart.
        Intent localIntent = new Intent(Util.CAMERA_OFF);
        sendBroadcast(localIntent);
    }

    protected void onResume() {
        super.onResume();
        // The orientation listener runs only while the activity is in the foreground, so shots
        // taken then use a current angle.
        startOrientationChangeListener();
        Intent localIntent = new Intent(Util.CAMERA_ON);
        sendBroadcast(localIntent);
    }
}
