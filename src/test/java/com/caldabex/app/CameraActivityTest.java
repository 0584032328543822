/*
 * Drives CameraActivity under Robolectric the way a user and a linked watch would. Every test
 * fakes two cameras, links a StandInWatch to a running FitManagerService, and opens the screen
 * from the dashboard's Camera button with permissions granted, firing the preview surface's
 * creation by hand. Assertions read the camera shadow, the activity's views and the Pictures
 * folder on external storage. The After hook ends every service link so link timers do not run
 * into the next test.
 */
package com.caldabex.app;

import static com.caldabex.TestSupport.answerPermissions;
import static com.caldabex.TestSupport.app;
import static com.caldabex.TestSupport.idle;
import static com.caldabex.TestSupport.nextStarted;
import static com.caldabex.TestSupport.pass;
import static com.caldabex.TestSupport.phoneWithBluetooth;
import static com.caldabex.TestSupport.runService;
import static com.caldabex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.caldabex.R;
import com.caldabex.TestSupport;
import com.caldabex.bluetooth.Config;
import com.caldabex.bluetooth.FitManagerService;
import com.caldabex.ui2.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInWatch;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    @After
    public void endLinks() {
        TestSupport.endLinks();
    }

    private ActivityController<CameraActivity> screen;

    /** A phone with a back camera (0) and a front camera (1). */
    private static void phoneWithCameras() {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // Clears camera info already registered so exactly these two cameras exist; each is
        // registered with its facing constant as its id, which is why the back camera is id 0.
        ShadowCamera.clearCameraInfo();
        for (int facing : new int[] {Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
    }

    /** The Camera screen, opened by the dashboard's Camera button; the system creates its preview surface. */
    private CameraActivity openCamera() {
        phoneWithCameras();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fn_camera).performClick();
        answerPermissions(main, true);
        // answerPermissions consumed the started intents up to the permission request, so the next
        // started intent is the one issued after the grant, and the Camera screen is built from
        // it.
        screen = Robolectric.buildActivity(CameraActivity.class, nextStarted(main)).setup();
        SurfaceView surface = (SurfaceView) screen.get().findViewById(R.id.surface);
        // Calls surfaceCreated on every callback registered on the fake holder, as the system
        // would once the surface exists; the idle that follows runs what those calls posted.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        idle();
        return screen.get();
    }

    private static Camera camera(CameraActivity activity) {
        // Read by reflection at the moment of the call, so it gives whichever camera the activity
        // holds then, e.g. the front one after the switch.
        return ReflectionHelpers.getField(activity, "mCamera");
    }

    /** The camera ends the focusing it was asked for, as the phone's camera does. */
    private static void focused(Camera camera) {
        // Completes the pending autofocus as successful, then idles so work posted from the
        // activity's callback runs before the caller asserts.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        idle();
    }

    private static String[] pictures() {
        String[] names = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES).list();
        // File.list gives null when the directory does not exist yet, which counts as no pictures.
        return names == null ? new String[0] : names;
    }

    private StandInWatch connectedWatch(String address) {
        phoneWithBluetooth();
        StandInWatch watch = new StandInWatch("W-12", address);
        // Stores the watch address in Config before the service starts; waitFor then requires both
        // the service and the watch to report the link. Each test uses its own address.
        new Config(app()).setDeviceDetail(watch.address());
        FitManagerService service = runService();
        waitFor(() -> service.isDeviceConnected() && watch.isLinked());
        return watch;
    }

    private static boolean vibrating() {
        return shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    @Test
    public void watchTakePhotoSavesEachPictureUnderItsOwnName() {
        StandInWatch watch = connectedWatch("0C:00:00:00:12:11");
        CameraActivity camera = openCamera();
        for (int taken = 1; taken <= 2; taken++) {
            pass(100); // the shots a tenth of a second apart
            watch.press(StandInWatch.TAKE_PHOTO);
            idle();
            focused(camera(camera));
            // Checking the count after every shot, not once at the end, shows the second picture
            // was added rather than written over the first: after shot 2 the count must be 2.
            assertEquals(taken, pictures().length);
        }
        for (String name : pictures()) {
            assertTrue(name, name.matches("\\d{8}_\\d{6}_\\d{3}\\.jpg"));
        }
    }

    @Test
    public void searchPhoneStaysSilentWhileTheCameraIsOpen() {
        StandInWatch watch = connectedWatch("0C:00:00:00:12:12");
        openCamera();
        watch.press(StandInWatch.SEARCH_PHONE);
        idle();
        // With the screen resumed the press must not vibrate; after the pause the same press must,
        // so the silence depends on the Camera screen being in the foreground.
        assertFalse(vibrating());
        screen.pause();
        watch.press(StandInWatch.SEARCH_PHONE);
        idle();
        assertTrue(vibrating());
    }

    @Test
    public void controlsSwitchCameraFlashFocusZoomAndShoot() {
        connectedWatch("0C:00:00:00:12:13");
        CameraActivity activity = openCamera();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        activity.findViewById(R.id.position).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        Camera front = camera(activity);
        assertTrue(shadowOf(front).isPreviewing());

        ImageView flash = (ImageView) activity.findViewById(R.id.flashBtn);
        // Each click toggles flash mode and swaps the icon: on with flash_on after the first
        // click, off with flash_off after the second.
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_ON, front.getParameters().getFlashMode());
        assertEquals(R.drawable.flash_on, shadowOf(flash.getDrawable()).getCreatedFromResId());
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, front.getParameters().getFlashMode());
        assertEquals(R.drawable.flash_off, shadowOf(flash.getDrawable()).getCreatedFromResId());

        View surface = activity.findViewById(R.id.surface);
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(shadowOf(front).hasRequestedAutoFocus());
        focused(front);
        front.getParameters().set("max-zoom", 4); // as this camera reports it
        // The first pinch sets a spread of 100 px and the second widens it to 200 px; the
        // assertion pins that this widening ends at zoom 1, within the max of 4 set above.
        for (float apart : new float[] {100, 200}) {
            surface.dispatchTouchEvent(pinch(apart));
        }
        assertEquals(1, front.getParameters().getZoom());

        activity.findViewById(R.id.shutter).performClick();
        focused(front);
        assertEquals(1, pictures().length);
    }

    @Test
    public void surfaceGoneWhileAPictureIsSavedLeavesTheReleasedCameraAlone() {
        connectedWatch("0C:00:00:00:12:15");
        CameraActivity activity = openCamera();
        Camera back = camera(activity);
        // The focus callback below is fired directly instead of through focused, so the looper
        // does not idle and the save stays pending while the screen pauses and the surface goes.
        activity.findViewById(R.id.shutter).performClick();
        shadowOf(back).invokeAutoFocusCallback(true, back); // the picture is taken; saving it ends later
        screen.pause();
        SurfaceView surface = (SurfaceView) activity.findViewById(R.id.surface);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(surface.getHolder());
        }
        idle();
        assertTrue(shadowOf(back).isReleased());
        assertFalse(shadowOf(back).isPreviewing());
    }

    /** Two fingers on the preview, apart by the given pixels. */
    private static MotionEvent pinch(float apart) {
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        fingers[1].id = 1;
        // Only the second finger's x is set, so the fingers sit at (0, 0) and (apart, 0) and their
        // spread equals apart in a two-pointer ACTION_MOVE.
        at[1].x = apart;
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void galleryShowsThePickedImage() throws Exception {
        connectedWatch("0C:00:00:00:12:14");
        CameraActivity activity = openCamera();
        File picked = new File(Environment.getExternalStorageDirectory(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // An 8 by 6 PNG is written where the pick result will point, so the width of 8 checked
            // below traces back to this bitmap.
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.findViewById(R.id.gallery).performClick();
        answerPermissions(activity, true);
        Intent pick = nextStarted(activity);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // Showing the picked image hides the camera view; the screen's back button brings it back.
        assertEquals(View.GONE, activity.findViewById(R.id.cameraView).getVisibility());
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imgShow)).getDrawable()).getBitmap();
        assertEquals(8, shown.getWidth());
        activity.findViewById(R.id.act_back).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cameraView).getVisibility());
    }
}
