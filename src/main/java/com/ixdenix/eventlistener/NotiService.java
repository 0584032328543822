/*
 * Relays the package name of each posted or removed notification as a local broadcast, using the
 * two action strings that PhoneEventListener registers for. A static flag follows binding so that
 * PhoneEventListener can tell whether notification access is on.
 */
package com.ixdenix.eventlistener;

import android.content.Intent;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;

public class NotiService extends NotificationListenerService{
	
	/**
	 * Set on bind and cleared on unbind. It is static, so any code in the process reads the last
	 * value.
	 */
	public static boolean isNotificationAccessEnabled =false;
	
	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		String packageName = sbn.getPackageName();
		System.out.println("^^^^^ packageName n in NotiService ^^^^^:"+packageName);
		
		// Broadcasts go through LocalBroadcastManager, so only receivers in this process get them.
		if (packageName != null) { 
			Intent intent = new Intent("com.ixdenix.notificationchanged");
			intent.putExtra("package_name", packageName);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		} 
	}
	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
		System.out.println("^^^^^^^ onNotificationRemoved ^^^^^^^^^ package name is ^^^^^:"+sbn.getPackageName());
		String packageName = sbn.getPackageName();
		System.out.println("^^^^^ packageName n in NotiService ^^^^^:"+packageName);
		
		if (packageName != null) { 
			Intent intent = new Intent("com.ixdenix.notificationremoved");
			intent.putExtra("package_name", packageName);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		} 
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		IBinder binder = super.onBind(intent);
		// Set after the superclass bind, which supplies the returned binder.
		isNotificationAccessEnabled = true;
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		boolean rebind = super.onUnbind(intent);
		// Cleared whatever super.onUnbind returns, and that result is passed back unchanged.
		isNotificationAccessEnabled = false;
		return rebind;
	}
}
