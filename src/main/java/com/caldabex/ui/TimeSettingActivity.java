/*
 * Lets the user pick a time zone and a daylight-saving flag, then push a matching clock time to a
 * connected band through FitManagerService. A bound service wrapper supplies the service. Once it
 * arrives, the activity registers for callbacks, shows the saved zone, and makes the three setting
 * rows clickable only while a device is connected. Device status callbacks are relayed through
 * mHandler before the rows change. Picking a zone from the list dialog sets picked_zone and a
 * default daylight flag. Tapping the sync row works out the target time from the phone's own
 * offset, sends it, and saves zone and flag only when the send reports success.
 */
package com.caldabex.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldabex.R;
import com.caldabex.app.TitleActivity;
import com.caldabex.bluetooth.Config;
import com.caldabex.bluetooth.FitManagerService;
import com.caldabex.bluetooth.FitServiceBindWrapper;
import com.caldabex.util.SystemBarTintManager;

import java.util.Calendar;
import java.util.TimeZone;

public class TimeSettingActivity extends TitleActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, FitManagerService.ServiceCallBack {
	private View zoneSysView, zonePickView, dayView;// syn:view for sync time and
													// zone; day: view for
													// daylight
	private TextView zoneTxt, timerTxt;
	private AlertDialog dialog, zeroDialog;
	private Config mConfig;
	private ImageView daySwitch, timeImg, zoneImg;
	private Animation operatingAnim;
	/**
	 * Null until serviceConnected runs, and null again after serviceDisconnected.
	 */
	private FitManagerService fit_service = null;
	/**
	 * Owns the binding to the manager service and is unbound in onDestroy.
	 */
	private FitService service_wrapper;
	private boolean isDeviceConnected = false;
	private byte deviceInfoByte = 0;
	/**
	 * Either 0 or 1; it is added as whole hours to the synced time and flipped with 1 - day_light.
	 */
	int day_light = 0;
	/**
	 * Index shared by zoneMap_2, citys_v2, citys_short_v2 and day_light_v2, so those arrays must
	 * list zones in the same order and length.
	 */
	int picked_zone = 0;
	/**
	 * Seconds left on the countdown; each MSG_DISMISS_ZERO tick takes one off.
	 */
	private int left_time = 30;

	final private static int MSG_STATUS_CHANGE = 0;
	final private static int MSG_DISMISS_ZERO = 1; 
	/**
	 * Hour and minute offset from UTC for each row of the zone list, 29 rows from -11:00 to
	 * +12:00. Minutes are 0 or 30, and every half-hour row has a positive hour.
	 */
	private final int[][] zoneMap_2 = {
			{-11, 0},/*UTC–11:00*/{-10, 0},/*UTC–10:00*/{-9, 0},/*UTC–9:0*/{-8, 0},/*UTC–8:0*/
			{-7, 0},/*UTC–7:0*/{-6, 0},/*UTC–6:00*/{-5, 0},/*UTC–5:00*/{-4, 0},/*UTC–4:0*/
			{-3, 0},/*UTC–3:0*/{-2, 0},/*UTC–2:0*/{-1, 0},/*UTC–1:0*/
			{0, 0},/*UTC±0:00*/
			{1, 0},/*UTC+1:00*/{2, 0},/*UTC+2:00*/{3, 0},/*UTC+3:0*/{3, 30},/*UTC+3:30*/
			{4, 0},/*UTC+4:0*/{4, 30},/*UTC+4:30*/
			{5, 0},/*UTC+5:0*/{5, 30},/*UTC+5:30*/
			{6, 0},/*UTC+6:0*/{6, 30},/*UTC+6:30*/{7, 0},/*UTC+7:00*/{8, 0},/*UTC+8:0*/
			{9, 0},/*UTC+9:0*/{9, 30},/*UTC+9:30*/{10, 0},/*UTC+10:0*/{11, 0},/*UTC+11:0*/ 

			{12, 0},/*UTC+12:0*/
	};
	/**
	 * Built with no Looper argument, so it binds to the thread that creates the activity and
	 * handles these messages there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_STATUS_CHANGE:
				// Reads the state from the service again instead of using the arg1 that
				// onDeviceStatusChanged packs.
				isDeviceConnected = fit_service.isDeviceConnected();
				setViewClickable(isDeviceConnected);
				break;
			case MSG_DISMISS_ZERO:
				left_time--;
				// Starting from 30, the 30th tick reaches 0 and closes the dialog; each earlier
				// tick re-posts itself one second later.
				if(left_time <= 0){
					zeroDialog.dismiss();
				}else{
					timerTxt.setText(getString(R.string.left_time));
					mHandler.sendEmptyMessageDelayed(MSG_DISMISS_ZERO, 1000);
				}
				break;
			}
		};
	};
	
	@Override
	@SuppressLint("WrongViewCast")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("^^^^^^^onCreate in TimeSettingActivity^^^^^");
		setContentView(R.layout.time_setting);
		setTitle(R.string.clock_sync_title, this);

		// On KitKat and later, the status and navigation bars are made translucent, and the tint
		// manager draws static_nonl behind the status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);// 透明状态栏
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);// 透明导航栏
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintDrawable(getResources().getDrawable(
				R.drawable.static_nonl)); // 设置状态栏颜色

		zoneSysView = findViewById(R.id.zone_syn);
		zonePickView = findViewById(R.id.zone_pick);
		dayView = findViewById(R.id.daylight_view);
		timeImg = (ImageView) findViewById(R.id.time_img);
		zoneImg = (ImageView) findViewById(R.id.zone_img);

		if (zoneSysView != null) {/* the sync view may be missing from the layout */
			zoneSysView.setOnClickListener(this);
		}
		zonePickView.setOnClickListener(this);
		dayView.setOnClickListener(this);

		// serviceConnected reads mConfig and zoneTxt, so both must be assigned before that
		// callback runs.
		service_wrapper = new FitService();
		service_wrapper.bindManagerService(this);
		mConfig = new Config(this);
		// A linear interpolator keeps the rotation speed even; onClick starts this one Animation
		// object on both icons.
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tongbu);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);

		zoneTxt = (TextView) findViewById(R.id.set_zone);
		daySwitch = (ImageView) findViewById(R.id.daylight_status);
		// Shows the stored daylight flag until a zone pick or a toggle changes it.
		day_light = mConfig.getDayLight();
		setSwitch(day_light);
	}

	/**
	 * Called on service connect and on every status change, so the rows follow the device
	 * connection.
	 */
	private void setViewClickable(boolean on) {
		if (zoneSysView != null) {
			zoneSysView.setClickable(on);
		}
		zonePickView.setClickable(on);
		dayView.setClickable(on);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending countdown tick so it cannot fire after destruction, and unregistering
		// stops the service calling back into this instance.
		mHandler.removeMessages(MSG_DISMISS_ZERO);
		if (fit_service != null) {
			fit_service.UnRegisterServiceCallBack(this);
		}
		service_wrapper.unbindManagerService();
	}

	/**
	 * Any value other than 1 shows the off image.
	 */
	private void setSwitch(int value) {
		if (value == 1) {
			daySwitch.setImageResource(R.drawable.ui2_check_on);
		} else {
			daySwitch.setImageResource(R.drawable.ui2_check_off);
		}

	}

	/**
	 * Builds a new list dialog on every call; the zone_pick case dismisses a showing one first so
	 * the dialog field never loses a visible dialog.
	 */
	private void showZoneList_v2() {
		View zoneView = LayoutInflater.from(this).inflate(
				R.layout.zone, null);
		ListView list = (ListView) zoneView.findViewById(R.id.zone_list);
		list.setOnItemClickListener(this);
		String[] citys = getResources().getStringArray(R.array.citys_v2);
		ZoneAdapter adapter = new ZoneAdapter(this, R.layout.zone_item, citys);
		list.setAdapter(adapter);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		dialog = builder.create();
		// The custom view is set after show() so it replaces the content the AlertDialog installs
		// when first shown.
		dialog.show();
		dialog.setContentView(zoneView);
		zoneView.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// Sized to 80% of the display; on a 1080 by 1920 screen this gives 864 by 1536 pixels.
		params.width = getScreenWidth() * 4 / 5;
		params.height = getScreenHeight() * 4 / 5;
		System.out.println("^^^^^ getScreenWidth and getScreenHeight is ^^^^^:"+getScreenWidth()+"  ,  "+getScreenHeight());
		dialog.getWindow().setAttributes(params);
	}
	
	private void showZeroView() {
		View zeroView = LayoutInflater.from(this).inflate(
				R.layout.zero_alignment, null);
		final EditText hourTxt = (EditText) zeroView.findViewById(R.id.hour);
		final EditText minuteTxt = (EditText) zeroView.findViewById(R.id.minute);
		final EditText secondTxt = (EditText) zeroView.findViewById(R.id.second);
		timerTxt = (TextView) zeroView.findViewById(R.id.timer);
		timerTxt.setText(getString(R.string.left_time));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		zeroDialog = builder.create();
		zeroDialog.show();
		zeroDialog.setContentView(zeroView);
		zeroView.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mHandler.removeMessages(MSG_DISMISS_ZERO);
						zeroDialog.dismiss();
					}
				});
		zeroView.findViewById(R.id.ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each parse failure is caught, so an empty or non-numeric field is sent
						// as 0.
						int hour = 0;
						try{
							hour  = Integer.parseInt(hourTxt.getText().toString());
						}catch(Exception e){
						}
						int minute = 0;
						try{
							minute  = Integer.parseInt(minuteTxt.getText().toString());
						}catch(Exception e){
						}
						int second = 0;
						try{
							second  = Integer.parseInt(secondTxt.getText().toString());
						}catch(Exception e){
						}
						Log.v("www", "activity start send");
						// Sends the three values to the device, then stops the countdown and
						// closes the dialog.
						fit_service.setZeroAlignment(hour, minute, second);
						mHandler.removeMessages(MSG_DISMISS_ZERO);
						zeroDialog.dismiss();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_back:
			finish();
			break;
		case R.id.zone_syn:
			// Does nothing while the service is unbound or no device is connected.
			if (fit_service != null && isDeviceConnected) {
				Calendar date = Calendar.getInstance();
				TimeZone tz = date.getTimeZone();
				// The phone's offset now, its own daylight saving included. Integer division truncates
				// toward zero, so for UTC-3:30 this gives -3 and -30.
				int zone = tz.getOffset(date.getTimeInMillis()) / 3600000;
				int zoneMin = (tz.getOffset(date.getTimeInMillis()) % 3600000 / 60000);
				System.out.println("^^^^^^^^^^zone is ^^^^^^^^^:"+zone+"   ^^^^^^^zoneMin is ^^^^^:"+zoneMin);
				System.out.println("^^^^^^^deviceInfoByte is ^^^^^:"+deviceInfoByte);
				// Example: a phone at UTC+8:00 gives zone 8 and zoneMin 0. picked_zone 25 is {9,
				// 30}, so the difference is 1 hour 30 minutes. With day_light 1, the hour moves 2
				// ahead.
				int interVal_hour = zoneMap_2[picked_zone][0] - zone;
				int interVal_min = zoneMap_2[picked_zone][1] - zoneMin;
				System.out.println("^^^^interVal_hour ^^^:"+interVal_hour+"  ^^^^^^ interVal_Min  ^^^:"+interVal_min);
				// Calendar is lenient by default, so an hour above 23 or a negative minute carries
				// into the next or previous day or hour.
				date.set(Calendar.HOUR_OF_DAY, date.get(Calendar.HOUR_OF_DAY) + interVal_hour + day_light);
				date.set(Calendar.MINUTE, date.get(Calendar.MINUTE) + interVal_min);
				// citys_short_v2 is indexed by the same picked_zone, so it must match the zone
				// list in order and length.
				if (fit_service.setTimeZoneSys_v2(date, picked_zone, day_light, getResources().getStringArray(R.array.citys_short_v2)[picked_zone])) {
					if (zoneImg != null) {
						zoneImg.startAnimation(operatingAnim);
					}
					if (timeImg != null) {
						timeImg.startAnimation(operatingAnim);
					}
					//save the zone
					mConfig.saveDayLight(day_light);// if error happens when
													// set the time, the daylight
													// will not be saved.
					mConfig.saveZone(picked_zone);
				}
			}
			break;
		case R.id.zone_pick:
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			showZoneList_v2();
			break;
		case R.id.daylight_view:
			// Flips between 0 and 1 in memory only; the value is saved only after a successful
			// sync.
			day_light = 1 - day_light;
			setSwitch(day_light);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> av, View v, int position, long id) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Each pick resets day_light to that zone's default from day_light_v2, overwriting any
		// manual toggle.
		picked_zone = position;
		zoneTxt.setText(getResources().getStringArray(R.array.citys_v2)[picked_zone]);
		day_light = getResources().getIntArray(R.array.day_light_v2)[position];
		setSwitch(day_light);
	}

	@Override
	public void onDeviceStatusChanged(boolean status) {
		// The value rides in arg1, but the handler queries the service itself.
		int msgValue = status ? 1 : 0;
		mHandler.obtainMessage(MSG_STATUS_CHANGE, msgValue, 0)
				.sendToTarget();
	}

	@Override
	public void onDeviceInfoGot() {
	}

	@Override
	public void onDeviceFound(BluetoothDevice device, int rssi) {
	}

	@Override
	public void onceDataReceived(byte[] data) {
	}

	private class FitService extends FitServiceBindWrapper {

		@Override
		public void serviceConnected(FitManagerService service) {
			System.out.println("^^^^^^^^^^^ serviceConnected in TimeSettingActivity^^^^^");
			fit_service = service;
			fit_service.registerServiceCallBack(TimeSettingActivity.this);
			isDeviceConnected = fit_service.isDeviceConnected();
			setViewClickable(isDeviceConnected);
			picked_zone = mConfig.getZone(deviceInfoByte);
			zoneTxt.setText(getResources().getStringArray(R.array.citys_v2)[picked_zone]);
			System.out.println("^^^^^^^^^^^ service");
			
		}

		@Override
		public void serviceDisconnected() {
			// Once this is null, the sync branch in onClick is skipped until the service connects
			// again.
			fit_service = null;
		}

	}

	/**
	 * Full display width in pixels, read from the default display's metrics; getScreenHeight does
	 * the same for height.
	 */
	private int getScreenWidth() {
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		((WindowManager) this.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(localDisplayMetrics);
		return localDisplayMetrics.widthPixels;
	}

	private int getScreenHeight() {
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		((WindowManager) this.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(localDisplayMetrics);
		return localDisplayMetrics.heightPixels;
	}

	/**
	 * Overrides getView so the row layout can hold the name in R.id.zone_name. A plain
	 * ArrayAdapter given only a resource id needs the whole row to be a TextView.
	 */
	private class ZoneAdapter extends ArrayAdapter<String> {
		private int resourceId;
		private LayoutInflater inflater;
		private String[] data;

		public ZoneAdapter(Context context, int textViewResourceId,
				String[] objects) {
			super(context, textViewResourceId, objects);
			this.resourceId = textViewResourceId;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			data = objects;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Recycled rows are reused, and only their text is reset.
			if (convertView == null) {
				convertView = inflater.inflate(resourceId, parent, false);
			}
			TextView nameTxt = (TextView) convertView
					.findViewById(R.id.zone_name);
			nameTxt.setText(data[position]);
			return convertView;
		}

	}
	
}
