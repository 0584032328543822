/*
 * Turns phone activity into numbered events delivered to every registered PhoneEventCallbak. There
 * are four sources: call state from TelephonyManager, call-log changes seen by a ContentObserver,
 * unread SMS counted by a one-second Timer, and notification broadcasts from NotiService. The
 * constructor starts all four and quit stops them. Missed calls and SMS are detected by comparing
 * a stored count with a fresh query, so only an increase raises an event. Events arrive on
 * different threads: SMS events come from the Timer's background thread, while the observer runs
 * on the looper of the constructing thread.
 */
package com.ixdenix.eventlistener;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.CallLog;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class PhoneEventListener {
	private static final String TAG = "EventListener";
	/**
	 * A notification removed from any of these packages is reported as SMS_READED instead of
	 * NOTIFICATION_READ.
	 */
	private final static String[] SMS_PACKAGES = { 
		"com.android.mms", 
		"com.google.android.talk", 
		"com.android.contacts",
		"com.android.messaging"
	};
	/**
	 * Must stay equal to the action strings NotiService broadcasts, or no notification events
	 * arrive.
	 */
	private static final String NOTIFICATION_CHANGED = "com.ixdenix.notificationchanged";
	private static final String NOTIFICATION_REMOVED = "com.ixdenix.notificationremoved";
	
	private ContentObserver mCallLogObserver;
	private BroadcastReceiver mReceiver;
	private PhoneCallListener mPhoneListener;
	private CopyOnWriteArrayList<PhoneEventCallbak> mCallbacks;
	private Context mContext;
	/**
	 * True while an unread missed call is known. The observer raises CALL_MISSED_READED only while
	 * it is set, then clears it.
	 */
	private boolean hasMisscall = false;
	private String pkgName = "";
	
	/**
	 * Count of type 3 call-log rows whose NEW column is not 1. A rise while hasMisscall is set
	 * counts as the missed call being seen.
	 */
	private int readedIncoming = 0;
	/**
	 * Count of type 3 rows that are unread and new, as of the last query.
	 */
	private int callMissedIncoming = 0;
	/**
	 * Last state given to PhoneCallListener, starting idle. Keeping it lets the listener tell a
	 * ringing call that went off-hook.
	 */
	private int phoneState = TelephonyManager.CALL_STATE_IDLE;

	/**
	 * Event codes passed as the type argument. The second argument is a number, a package name, or
	 * "" for the read events.
	 */
	public static final int SMS_RECEIVED = 1;
	public static final int CALL_INCOMING = 2;
	public static final int CALL_MISSED = 3;
	public static final int CALL_MISSED_READED = 4;
	public static final int NOTIFICATION_SHOW = 5;
	public static final int SMS_READED = 6;
	public static final int NOTIFICATION_READ = 7;
	private Timer timer;
	private PowerManager powerManager;

	public interface PhoneEventCallbak {
		void onPhoneEvent(int type, String para);
	}

	/**
	 * Every listener, receiver, observer and timer registered here stays active until quit is
	 * called.
	 */
	public PhoneEventListener(Context context,String packageName) {
		System.out.println("^^^^^ PhoneEventListener ^^^^^^ is newed ^^^^^");
		Log.v(TAG, "listener");
		
		mPhoneListener = new PhoneCallListener();
		mCallbacks = new CopyOnWriteArrayList<PhoneEventCallbak>();

		mContext = context;
		pkgName = packageName;
		// Without READ_CALL_LOG the baselines stay at false and 0. The first query counts type 3
		// rows that are unread and new, so missed calls already there are not reported as new.
		if (ContextCompat.checkSelfPermission(mContext,Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
			Cursor cursor = mContext.getContentResolver().query(
					CallLog.Calls.CONTENT_URI, null,
					CallLog.Calls.TYPE + "=? and " + CallLog.Calls.IS_READ + "=? and " + CallLog.Calls.NEW + "=?",
					new String[] { "3", "0", "1"  }, null);
			if (cursor != null ) {			
				if (cursor.getCount() > 0) {
					hasMisscall = true;
				}
				callMissedIncoming = cursor.getCount();
				cursor.close();
				
				// The second baseline is only taken when the first query returned a cursor.
				cursor = mContext.getContentResolver().query(
						CallLog.Calls.CONTENT_URI, null,
						CallLog.Calls.TYPE + "=? and " + CallLog.Calls.NEW + "!=?",
						new String[] { "3", "1" }, null);
				if(cursor != null){
					readedIncoming = cursor.getCount();
					cursor.close();
				}
			}

		}
		listenSystemPhone();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(NOTIFICATION_CHANGED);
		intentFilter.addAction(NOTIFICATION_REMOVED);
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Intents without an action or package extra are ignored, so pkg below is never
				// null.
				if (action == null || intent.getStringExtra("package_name") == null) {
					return;
				}
				if (action.equals(NOTIFICATION_CHANGED)) {
					String pkg = intent.getStringExtra("package_name");
					System.out.println("-------pkg in mReceiver is ------"+pkg);
					// One package name is reported under a second name, so both produce the same
					// event payload.
					if(pkg.equals("com.tencent.minihd.qq")){
						pkg = "com.tencent.mobileqq";
					}
					notificationShow(pkg);
				} else if (action.equals(NOTIFICATION_REMOVED)) {
					String pkg = intent.getStringExtra("package_name");
					System.out.println("------NOTIFICATION_REMOVED action received ---pkg is :"+pkg);
					if(isSmsPackage(pkg)){
						System.out.println("^^^^^ it is SMS removed ^^^^^^");
						SMSRead();
					}
					else{
						System.out.println("^^^^^^ it is not SMS removed ^^^^^^");
						if(pkg.equals("com.tencent.minihd.qq")){
							pkg = "com.tencent.mobileqq";
						}
						notificationRead(pkg);
					}
				}
			}

		};
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, intentFilter);
		powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		// Registered further down with notifyForDescendants true, so changes to any call-log row
		// trigger onChange.
		mCallLogObserver = new ContentObserver(new Handler()) {
			public void onChange(boolean selfChange) {
				System.out.println("^^^^^ onChange of mCallLogObserver in PhoneEventListener ^^^^^");
				
				 if(ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED){	
					Cursor cursorCallLog = mContext.getContentResolver().query(
							CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls.NUMBER},
							CallLog.Calls.TYPE + "=? and " + CallLog.Calls.IS_READ + "=? and " + CallLog.Calls.NEW + "=?",
							new String[] { "3", "0", "1"  }, null);
					
					if(cursorCallLog != null){
						// Example: stored count 1, query now returns 2, so CALL_MISSED carries the
						// number from the first row the cursor returns. If the count stays 2, only
						// the count is refreshed.
						if (cursorCallLog.getCount() > 0) {
							int previousMissed = callMissedIncoming;
							callMissedIncoming = cursorCallLog.getCount();
							System.out.println("^^^^^^ tmp for callMissedIncoming is ^^^^:"+previousMissed);
							System.out.println("^^^^^^ callMissedIncoming is ^^^^:"+callMissedIncoming);
							cursorCallLog.moveToFirst();	
							System.out.println("^^^^^^ cusor.getString(0) ^^^^^^ is^^^:"+cursorCallLog.getString(0));
							if(callMissedIncoming > previousMissed){ //有新的来电提示
								System.out.println("^^^^^^ count is not 0, cursor is closed ^^^^^^^");
								String missedNumber = cursorCallLog.getString(0);
								cursorCallLog.close();
								System.out.println("^^^^^^^^ CallMissed will be called ^^^^^^^^^^^^");
								CallMissed(missedNumber);
								hasMisscall = true;
							}
							else{
								System.out.println("^^^^^^ cursor will be closed ^^^^^^^");
								cursorCallLog.close();
							}
						
						} else { //当没有未读时才执行readed中的判断
							// Reached when no unread new missed calls remain. The read count is
							// then rechecked to see whether the earlier missed call was
							// acknowledged.
							cursorCallLog.close();
							cursorCallLog = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI, null,
									CallLog.Calls.TYPE + "=? and " + CallLog.Calls.NEW + "!=?",
									new String[] { "3", "1"  }, null);
							if(cursorCallLog != null){
								// The missed count is reset only when the second cursor came back,
								// so the next missed call compares against 0.
								callMissedIncoming = 0;
								int previousRead = readedIncoming;
								System.out.println("^^^^^^ tmp is ^^^^^^:"+previousRead);
								readedIncoming = cursorCallLog.getCount();
								cursorCallLog.close();
								System.out.println("^^^^^count is 0 ,cursor is closed ^^^^^^");
								System.out.println("^^^^^^ readedIncoming is ^^^^^^:"+readedIncoming);
								System.out.println("^^^^^^ hasMisscall is ^^^^^^:"+hasMisscall);
								//如果是读的错过电话，则count就会有变化
								if(hasMisscall && readedIncoming > previousRead ){
									CallMissedReaded();
									hasMisscall = false;
								}
							}
						}
					}
				}	
			}
		};
		mContext.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, mCallLogObserver);
		timer = new Timer(true); //守护进程方式
		System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd timer for SMS is newed \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		// The two counters live in the task, so they keep their values across runs. The first run
		// is after one second, then once a second.
		timer.schedule(new TimerTask(){
			int previousUnread = 0;
			int smsNotReadedIncoming = 0;
			public void run() {
				TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE); //在此处体现为当Call_STATE_RINGING时就不作为SMS处理
				// While ringing, the counters are left unchanged, so the count comparison carries
				// on after the call.
				if(tm.getCallState() == TelephonyManager.CALL_STATE_RINGING){
					System.out.println("^^^^^^ it is call state ringing ,will not count the sms^^^^^^^");
				}
				else{
					if(ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED){
						Cursor timerCursor = mContext.getContentResolver().query(Uri.parse("content://sms/inbox"), null, "read=?", new String[]{"0"}, null);
						if(timerCursor != null){
							// Resetting to zero means the next unread message after all were read
							// is reported. Example: 0 to 1 reports SMS_RECEIVED, 1 to 1 does
							// nothing, and 2 back to 1 only lowers the baseline.
							if(timerCursor.getCount() == 0){
								smsNotReadedIncoming = 0;
								timerCursor.close();
							}else{
								previousUnread = smsNotReadedIncoming;
								smsNotReadedIncoming = timerCursor.getCount();
								if (smsNotReadedIncoming > previousUnread) {
									timerCursor.moveToFirst();
									// Takes the address column of the first row the cursor
									// returns.
									String number = timerCursor.getString(timerCursor.getColumnIndex("address"));
									timerCursor.close();
									System.out.println("^^^^^^^ will call SMSReceived in Timer ^^^^^^^^^^^^");
									SMSReceived(number);
								} else {
									timerCursor.close();
								}
							}
						}
					}
				}
			}
		}, 1000, 1000);
	}

	/**
	 * Exact match only; a null name returns false because String.equals(null) is false.
	 */
	private boolean isSmsPackage(String name) {
		boolean result = false;
		for (String smsPackage : SMS_PACKAGES) {
			if (smsPackage.equals(name)) {
				result = true;
				break;
			}
		}
		
		return result;
	}

	private void listenSystemPhone() {
		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	private void unlistenSystemPhone() {
		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		// LISTEN_NONE stops all callbacks to mPhoneListener.
		tm.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
	}

	/**
	 * Adding a callback that is already present does nothing, so each one is called once per
	 * event.
	 */
	public void registerEventCallback(PhoneEventCallbak callback) {
		if (!mCallbacks.contains(callback)) {
			mCallbacks.add(callback);
		}
	}
	
	public void UnRegisterEventCallback(PhoneEventCallbak callback){
		mCallbacks.remove(callback);
	}

	/**
	 * Both checks read the last state PhoneCallListener saw, not a fresh query.
	 */
	public boolean isPhoneIdle() {
		return (phoneState == TelephonyManager.CALL_STATE_IDLE);
	}

	public boolean isPhoneOn() {
		return (phoneState == TelephonyManager.CALL_STATE_RINGING);
	}

	/**
	 * These dispatchers call each callback on the caller's thread. The copy-on-write list lets
	 * callbacks be added or removed during a loop.
	 */
	private void SMSReceived(String number) {
		System.out.println("^^^^^ SMSReceived is called in PhoneEventListener^^^^^^number is ^^^:"+number);
		for (PhoneEventCallbak callback : mCallbacks) {
			callback.onPhoneEvent(SMS_RECEIVED, number);
		}
	}
	
	private void SMSRead(){
		System.out.println("^^^^^ SMSRead is called in PhoneEventListener^^^^^^");
		for (PhoneEventCallbak callback : mCallbacks) {
			callback.onPhoneEvent(SMS_READED, "");
		}
	}

	private void CallIncoming(String number) {
		System.out.println("^^^^^ CallIncoming is called in PhoneEventListener ^^^^^^");
		for (PhoneEventCallbak callback : mCallbacks) {
			callback.onPhoneEvent(CALL_INCOMING, number);
		}
	}
	
	private void CallMissed(String number){
		System.out.println("^^^^^CallMissed ^^^^ is called in PhoneEventListener ^^^^^");
		for(PhoneEventCallbak callback : mCallbacks){
			callback.onPhoneEvent(CALL_MISSED, number);
		}
	}
	
	private void CallMissedReaded(){
		System.out.println("^^^^^ CallMissedReaded ^^^^is called in PhoneEventListener ^^^^^^");
		for(PhoneEventCallbak callback : mCallbacks){
			callback.onPhoneEvent(CALL_MISSED_READED, "");
		}
	}

	private void notificationRead(String packageName){
		System.out.println("^^^^^^ NotificationRead ^^^^^^^packageName is :"+packageName);
		for(PhoneEventCallbak callBack : mCallbacks){
			System.out.println("------------onPhoneEvent in PhoneEventCallback---type is:5---packageName is----:"+packageName);
			callBack.onPhoneEvent(NOTIFICATION_READ, packageName);
		}
	}
	private void notificationShow(String packageName) {
		System.out.println("-------NotificationShow-----------packageName---:"+packageName);
		for (PhoneEventCallbak callBack : mCallbacks) {
			System.out.println("------------onPhoneEvent in PhoneEventCallback---type is:"+NOTIFICATION_SHOW+"---packageName is----:"+packageName);
			callBack.onPhoneEvent(NOTIFICATION_SHOW, packageName);
		}
	}
	public boolean isNotiAccessibilityEnabled(){
		// Reads the flag NotiService sets on bind and clears on unbind; it stays false until the
		// service has been bound in this process.
		return NotiService.isNotificationAccessEnabled;
	}
	public void enableNotiAccessibility(){
		Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
		mContext.startActivity(intent);
	}
	public boolean isScreenOn(){
		return powerManager.isScreenOn();
	}
	
	/**
	 * Stops all four event sources but removes only the given callback, so others stay listed.
	 * java.util.Timer cannot be rescheduled after cancel, so this instance cannot be restarted.
	 */
	public void quit(PhoneEventCallbak callback) {
		unlistenSystemPhone();
		timer.cancel();
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
		mContext.getContentResolver().unregisterContentObserver(mCallLogObserver);
		if(callback!=null){//多个mCallBacks时应相应释放
			mCallbacks.remove(callback);
		}
			
	}

	private class PhoneCallListener extends PhoneStateListener {

		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				System.out.println("^^^^^^^ it is CALL_STATE_RINGING ^^^^ in onCallStateChanged  in PhoneStateListener^^^^^^^number is ^^^"+incomingNumber);
				CallIncoming(incomingNumber);
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				System.out.println("^^^^^^^ it is CALL_STAT_OFFHOOK ^^^^^^ state is ^^^:"+state+" ^^^^ phoneState is ^^^:"+phoneState);
				// A call that goes from ringing to off-hook is reported with the same
				// CALL_MISSED_READED event the observer uses.
				if (phoneState == TelephonyManager.CALL_STATE_RINGING) {
					CallMissedReaded();
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				break;
			default:
				break;
			}
			// Stored after the switch so that the off-hook case above still sees the previous
			// state.
			phoneState = state;
		}

	}

}
