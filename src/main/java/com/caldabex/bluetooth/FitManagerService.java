/*
 * Runs as a long-lived foreground Android service that keeps a Bluetooth LE link to a wrist watch,
 * forwards phone events (calls, SMS, chat-app and mail notifications, plan reminders) to it as
 * command frames, and stores the today and history sport and sleep data the watch sends back. UI
 * screens bind through ServerBinder, call the public command and query methods, and receive
 * results through ServiceCallBack. BleManager and AnywayWatch report into onConnectionChanged,
 * onNotify and onFoundDevice, and PhoneEventListener reports into onPhoneEvent. Delayed or retried
 * work goes through mHandler: connecting, alarms, plan reminders, device-info retries, and the
 * daily time, sport and sleep syncs that a 23:59:59 broadcast re-arms. Outgoing frames pass
 * through sendCmd, which needs is_connected and spaces sends at least a second apart, and most
 * logic keys off shared fields (is_connected, target_address, opt_device_byte, notReadIms) plus
 * Config's new-day flags.
 */
package com.caldabex.bluetooth;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.internal.telephony.ITelephony;
import com.lannevel.pripheral.AnywayEventWatch;
import com.lannevel.pripheral.AnywayWatch;
import com.caldabex.R;
import com.caldabex.data.ContactLog;
import com.caldabex.data.SleepLog;
import com.caldabex.data.SportLog;
import com.caldabex.ui.PlanNotifyActivity;
import com.ixdenix.bleapi.BleManager;
import com.ixdenix.eventlistener.PhoneEventListener;
import com.caldabex.util.Tools;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements four callback interfaces so the BLE layer, the watch protocol object and the phone
 * event listener all call straight into this one instance. Every callback and handler case below
 * reads and writes the same connection fields.
 */
public class FitManagerService extends Service implements BleManager.BleCallback, AnywayWatch.AnywayCallback,
        PhoneEventListener.PhoneEventCallbak, AnywayWatch.TestAnywayCallback {

    /**
     * Built in onStartCommand and posted as foreground id 1. That is the same id as
     * runNotification from onCreate, so whichever was posted last is the one shown.
     */
    Notification bleNotification;
	private PhoneEventListener eventListener;
	private BleManager mBleManager;
	private Vibrator mVibrator;
	private Ringtone ringPlayer;
	private final static String TAG = "FitManagerService";

    private Config mConfig;
    private WatchDeviceManager mWatchDeviceManager;
	/**
	 * Used with repeat index 0 in MSG_START_ALARM: wait 1000 ms, vibrate 1000 ms, then loop from
	 * the start until MSG_STOP_ALARM calls mVibrator.cancel().
	 */
	private final static long[] sVibratePattern = { 1000, 1000 };
	/**
	 * Set in MSG_CONNECT_DEVICE before connecting and read by onBleDeviceConnected to check the
	 * bond state. Cleared in MSG_DISCONNECT_DEVICE; the bond-wait thread stops polling once it is
	 * null.
	 */
	private BluetoothDevice connectedBluetoothDevice = null;
	/**
	 * An empty string means no watch is chosen. It is loaded from WatchDeviceManager at startup
	 * and set by connectDevice. It is written back to storage only when a registered connection
	 * comes up, and cleared by a user disconnect. hasConnectHistory and the lost-watch alarm both
	 * test it for emptiness.
	 */
	private String target_address = "";
	/**
	 * Gates sendCmd, all phone-event forwarding and every daily sync case. It becomes true only in
	 * onBleDeviceConnected with registered set, and false in onBleDeviceDisConnect or
	 * MSG_DISCONNECT_DEVICE.
	 */
	private boolean is_connected = false;
	/**
	 * Set and cleared together with is_connected. The bond-wait thread in onBleDeviceConnected
	 * polls it so it can give up when the link drops during pairing.
	 */
	private boolean is_connected_virture = false;
	/**
	 * Byte 1 of the last DEVICE_INFO frame, saved through Config.saveDeviceInfo and reloaded at
	 * startup. Its 0x02 bit selects which stored zone Config.getZone returns, and disconnectDevice
	 * keeps only that bit.
	 */
	private byte opt_device_byte = (byte)0x00;
    /**
     * Set from the UI through setIsAligning. While it is true, the AUTO_TONGBU_TIME_EVERY_DAY case
     * sends nothing.
     */
    private boolean isAligning= false;
    /**
     * Counts device-info requests since the last connection. The connect paths reset it to 0, and
     * the handler stops rescheduling once it reaches 3.
     */
    private int deviceRequestCount = 0;
	/**
	 * The single binder returned by every onBind. Clients call getServiceInterface on it to reach
	 * this instance directly.
	 */
	private final ServerBinder m_service = new ServerBinder();

	/**
	 * These codes share the mHandler message space with the MSG_ constants below. All the values
	 * (0 to 6, 9, and 7, 8, 10, 11) must stay distinct, or two actions will handle each other's
	 * messages.
	 */
	private static final int AUTO_TONGBU_TIME_EVERY_DAY = 10;
	private static final int AUTO_TONGBU_HISTORY_SPORT_EVERY_DAY = 7;
	private static final int AUTO_TONGBU_HISTORY_SLEEP_EVERY_DAY = 8;
	/**
	 * Scheduled only from the already-bonded connect path in onBleDeviceConnected, 6 s ahead of
	 * the history sleep request.
	 */
	private static final int AUTO_TONGBU_CURRENT_SLEEP_EVERY_DAY = 11;


    NotificationManager notificationManager;

    /**
     * Built once in initNotify and posted under id 2 when a remembered watch drops with the
     * disconnect alarm enabled. Id 2 is cancelled on a registered reconnect and on a user
     * disconnect.
     */
    Notification lostNotification;

	/**
	 * Codes handled by mHandler. MSG_DISCONNECT_DEVICE carries arg1 = 1 when the user asked for
	 * the disconnect and 0 otherwise.
	 */
	private static final int MSG_CONNECT_DEVICE = 0;
	private static final int MSG_DISCONNECT_DEVICE = 1;
	private static final int MSG_START_ALARM = 2;
	private static final int MSG_STOP_ALARM = 3;
	private static final int MSG_CAMERA_TAKE = 4;
	private static final int MSG_PLAN_ALARM = 5;
	private static final int MSG_RELEASE_SLEEP = 6;
	private static final int MSG_SEND_DEVICE_INFO_REQUEST = 9;

	/**
	 * ContactThread reads these columns by position: 0 is the system id, 1 the display name, 2 the
	 * number, 3 the sort key. Reordering them breaks the merge.
	 */
	private static final String[] PHONE_PROJECTION = new String[] {
        Phone._ID,
        Phone.DISPLAY_NAME,
        Phone.NUMBER,
        Phone.SORT_KEY_PRIMARY
    };

    /**
     * Column 0 is the local row id passed to updateContact and removeContact. Column 1 is the
     * system contact id compared with Phone._ID in ContactThread. needPhoneNotify reads "name" by
     * name.
     */
    private static final String[] Contact_PROJECTION = new String[] {
        "_id",
        "contact_id",
        "name",
        "number"
    };

    /**
     * Every column here is read by name when building OneDaySportInfo, so each name must exist in
     * the SportLog provider.
     */
    private static final String[] Sport_PROJECTION = new String[] {
        "_id",
        "sport_year",
        "sport_month",
        "sport_day",
        "walk_steps",
        "walk_dist_km",
        "walk_dist_mile",
        "walk_kcal",
        "walktime_hour",
        "walktime_min",
        "sport_goal",
        "run_steps",
        "run_dist_km",
        "run_dist_mile",
        "run_kcal",
        "runtime_hour",
        "runtime_min"
    };

    private static final String[] Sleep_PROJECTION = new String[] {
        "_id",
        "sleep_year",
        "sleep_month",
        "sleep_day",
        "sleep_perc",
        "sleep_start_hour",
        "sleep_start_min",
        "sleep_stop_hour",
        "sleep_stop_min",
        "sleep_deep_hour",
        "sleep_deep_min",
        "sleep_light_hour",
        "sleep_light_min"
    };

    /**
     * Limits the system Data query to phone-number rows; other kinds of contact data are left out.
     */
    private static final String PHONE_ID_SELECTION = ContactsContract.Data.MIMETYPE + " = ? ";
    private static final String[] PHONE_ID_SELECTION_ARGS = new String[] {
        Phone.CONTENT_ITEM_TYPE
    };

    /**
     * Both sorts are ascending on the id the ContactThread merge compares, and the merge depends
     * on both cursors being in that same order.
     */
    private static final String PHONE_SORT = Phone._ID + " ASC";
    private static final String CONTACT_SORT = "contact_id ASC";

	/**
	 * Compared with Util.TYPE_ALL and Util.TYPE_CONTACTS. Any other value means only local
	 * contacts flagged with call_type or sms_type "1" are notified. Both are cached from Config
	 * and refreshed by updatePhoneFilter and updateSMSFilter.
	 */
	private int phone_filter_type = 0;
	private int sms_filter_type = 0;
	private AnywayWatch mAnywayWatch = null;

	/**
	 * Set by the CAMERA_ON and CAMERA_OFF broadcasts. A watch TAKE_PHOTO is forwarded only while
	 * it is true, and a watch SEARCH_MOBILE rings only while it is false.
	 */
	private boolean isCameraOn = false;
	/**
	 * Set for 60 s when the watch reports ENTER_SLEEP and cleared by MSG_RELEASE_SLEEP. While it
	 * is set, MSG_START_ALARM does not ring.
	 */
	private boolean enterSleep = false;
    /**
     * Side output of needPhoneNotify. It is reset to "" at its start and then holds the matched
     * contact name, or "?" for an unknown number under TYPE_ALL. The CALL_INCOMING case reads it
     * right after that call.
     */
    private String callNameStr = "";

    // 时区表：{小时, 分钟}
    private final int[][] zoneMap_2 = {{-11, 0}, {-10, 0}, {-9, 0}, {-8, 0}, {-7, 0}, {-6, 0}, {-5, 0}, {-4, 0},
            {-3, 0}, {-2, 0}, {-1, 0}, {0, 0}, {1, 0}, {2, 0}, {3, 0}, {3, 30}, {4, 0}, {4, 30}, {5, 0}, {5, 30},
            {6, 0}, {6, 30}, {7, 0}, {8, 0}, {9, 0}, {9, 30}, {10, 0}, {11, 0}, {12, 0}};

    private BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    @Override
    public IBinder onBind(Intent arg0) {
        // Returns the same binder for every client. The cast through getServiceInterface only
        // works for clients in this process.
        return m_service;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        System.out.println("^^^^^^^ onCreate in FitManagerService ^^^^^^");

        Log.v(TAG, "service oncreate");
        // Builds all service state and connects to the saved watch; the overridden onCreate does
        // nothing else after super.onCreate().
        getServiceInitValues();
    }

    //判断现在是否处于睡眠时间
    private boolean isDuringSleepTime(){
        boolean isDuringTime = false;
        // Returns false whenever sleep monitoring is off. Times are minutes since midnight. With a
        // start of 22:00 (1320) and a stop of 07:00 (420), stop < start, so the window wraps
        // midnight: 23:30 (1410) and 06:59 (419) are inside, 07:00 (420) is not. A start equal to
        // the stop counts the whole day as sleep time.
        if(mConfig.getParamSleepOn()==1){//睡眠打开时
            Calendar cal = Calendar.getInstance();
            int calHour = cal.get(Calendar.HOUR_OF_DAY);
            int calMin = cal.get(Calendar.MINUTE);
            int calMins = calHour*60 + calMin;
            int sleepStartMins = mConfig.getSleepStartHour()*60 + mConfig.getSleepStartMin();
            int sleepStopMins = mConfig.getSleepStopHour()*60 + mConfig.getSleepStopMin();
            System.out.println("^^^^^^ calHour is ^^^:" + calHour + "^^^^^ calMin is ^^^:" + calMin + "^^^ calMins is ^^^:" + calMins);
            System.out.println("^^^^^^ sleepStartMins is ^^^:" + sleepStartMins + " ^^^^ sleepStopMins is ^^^^:" + sleepStopMins);

            if(sleepStopMins<sleepStartMins){
                //睡眠时间跨过00：00
                if(calMins>= sleepStartMins || calMins < sleepStopMins){
                    isDuringTime = true;
                }
            }else if(sleepStopMins == sleepStartMins || (calMins>= sleepStartMins && calMins<sleepStopMins)){
                isDuringTime = true;
            }
        }
        return isDuringTime;
    }

	private void getServiceInitValues() {

        // mConfig must exist before updateAppFilter, updateMailFilter and the filter-type reads
        // below, and initNotify must run before anything notifies or cancels id 2.
        mWatchDeviceManager = new WatchDeviceManager(this);
		mBleManager = BleManager.createBleManager(this, this);

		initNotify();

        mConfig = new Config(this);
        updateAppFilter();
        updateMailFilter();

        phone_filter_type = mConfig.getPhoneFilterType();
        sms_filter_type = mConfig.getSMSFilterType();

        // The Handler is made on the thread running onCreate, so onChange runs there.
        // ContactThread then moves the provider work off that thread.
        contactsObserver = new ContactsChangeObserver(new Handler());
		getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactsObserver);

		ringPlayer = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
		mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		// Phone events come back through onPhoneEvent. onDestroy calls quit on this listener.
		eventListener = new PhoneEventListener(this, "com.caldabex");
		eventListener.registerEventCallback(this);

		// contact
		new ContactThread().start();

        // 每天23:59:59发送新一天的广播
        Calendar dayCal = Calendar.getInstance();
        // Today at 23:59:59.000 local time, repeated every 86,400,000 ms. The handler for
        // NEWDAY_UPDATE is mReceiver. An RTC alarm does not wake a sleeping device, so the
        // broadcast can arrive later than the set time.
        dayCal.set(Calendar.HOUR_OF_DAY, 23);
        dayCal.set(Calendar.MINUTE, 59);
        dayCal.set(Calendar.SECOND, 59);
        dayCal.set(Calendar.MILLISECOND, 0);
        Intent intent = new Intent(Util.NEWDAY_UPDATE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(FitManagerService.this, 0, intent, 0);
        // 得到AlarmManager实例
        AlarmManager am = (AlarmManager) getSystemService(Service.ALARM_SERVICE);
        am.set(AlarmManager.RTC, dayCal.getTimeInMillis(), pendingIntent);
        // repeating 每天定时启动
        am.setRepeating(AlarmManager.RTC, dayCal.getTimeInMillis(), 24*60*60*1000, pendingIntent);

		registerBroadcastReceiver();

		// A saved address means a watch was connected before, so the service reconnects to it
		// through the handler at once.
		if(!"".equals(mWatchDeviceManager.mAddress))
		{
			target_address = mWatchDeviceManager.mAddress;

			mHandler.sendEmptyMessage(MSG_CONNECT_DEVICE);
		}

        // Makes the service foreground under id 1 with a tap target of the main screen.
        // onStartCommand later posts another notification under the same id, replacing this one.
        Intent notificationIntent = new Intent(this, com.caldabex.ui2.MainActivity.class);
        PendingIntent contentItent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        Notification.Builder builder = new Notification.Builder(this);
        builder.setShowWhen(false);
        builder.setContentTitle(this.getString(R.string.run_notify));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.ic_launcher_alpha);
            builder.setColor(this.getResources().getColor(android.R.color.holo_blue_dark));
        } else {
            builder.setSmallIcon(R.drawable.ic_launcher);
        }
        builder.setContentText(this.getString(R.string.run_notify_detail));
        builder.setContentIntent(contentItent);
        runNotification = builder.build();

        this.startForeground(1, runNotification);

        // Restores the last known device byte so zone selection has a value before the watch
        // answers a device-info request.
        opt_device_byte = mConfig.getDeviceInfo();
    }

	Notification runNotification;
	@Override
	public void onDestroy() {
		super.onDestroy();

        // Persists the first-run marker before teardown, then releases the receiver, the contacts
        // observer and the phone listener that getServiceInitValues registered.
        mConfig.setFirstRun();
		unregisterReceiver(mReceiver);
		getContentResolver().unregisterContentObserver(contactsObserver);
		eventListener.quit(this);

		// Asks for a fresh start of this service while it is being destroyed, so it is created
		// again and keeps running while the app process lives.
		startService(new Intent(this, FitManagerService.class));
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        // Queues the time-sync check on every start command. The case acts only when connected,
        // not aligning, outside the sleep window and with the new-day flag set, so repeated starts
        // do not repeat a sync.
        mHandler.sendEmptyMessageAtTime(AUTO_TONGBU_TIME_EVERY_DAY,5000);

        Intent notificationIntent = new Intent(this, com.caldabex.ui2.MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent,0);

        Notification.Builder builder = new Notification.Builder(this);
        builder.setAutoCancel(true);
        builder.setContentTitle(getResources().getString(R.string.app_running));
        builder.setContentText(getResources().getString(R.string.click_to_enter));
        builder.setContentIntent(pendingIntent);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.ic_launcher_alpha);
            builder.setColor(this.getResources().getColor(android.R.color.holo_blue_dark));
        } else {
            builder.setSmallIcon(R.drawable.ic_launcher);
        }
        builder.setWhen(System.currentTimeMillis());
        bleNotification = builder.build();

        // Id 1 again replaces the notification posted in onCreate. START_STICKY asks the system to
        // recreate the service after it is killed.
        this.startForeground(1, bleNotification);

        return START_STICKY;
    }

	private void initNotify() {
        // Stored in a field because later code posts and cancels id 2 through it (the lost-watch
        // notification), for example in onBleDeviceDisConnect and MSG_DISCONNECT_DEVICE.
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        System.out.println("^^^^^^  notificationManager is ^^^^^:" + notificationManager);


        Intent notificationIntent = new Intent(this, com.caldabex.ui2.MainActivity.class);
        PendingIntent contentItent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        Notification.Builder builder = new Notification.Builder(this);
        builder.setShowWhen(false);
        builder.setContentTitle(this.getString(R.string.watch_lost));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.ic_launcher_alpha);
            builder.setColor(this.getResources().getColor(android.R.color.holo_blue_dark));
        } else {
            builder.setSmallIcon(R.drawable.ic_launcher);
        }
        builder.setTicker(this.getString(R.string.watch_lost));
        builder.setContentIntent(contentItent);
        lostNotification = builder.build();

    }

	private void clearTodaySportSleepConfig() {
	    // Clears Config's stored today values for sport and sleep at the day change, before the
	    // watch resends them.
	    mConfig.clearTodaySportSleepConfig();
	}

	private void registerBroadcastReceiver() {
		// Registered once from getServiceInitValues and unregistered in onDestroy; these five
		// actions are the only ones mReceiver sees.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Util.BROADCAST_ALARM_TIMER);
		filter.addAction(Util.BROADCAST_PLAN_TIMER);
		filter.addAction(Util.CAMERA_ON);
		filter.addAction(Util.CAMERA_OFF);
        filter.addAction(Util.NEWDAY_UPDATE);
		registerReceiver(mReceiver, filter);
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
            System.out.println("###### action received in FitManagerService #####:" + action);

            // Plan reminders go to the handler, camera broadcasts toggle isCameraOn, and the
            // new-day broadcast re-arms the daily syncs.
            if (action.equals(Util.BROADCAST_PLAN_TIMER)) {
				mHandler.sendEmptyMessage(MSG_PLAN_ALARM);
			} else if (!action.equals(Util.BROADCAST_ALARM_TIMER)) {
				if (action.equals(Util.CAMERA_ON)) {
					isCameraOn = true;
				} else if (action.equals(Util.CAMERA_OFF)) {
					isCameraOn = false;
				} else if (action.equals(Util.NEWDAY_UPDATE)) {

					System.out.println("^^^^^^ NEWDAT_UPDATE ^^^^");
                    // Marks sport, sleep and time sync as due again, then schedules the time sync
                    // at 3.5 s, history sport at 180 s and history sleep at 1,950 s. Each case
                    // rechecks is_connected. If the watch is away, the flags stay set and the next
                    // registered connection schedules the syncs instead.
                    mConfig.setSportIsNewDay(true);
                    mConfig.setSleepIsNewDay(true);
                    clearTodaySportSleepConfig();
                    mConfig.setAutoTimeIsNewDay(true);
                    mHandler.sendEmptyMessageDelayed(AUTO_TONGBU_TIME_EVERY_DAY, 3500);
                    mHandler.sendEmptyMessageDelayed(AUTO_TONGBU_HISTORY_SPORT_EVERY_DAY, 3 * 60 * 1000);
                    mHandler.sendEmptyMessageDelayed(AUTO_TONGBU_HISTORY_SLEEP_EVERY_DAY, 32 * 60 * 1000 + 30 * 1000);

                }

			}
		}
	};

	/**
	 * Registered on the contacts URI with descendants included, so any edit in the system address
	 * book calls onChange.
	 */
	private class ContactsChangeObserver extends ContentObserver {

		public ContactsChangeObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
            System.out.println("^^^^^^^ onChange in ContactsChangeObserver ^^^^^^");
			// This is a debounce: a change within INTERVAL of the last accepted one is ignored.
			// lastTime starts at construction, so changes in the first second are ignored too. The
			// sync started in onCreate does not update it.
			long now = System.currentTimeMillis();
			if (now - lastTime >= INTERVAL) {
				lastTime = now;
				// Each accepted change starts a separate thread that redoes the whole contact
				// merge.
				new ContactThread().start();
			}
		}
	}

	private void showT(String tag, Calendar nextTimer) {
		// Calendar.MONTH is zero-based, so January logs as 0.
		Log.v("ddd", tag + ":" + nextTimer.get(Calendar.YEAR) + "-" + nextTimer.get(Calendar.MONTH) + "-" + nextTimer.get(Calendar.DATE) + " " + nextTimer.get(Calendar.HOUR_OF_DAY) + ":" + nextTimer.get(Calendar.MINUTE));
	}


	/**
	 * Package names of the chat apps the user enabled, matched against the content of
	 * NOTIFICATION_SHOW and NOTIFICATION_READ events. filterMails holds the same for mail apps.
	 */
	private ArrayList<String> filterApps = new ArrayList<String>();
    //mail filter apps and setting
	private ArrayList<String> filterMails = new ArrayList<String>();

	/**
	 * Rebuilds the cached list from Config; the UI calls it after the user changes the app
	 * selection. A null flag array leaves the list empty.
	 */
	public void updateAppFilter() {
        filterApps.clear();
        int[] filter = mConfig.getAppFilter();
        if (filter != null) {
            String[] packages = this.getResources().getStringArray(R.array.apps_package);
            // The Config flag array and R.array.apps_package are read by the same index. Flags {0,
            // 1, 1} pick the second and third package names, so both arrays must stay in the same
            // order.
            for (int i = 0; i < filter.length; i++) {
                if (filter[i] == 1) {
                    filterApps.add(packages[i]);
                }
            }
        }
    }

    /**
     * Same as updateAppFilter, with Config's mail flags and R.array.mail_package read by the same
     * index.
     */
    public void updateMailFilter() {
        filterMails.clear();
        int[] filter = mConfig.getMailFilter();
        if (filter != null) {
            String[] packages = this.getResources().getStringArray(R.array.mail_package);
            for (int i = 0; i < filter.length; i++) {
                if (filter[i] == 1) {
                    filterMails.add(packages[i]);
                }
            }
        }
    }

    /**
     * The phone and SMS filter types are cached in fields. These setters refresh them after the UI
     * changes Config.
     */
    public void updatePhoneFilter() {
		phone_filter_type = mConfig.getPhoneFilterType();
	}

    public void updateSMSFilter(){
        sms_filter_type = mConfig.getSMSFilterType();
    }

	/**
	 * Shared by the contacts-change debounce and the sendCmd throttle, so changing it changes
	 * both.
	 */
	private final static long INTERVAL = 1000;
	private long lastTime = System.currentTimeMillis();
	/**
	 * Starts at 0, so the first sendCmd call after startup is never throttled.
	 */
	private long lastCmdTime = 0;
	/**
	 * Created in a field initializer while the service is constructed on the main thread, so every
	 * case below runs on the main looper, one at a time.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

            case MSG_CONNECT_DEVICE:
                // Drops any old watch object and resolves target_address to a device, then
                // connects with this service as both callbacks. Connection state arrives later
                // through onConnectionChanged.
                mAnywayWatch = null;
                BluetoothDevice device = adapter.getRemoteDevice(target_address);
                connectedBluetoothDevice = device;
                if (device != null) {

                    mAnywayWatch = AnywayWatch.connectAnywayBracelet(mBleManager, device, FitManagerService.this, FitManagerService.this);
                }
                break;
            case MSG_DISCONNECT_DEVICE:
                // A user disconnect also forgets the watch: id 2 is cancelled and the saved
                // address is cleared in memory and in storage, so the next service start does not
                // reconnect. Both kinds of disconnect then tear down the link and reset the
                // connection fields.
                boolean fromUser = msg.arg1 == 1;
                if (fromUser) {
                    notificationManager.cancel(2);
                    target_address = "";
                    mWatchDeviceManager.mAddress = "";
                    mWatchDeviceManager.saveDevice();
                }
                Log.v("www", "service disconnect " + mBleManager);
                if (mBleManager != null) {
                    mBleManager.disconnect();
                }
                is_connected = false;
                is_connected_virture = false;
                mAnywayWatch = null;
                connectedBluetoothDevice = null;
                break;
            case MSG_START_ALARM:
                // Rings only when no ENTER_SLEEP is active, the phone is idle and the tone is not
                // already playing, so repeated requests do not stack.
                if (!enterSleep && eventListener.isPhoneIdle() && !ringPlayer.isPlaying()) {
                    ringPlayer.play();
                    mVibrator.vibrate(sVibratePattern, 0);
                    // Each ring stops itself after 10 s.
                    mHandler.sendEmptyMessageDelayed(MSG_STOP_ALARM, 10000);
                }
                break;
            case MSG_STOP_ALARM:
                mVibrator.cancel();
                ringPlayer.stop();
                break;
            case MSG_CAMERA_TAKE: {
                System.out.println("###### MSG_CAMERA_TAKE #### received");
                Intent intent = new Intent(Util.CAMERA_TAKE);
                sendBroadcast(intent);
                break;
            }
            case MSG_PLAN_ALARM: {
                // Reads the next plan entry; setNextAlarm is reached on both paths, so the plan
                // timer keeps running.
                Plan plan = new Plan(FitManagerService.this);
                JSONObject item = plan.getFirstPlan();

                System.out.println("^^^^^ MSG_PLAN_ALARM ^^^^^^^");

                // When events are disabled, only the next plan alarm is set. The return ends
                // handleMessage just as break would.
                if(!mConfig.getEventEnable()){
                    System.out.println("^^^^^^^^ event is not enabled ^^^^^^^");
                    plan.setNextAlarm();
                    return;
                }
                // The watch is told first, then the reminder screen opens with the plan's title,
                // content and time. A null item or a missing key throws inside the try, so the
                // screen is skipped but setNextAlarm still runs.
                byte[] bytes = AnywayEventWatch.createEventCommand();
                sendCmd(bytes);
                Intent intent = new Intent(FitManagerService.this, PlanNotifyActivity.class);
                Bundle bundle = new Bundle();
                try {
                    bundle.putString("title", item.getString("title"));
                    bundle.putString("content", item.getString("content"));
                    bundle.putBoolean("idle", eventListener.isPhoneIdle());
                    bundle.putLong("time", item.getLong("time"));
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                plan.setNextAlarm();
                break;
            }
            case MSG_RELEASE_SLEEP:
                enterSleep = false;
                break;

            case MSG_SEND_DEVICE_INFO_REQUEST:
                System.out.println("^^^^^^^^ MSG_SEND_DEVICE_INFO_REQUEST ^^^^^^^^^");
                System.out.println("^^^^^^^^ MSG_SEND_DEVICE_INFO_REQUEST really^^^^^^^^^");

                // Sends a request every time, even if a DEVICE_INFO answer has already arrived.
                // After the 1.5 s first send from onBleDeviceConnected, count 1 schedules +3 s and
                // count 2 schedules +10 s. That gives sends at 1.5 s, 4.5 s and 14.5 s, and count
                // 3 stops the chain. Each send still passes the sendCmd throttle.
                makeDeviceInfoRequest();
                deviceRequestCount++;
                if(deviceRequestCount == 1){
                    mHandler.sendEmptyMessageDelayed(MSG_SEND_DEVICE_INFO_REQUEST, 3000);
                }else if(deviceRequestCount == 2){
                    mHandler.sendEmptyMessageDelayed(MSG_SEND_DEVICE_INFO_REQUEST, 10000);
                }
                break;

            case AUTO_TONGBU_TIME_EVERY_DAY:
                // 正在校准 不校时
                if(!isAligning) {
                    //当前如果是睡眠时间则不进行校时
                    if(isDuringSleepTime()){
                        System.out.println("^^^^^ it is during sleep time! ^^");
                    }else{
                        System.out.println("^^^^^  it is not during sleep time !^^^");
                        // The new-day flag is cleared here, so this adjustment runs once per day
                        // unless a disconnect or a new-day broadcast sets the flag again.
                        if (is_connected && mConfig.getAutoTimeIsNewDay()) {
                            Calendar date = Calendar.getInstance();
                            TimeZone tz = date.getTimeZone();
                            // The phone's offset now, its daylight saving included. Integer division
                            // keeps the sign on both parts. An offset of +5:30 (19800000 ms) gives
                            // zone 5 and zoneMin 30. An offset of -3:30 gives zone -3 and zoneMin -30.
                            int zone = tz.getOffset(date.getTimeInMillis())/3600000;
                            int zoneMin = (tz.getOffset(date.getTimeInMillis())%3600000)/60000;
                            // Index into zoneMap_2 and into R.array.citys_short_v2, so both tables
                            // must have the same order and length (29 entries). The argument is
                            // the 0x02 bit of opt_device_byte, either 0 or 2.
                            int picked_zone = mConfig.getZone(opt_device_byte & 0x02);

                            // The shift is the picked zone minus the phone's zone. With the phone
                            // at +8:00 and the picked entry {5, 30}, the hour shift is -3 and the
                            // minute shift +30. A phone time of 10:45 becomes hour 7 and minute
                            // 75, which the lenient Calendar normalises to 08:15. The daylight
                            // value from Config is added to the hour.
                            int interVal_hour = zoneMap_2[picked_zone][0] - zone;
                            int interVal_min = zoneMap_2[picked_zone][1] - zoneMin;

                            System.out.println("^^^^interVal_hour ^^^:"+interVal_hour + "  ^^^^^^ interVal_Min  ^^^:"+interVal_min);

                            date.set(Calendar.HOUR_OF_DAY, date.get(Calendar.HOUR_OF_DAY) + interVal_hour + mConfig.getDayLight());
                            date.set(Calendar.MINUTE,date.get(Calendar.MINUTE) + interVal_min);
                            setTimeZoneSys_v2(date, picked_zone, mConfig.getDayLight(), getResources().getStringArray(R.array.citys_short_v2)[picked_zone]);
                            mConfig.setAutoTimeIsNewDay(false);
                        }
					}

				}
				break;

			case AUTO_TONGBU_HISTORY_SPORT_EVERY_DAY:
				// Only asks while connected and while no sport history has arrived today;
				// receiveLargeSportData clears the flag.
				if (is_connected && mConfig.getSportIsNewDay()) {
                    System.out.println("^^^^^ is_connected AUTO_TONGBU_HISTORY_SPORT_EVERY_DAY ^^^^^^");
					requestToRefreshHistorySportData();
				}
				break;

			case AUTO_TONGBU_HISTORY_SLEEP_EVERY_DAY:
                if (is_connected && mConfig.getSleepIsNewDay()) {
                    System.out.println("^^^^^^^ is_connected and AUTO_TONGBU_HISTORY_SLEEP_EVERY_DAY ^^^^^");
                    requestToRefreshHistorySleepData();
                }
                break;

            // Asks for today's sleep summary before the history request that follows 6 s later.
            case AUTO_TONGBU_CURRENT_SLEEP_EVERY_DAY:
                if (is_connected && mConfig.getSleepIsNewDay()) {
                    System.out.println("^^^^^^^ is_connected and AUTO_TONGBU_CURRENT_SLEEP_EVERY_DAY ^^^^^");
                    refreshToGetTodaySleepData();
                }
                break;

            default:
                break;
            }
        }
    };

    /****************************************************
     * 供UI调用的方法 Start
     **************************************************/
	private final ArrayList<ServiceCallBack> mCallbacks = new ArrayList<ServiceCallBack>();
	private final ArrayList<TestServiceCallBack> mTestCallbacks = new ArrayList<TestServiceCallBack>();

    public void registerServiceCallBack(ServiceCallBack callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
            System.out.println("------one of ServiceCallback registered in FitManagerService -------size is-----:" + mCallbacks.size());
        }
    }

    public void registerTestServiceCallBack(TestServiceCallBack callback) {
        if (!mTestCallbacks.contains(callback)) {
            mTestCallbacks.add(callback);
            System.out.println("------one of TestServiceCallback registered in FitManagerService -------size is-----:" + mTestCallbacks.size());
        }
    }

    public void UnRegisterTestServiceCallBack(TestServiceCallBack callback) {
        mTestCallbacks.remove(callback);
    }

    public void UnRegisterServiceCallBack(ServiceCallBack callback) {
        mCallbacks.remove(callback);
    }

    /**
     * Returns BleManager's result for starting the scan; devices found are delivered through
     * onFoundDevice to mCallbacks.
     */
    public boolean startScan() {
        return mBleManager.scanBleDevice();
    }

    public boolean judgeBluetoothAdapterEnabled(){
        boolean isEnabled = true;
        // Reads the system adapter fresh on each call instead of the adapter field.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if(!adapter.isEnabled()){
            isEnabled = false;
            System.out.println("^^^^^^ adapter is not enabled in judge, will return false ^^^^^");
        }else{
            System.out.println("^^^^^^ adapter is enabled in judge, will return true ^^^^^");
        }
        return isEnabled;
    }

    public void stopScan() {
        mBleManager.stopScan();
    }

    public void connectDevice(String bdaddr) {
        // Dropping a pending connect avoids two connection attempts. The handler reads
        // target_address when it runs, so the newest address is the one used.
        if (mHandler.hasMessages(MSG_CONNECT_DEVICE)) {
            mHandler.removeMessages(MSG_CONNECT_DEVICE);
        }
        target_address = bdaddr;
        mHandler.sendEmptyMessage(MSG_CONNECT_DEVICE);
    }

    public void disconnectDevice(boolean fromUser) {
        // Cancels the pending device-info retries and marks the time sync as due for the next
        // connection.
        if (mHandler.hasMessages(MSG_SEND_DEVICE_INFO_REQUEST)) {
            mHandler.removeMessages(MSG_SEND_DEVICE_INFO_REQUEST);
        }
        mConfig.setAutoTimeIsNewDay(true);
        // 断开时清除所有自动的设置
        opt_device_byte = (byte) (opt_device_byte & (0x02));
        mConfig.saveDeviceInfo(opt_device_byte);

        //防丢的关闭和报警
        mConfig.setAlarmWhenDisconnect(false);

        //user主动断开 清空参数
        if(fromUser){
            // A user disconnect also clears target_address here, before the handler case clears it
            // again together with the saved copy.
            target_address = "";
        }

        mConfig.setAutoTimeIsNewDay(true);

        //删除未读短信、第三方app
        notReadIms.clear();

        // The link is torn down later on the handler thread. If BleManager reports the disconnect
        // after that case has run, is_connected is already false, so onBleDeviceDisConnect does
        // nothing. With the disconnect alarm switched off above, a report that arrives earlier
        // does not start the lost-watch alarm either.
        mHandler.obtainMessage(MSG_DISCONNECT_DEVICE, fromUser ? 1 : 0, 0).sendToTarget();
    }

    public boolean isDeviceConnected() {
        // True only after a registered connection and until the next disconnect; phone events and
        // sendCmd both depend on it.
        return  is_connected;
    }

    public PhoneEventListener getEventListner() {
        return eventListener;
    }

    //获取最新的针型信息
    public byte getDeviceNeedleInfo() {
        // Returns the raw byte from the last DEVICE_INFO frame; after disconnectDevice only its
        // 0x02 bit can remain set.
        return opt_device_byte;
    }


    public boolean hasConnectHistory() {
        // True while a watch address is remembered; a user disconnect makes it false.
        return !"".equals(target_address);
    }

    private boolean makeDeviceInfoRequest(){
        // The watch answers with a DEVICE_INFO frame, which onNotify stores in opt_device_byte
        // before calling onDeviceInfoGot on each listener.
        byte[] bytes = AnywayEventWatch.createDeviceInfoRequest();
        return sendCmd(bytes);
    }

	/******************************************************
	 * 供UI调用的方法end
	 *******************************************************/

    public boolean SearchDevice() {
        // Like the other command wrappers here, it builds a frame with AnywayEventWatch and
        // returns sendCmd's result. That result is false when not connected or when throttled.
        byte[] bytes = AnywayEventWatch.createSearchDeviceCommand();
        return sendCmd(bytes);
    }
    public boolean startZeroAlignment() {
        byte[] bytes = AnywayEventWatch.createZeroAlignment();
        return sendCmd(bytes);
    }
    public boolean setZeroAlignment(int hour, int minute, int second) {
        Log.v("www", "service start send");
        // The hour, minute and second go to the frame builder unchanged; any range checks are left
        // to AnywayEventWatch.
        byte[] bytes = AnywayEventWatch.createZeroAlignmentCmd(hour, minute, second);

        System.out.println("^^^^^^ setZeroAlignment  bytes is ^^^:" +Arrays.toString(bytes));
        return sendCmd(bytes);
    }

    public boolean startZeroAlignRequest() {
        byte[] bytes = AnywayEventWatch.createStartZeroAlignRequest();
        return sendCmd(bytes);
    }

    public boolean setTimeZoneSys(Calendar date, int zone, int daylight, String city) {

        System.out.println("^^^^^^^^^setTimeZoneSys ^^^^^^^^^^^^^^^^^^^");
		// Takes a zone value, while setTimeZoneSys_v2 takes an index into zoneMap_2 (the form the
		// daily sync uses).
		byte[] bytes = AnywayEventWatch.setTimeZone(date, zone, daylight, city);
		return sendCmd(bytes);
	}

    public boolean setTimeZoneSys_v2(Calendar date, int picked_zone, int daylight, String city) {

        System.out.println("^^^^^^^^^setTimeZoneSys_v2 ^^^^^^^^^^^^^^^^^^^");
        byte[] bytes = AnywayEventWatch.setTimeZone_v2(date, picked_zone, daylight, city);
        System.out.println("^^^^^^^^ bytes is ^^^^"+bytes.toString());
        return sendCmd(bytes);
    }


    public boolean setAlarmWhenDisconnect(boolean on) {
        // Only sends the setting to the watch. The phone-side lost alarm follows
        // Config.getAlarmWhenDisconnect, which this method does not touch.
        byte[] bytes = AnywayEventWatch.createALARMWhenDisconnect(on);
        return sendCmd(bytes);
    }

	public boolean setAlarm(int[] weeks, Calendar date, boolean repeat, int week, boolean on) {
		byte[] bytes = AnywayEventWatch.createTimeAlertCommand(weeks, date, repeat, week, on);
		return sendCmd(bytes);
	}

	private static ITelephony getITelephony(Context context) {
		// Uses reflection to reach the getITelephony method of TelephonyManager. If the lookup
		// fails, the method stays null, the invoke throws, the catch takes it, and the result is
		// null.
		TelephonyManager mTelephonyManager = (TelephonyManager)

		context.getSystemService(Context.TELEPHONY_SERVICE);
		Class<TelephonyManager> c = TelephonyManager.class;
		Method getITelephonyMethod = null;
		ITelephony iTelephony = null;
		try {
			getITelephonyMethod = c.getDeclaredMethod("getITelephony");
			getITelephonyMethod.setAccessible(true);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		try {
			iTelephony = (ITelephony) getITelephonyMethod.invoke(mTelephonyManager);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iTelephony;
	}
	private void makeCall(String number) {
        System.out.println(" ^^^^^^ it is makeCall ^^^^^^^");
		// Places the SOS call directly. Without the CALL_PHONE permission nothing happens and
		// nothing is reported.
		Intent intent = new Intent(Intent.ACTION_CALL);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse("tel://" + number));
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
			startActivity(intent);
		}
	}

    // 主动请求刷新当天运动数据
    public boolean refreshToGetTodaySportData(){
        // The watch answers with EVT_TODAY_WALK and EVT_TODAY_RUN frames, which onNotify copies
        // into Config.
        byte[] bytes = AnywayEventWatch.createRequestTodaySportDataCommand();
        return sendCmd(bytes);
    }

    // 主动请求刷新当天睡眠数据
    public boolean refreshToGetTodaySleepData(){
        byte[] bytes = AnywayEventWatch.createRequestTodaySleepDataCommand();
        return sendCmd(bytes);
    }

    public boolean requestToRefreshHistorySportData(){

        // Removing the scheduled request stops the same history request from going out twice. The
        // new-day flag is cleared only when the data itself arrives.
        if(mHandler.hasMessages(AUTO_TONGBU_HISTORY_SPORT_EVERY_DAY)){
            mHandler.removeMessages(AUTO_TONGBU_HISTORY_SPORT_EVERY_DAY);
        }
        byte[] bytes = AnywayEventWatch.createRequestHistorySportDataCommand();
        return sendCmd(bytes);
    }

    public boolean requestToRefreshHistorySleepData(){

        // Same rule as the sport history request: the pending scheduled copy is dropped first.
        if(mHandler.hasMessages(AUTO_TONGBU_HISTORY_SLEEP_EVERY_DAY)){
            mHandler.removeMessages(AUTO_TONGBU_HISTORY_SLEEP_EVERY_DAY);
        }

        byte[] bytes = AnywayEventWatch.createRequestHistorySleepDataCommand();
        return sendCmd(bytes);
    }

    /**
     * One stored day of walk and run values kept as strings from the provider, plus the derived
     * totals in steps and kcal.
     */
    public class OneDaySportInfo
	{
		public String year;
		public String month;
		public String day;
        public String walk_steps;
        public String walk_dis_km;
        public String walk_dis_mile;
        public String walk_kcal;
        public String walk_h;
        public String walk_m;
        public String sport_goal;
        public String run_steps;
        public String run_dis_km;
        public String run_dis_mile;
        public String run_kcal;
        public String run_h;
        public String run_m;
		public String steps;
		public String kcal;

        public OneDaySportInfo() {
        }

        public OneDaySportInfo(String yearIn, String monthIn, String dayIn, String walk_stepsIn, String walk_dis_kmIn,
                               String walk_dis_mileIn,String walk_kcalIn,
                               String walk_hIn, String walk_mIn, String sport_goalIn, String run_stepsIn,
							   String run_dis_kmIn, String run_dis_mileIn, String run_kcalIn,
							   String run_hIn,String run_mIn) {
			this.year = yearIn;
			this.month = monthIn;
			this.day = dayIn;
            this.walk_steps = walk_stepsIn;
            this.walk_dis_km = walk_dis_kmIn;
            this.walk_dis_mile = walk_dis_mileIn;
            this.walk_kcal = walk_kcalIn;
            this.walk_h = walk_hIn;
            this.walk_m = walk_mIn;
            this.sport_goal = sport_goalIn;
            this.run_steps = run_stepsIn;
            this.run_dis_km = run_dis_kmIn;
			this.run_dis_mile = run_dis_mileIn;
            this.run_kcal = run_kcalIn;
            this.run_h = run_hIn;
			this.run_m = run_mIn;

			// Both step strings must parse as whole numbers or a NumberFormatException is thrown.
			// "3000" and "1200" give "4200".
			this.steps = Long.toString(Long.parseLong(walk_stepsIn) + Long.parseLong(run_stepsIn));

			double kcal_Double = Double.parseDouble(walk_kcalIn) + Double.parseDouble(run_kcalIn);
			// Floors to one decimal: 12.37 + 3.05 = 15.42, times 10 is 154.2, floored to 154,
			// divided by 10 gives "15.4".
			kcal_Double = Math.floor(kcal_Double * 10) / 10;
			this.kcal = Double.toString(kcal_Double);
			System.out.println("^^^^^^walkKcal \u03aa:"+walk_kcal+"^^^run_kcal\u03aa^^^:"+run_kcal +" \ufffd\ufffd\u0221\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u00f5\ufffd\ufffd\ufffd\ufffd\ufffdkcal \u03aa^^^^:" + kcal);
		}
	}

    /**
     * One stored day of sleep values, copied field by field from the SleepLog provider as strings.
     */
    public class OneDaySleepInfo
    {
        public String sleep_year;
        public String sleep_month;
        public String sleep_day;
        public String sleep_perc;//睡眠质量
        public String sleep_start_hour;//睡眠开始hour
        public String sleep_start_min;//睡眠开始分钟
        public String sleep_stop_hour;//睡眠结束小时
        public String sleep_stop_min; //睡眠结束分钟
        public String deep_sleep_hour;// 深度睡眠小时
        public String deep_sleep_min;// 深度睡眠分钟
        public String light_sleep_hour;//轻度睡眠小时
        public String light_sleep_min;//轻度睡眠分钟

        public OneDaySleepInfo(){}

        public OneDaySleepInfo(String yearIn, String monthIn, String dayIn,
                               String sleep_percIn, String sleep_start_hourIn,String sleep_start_minIn,
                               String sleep_stop_hourIn, String sleep_stop_minIn,
                               String deep_sleep_hourIn, String deep_sleep_minIn,
                               String light_sleep_hourIn,String light_sleep_minIn){
            this.sleep_year = yearIn;
            this.sleep_month = monthIn;
            this.sleep_day = dayIn;
            this.sleep_perc = sleep_percIn;
            this.sleep_start_hour = sleep_start_hourIn;
            this.sleep_start_min = sleep_start_minIn;
            this.sleep_stop_hour = sleep_stop_hourIn;
            this.sleep_stop_min = sleep_stop_minIn;
            this.deep_sleep_hour = deep_sleep_hourIn;
            this.deep_sleep_min = deep_sleep_minIn;
            this.light_sleep_hour = light_sleep_hourIn;
            this.light_sleep_min = light_sleep_minIn;
        }
    }

    /*****************************************************************
    * fastrack中心数据库相关接口
     *****************************************************************/

    public OneDaySportInfo getDaySportDataFromDataBase(String yearStr, String monthStr, String dayStr){

        // Returns null when the provider gives no cursor or no matching row. If several rows
        // match, only the first is used.
        OneDaySportInfo sportInfo = null;
        String selection = "sport_year = ? and sport_month = ? and sport_day = ?";

        Cursor sportDayCursor = getContentResolver().query(
                SportLog.Sport.CONTENT_URI, Sport_PROJECTION, selection, new String[] {yearStr, monthStr, dayStr},
                null);
        if(sportDayCursor == null){
            System.out.println("^^^^^^^^sportDayCursor is null ^^^^^^");

        }else{
            System.out.println("^^^^ sportDayCursor is ^^^^:" +sportDayCursor+ "^^^^^ cursor count is ^^^^:"+ sportDayCursor.getCount());
            if(sportDayCursor.getCount() == 0 ){
                sportDayCursor.close();
                System.out.println("^^^^^^ \u00fb\ufffd\ufffd\ufffd\u04b5\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02f6\ufffd\ufffd\ufffd\ufffd\ufffd ^^^:" + yearStr + "\ufffd\ufffd" + monthStr + "\ufffd\ufffd" + dayStr);

            }else{

                sportDayCursor.moveToFirst();
                sportInfo = new OneDaySportInfo(sportDayCursor.getString(sportDayCursor
                                .getColumnIndex("sport_year")),
                        sportDayCursor.getString(sportDayCursor
                                .getColumnIndex("sport_month")),
                        sportDayCursor.getString(sportDayCursor
                                .getColumnIndex("sport_day")),
                        sportDayCursor.getString(sportDayCursor
                                .getColumnIndex("walk_steps")),
                        sportDayCursor.getString(sportDayCursor
                                .getColumnIndex("walk_dist_km")),
                        sportDayCursor.getString(sportDayCursor
                                .getColumnIndex("walk_dist_mile")),
                        sportDayCursor.getString(sportDayCursor
                                .getColumnIndex("walk_kcal")),
                        sportDayCursor.getString(sportDayCursor
                                .getColumnIndex("walktime_hour")),
                        sportDayCursor.getString(sportDayCursor
                                .getColumnIndex("walktime_min")),
                        sportDayCursor.getString(sportDayCursor
                                .getColumnIndex("sport_goal")),
                        sportDayCursor.getString(sportDayCursor
                                .getColumnIndex("run_steps")),
                        sportDayCursor.getString(sportDayCursor
                                .getColumnIndex("run_dist_km")),
                        sportDayCursor.getString(sportDayCursor
                                .getColumnIndex("run_dist_mile")),
                        sportDayCursor.getString(sportDayCursor
                                .getColumnIndex("run_kcal")),
                        sportDayCursor.getString(sportDayCursor
                                .getColumnIndex("runtime_hour")),
                        sportDayCursor.getString(sportDayCursor
                                .getColumnIndex("runtime_min")));
                sportDayCursor.close();
            }
        }
        return sportInfo;
    }

    /**
     * A single list shared by every call of getMonthSportDataFromDataBase, so a caller's earlier
     * result changes on the next call.
     */
    private ArrayList<OneDaySportInfo> daySportInfos = new ArrayList<OneDaySportInfo>();

    public ArrayList<OneDaySportInfo> getMonthSportDataFromDataBase(String yearStr, String monthStr){

        // Cleared at the start of each call; the same list object is returned on every path, empty
        // when nothing matches.
        daySportInfos.clear();
        String selection = "sport_year = ? and sport_month = ?";

        Cursor sportMonthCursor = getContentResolver().query(
                SportLog.Sport.CONTENT_URI, Sport_PROJECTION, selection, new String[] {yearStr, monthStr},
                null);
        if(sportMonthCursor == null){

            return daySportInfos;
        }else{
            if(sportMonthCursor.getCount() == 0) {
                System.out.println("***** \u00fb\ufffd\ufffd\ufffd\u04b5\ufffd ********\ufffd\ufffd\ufffd\u00b7\u05b1\ufffd\u03aa:" + yearStr + "\ufffd\ufffd" + monthStr + "^^^\ufffd\ufffd\ufffd\ufffd\u00b5\ufffd\ufffd\u02f6\ufffd\ufffd\ufffd\ufffd\ufffd");
                sportMonthCursor.close();
                return daySportInfos;
            }else{

                sportMonthCursor.moveToFirst();
                // One OneDaySportInfo per matching row, in the order the provider returns them,
                // because no sort order is passed.
                while(!sportMonthCursor.isAfterLast()){
                    OneDaySportInfo oneSport = new OneDaySportInfo(sportMonthCursor.getString(sportMonthCursor
                                    .getColumnIndex("sport_year")),
                            sportMonthCursor.getString(sportMonthCursor
                                    .getColumnIndex("sport_month")),
                            sportMonthCursor.getString(sportMonthCursor
                                    .getColumnIndex("sport_day")),
                            sportMonthCursor.getString(sportMonthCursor
                                    .getColumnIndex("walk_steps")),
                            sportMonthCursor.getString(sportMonthCursor
                                    .getColumnIndex("walk_dist_km")),
                            sportMonthCursor.getString(sportMonthCursor
                                    .getColumnIndex("walk_dist_mile")),
                            sportMonthCursor.getString(sportMonthCursor
                                    .getColumnIndex("walk_kcal")),
                            sportMonthCursor.getString(sportMonthCursor
                                    .getColumnIndex("walktime_hour")),
                            sportMonthCursor.getString(sportMonthCursor
                                    .getColumnIndex("walktime_min")),
                            sportMonthCursor.getString(sportMonthCursor
                                    .getColumnIndex("sport_goal")),
                            sportMonthCursor.getString(sportMonthCursor
                                    .getColumnIndex("run_steps")),
                            sportMonthCursor.getString(sportMonthCursor
                                    .getColumnIndex("run_dist_km")),
                            sportMonthCursor.getString(sportMonthCursor
                                    .getColumnIndex("run_dist_mile")),
                            sportMonthCursor.getString(sportMonthCursor
                                    .getColumnIndex("run_kcal")),
                            sportMonthCursor.getString(sportMonthCursor
                                    .getColumnIndex("runtime_hour")),
                            sportMonthCursor.getString(sportMonthCursor
                                    .getColumnIndex("runtime_min")));
                    daySportInfos.add(oneSport);
                    sportMonthCursor.moveToNext();
                }
                sportMonthCursor.close();
                System.out.println("^^^^^^ some daySportInfos got from the database ^^^^^");
                return daySportInfos;
            }
        }
    }

    public OneDaySleepInfo getDaySleepDataFromDataBase(String yearStr, String monthStr, String dayStr){

        // Returns null when there is no cursor or no matching row; otherwise the first matching
        // row is used.
        OneDaySleepInfo sleepInfo = null;
        String selection = "sleep_year = ? and sleep_month = ? and sleep_day = ?";

        Cursor sleepDayCursor = getContentResolver().query(SleepLog.Sleep.CONTENT_URI, Sleep_PROJECTION, selection, new String[] {yearStr, monthStr, dayStr}, null);
        if(sleepDayCursor == null){

            return sleepInfo;
        }else{
            if(sleepDayCursor.getCount() == 0){
                sleepDayCursor.close();
                System.out.println("^^^^^^^ \u00fb\ufffd\ufffd\ufffd\u04b5\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0577\u05b1\ufffd\u03aa^^^:" + yearStr + "\ufffd\ufffd" + monthStr + "\ufffd\ufffd" + dayStr + "\ufffd\ufffd\u02ef\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
                return sleepInfo;
            }else{

                sleepDayCursor.moveToFirst();
                sleepInfo = new OneDaySleepInfo(sleepDayCursor.getString(sleepDayCursor
                                .getColumnIndex("sleep_year")),
                        sleepDayCursor.getString(sleepDayCursor
                                .getColumnIndex("sleep_month")),
                        sleepDayCursor.getString(sleepDayCursor
                                .getColumnIndex("sleep_day")),
                        sleepDayCursor.getString(sleepDayCursor
                                .getColumnIndex("sleep_perc")),
                        sleepDayCursor.getString(sleepDayCursor
                                .getColumnIndex("sleep_start_hour")),
                        sleepDayCursor.getString(sleepDayCursor
                                .getColumnIndex("sleep_start_min")),
                        sleepDayCursor.getString(sleepDayCursor
                                .getColumnIndex("sleep_stop_hour")),
                        sleepDayCursor.getString(sleepDayCursor
                                .getColumnIndex("sleep_stop_min")),
                        sleepDayCursor.getString(sleepDayCursor
                                .getColumnIndex("sleep_deep_hour")),
                        sleepDayCursor.getString(sleepDayCursor
                                .getColumnIndex("sleep_deep_min")),
                        sleepDayCursor.getString(sleepDayCursor
                                .getColumnIndex("sleep_light_hour")),
                        sleepDayCursor.getString(sleepDayCursor
                                .getColumnIndex("sleep_light_min")));
                sleepDayCursor.close();
                System.out.println("^^^^^^^ \ufffd\ufffd\u0221\ufffd\ufffd" + yearStr + "\ufffd\ufffd" + monthStr + "\ufffd\ufffd" + dayStr + "\ufffd\ufffd\ufffd\ufffd\u02ef\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdmOneDaySleepInfo \ufffd\ufffd\u02ef\u01f3\u02ef\u03aa:{" + sleepInfo.sleep_year + "," + sleepInfo.sleep_month + "," + sleepInfo.sleep_day + "," + sleepInfo.deep_sleep_hour + "," + sleepInfo.deep_sleep_min + "," + sleepInfo.light_sleep_hour + "," + sleepInfo.light_sleep_min + "}");
                return sleepInfo;
            }
        }

    }

    /**
     * Shared like daySportInfos: each call to getMonthSleepDataFromDataBase clears and refills
     * this same list.
     */
    private ArrayList<OneDaySleepInfo> daySleepInfos = new ArrayList<OneDaySleepInfo>();

    public ArrayList<OneDaySleepInfo> getMonthSleepDataFromDataBase(String yearStr, String monthStr){

        // Every path returns this same list, empty when the cursor is null or has no rows.
        daySleepInfos.clear();
        String selection = "sleep_year = ? and sleep_month = ?";

        Cursor sleepMonthCursor = getContentResolver().query(SleepLog.Sleep.CONTENT_URI, Sleep_PROJECTION, selection, new String[] {yearStr, monthStr}, null);
        if(sleepMonthCursor == null){

            return  daySleepInfos;
        }else{
            if(sleepMonthCursor.getCount() == 0){
                System.out.println("***** \u00fb\ufffd\ufffd\ufffd\u04b5\ufffd\ufffd\ufffd\ufffd\ufffd\u02ef\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd ********" + yearStr + "\ufffd\ufffd" + monthStr);
                sleepMonthCursor.close();
                return daySleepInfos;
            }else{

                sleepMonthCursor.moveToFirst();
                while(!sleepMonthCursor.isAfterLast()){
                    OneDaySleepInfo oneSleep = new OneDaySleepInfo(sleepMonthCursor.getString(sleepMonthCursor.getColumnIndex("sleep_year")),
                            sleepMonthCursor.getString(sleepMonthCursor.getColumnIndex("sleep_month")),
                            sleepMonthCursor.getString(sleepMonthCursor.getColumnIndex("sleep_day")),
                            sleepMonthCursor.getString(sleepMonthCursor.getColumnIndex("sleep_perc")),
                            sleepMonthCursor.getString(sleepMonthCursor.getColumnIndex("sleep_start_hour")),
                            sleepMonthCursor.getString(sleepMonthCursor.getColumnIndex("sleep_start_min")),
                            sleepMonthCursor.getString(sleepMonthCursor.getColumnIndex("sleep_stop_hour")),
                            sleepMonthCursor.getString(sleepMonthCursor.getColumnIndex("sleep_stop_min")),
                            sleepMonthCursor.getString(sleepMonthCursor.getColumnIndex("sleep_deep_hour")),
                            sleepMonthCursor.getString(sleepMonthCursor.getColumnIndex("sleep_deep_min")),
                            sleepMonthCursor.getString(sleepMonthCursor.getColumnIndex("sleep_light_hour")),
                            sleepMonthCursor.getString(sleepMonthCursor.getColumnIndex("sleep_light_min")));
                    daySleepInfos.add(oneSleep);
                    sleepMonthCursor.moveToNext();
                }
                sleepMonthCursor.close();

                System.out.println("^^^^^^ some daySleepInfos got from the database ^^^^^");
                return daySleepInfos;
            }
        }
    }
/*****************************************************************
 * fastrack中心数据库相关接口
 *****************************************************************/

	public boolean sendWalkingParam(int unit, int sex, int age, int highCM, int highInch, int walkStrideCM, int walkStrideInch, int runStrideCM, int runStrideInch, int weightKg, int weightLB, int goalSteps) {

		// The values go to the frame builder in this order, with both metric and imperial forms
		// supplied; the unit argument sits alongside them.
		byte[] bytes = AnywayEventWatch.createSettingWalkingParamCommand(unit, sex, age, highCM, highInch, walkStrideCM, walkStrideInch, runStrideCM, runStrideInch, weightKg, weightLB, goalSteps);
		return sendCmd(bytes);
	}

    public boolean sendSleepParam(int sleep_on,int start_hour, int start_min, int stop_hour, int stop_min) {
        // Sends the sleep-window settings to the watch. isDuringSleepTime reads the matching
        // values from Config, not from this call.
        byte[] bytes = AnywayEventWatch.createSettingSleepParamCommand(sleep_on,start_hour,start_min,stop_hour,stop_min);
        return sendCmd(bytes);
    }

    public boolean sendSittingParam(int sitting_on, int start_hour, int start_min, int stop_hour, int stop_min,int sitting_min) {
        // Sends the sit reminder switch, its time window and sitting_min to the watch in one
        // frame.
        byte[] bytes = AnywayEventWatch.createSettingSittingNofityCommand(sitting_on,start_hour,start_min,stop_hour,stop_min,sitting_min);
        System.out.println("^^^^^ sendSittingParam  in FitManagerService^^^^^ bytes is ^^^:"+bytes);
        return sendCmd(bytes);
    }

    // 将系统通讯录与本地联系人表按id同步
    class ContactThread extends Thread {

        @Override
        public void run() {
            // Syncs the local contact table with the system phone numbers. Without READ_CONTACTS
            // it does nothing. If either query fails, it returns after closing what it opened.
            if (ContextCompat.checkSelfPermission(FitManagerService.this, Manifest.permission.READ_CONTACTS) !=
                    PackageManager.PERMISSION_GRANTED) {
                System.out.println("^^^^^^^^ contact permission not allowed ^^^^^^");
            } else {
                System.out.println("^^^^^^ ContactThread is running ^^^^^");

                Cursor phone = getContentResolver().query(Phone.CONTENT_URI, PHONE_PROJECTION,
                        PHONE_ID_SELECTION, PHONE_ID_SELECTION_ARGS, PHONE_SORT);
                if (phone == null) {
                    System.out.println("^^^^^ phone is null ,will return ^^^^^");
                    return;
                }
                Cursor contact = getContentResolver().query(ContactLog.Contact.CONTENT_URI, Contact_PROJECTION,
                        null, null, CONTACT_SORT);
                if (contact == null) {
                    System.out.println("^^^^^^^ contact is null , will also return ^^^^");
                    phone.close();
                    return;
                }
                System.out.println("&&&&&&&&&& all phone and contact is not null &&&&&&&&&&&&&&&&&");
                phone.moveToFirst();
                contact.moveToFirst();
                // A merge of two id-ordered lists. Equal ids update the local row. A system id
                // larger than the local id means the local row has no system match, so it is
                // removed. A smaller one is new, so it is added. System ids [1, 3, 4] against
                // local [1, 2, 4] give: update 1, remove 2, add 3, update 4.
                while (!contact.isAfterLast()) {
                    System.out.println("&&&&&&& contact is not after last &&&&&&&&");
                    if (phone.isAfterLast()) {
                        break;
                    }
                    int srcId = phone.getInt(0);
                    int tarId = contact.getInt(1);
                    if (srcId == tarId) {
                        ContactLog.updateContact(FitManagerService.this, contact.getString(0), phone.getString(1), removeSpace(phone.getString(2)), phone.getString(3));
                        phone.moveToNext();
                        contact.moveToNext();
                        continue;
                    }

                    if (srcId > tarId) {
                        ContactLog.removeContact(FitManagerService.this, contact.getString(0));
                        contact.moveToNext();
                        continue;
                    }

                    ContactLog.addContact(FitManagerService.this, phone.getString(1), removeSpace(phone.getString(2)), phone.getString(0), phone.getString(3));
                    phone.moveToNext();
                }

                System.out.println("^^^^^^^^ contact is after last ^^^^^^^^^^^");

                // Local rows left after the system list ran out no longer exist there and are
                // removed. System rows left after the local list ran out are added. An empty
                // cursor counts as after-last, so each loop is skipped when its cursor has no
                // rows.
                if (!contact.isAfterLast()) {
                    do {
                        ContactLog.removeContact(FitManagerService.this, contact.getString(0));
                    } while(contact.moveToNext());
                }

                if (!phone.isAfterLast()) {
                    do {
                        ContactLog.addContact(FitManagerService.this, phone.getString(1), removeSpace(phone.getString(2)), phone.getString(0), phone.getString(3));
                    } while(phone.moveToNext());
                }

                contact.close();
                phone.close();
            }
        }
    }

    /**
     * Lets a bound client in this process reach the service object through getServiceInterface.
     */
    public class ServerBinder extends Binder {
        public FitManagerService getServiceInterface() {
            return FitManagerService.this;
        }
    }

    /**
     * Implemented by UI screens and registered through registerServiceCallBack to follow
     * connection state, scan results, today frames and device info.
     */
    public interface ServiceCallBack {
        public void onDeviceStatusChanged(boolean isConnect);

        public void onDeviceFound(BluetoothDevice device, int rssi);
        public void onceDataReceived(byte[] data);

        //UI需要刷新device信息
        public void onDeviceInfoGot();
    }

    /**
     * Mirrors raw frames from AnywayWatch's test callback (onDataSend and onDataReceived below) to
     * the registered test listeners.
     */
    public interface TestServiceCallBack {
        public void onDataSend(byte[] data);
        public void onDataReceived(byte[] data);
    }

    /**
     * A connect counts only when registered is true; a disconnect always goes to
     * onBleDeviceDisConnect.
     */
    @Override
    public void onConnectionChanged(boolean connected, int type, boolean registered) {

        if(connected){
            onBleDeviceConnected(registered);
        }else{
            onBleDeviceDisConnect();
        }
    }

    /**
     * An unregistered connection changes nothing, so is_connected stays false and no commands can
     * be sent.
     */
    private void onBleDeviceConnected(boolean registered) {
        if(registered){
            System.out.println("^^^^^^^ onBleDeviceConnected and registered ^^^^^^^^^^");

            is_connected_virture = true;
            is_connected = true;
            System.out.println("^^^^^^^ onBleDeviceConnected and registered ^^^^^^^^^^");

            // A reconnect within the 20 s delay cancels the pending lost-watch ring, hides
            // notification id 2 and stops any ringing already under way.
            if (mHandler.hasMessages(MSG_START_ALARM)) {
                mHandler.removeMessages(MSG_START_ALARM);
            }

            notificationManager.cancel(2);
            mHandler.sendEmptyMessage(MSG_STOP_ALARM);
            // 缓存地址
            mWatchDeviceManager.mAddress = target_address;
            // The address is saved to storage only here, so only watches that reached a registered
            // connection are reconnected at the next start.
            mWatchDeviceManager.saveDevice();

            System.out.println("^^^^^^^^ is_connected is ^^^^^:" + is_connected);

            if (mCallbacks != null) {
                for (ServiceCallBack callBack: mCallbacks) {
                    callBack.onDeviceStatusChanged(true);
                }
            }
            if(connectedBluetoothDevice!=null){
                System.out.println("^^^^^^ the bond_state is ^^^^^:" + connectedBluetoothDevice.getBondState());
                // While bonding is in progress, the commands wait on a separate thread until
                // bonding finishes. Bonded and BOND_NONE both go to the immediate branch.
                if(connectedBluetoothDevice.getBondState() != BluetoothDevice.BOND_BONDED && connectedBluetoothDevice.getBondState() != BluetoothDevice.BOND_NONE){
                    // 正在配对时，等配对完成后再发送指令
                    final Thread waitForBondThread = new Thread() {
                        @Override
                        public void run() {
                            // Polls the bond state in a loop with no pause. It leaves early,
                            // sending nothing, if a disconnect clears is_connected_virture or
                            // connectedBluetoothDevice.
                            try {
                                // waiting for bonding
                                while (connectedBluetoothDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
                                    System.out.println("^^^^^ \u00fb\ufffd\ufffd\ufffd\ufffd\u0533\u0279\ufffd ^^^^^^^");
                                    // 外面掉连接了 这也需要退出
                                    if( !is_connected_virture || connectedBluetoothDevice == null) {
                                        System.out.println("^^^^^^ \ufffd\u03ff\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u05b9run ^^^^^^");
                                        return;
                                    }
                                }
                                System.out.println("^^^^^\ufffd\ufffd\ufffd\ufffd\ufffd\u0234\ufffd\u046d\ufffd\ufffd \ufffd\ufffd\u02be\ufffd\ufffd\ufffd\u04f3\u0279\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd^^^^^^^");
                                // Once bonded: today's sport request goes out at once, device info
                                // at 1.5 s, the time sync at 3 s if due, sport history at 180 s
                                // and sleep history at 210 s. Only mHandler runs the delayed
                                // parts.
                                is_connected_virture = true;
                                refreshToGetTodaySportData();
                                if(mConfig.getAutoTimeIsNewDay()){
                                    mHandler.sendEmptyMessageDelayed(AUTO_TONGBU_TIME_EVERY_DAY,3000);
                                }
                                //读取手环针型设置
                                deviceRequestCount = 0;
                                mHandler.sendEmptyMessageDelayed(MSG_SEND_DEVICE_INFO_REQUEST, 1500);
                                if(mConfig.getSportIsNewDay()){
                                    mHandler.sendEmptyMessageDelayed(AUTO_TONGBU_HISTORY_SPORT_EVERY_DAY, 3 * 60 * 1000);
                                }
                                if(mConfig.getSleepIsNewDay()){
                                    mHandler.sendEmptyMessageDelayed(AUTO_TONGBU_HISTORY_SLEEP_EVERY_DAY, 210 * 1000);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    waitForBondThread.start();
                }else{
                    // No waiting needed: the same schedule as the bonding path, except that
                    // today's sleep is also requested at 210 s and the sleep history follows at
                    // 216 s.
                    System.out.println("^^^^^^^ \ufffd\ufffd\u0531\ufffd\ufffd\ufffd\ufffd\u01f3\u0279\ufffd\ufffd\ufffd ^^^^^^^^\u05b1\ufffd\u04f7\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd ^^^^^^");
                    // 不轮询 只发命令
                    refreshToGetTodaySportData();
                    //读取手环针型设置
                    deviceRequestCount = 0;
                    mHandler.sendEmptyMessageDelayed(MSG_SEND_DEVICE_INFO_REQUEST, 1500);
                    if(mConfig.getAutoTimeIsNewDay()){
                        mHandler.sendEmptyMessageDelayed(AUTO_TONGBU_TIME_EVERY_DAY,3000);
                    }
                    if(mConfig.getSportIsNewDay()){
                        mHandler.sendEmptyMessageDelayed(AUTO_TONGBU_HISTORY_SPORT_EVERY_DAY, 3 * 60 * 1000);
                    }
                    if(mConfig.getSleepIsNewDay()){
                        mHandler.sendEmptyMessageDelayed(AUTO_TONGBU_CURRENT_SLEEP_EVERY_DAY, 210 * 1000);//同步今日睡眠
                        mHandler.sendEmptyMessageDelayed(AUTO_TONGBU_HISTORY_SLEEP_EVERY_DAY, 216 * 1000);//同步历史睡眠
                    }
                }
            }
        }
    }

    /**
     * Acts only if the link was registered, so repeated disconnect reports are ignored. Unread
     * chat tracking is reset, since the watch's unread state is gone.
     */
    private void onBleDeviceDisConnect(){

        Log.v("ddd", "service isBleConnected " + is_connected);

        if (is_connected) {

            notReadIms.clear();

            is_connected = false;
            is_connected_virture = false;

            for (ServiceCallBack callBack: mCallbacks) {
                callBack.onDeviceStatusChanged(false);
            }
            System.out.println("^^^^^^^^^");
            // The lost-watch alarm needs a remembered address, the setting on, and no call in
            // progress. It shows notification id 2 at once and rings after 20,000 ms unless a
            // registered reconnect cancels it first.
            if(!"".equals(target_address) && mConfig.getAlarmWhenDisconnect() && !eventListener.isPhoneOn()) {
                notificationManager.notify(2, lostNotification);
                mHandler.sendEmptyMessageDelayed(MSG_START_ALARM, 20000);
            }

        }
    }

    //大数据到来时 按类型分发
    private void receiveLargeData(byte[] data){

        // Needs at least three bytes because data[2] picks the kind: the sleep history code goes
        // to receiveLargeSleepData, and any other code is treated as sport.
        if(data.length < 3){
            return;
        }
        if(data[0] == AnywayEventWatch.SPORT_SLEEP_LARGE_DATA_RECEIVED){
            if(data[2] == AnywayEventWatch.EVT_HISTORY_SLEEP_DATA_RECEIVED){
                receiveLargeSleepData(data);
            }else{
                receiveLargeSportData(data);
            }
        }
    }

    //适当的刷新后台数据库中的对应数据
    private void receiveLargeSportData(byte[] data){

        // A sport frame needs bytes up to index 17, and a walk frame also needs index 18 for the
        // goal; shorter frames are dropped before any flag changes.
        if(data.length < 18 || (data[2] == AnywayEventWatch.EVT_HISTORY_WALK_DATA_RECEIVED && data.length < 19)){
            return;
        }

        // One accepted frame marks today's sport history as received and cancels the pending
        // scheduled request.
        mConfig.setSportIsNewDay(false);

        if(mHandler.hasMessages(AUTO_TONGBU_HISTORY_SPORT_EVERY_DAY)){
            mHandler.removeMessages(AUTO_TONGBU_HISTORY_SPORT_EVERY_DAY);
        }

        // Layout: byte 3 is the year (formatted by Tools and prefixed with "20"), 4 the month, 5
        // the day, 6 to 8 the steps, 9 to 10 km, 11 to 12 miles, 13 to 15 kcal, 16 hours and 17
        // minutes. Month and day are plain numbers, matching the strings the query below uses.
        String re_year = "20" + Tools.getString00FromInt(data[3] & 0xff);
        String re_month = Integer.toString(data[4] & 0xff);
        String re_day = Integer.toString(data[5] & 0xff);
        String re_steps = Long.toString(Tools.get3CharToLongFromBytes(data, 6, 8));

        String re_dist_km = Double.toString(Tools.get2CharToDoubleWith1PointFromBytes(data, 9, 10));
        String re_dist_mile = Double.toString(Tools.get2CharToDoubleWith1PointFromBytes(data, 11, 12));
        String re_kcal = Double.toString(Tools.getKcal3CharToDoubleWith1PointFromBytes(data, 13, 15));
        String re_sport_time_hour = Integer.toString(data[16] & 0xff);
        String re_sport_time_min = Integer.toString(data[17] & 0xff);

        if(data[2] == AnywayEventWatch.EVT_HISTORY_WALK_DATA_RECEIVED) {//走路数据
            String re_sport_goal=Integer.toString(data[18]&0xff);

            /*
            analyze the sport data get and update it into data base
             */
            String selection = "sport_year = ? and sport_month = ? and sport_day = ?";
            Cursor sportDayCursor = getContentResolver().query(SportLog.Sport.CONTENT_URI, Sport_PROJECTION, selection, new String[] {re_year, re_month, re_day}, null);

            // With an existing row for that day, only the walk columns are updated. Otherwise a
            // new row is inserted with zero run values. A null cursor stores nothing.
            if(!(sportDayCursor==null)){
                if(sportDayCursor.getCount() > 0){//如果数据库存在对应的记录则更新 否则添加上
                    sportDayCursor.close();
                    String[] walkDatas = {re_year, re_month, re_day, re_steps, re_dist_km, re_dist_mile, re_kcal, re_sport_time_hour, re_sport_time_min, re_sport_goal};
                    SportLog.updateWalkSport(FitManagerService.this,walkDatas);

                }else{
                    sportDayCursor.close();
                    SportLog.addSport(FitManagerService.this, re_year, re_month, re_day, re_steps,
                            re_dist_km, re_dist_mile, re_kcal, re_sport_time_hour, re_sport_time_min,
                            re_sport_goal, "0",
                            "0.0", "0.0", "0.0",
                            "0", "0");
                }
            }

        }else{// 跑步数据
            String selection = "sport_year = ? and sport_month = ? and sport_day = ?";
            Cursor runDayCursor = getContentResolver().query(SportLog.Sport.CONTENT_URI, Sport_PROJECTION, selection, new String[] {re_year, re_month, re_day}, null);

            if(!(runDayCursor==null)){
                if(runDayCursor.getCount()>0){//如果数据库存在对应的记录则更新 否则添加上
                    runDayCursor.close();
                    String[] runDatas = {re_year, re_month, re_day, re_steps, re_dist_km, re_dist_mile, re_kcal, re_sport_time_hour, re_sport_time_min};
                    SportLog.updateRunSport(FitManagerService.this, runDatas);
                }else{
                    runDayCursor.close();
                    // A new row from a run frame gets zero walk values and a goal of "100"; an
                    // existing row only has its run columns updated.
                    SportLog.addSport(FitManagerService.this, re_year, re_month, re_day, "0", "0.0", "0.0", "0.0", "0", "0",
                            "100", re_steps, re_dist_km, re_dist_mile, re_kcal, re_sport_time_hour, re_sport_time_min);
                }
             }
        }
    }

    private void receiveLargeSleepData(byte[] data){

        // Needs bytes up to index 14. The flag and pending request are handled the same way as for
        // sport.
        if(data.length < 15){
            return;
        }

        mConfig.setSleepIsNewDay(false);

        if(mHandler.hasMessages(AUTO_TONGBU_HISTORY_SLEEP_EVERY_DAY)){
            mHandler.removeMessages(AUTO_TONGBU_HISTORY_SLEEP_EVERY_DAY);
        }

        System.out.println(" ^^^^^^^ it is sleep data ^^^^^^^ data is ^^^:"+Arrays.toString(data));
        // Layout: 3 to 5 are the year, month and day (year prefixed with "20"), 6 the quality, 7
        // to 10 the start and stop hour and minute, 11 to 12 the deep sleep time, 13 to 14 the
        // light sleep time.
        String sleep_year = "20" + Tools.getString00FromInt(data[3] & 0xff);
        String sleep_month = Integer.toString(data[4] & 0xff);
        String sleep_day = Integer.toString(data[5] & 0xff);
        String sleep_perc = Integer.toString(data[6] & 0xff);

        String sleep_start_hour = Integer.toString(data[7] & 0xff);
        String sleep_start_min = Integer.toString(data[8] & 0xff);
        String sleep_stop_hour = Integer.toString(data[9] & 0xff);
        String sleep_stop_min = Integer.toString(data[10] & 0xff);

        String sleep_deep_hour = Integer.toString(data[11] & 0xff);
        String sleep_deep_min = Integer.toString(data[12] & 0xff);
        String sleep_light_hour = Integer.toString(data[13] & 0xff);
        String sleep_light_min = Integer.toString(data[14] & 0xff);

        String selection = "sleep_year = ? and sleep_month = ? and sleep_day= ?";

        // Updates the day's row if one exists, otherwise inserts it; a null cursor stores nothing.
        Cursor sleepDayCursor = getContentResolver().query(SleepLog.Sleep.CONTENT_URI, Sleep_PROJECTION, selection, new String[] {sleep_year, sleep_month, sleep_day}, null);
        //如果已经存在当天的睡眠数据 则进行更新
        if(!(sleepDayCursor==null)) {
            if (sleepDayCursor.getCount() > 0) {
                System.out.println("^^^^^^^^ there are already data in database ^^^^");
                sleepDayCursor.close();
                String[] sleepDatas = {sleep_year, sleep_month, sleep_day, sleep_perc, sleep_start_hour, sleep_start_min,
                        sleep_stop_hour, sleep_stop_min, sleep_deep_hour, sleep_deep_min, sleep_light_hour, sleep_light_min};
                SleepLog.updateSleep(FitManagerService.this, sleepDatas);
            } else {//如果不存在 则直接插入
                System.out.println("^^^^^^^^ there are no same data in database ^^^^");
                sleepDayCursor.close();
                SleepLog.addSleep(FitManagerService.this, sleep_year, sleep_month, sleep_day, sleep_perc, sleep_start_hour, sleep_start_min,
                        sleep_stop_hour, sleep_stop_min, sleep_deep_hour, sleep_deep_min, sleep_light_hour, sleep_light_min);
            }
        }
    }

    @Override
    public void onNotify(byte[] data) {
        System.out.println("@@@@@@@ onNotify got in Service @@@@@@:" + Arrays.toString(data));

        // Empty or null frames are ignored. Otherwise byte 0 is the frame type, and the checks
        // below keep every byte read within the length checked.
        if(data == null || data.length == 0) {
            return;
        }

        // Walk and run frames need 13 bytes (indices 1 to 12), and sleep frames need 10. Listeners
        // get the raw frame before Config is updated.
        if(data[0] == AnywayEventWatch.SPORT_SLEEP_LARGE_DATA_RECEIVED) {
            System.out.println("^^^^^^^ SPORT_SLEEP_LARGE_DATA_RECEIVED in Service ^^^^" +Arrays.toString(data));
            receiveLargeData(data);
        }else if(((data[0] == AnywayEventWatch.EVT_TODAY_WALK_DATA_RECEIVED||data[0] == AnywayEventWatch.EVT_TODAY_RUN_DATA_RECEIVED) && data.length >= 13)
                || (data[0] == AnywayEventWatch.EVT_TODAY_SLEEP_DATA_RECEIVED && data.length >= 10)){
            for (ServiceCallBack callBack: mCallbacks) {
                callBack.onceDataReceived(data);
            }
            if (data[0] == AnywayEventWatch.EVT_TODAY_WALK_DATA_RECEIVED) {//走路数据
                // Bytes 1 to 3 are steps, 4 to 5 km, 6 to 7 miles, 8 to 10 kcal, 11 to 12 hours
                // and minutes; run frames use the same offsets.
                mConfig.setWalkSteps(Tools.get3CharToLongFromBytes(data, 1, 3));
                mConfig.setWalkDistKm(Tools.get2CharToDoubleWith1PointFromBytes(data, 4, 5));
                mConfig.setWalkKcal(Tools.getKcal3CharToDoubleWith1PointFromBytes(data, 8, 10));
                mConfig.setWalkDistMile(Tools.get2CharToDoubleWith1PointFromBytes(data, 6, 7));
                mConfig.setWalkTimeHour(data[11] & 0xff);
                mConfig.setWalkTimeMin(data[12] & 0xff);
            } else if (data[0] == AnywayEventWatch.EVT_TODAY_RUN_DATA_RECEIVED) {// 跑步数据
                mConfig.setRunSteps(Tools.get3CharToLongFromBytes(data, 1, 3));
                mConfig.setRunDistKm(Tools.get2CharToDoubleWith1PointFromBytes(data, 4, 5));
                mConfig.setRunDistMile(Tools.get2CharToDoubleWith1PointFromBytes(data, 6, 7));
                mConfig.setRunKcal(Tools.getKcal3CharToDoubleWith1PointFromBytes(data, 8, 10));
                mConfig.setRunTimeHour(data[11] & 0xff);
                mConfig.setRunTimeMin(data[12] & 0xff);
                // Combined totals are recomputed only when a run frame arrives, from the stored
                // walk values. Walk kcal 12.37 and run kcal 3.05 give 15.42, stored as 15.4.
                mConfig.setSportSteps(mConfig.getRunSteps() + mConfig.getWalkSteps());
                mConfig.setSportKcal(Math.floor((mConfig.getRunKcal() + mConfig.getWalkKcal()) * 10.0F) / 10.0);
            }
            if (data[0] == AnywayEventWatch.EVT_TODAY_SLEEP_DATA_RECEIVED) {// 睡眠数据
                // Bytes 1 to 9 are quality, start hour and minute, stop hour and minute, deep
                // sleep hours and minutes, and light sleep hours and minutes.
                mConfig.setSleepQualityPerc(data[1] & 0xff);
                mConfig.setSleepStartHour(data[2] & 0xff);
                mConfig.setSleepStartMin(data[3] & 0xff);
                mConfig.setSleepStopHour(data[4] & 0xff);
                mConfig.setSleepStopMin(data[5] & 0xff);
                mConfig.setDeepSleepHour(data[6] & 0xff);
                mConfig.setDeepSleepMin(data[7] & 0xff);
                mConfig.setLightSleepHour(data[8] & 0xff);
                mConfig.setLightSleepMin(data[9] & 0xff);
            }
        } else if(data[0] == AnywayEventWatch.DEVICE_INFO && data.length >= 2){
            System.out.println("^^^^^^ DEVICE_INFO got in service ^^^^^");
            // Saved at once so zone selection and getDeviceNeedleInfo see the new byte before
            // listeners are told.
            opt_device_byte = data[1];
            mConfig.saveDeviceInfo(opt_device_byte);

            for (ServiceCallBack callBack: mCallbacks ) {
                callBack.onDeviceInfoGot();
            }
        }

        // Checked on its own rather than in the chain above, and compared on the unsigned byte
        // value; byte 1 names the watch button action.
        if( (data[0]&0xff) == AnywayEventWatch.MCU_APP && data.length >= 2){
            switch ((data[1]&0xff)) {
                case AnywayEventWatch.SEARCH_MOBILE:
                    System.out.println(" ^^^^^^^ it is SEARCH_MOBILE ^^^^^^^");
                    if (!isCameraOn) {
                        // Goes through the same checks as the lost alarm (no sleep, phone idle,
                        // not already ringing) and stops after 10 s.
                        mHandler.obtainMessage(MSG_START_ALARM, 10, 0).sendToTarget();
                    }
                    break;
                case AnywayEventWatch.SOS:
                    System.out.println("^^^^^^^^ it is  SOS onNotify ^^^^^^");
                    // An empty SOS number means none is set, so no call is made.
                    String number = mConfig.getSOS();
                    if (!"".equals(number)) {
                        makeCall(number);
                    }
                    break;
                case AnywayEventWatch.TAKE_PHOTO:
                    System.out.println("@@@@@@@ TAKE_PHOTO @@@@ notify got");
                    if (isCameraOn) {
                        mHandler.sendEmptyMessage(MSG_CAMERA_TAKE);
                    }
                    break;
                case AnywayEventWatch.REJECT_CALL:
                    if (eventListener.isPhoneOn()) {
                        // The lookup may return null, and the resulting exception is caught below,
                        // as is the error of a framework whose ITelephony has no endCall().
                        ITelephony telephony = getITelephony(this);
                        try {
                            telephony.endCall();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (NoSuchMethodError e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case AnywayEventWatch.ENTER_SLEEP:
                    System.out.println(" ^^^^^^^^ it is ENTER_SLEEP in onNotify ^^^^^");
                    // Blocks phone ringing for 60 s; each new ENTER_SLEEP queues another release.
                    enterSleep = true;
                    mHandler.sendEmptyMessageDelayed(MSG_RELEASE_SLEEP, 60000);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onFoundDevice(BluetoothDevice device, int rssi, byte[] record) {
        for (ServiceCallBack callBack: mCallbacks) {
            callBack.onDeviceFound(device, rssi);
        }
    }

    /**
     * Trims the ends and then removes every ASCII space, so " 123 456 " becomes "123456". A null
     * number throws.
     */
    private String removeSpace(String str) {
        return str.trim().replace(" ", "");
    }

	private ContactsChangeObserver contactsObserver;
	/**
	 * Decides whether a call event goes to the watch and sets callNameStr as a side effect. Under
	 * TYPE_CONTACTS or TYPE_ALL, a stored number equal to the caller's or ending with it matches,
	 * so "12345" matches "0012345". TYPE_ALL also accepts unknown callers, with "?" as the name.
	 * Other types match only contacts flagged with call_type "1".
	 */
	private boolean needPhoneNotify(String number) {
        System.out.println("^^^^^^ needPhoneNotify ^^^^^^^ number is ^^^^:"+number);

        Log.v("kkk","phone_filter_type is " + phone_filter_type);
        System.out.println("****** needPhoneNotify ********");
        callNameStr = "";
        boolean isNeed = false;

        if (number==null||"".equals(number)) {
            System.out.println("***** number is null *****");
            return isNeed;
        }

        if (phone_filter_type == Util.TYPE_CONTACTS || phone_filter_type == Util.TYPE_ALL ) {
            System.out.println("******** it is TYPE_CONTACTS type ******");
            // A null cursor leaves isNeed false, even under TYPE_ALL.
            Cursor contact = getContentResolver().query(ContactLog.Contact.CONTENT_URI, Contact_PROJECTION, "number = ? or number like ?", new String[] {number, "%"+number}, null);
            if (contact != null) {
                if (contact.getCount() == 0) {
                    if(phone_filter_type == Util.TYPE_ALL){
                        callNameStr = "?";
                        isNeed = true;
                        contact.close();
                    }else{
                        System.out.println("***** contact cursor is null ********");
                        contact.close();
                    }
                } else {
                    String name = "";
                    if (contact.moveToFirst()) {
                        name = contact.getString(contact.getColumnIndex("name"));
                        System.out.println("^^^^ name is ^^^^^:"+name);

                    }
                    callNameStr = name;
                    contact.close();
                    isNeed = true;
                }
            }
        } else {
            System.out.println("^^^^^^^ it is other contact types ^^^^^^");
            Cursor contact = getContentResolver().query(ContactLog.Contact.CONTENT_URI, Contact_PROJECTION,
                    "call_type = ? and (number = ? or number like ?)", new String[] {"1", number, "%"+number}, CONTACT_SORT);

            if (contact == null) {

            } else if (contact.getCount() == 0) {
                System.out.println("^^^^contact cursor is null ^^^^^^");
                contact.close();
            } else {
                isNeed = true;
                String name = "";
                if (contact.moveToFirst()) {
                    name = contact.getString(contact.getColumnIndex("name"));
                    System.out.println("*** name is ****:"+name);

                }
                callNameStr = name;
                contact.close();
            }
        }
		return isNeed;
	}

	/**
	 * Returns false for a null or empty number. TYPE_ALL accepts any sender. TYPE_CONTACTS needs
	 * an exact match or a stored number ending with Tools.parseValidNumber of the sender. Any
	 * other type needs that match on a contact flagged with sms_type "1".
	 */
	private boolean needSMSNotify(String number) {

        System.out.println("^^^^^^ needSMSNotify ^^^^^^^ number is :"+number);

        boolean isNeed = false;
        if (number != null && !"".equals(number)) {
            if (sms_filter_type == Util.TYPE_ALL) {
                System.out.println("^^^^^^ sms_filter_type is TYPE_ALL ^^^^^^^");
                isNeed = true;
            } else if (sms_filter_type == Util.TYPE_CONTACTS) {
                System.out.println("^^^^^^ sms_filter_type is TYPE_CONTACTS ^^^^^^");
                // have contact
                Cursor smsContact = getContentResolver().
                        query(ContactLog.Contact.CONTENT_URI, Contact_PROJECTION,
                                "number = ? or number like ?", new String[]{number, "%"+ Tools.parseValidNumber(number)}, null);

                if(smsContact==null){
                    System.out.println("^^^^^^ sms contact cursor is null ,return false ^^^^^");
                    isNeed = false;
                }else if(smsContact.getCount() ==0){
                    System.out.println("^^^^^^^ sms contact count is 0 ,return false ^^^^^^");
                    isNeed = false;
                    smsContact.close();
                }else{
                    System.out.println("^^^^^^^ sms contact count is not 0, return true ^^^^^^");
                    isNeed = true;
                    smsContact.close();
                }
            } else {
                System.out.println("^^^^^^^^ sms_filter_type is ^^^^TYPE_FILTER ^^^^^^");
                int filter_type = 1;
                Cursor contact = getContentResolver().query(ContactLog.Contact.CONTENT_URI, Contact_PROJECTION, "sms_type = ? and (number = ? or number like ?)", new String[] {String.valueOf(filter_type), number, "%"+ Tools.parseValidNumber(number)}, CONTACT_SORT);
                if (contact == null) {
                    System.out.println("^^^^^ filter cursor is null ^^^^,return false ^^^^^");
                    isNeed = false;
                } else if (contact.getCount() == 0) {
                    System.out.println("^^^^^^ filter cursor count is 0, return false ^^^^^");
                    isNeed = false;
                    contact.close();
                } else {
                    System.out.println("^^^^^^ filter cursor count is not 0, return true ^^^^");
                    isNeed = true;
                    contact.close();
                }
            }
        }
		return isNeed;
	}

    /**
     * Unread chat sources: "sms" and chat app package names, each listed once. The watch gets a
     * chat-read frame only when the last one is removed, and a disconnect empties the list.
     */
    private ArrayList<String> notReadIms = new ArrayList<String>();
	@Override
	public void onPhoneEvent(int type, String content) {
        Log.v("ddd", "event: " + type + "    " + content);
        System.out.println("--------------onPhoneEvent-------------type is ^^^^:" + type +"^^^^content is ^^^^:" +content);

        // Every phone event is dropped while no watch is connected, and nothing about it is queued
        // for later.
        if(isDeviceConnected()){
            switch (type) {
                case PhoneEventListener.CALL_INCOMING:
                    System.out.println("^^^^ CALL_INCOMING ^^^^^ in onPhoneEvent in FitManagerService^^^^");

                    // The name frame goes through sendCmd, and the incoming-call frame follows
                    // straight after it.
                    if(mConfig.getPhoneEnable()){
                        Log.d("phonelog","call incoming");
                        if (needPhoneNotify(content)) {
                            System.out.println("^^^^^^ callNameStr in FitManagerService is ^^^^^:"+callNameStr);
                            byte[] bytes = AnywayEventWatch.createCallIncomingWithName(callNameStr, content);

                            System.out.println("^^^^ created bytes is ^^^^^:"+bytes);
                            sendCmd(bytes);
                            bytes = AnywayEventWatch.createCallIncomingCommand();
                            mAnywayWatch.sendCommand(bytes); // past the throttle: the name frame has just been sent
                        }
                    }
                    break;
                case PhoneEventListener.CALL_MISSED:
                    System.out.println("^^^^ CALL_MISSED ^^^^^ in onPhoneEvent in FitManagerService^^^^");
                    if(mConfig.getPhoneEnable()){
                        // The missed-call frame uses the same contact filter as incoming calls,
                        // but carries no name.
                        if(needPhoneNotify(content)){
                            byte[] bytes = AnywayEventWatch.createCallMissedCommand();
                            sendCmd(bytes);
                        }
                    }
                    break;
                case PhoneEventListener.CALL_MISSED_READED:
                    System.out.println("^^^^ CALL_MISSED_READED ^^^^^ in onPhoneEvent in FitManagerService^^^^");

                    // Sent whenever phone forwarding is on, with no contact filter.
                    if(mConfig.getPhoneEnable()) {
                        Log.d("phonelog","call picked");
                        byte[] bytes = AnywayEventWatch.createCallMissedReadedCommand();
                        sendCmd(bytes);
                    }
                    break;

                case PhoneEventListener.SMS_RECEIVED:
                    System.out.println("^^^^ SMS_RECEIVED ^^^^^ in onPhoneEvent in FitManagerService^^^^");
                    if(mConfig.getImEnable() && needSMSNotify(content)){
                        byte[] bytes = AnywayEventWatch.createChatCommand();
                        sendCmd(bytes);

                        // "sms" is added once, however many messages arrive, so a single
                        // SMS_READED clears it.
                        if (!notReadIms.contains("sms") && is_connected) {
                            System.out.println("^^^^^^^ sms added to notReadIms ^^^^^^size is ^^^:" + notReadIms.size());
                            notReadIms.add("sms");
                        }
                    }
                    break;
                case PhoneEventListener.SMS_READED:
                    System.out.println("^^^^ SMS_READED ^^^^^ in onPhoneEvent in FitManagerService^^^^");
                    // The chat-read frame goes out only when no other chat source is still unread.
                    if (notReadIms.contains("sms")) {
                        deleteNotReadIms("sms");
                        System.out.println("^^^^^ sms is removed from notReadIms ,size is ^^^^:"+notReadIms.size());

                        if (notReadIms.size() == 0) {
                            byte[] bytes = AnywayEventWatch.createChatReadCommand();
                            sendCmd(bytes);
                        }
                    }
                    break;
                case PhoneEventListener.NOTIFICATION_SHOW:
                    System.out.println("^^^^ NOTIFICATION_SHOW ^^^^^ in onPhoneEvent in FitManagerService^^^^");
                    // Mail is checked first. A package in both the mail and chat lists sends only
                    // the mail frame and is never counted as unread chat.
                    if(mConfig.getMailEnable()){
                        System.out.println("^^^^ NOTIFICATION_SHOW ^^^^^ getMailEnable ^^^in FitManagerService^^^^");

                        System.out.println("^^^^^^ filterMails is ^^^^^^:"+filterMails.toString());
                        if (filterMails.contains(content)) {
                            System.out.println("^^^^^^^ filterMails contains content ^^^^");
                            byte[] bytes = AnywayEventWatch.createMailCommand();
                            sendCmd(bytes);
                            break;
                        }else{
                            System.out.println("^^^^^ filterMails not contains content ^^^^^");
                        }
                    }
                    if(mConfig.getImEnable()){
                        System.out.println("^^^^ NOTIFICATION_SHOW ^^^^^ getImEnable ^^^in FitManagerService^^^^");
                        if (filterApps.contains(content)) {
                            System.out.println("-----------filterAppss contains the content------:"+content);
                            byte[] bytes = AnywayEventWatch.createChatCommand();
                            sendCmd(bytes);
                            if (!notReadIms.contains(content) && is_connected) {
                                System.out.println("^^^^^^^^ " + content + " ^^^^^^ added to notReadIms ^^^size is ^^:"+notReadIms.size());
                                notReadIms.add(content);
                            }
                        }
                    }
                    break;

                case PhoneEventListener.NOTIFICATION_READ:
                    // Mirrors NOTIFICATION_SHOW: a mail package sends the mail-read frame and
                    // leaves, otherwise the chat unread list is updated.
                    if(mConfig.getMailEnable()){
                        System.out.println("^^^^ NOTIFICATION_READ ^^^^^ getMailEnable ^^^in FitManagerService^^^^");
                        if (filterMails.contains(content)) {
                            byte[] bytes = AnywayEventWatch.createMailReadCommand();
                            sendCmd(bytes);
                            break;
                        }
                    }
                    System.out.println("^^^^^^ notReadIms size is ^^^^^"+notReadIms.size() + " ^^^^contain ims ? ^^^" +notReadIms.contains(content) );

                    if(mConfig.getImEnable()) {
                        System.out.println("^^^^ NOTIFICATION_READ ^^^^^ getImEnable ^^^in FitManagerService^^^^");

                        if (filterApps.contains(content)) {
                            System.out.println("-----------filterAppss contains the content------:"+content);
                            if (notReadIms.contains(content)) {
                                deleteNotReadIms(content);
                                System.out.println("^^^^^^ " +content+" ^^^^^ is removed from notReadIms ^^^size is :"+notReadIms.size());
                                if (notReadIms.size() == 0) {
                                    byte[] bytes = AnywayEventWatch.createChatReadCommand();
                                    sendCmd(bytes);
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }

	}

    private void deleteNotReadIms(String im) {
        // Callers check contains first, because indexOf returns -1 for an absent entry and
        // remove(-1) throws.
        notReadIms.remove(notReadIms.indexOf(im));
    }

    /**
     * Every command to the watch goes through here, except the incoming-call command, which goes
     * out through mAnywayWatch.sendCommand right after the name frame. It returns false without
     * sending when no watch is connected, and also when the previous call was less than INTERVAL
     * (1000 ms) ago. A dropped call still moves lastCmdTime forward. So calls 900 ms apart keep
     * getting dropped after the first one, and each drop restarts the one-second wait.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private boolean sendCmd(byte[] cmd) {
        long now = Calendar.getInstance().getTimeInMillis();
        System.out.println("&&&&&& sendCmd &&&&&& in FitManagerService &&&&&& cmd is ^^^^:" + Arrays.toString(cmd));
        if (is_connected) {
            Log.v("www", "protol start send");

            // 两次指令间隔不足INTERVAL时丢弃
            if (now - lastCmdTime >= INTERVAL) {
                lastCmdTime = now;
                return mAnywayWatch.sendCommand(cmd);
            }
            lastCmdTime = now;
        }
        return false;
    }

	public void sendTestCmd() {
		// Test hook: sends the mail frame through the normal throttled path.
		byte[] data = AnywayEventWatch.createMailCommand();
        sendCmd(data);
	}

	public void sendTestCmd_1() {
		// Test hooks send fixed 10-byte frames with 0x23 and 0x01 at the start; sendTestCmd_2 also
		// sets byte 2 to 0x01.
		byte[] data = new byte[10];
		data[0] = 0x23;
		data[1] = 0x01;
		for (int i = 2; i < data.length; i++) {
			data[i] = 0;
		}
		sendCmd(data);
	}

	public void sendTestCmd_2() {
		byte[] data = new byte[10];
        data[0] = 0x23;
        data[1] = 0x01;
		data[2] = 0x01;
		for (int i = 3; i < data.length; i++) {
			data[i] = 0;
		}
		sendCmd(data);
	}

    /**
     * Test callback from AnywayWatch: each sent frame is copied to every registered test listener.
     */
    @Override
	public void onDataSend(byte[] data) {
        for (TestServiceCallBack callback : mTestCallbacks) {
			callback.onDataSend(data);
		}
	}

	@Override
	public void onDataReceived(byte[] data) {
        // Each raw frame received is copied to every registered test listener; onNotify handles
        // the protocol.
        System.out.println("^^^^^^^ onDataReceived in Service ^^^^^^^"+mTestCallbacks.size());

        for (TestServiceCallBack callback : mTestCallbacks) {
            callback.onDataReceived(data);
        }
	}

    //校准中标志，校准时不自动校时
    public void setIsAligning(boolean isAligningIn){
        // The UI sets this while an alignment is under way, and the daily time sync skips its turn
        // while it is true.
        isAligning = isAligningIn;
    }

}
