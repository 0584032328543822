/*
 * Home dashboard of the app. It binds to FitManagerService through the inner FitService wrapper;
 * once bound it registers itself as the callback, sets the device-dependent controls from the
 * connection state, asks for today's sport data and, on Lollipop and later, starts WatchService.
 * Connection changes reported through onDeviceStatusChanged are passed to mHandler as
 * MSG_CONNECTED and applied by setBtnEnable. Four notification switches mirror flags kept in
 * Config: a click flips and saves a flag, and initImages shows a switch as on only when its flag
 * is set and a device is connected.
 */
package com.caldabex.ui2;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;

import com.caldabex.R;
import com.caldabex.app.CameraActivity;
import com.caldabex.bluetooth.Config;
import com.caldabex.bluetooth.FitManagerService;
import com.caldabex.bluetooth.FitManagerService.ServiceCallBack;
import com.caldabex.bluetooth.FitServiceBindWrapper;
import com.caldabex.bluetooth.WatchService;
import com.caldabex.permissiongen.PermissionFail;
import com.caldabex.permissiongen.PermissionGen;
import com.caldabex.permissiongen.PermissionSuccess;
import com.caldabex.ui.HelpActivity;
import com.caldabex.ui.ParamsSettingActivity;
import com.caldabex.ui.SettingActivity;
import com.caldabex.ui.SleepActivity;
import com.caldabex.ui.TimeSettingActivity;
import com.caldabex.ui.WalkingActivity;
import com.caldabex.util.SystemBarTintManager;
import com.ixdenix.eventlistener.PhoneEventListener;

public class MainActivity extends Activity 
        implements OnClickListener,
        ServiceCallBack {

    /**
     * Message code for connection changes; arg1 is 1 for connected and 0 for disconnected.
     */
    private static final int MSG_CONNECTED = 1;
    
    /**
     * Owns the binding; fit_service stays null until serviceConnected and again after
     * serviceDisconnected, and every use of it here sits behind a null check or is reached only
     * from one.
     */
    private FitService service_wrapper;    
    private FitManagerService fit_service = null;

    private ImageView clockBtn;
    private FlatButton footer_main_Btn;

    private ImageView cameraBtn;
    private ImageView syncImg;
    private ImageView settingBtn;
    private ImageView helpBtn;

    private ImageView eventBtn;
    private ImageView phoneBtn;
    private ImageView imBtn;
    private ImageView mailBtn;

    /**
     * Local copies of the Config switch flags, loaded in onCreate and initSwitches and written
     * back by each toggle in onClick.
     */
    private boolean eventEnable;
    private boolean phoneEnable;
    private boolean imEnable;
    private boolean mailEnable;

    private PhoneEventListener eventListener;

    private Config mConfig;

    @Override   
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        System.out.println("Product Model: " + Build.MODEL + "," + Build.VERSION.SDK + "," + Build.VERSION.RELEASE);

        // Translucent bars exist only from KitKat on; the tint manager below then colours the
        // status bar area with static_nonl.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintDrawable(getResources().getDrawable(R.drawable.static_nonl));

        service_wrapper = new FitService();
        // serviceConnected calls setBtnEnable, which uses the view fields assigned below, so those
        // must be set by the time it runs.
        service_wrapper.bindManagerService(this);
        
        // The fn_sync view is kept as clockBtn and opens TimeSettingActivity in onClick.
        clockBtn = (ImageView) findViewById(R.id.fn_sync);
        clockBtn.setOnClickListener(this);

        cameraBtn = (ImageView) findViewById(R.id.fn_camera);
        cameraBtn.setOnClickListener(this);

        settingBtn = (ImageView) findViewById(R.id.fn_setting);
        settingBtn.setOnClickListener(this);

        helpBtn = (ImageView) findViewById(R.id.fn_help);
        helpBtn.setOnClickListener(this);

        findViewById(R.id.walking).setOnClickListener(this);
        findViewById(R.id.sleep).setOnClickListener(this);
        findViewById(R.id.my_param).setOnClickListener(this);

        syncImg = (ImageView) findViewById(R.id.qfit);
        syncImg.setOnClickListener(this);

        phoneBtn = (ImageView) findViewById(R.id.fn_phone);
        phoneBtn.setOnClickListener(this);

        imBtn = (ImageView) findViewById(R.id.fn_im);
        imBtn.setOnClickListener(this);     

        mailBtn = (ImageView) findViewById(R.id.fn_sms);
        mailBtn.setOnClickListener(this);

        eventBtn = (ImageView) findViewById(R.id.fn_event);
        eventBtn.setOnClickListener(this);

        footer_main_Btn = (FlatButton) findViewById(R.id.main_menu);
        // The pressed look marks this screen as current; the walking, sleep and params clicks
        // switch it to normal before leaving, and onResume restores it.
        footer_main_Btn.setBackground(getResources().getDrawable(R.drawable.footer_bg_pressed));
        footer_main_Btn.setImage(R.drawable.footer_main_icon_pressed);

        mConfig = new Config(this);

        // Flags only; the switch icons are drawn later by initImages once the service state is
        // known.
        phoneEnable = mConfig.getPhoneEnable();
        imEnable = mConfig.getImEnable();
        mailEnable = mConfig.getMailEnable();
        eventEnable = mConfig.getEventEnable();

        eventListener = new PhoneEventListener(this, "com.caldabex");
        // Calls enableNotiAccessibility whenever isNotiAccessibilityEnabled reports false, on each
        // creation of this activity.
        if(!eventListener.isNotiAccessibilityEnabled()){
            eventListener.enableNotiAccessibility();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean value = false;
        switch(keyCode){
            // Home is consumed and the task is sent to the back instead of the activity finishing;
            // every other key gets the default handling.
            case KeyEvent.KEYCODE_HOME:
                System.out.println("^^^^^^KEYCODE_HOME^^^^");
                value = true;
                moveTaskToBack(true);
                break;
            default :
                value = super.onKeyDown(keyCode, event);
                break;
        }
        return value;
    }

    @Override
    protected void onResume() {
        super.onResume();

        footer_main_Btn.setBackground(getResources().getDrawable(R.drawable.footer_bg_pressed));
        footer_main_Btn.setImage(R.drawable.footer_main_icon_pressed);

        // Before the service is bound there is no connection state to show, so serviceConnected
        // sets the controls instead.
        if (fit_service!=null) {
            initSwitches();
            setBtnEnable(fit_service.isDeviceConnected());
        }
    }

    /**
     * Reloads the flags so Config changes made while this screen was in the background are shown,
     * then redraws the switches.
     */
    private void initSwitches(){
        phoneEnable = mConfig.getPhoneEnable();
        imEnable = mConfig.getImEnable();
        mailEnable = mConfig.getMailEnable();
        eventEnable = mConfig.getEventEnable();
        initImages(fit_service.isDeviceConnected());
    }

    /**
     * Enables or disables the device-dependent controls, and through initImages makes the four
     * switches clickable only when available is true.
     */
    private void setBtnEnable(boolean available) {
        System.out.println("^^^^^^ setBtnEnable ^^^^^^"+available);
        findViewById(R.id.qfit).setEnabled(available);
        clockBtn.setEnabled(available);
        cameraBtn.setEnabled(available);
        syncImg.setEnabled(available);
        initImages(available);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity as a callback before the binding is dropped.
        if (fit_service != null) {
            fit_service.UnRegisterServiceCallBack(this);
        }
        service_wrapper.unbindManagerService();
        eventListener.quit(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qfit:
                // Ignored until the service is bound. qfitClick searches only while a device is
                // connected.
                if (fit_service != null)
                    qfitClick();
                break;
            case R.id.fn_sync:
                startActivity(new Intent(this, TimeSettingActivity.class));
                break;
            case R.id.fn_camera:
                // Code 2 ties the result to cameraPermisionSuccess and cameraPermisionFail below;
                // the camera screen opens only from the success handler.
                PermissionGen.with(this)
                                .addRequestCode(2)
                                .permissions(
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                ).request();
                break;
            case R.id.fn_setting:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case R.id.fn_help:
                startActivity(new Intent(this, HelpActivity.class));
                break;
            case R.id.walking:
                System.out.println("***** walking button clicked ****");
                // The footer drops to its normal look because another screen is about to cover
                // this one; onResume sets it back.
                footer_main_Btn.setBackground(getResources().getDrawable(R.drawable.footer_bg_normal));
                footer_main_Btn.setImage(R.drawable.footer_main_icon_normal);
                startActivity(new Intent(this, WalkingActivity.class));
                break;
            case R.id.sleep:
                footer_main_Btn.setBackground(getResources().getDrawable(R.drawable.footer_bg_normal));
                footer_main_Btn.setImage(R.drawable.footer_main_icon_normal);
                startActivity(new Intent(this, SleepActivity.class));
                break;
            case R.id.my_param:
                footer_main_Btn.setBackground(getResources().getDrawable(R.drawable.footer_bg_normal));
                footer_main_Btn.setImage(R.drawable.footer_main_icon_normal);
                startActivity(new Intent(this, ParamsSettingActivity.class));
                break;
            case R.id.fn_phone:
                // Each switch flips its flag, saves it to Config at once and picks the icon from
                // the new value; for example phoneEnable true becomes false and shows
                // ui2_phone_disconnected. This ignores the connection state, but after
                // initImages(false) the switches are not clickable at all.
                phoneEnable = !phoneEnable;
                mConfig.setPhoneEnable(phoneEnable);
                if(!phoneEnable){
                    phoneBtn.setImageDrawable(getResources().getDrawable(R.drawable.ui2_phone_disconnected));
                }else{
                    phoneBtn.setImageDrawable(getResources().getDrawable(R.drawable.ui2_phone_switch));
                }
                break;
            case R.id.fn_im:
                imEnable = !imEnable;
                mConfig.setImEnable(imEnable);
                if(!imEnable){
                    imBtn.setImageDrawable(getResources().getDrawable(R.drawable.ui2_message_disconnected));
                }else{
                    imBtn.setImageDrawable(getResources().getDrawable(R.drawable.ui2_message_switch));
                }
                break;
            case R.id.fn_sms:
                mailEnable = !mailEnable;
                mConfig.setMailEnable(mailEnable);
                if(!mailEnable){
                    mailBtn.setImageDrawable(getResources().getDrawable(R.drawable.ui2_mail_disconnected));
                }else{
                    mailBtn.setImageDrawable(getResources().getDrawable(R.drawable.ui2_mail_switch));
                }
                break;
            case R.id.fn_event:
                eventEnable=!eventEnable;
                mConfig.setEventEnable(eventEnable);
                if(!eventEnable) {
                    eventBtn.setImageDrawable(getResources().getDrawable(R.drawable.ui2_event_disconnected));
                }else{
                    eventBtn.setImageDrawable(getResources().getDrawable(R.drawable.ui2_event_switch));
                }
                break;
        }
    }

    /**
     * A switch shows its on image only when both its flag and enabled are true; for example
     * phoneEnable true with enabled false shows the disconnected image, while the flag is kept so
     * a later reconnect shows the switch as on again.
     */
    private void initImages(boolean enabled){
        if(enabled){
            eventBtn.setClickable(true);
            phoneBtn.setClickable(true);
            imBtn.setClickable(true);
            mailBtn.setClickable(true);
        } else {
            eventBtn.setClickable(false);
            phoneBtn.setClickable(false);
            imBtn.setClickable(false);
            mailBtn.setClickable(false);
        }
        if(eventEnable && enabled){
            eventBtn.setImageDrawable(getResources().getDrawable(R.drawable.ui2_event_switch));
        }else{ 
            eventBtn.setImageDrawable(getResources().getDrawable(R.drawable.ui2_event_disconnected));
        }
        if(phoneEnable && enabled){
            phoneBtn.setImageDrawable(getResources().getDrawable(R.drawable.ui2_phone_switch));
        }else{
            phoneBtn.setImageDrawable(getResources().getDrawable(R.drawable.ui2_phone_disconnected));
        }
        if(imEnable && enabled){
            imBtn.setImageDrawable(getResources().getDrawable(R.drawable.ui2_message_switch));
        }else{
            imBtn.setImageDrawable(getResources().getDrawable(R.drawable.ui2_message_disconnected));
        }
        if(mailEnable && enabled){
            mailBtn.setImageDrawable(getResources().getDrawable(R.drawable.ui2_mail_switch));
        }else{
            mailBtn.setImageDrawable(getResources().getDrawable(R.drawable.ui2_mail_disconnected));
        }
    }

    @PermissionSuccess(requestCode = 2)
    public void cameraPermisionSuccess(){
        System.out.println("^^^^^^ cameraPermisionSuccess ^^^^^^^^^^");
        System.out.println("^^^^^^ Build.VERSION.SDK_INT is ^^^^:" + Build.VERSION.SDK_INT  + " ^^^^^Build.VERSION_CODES.M is ^^^^^:" + Build.VERSION_CODES.M);
        startActivity(new Intent(this, CameraActivity.class));
    }

    @PermissionFail(requestCode = 2)
    private void cameraPermisionFail() {
        System.out.println("^^^^^^^^ cameraPermisionFail ^^^^^^^^");
    }

    private void qfitClick() {
        if (fit_service.isDeviceConnected()) {
            fit_service.SearchDevice();
        }
    }

    /**
     * Scan results, received data and device info are not used by this screen; only
     * onDeviceStatusChanged acts.
     */
    @Override
    public void onDeviceFound(BluetoothDevice newDevice, int RSSI) {

    }

    @Override
    public void onceDataReceived(byte[] data) {

    }

    @Override
    public void onDeviceInfoGot() {
    }
    
    @Override
    public void onDeviceStatusChanged(boolean connected) {
        System.out.println("---------onDeviceStatusChanged in MainActivity--------");
        // Posts instead of touching views here, so setBtnEnable runs on the thread that owns
        // mHandler, the one that created the activity.
        mHandler.obtainMessage(MSG_CONNECTED, connected ? 1 : 0, 0)
            .sendToTarget();
    }    
    
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {            
            boolean isConected = false;
            switch (msg.what) {
            case MSG_CONNECTED:
                System.out.println("^^^^^^ MSG_CONNECTED ^^^^^");
                // Decodes arg1 set in onDeviceStatusChanged: 1 enables the controls, any other
                // value disables them.
                isConected = msg.arg1 == 1;
                if (isConected) {
                    setBtnEnable(true);
                } else {
                    setBtnEnable(false);
                }
                break;
            default:
                break;
            }
        }
    };    
    
    /**
     * Binding callbacks: on connect it keeps the service, registers for callbacks and sets the
     * initial control state; on disconnect it clears the reference.
     */
    private class FitService extends FitServiceBindWrapper {

        @Override
        public void serviceConnected(FitManagerService fit_service) {
            MainActivity.this.fit_service = fit_service;
            MainActivity.this.fit_service.registerServiceCallBack(MainActivity.this);
            // Controls are enabled only when the service both has a connect history and reports a
            // device connected; if either is false they are disabled.
            if (
                    MainActivity.this.fit_service.hasConnectHistory()
                    && MainActivity.this.fit_service.isDeviceConnected()
            ) {
                setBtnEnable(true);
            } else {
                setBtnEnable(false);
            }
            // Uses the parameter, the same object just stored in MainActivity.this.fit_service.
            fit_service.refreshToGetTodaySportData();
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                //Starting Call Service
                startService(new Intent(getApplicationContext(), WatchService.class));
            }
        }

        @Override
        public void serviceDisconnected() {
            // Clearing the reference makes the null checks in onResume, onClick and onDestroy skip
            // the service.
            MainActivity.this.fit_service = null;
        }
    }
    @Override
    public Resources getResources() {
        //fix the font size when system font size set to be large
        Resources res = super.getResources();
        // A new Configuration with fontScale 1.0 is applied to the shared Resources on every call,
        // which includes each getDrawable lookup in this class.
        Configuration config =new Configuration();
        config.fontScale = 1.0f;
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

}
