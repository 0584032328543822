/*
 * Shows a plan reminder as a system overlay window on top of the lock screen, and can sound the
 * default alarm ringtone and vibrate. On Android 6.0 and later without overlay permission,
 * onCreate opens the overlay permission settings screen, and onActivityResult either continues or
 * finishes depending on whether permission was granted. showWindowAndRing wakes the screen, lifts
 * the keyguard, prepares the ringtone and vibrator, and calls addView to put the reminder layout
 * into the WindowManager. A Handler stops the alarm after 28 seconds and removes the view and
 * finishes after 30 seconds, unless the confirm button does so first.
 */
package com.caldabex.ui;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.caldabex.R;

import java.util.Calendar;

public class PlanNotifyActivity extends Activity {

	/**
	 * wm and planView are only assigned in addView, which runs only when the launching intent
	 * carries extras, so removal is guarded by hasView.
	 */
	private WindowManager wm;
	private WindowManager.LayoutParams wmlp;
	private View planView;
	private final static int MSG_REMOVE_VIEW = 1;
	private final static int MSG_STOP_ALARM = 2;
	/**
	 * Matched in onActivityResult to pick out the return from the overlay permission screen.
	 */
	private final static int REQUEST_ALERT_WINDOW = 1;
	/**
	 * Both messages are posted only from addView, which runs after showWindowAndRing has set
	 * ringPlayer and mVibrator, so those fields are set when the messages arrive.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REMOVE_VIEW:
				if (hasView) {
					wm.removeView(planView);
				}
				if (ringPlayer.isPlaying()) {
					ringPlayer.stop();
					mVibrator.cancel();
				}
				finish();
				break;
			case MSG_STOP_ALARM:
				ringPlayer.stop();
				mVibrator.cancel();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Set true only after wm.addView returns, so a failed add never leads to removeView.
	 */
	private boolean hasView;
	/**
	 * For Vibrator.vibrate the first value is the delay before turning on and the second the on
	 * time, so this waits 1 s, buzzes 1 s, and with repeat index 0 loops until cancel.
	 */
	private static final long[] sVibratePattern = new long[] { 1000, 1000 };

	private Ringtone ringPlayer;

	private Vibrator mVibrator;

	/**
	 * Kept so onDestroy can re-enable the keyguard; stays null when permission is refused and
	 * showWindowAndRing never runs.
	 */
	private KeyguardManager.KeyguardLock kl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
			if(!Settings.canDrawOverlays(this)) {
				System.out.println("^^^^^^^ when notify ,can not drow overlays,ACTION_MANAGE_OVERLAY_PERMISSION "
						+ "will started ^^^^^^");
				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
				// Nothing is shown yet; the activity waits for onActivityResult to decide.
				startActivityForResult(intent, REQUEST_ALERT_WINDOW);
			}else {
				showWindowAndRing();
			}
		}else {
			System.out.println("^^^^ the version is lower than 6.0 ^^^^^");
			showWindowAndRing();
		}
	}
	
	private void showWindowAndRing() {
		System.out.println("^^^^^^^ showWindowAndRing ^^^^^^^^^^");
		final Window win = getWindow();
		win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED); //锁屏时显示
        win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                     WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  //点亮屏幕并保持常亮
        
        // requestWindowFeature must come before any content is set; this activity never calls
        // setContentView, so the call is still allowed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

        kl = km.newKeyguardLock("");
        
        // Dismisses the keyguard so the overlay's confirm button can be reached without unlocking
        // first. onDestroy puts it back.
        kl.disableKeyguard();   //解锁

		System.out.println("^^^^^^^^^ window plan event created ^^^^^^^window is ^^^:"+win);
		Uri ringUri=RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		ringPlayer = RingtoneManager.getRingtone(this, ringUri);

		mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// Extras used are title, content, time and idle. Without extras no view is added and no
		// timers are posted, so the activity does not finish by itself.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String title = bundle.getString("title");
			String content = bundle.getString("content");
			addView(title, content);
			long bundleTime = bundle.getLong("time");
			long calTime = Calendar.getInstance().getTimeInMillis();
			// Delay between the scheduled time and now, e.g. time 10000 and now 11500 give 1500.
			// The alarm sounds only when idle is true and the delay is under 3000 ms; otherwise
			// the popup appears silently.
			int subTime = (int) (calTime - bundleTime);
			System.out.println("****** time in bundle is *****:" + bundleTime
					+ "***** time in Calendar is ***" + calTime
					+ "***** subTime is *****:" + subTime);
			if (bundle.getBoolean("idle")) {
				if (subTime < 3000) {
					ringPlayer.play();
					// Repeat index 0 loops the pattern from its start until MSG_STOP_ALARM,
					// MSG_REMOVE_VIEW or the confirm button cancels it.
					mVibrator.vibrate(sVibratePattern, 0);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null when the keyguard lock was never taken, e.g. permission was denied.
		if (kl != null) {
			kl.reenableKeyguard();
		}
	}
	
	@RequiresApi(api = Build.VERSION_CODES.M)
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The permission is checked again instead of reading resultCode, because the result comes
		// from the system settings screen.
		if (requestCode == REQUEST_ALERT_WINDOW) {
			System.out.println("^^^^^ onActivityResult in PlanNotification , setting result is ^^^:"+Settings.canDrawOverlays(this));
		    if(Settings.canDrawOverlays(this)) {
		    	showWindowAndRing();
		    }else {
		    	finish();
		    }
		}
	}

	private void addView(String title, String content) {
		System.out.println("^^^^^^^ addView ^^^^^^^^");
		planView = LayoutInflater.from(this).inflate(
				R.layout.plan_alarm, null);
		System.out.println("^^^^^^^ planView is ^^^^^:"+planView);
		Button okBtn = (Button) planView.findViewById(R.id.confirm);
		TextView titleTxt = (TextView) planView.findViewById(R.id.title);
		TextView contentTxt = (TextView) planView.findViewById(R.id.content);
		titleTxt.setText(title);
		contentTxt.setText(content);
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Drops the pending 30 s removal so the handler does not run removeView or finish
				// again after this click.
				if (mHandler.hasMessages(MSG_REMOVE_VIEW)) {
					mHandler.removeMessages(MSG_REMOVE_VIEW);
				}
				ringPlayer.stop();
				mVibrator.cancel();
				if (hasView) {
					wm.removeView(planView);
				}
				if (ringPlayer.isPlaying()) {
					ringPlayer.stop();
					mVibrator.cancel();
				}
				finish();
			}
		});
		wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		System.out.println("^^^^^ wm  is ^^^:"+wm);
		wmlp = new WindowManager.LayoutParams();
		// TYPE_PHONE is an overlay window type, which is why onCreate requires overlay permission
		// before this runs.
		wmlp.type = WindowManager.LayoutParams.TYPE_PHONE;
		wmlp.format = PixelFormat.RGBA_8888;
		wmlp.flags = WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		wmlp.gravity = Gravity.CENTER;
		wmlp.width=WindowManager.LayoutParams.WRAP_CONTENT;
		wmlp.height=WindowManager.LayoutParams.WRAP_CONTENT;
		wm.addView(planView, wmlp);
		hasView = true;
		// The alarm stops at 28 s and the window closes at 30 s, giving a two-second silent gap
		// before the popup disappears.
		mHandler.sendEmptyMessageDelayed(MSG_STOP_ALARM, 28 * 1000);
		mHandler.sendEmptyMessageDelayed(MSG_REMOVE_VIEW, 30 * 1000);
	}
}
