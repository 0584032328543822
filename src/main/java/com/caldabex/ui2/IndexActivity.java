/*
 * Splash screen: shows the index layout, then after 3000 ms opens IntroActivity on first run or
 * MainActivity otherwise, finishing itself either way. On later runs it also asks for contacts,
 * call log and SMS permissions with request code 3 straight away, since on the first run
 * IntroActivity makes that request.
 */
package com.caldabex.ui2;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.caldabex.R;
import com.caldabex.bluetooth.Config;
import com.caldabex.bluetooth.FitManagerService;
import com.caldabex.permissiongen.PermissionGen;

public class IndexActivity extends Activity {

    /**
     * Code of the single delayed message that drives the hand-off to the next screen.
     */
    private static final int MSG_AFTER_INDEX = 0;
    Config cfg;
    private FitManagerService fit_service = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.index);        

        cfg = new Config(this);

        System.out.println("^^^^^^ onCreate of IndexActivity ^^^^^^");

        mHandler.sendEmptyMessageDelayed(MSG_AFTER_INDEX, 3000);

        // for first run, should get permission when IntroActivity
        if(!cfg.isFirstRun()){
            PermissionGen.with(this)
                    .addRequestCode(3)
                    .permissions(
                            Manifest.permission.READ_CONTACTS,
                            Manifest.permission.READ_CALL_LOG,
                            Manifest.permission.READ_SMS
                    )
                    .request();
        }

    }
    
    /**
     * Created with the activity, so it handles messages on the thread that built the activity, and
     * startActivity and finish below run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_AFTER_INDEX:

                Intent i;
                System.out.println("^^^^^ handleMessage in IndexActivity^^^^^");

                // isFirstRun is read again when the delay ends rather than reusing the value seen
                // in onCreate.
                if(cfg.isFirstRun()){
                    System.out.println("^^^^^ it is FirstRun ^^^^ will start IntroActivity ^^^^^^");
                    i = new Intent(IndexActivity.this, IntroActivity.class);
                } else {
                    i = new Intent(IndexActivity.this, MainActivity.class);
                }
                IndexActivity.this.startActivity(i);
                // Finishing drops the splash from the back stack, so Back from the next screen
                // doesn't return here.
                IndexActivity.this.finish();

                System.out.println("^^^^^^ Index Activity is finished ^^^^^^");

                break;
            default:
                break;
            }
        }
    };

    // Back before the 3 s pass closes the splash; the next screen then no longer opens.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeMessages(MSG_AFTER_INDEX);
    }
}
