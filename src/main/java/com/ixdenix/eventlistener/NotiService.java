package com.ixdenix.eventlistener;

import android.content.Intent;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Relays the package name of each posted or removed notification as a local broadcast. The actions
 * must match those in PhoneEventListener, and only receivers in this process get them.
 */
public class NotiService extends NotificationListenerService{
	
	/**
	 * True only between the system's bind and unbind. Until the next bind it reads false,
	 * including after a process restart.
	 */
	public static boolean isNotificationAccessEnabled =false;
	
	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		String n = sbn.getPackageName();
		System.out.println("^^^^^ packageName n in NotiService ^^^^^:"+n);
		
		if (n != null) { 
			Intent broad = new Intent("com.ixdenix.notificationchanged");
			broad.putExtra("package_name", n);
			LocalBroadcastManager.getInstance(this).sendBroadcast(broad);
		} 
	}
	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
		System.out.println("^^^^^^^ onNotificationRemoved ^^^^^^^^^ package name is ^^^^^:"+sbn.getPackageName());
		String n = sbn.getPackageName();
		System.out.println("^^^^^ packageName n in NotiService ^^^^^:"+n);
		
		if (n != null) { 
			Intent broad = new Intent("com.ixdenix.notificationremoved");
			broad.putExtra("package_name", n);
			LocalBroadcastManager.getInstance(this).sendBroadcast(broad);
		} 
	}
	
	@Override
	public IBinder onBind(Intent mIntent) {
		IBinder mIBinder = super.onBind(mIntent);
		isNotificationAccessEnabled = true;
		return mIBinder;
	}

	@Override
	public boolean onUnbind(Intent mIntent) {
		boolean mOnUnbind = super.onUnbind(mIntent);
		isNotificationAccessEnabled = false;
		return mOnUnbind;
	}
}
