/*
 * Shows the device settings list and sends each tap to a sub-screen, a dialog or a call on the
 * bound FitManagerService. On create, the list rows are built from resource arrays, and the
 * wrapper starts binding to the service. Once the service connects, it is kept in fit_service and
 * a callback is registered on it. That callback posts connection and device-info changes through
 * mHandler to the adapter, which enables or disables rows from those two values. The "clear" and
 * "factory-reset" rows ask for confirmation and then disconnect the device and close the screen.
 * The callback is unregistered and the service unbound in onDestroy.
 */
package com.caldabex.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.caldabex.R;
import com.caldabex.app.TitleActivity;
import com.caldabex.bluetooth.Config;
import com.caldabex.bluetooth.FitManagerService;
import com.caldabex.bluetooth.FitServiceBindWrapper;
import com.caldabex.bluetooth.Util;
import com.caldabex.data.ContactLog;
import com.caldabex.data.SportLog;
import com.caldabex.permissiongen.PermissionFail;
import com.caldabex.permissiongen.PermissionGen;
import com.caldabex.permissiongen.PermissionSuccess;
import com.caldabex.ui2.ScanActivity;
import com.caldabex.util.SystemBarTintManager;
import com.caldabex.view.CalibriTextView;
import com.caldabex.view.CornerListView;
import com.ixdenix.util.Helper;

import java.util.ArrayList;

public class SettingActivity extends TitleActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Null until serviceConnected runs and again after serviceDisconnected, so every use below
	 * checks it first.
	 */
	private FitManagerService fit_service = null;
	private FitService service_wrapper;
	private Config mConfig;
	private SettingAdapter mAdapter;

	/**
	 * Local copy of the disconnect-alarm flag, read from Config on create; the anti-lost row's
	 * checkbox is drawn from it.
	 */
	private boolean mNeedAlarm;
	private ArrayList<SettingInfo> mSettings = new ArrayList<SettingInfo>();

	private static final int MSG_CONNECTION_CHANGE = 1;
	private static final int MSG_DEVICE_INFO_GOT = 2;
	
	//from the settingActivity ，判断当前设备蓝牙连接状态，来确定能否点击scan和搜索界面
	private void setOptStatus() {
		if( fit_service != null ){
			// Scan is enabled only while disconnected, and anti-lost only while connected; see
			// checkEnabled.
			mAdapter.setConnectionStatus(fit_service.isDeviceConnected());
		}
	}
	
	//根据设备的指针信息，使能对应的点击项
	private void setDeviceOptStatus(){
		System.out.println("^^^^^ setDeviceOptStatus ^^^^^");
		if( fit_service != null ){
			// The needle-info byte decides whether the align-needles row is enabled.
			mAdapter.setDeviceInfoChange(fit_service.getDeviceNeedleInfo());
		}
	}
	
	/**
	 * A no-argument Handler uses the looper of the thread that creates the activity, so adapter
	 * updates run there whatever thread the service callback comes from.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CONNECTION_CHANGE:
				setOptStatus();
				// A change in connection can also change which rows the device supports, so both
				// states are refreshed.
				setDeviceOptStatus();  //能力跟随着，蓝牙连接状态一样，在MSG_CONNECTION_CHANGE中call
				break;
				
			case MSG_DEVICE_INFO_GOT:
				System.out.println("^^^^^ MSG_DEVICE_INFO_GOT ^^^^^^obj is ^^^" + msg.obj);
				setDeviceOptStatus();
				
				break;

			default:
				break;
			}
		}
	};

	private FitManagerService.ServiceCallBack mCb = 
		new FitManagerService.ServiceCallBack() {
		
		@Override
		public void onDeviceStatusChanged(boolean isConnected) {
			// The isConnected argument is not passed on; the handler reads the current state from
			// the service again.
			mHandler.sendEmptyMessage(MSG_CONNECTION_CHANGE);
		}
		
		@Override
		public void onDeviceInfoGot() {
			mHandler.sendEmptyMessage(MSG_DEVICE_INFO_GOT);
		}
		
		@Override
		public void onDeviceFound(BluetoothDevice device, int rssi) {
			
		}
		
		@Override
		public void onceDataReceived(byte[] data) {
			
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		
		setTitle(R.string.fn_setting, this);
		
		//translucent statusbar
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		   	Window window = getWindow();
		   	window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		   	window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintDrawable(getResources().getDrawable(R.drawable.static_nonl));
			
		// Binding starts here, but fit_service stays null until serviceConnected is called.
		service_wrapper = new FitService();
		service_wrapper.bindManagerService(this);
		mConfig = new Config(this);
		mNeedAlarm = mConfig.getAlarmWhenDisconnect();

		// mSettings must be filled before the adapter copies it on the next lines.
		buildSettingArray();
		CornerListView lv = (CornerListView) findViewById(R.id.list);
		mAdapter = new SettingAdapter(this);
		mAdapter.addAll(mSettings);
		lv.setAdapter(mAdapter);
		
		lv.setOnItemClickListener(this);
	}

	/**
	 * Linear search for the first exact match, or -1 if there is none; for example, "call" in
	 * ["scan","call"] gives 1.
	 */
	private int findString(String tag, String[] array) {
		for (int i = 0; i < array.length; i++) {
			if (tag.equals(array[i])) {
				return i;
			}
		}
		
		return -1;
	}
	/**
	 * setting_tag and settings are parallel arrays matched by index, and setting_items gives the
	 * display order as a colon-separated list of tags. For example, "sos:scan" gives two rows in
	 * that order, and a tag missing from setting_tag is skipped.
	 */
	private void buildSettingArray() {
		String[] settings = getResources().getStringArray(R.array.settings);
		String[] tags = getResources().getStringArray(R.array.setting_tag);
		String[] items = getString(R.string.setting_items).split(":");
		mSettings.clear();

		for (String item : items) {
			int idx = findString(item, tags);
			if (idx >= 0) {
				mSettings.add(new SettingInfo(item, settings[idx]));
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the row states on every return to this screen, because a sub-screen may have
		// changed the connection; both calls do nothing before the service is bound.
		setOptStatus();
		setDeviceOptStatus();  //每次进入设置页面的时候，要获取设备的需求能力，来使能对应的点击项
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (fit_service != null) {
			// The callback is unregistered only if the service was bound; the wrapper is unbound
			// in either case.
			fit_service.UnRegisterServiceCallBack(mCb);
		}
		service_wrapper.unbindManagerService();
	}
	
	private void sosEdit() {
		View textEntryView = LayoutInflater.from(this).inflate(
				R.layout.alert_dialog_text_entry, null);
		final EditText sosTxt = (EditText) textEntryView.findViewById(R.id.sos_edit);
		sosTxt.setText(mConfig.getSOS());
		new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
				.setTitle(getString(R.string.sos_title))
				.setView(textEntryView)
				.setPositiveButton(
						getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// The trimmed text is saved even when it is empty.
								String number = sosTxt.getText().toString().trim();
								mConfig.saveSOS(number);
								// The watch's SOS calls this number, which needs CALL_PHONE.
								PermissionGen.with(SettingActivity.this).addRequestCode(2)
										.permissions(Manifest.permission.CALL_PHONE).request();
							}
						})
				.setNegativeButton(getResources().getString(R.string.cancel),
						null).show();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_back:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		// pos indexes mSettings directly, which holds because the adapter was filled from the same
		// list in the same order.
		SettingInfo info = mSettings.get(pos);
		String tag = info.tag;
		Intent intent;
		
		// Rows the adapter reports as disabled are not delivered here by the ListView.
		if (tag.equals("scan")) {  //if has bluetooth_le feature, return true
			
			if( !getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
				System.out.println("^^^^ the android do not have bluetooth_le feature^^^");
				Toast.makeText(this, "the android do not have bluetooth_le feature", Toast.LENGTH_SHORT).show();
			}else{
				System.out.println("^^^^^^ SDK_INT now is ^^^^^:" + Build.VERSION.SDK_INT);
				
				//request permission for location and bluetooth
				PermissionGen.with(SettingActivity.this)
				.addRequestCode(Util.PERMISSION_REQUEST_COARSE_LOCATION)
				.permissions(
						Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.BLUETOOTH_ADMIN, 
						Manifest.permission.BLUETOOTH
						)
				.request();
			}
		}
		else if (tag.equals("call")) {
			intent = new Intent(this, PhoneSettingActivity.class);
			startActivity(intent);
		}
		else if ( tag.equals("mail")) {

			intent = new Intent( this, MailSettingActivity.class );
			startActivity(intent);
		}
		else if (tag.equals("im")) {
			intent = new Intent(this, ChatSettingActivity.class);
			startActivity(intent);
		}
		else if (tag.equals("alarm")) {
			intent = new Intent(this, AlarmSettingActivity.class);
			startActivity(intent);
		}
		else if (tag.equals("event")) {
			intent = new Intent(this, PlanActivity.class);
			startActivity(intent);
		}
		else if (tag.equals("sos")) {
			sosEdit();
		}
		else if (tag.equals("clear")) {   //点击的时候，清除连接，手机系统上
			if (fit_service != null) {
				clearConnect();
			}
		}
		else if (tag.equals("anti-lost")) {
			// With no bound service, the tap does nothing.
			if (fit_service != null) {
				if (!fit_service.isDeviceConnected()) {
					new AlertDialog.Builder(this)
					.setMessage(getString(R.string.device_disconnect))
					.setPositiveButton(getString(android.R.string.ok), null).show();
				} else if (fit_service.setAlarmWhenDisconnect(!mNeedAlarm)) {
					mNeedAlarm = !mNeedAlarm;
					mAdapter.notifyDataSetChanged();
					mConfig.setAlarmWhenDisconnect(mNeedAlarm);
				}
			}
		}
		else if (tag.equals("align-needles")) {
			intent = new Intent(this, AlignNeedlesActivity.class);
			startActivity(intent);
		}
		else if (tag.equals("factory-reset")) {   //恢复初始化，设备上
			if (fit_service != null) {
				factoryReset();
			}
		}
	}
	
	//PermissionGen相关代码实现，扫描按钮的点击事件
	
	@PermissionSuccess(requestCode = Util.PERMISSION_REQUEST_COARSE_LOCATION)
	public void locationPermissionSucceed(){
		
		System.out.println("^^^^^^^^^ locationPermissionSucceed ^^^^^^^^");
		Intent intent = new Intent(SettingActivity.this, ScanActivity.class);
		startActivity(intent);
	}
	
	@PermissionFail(requestCode = Util.PERMISSION_REQUEST_COARSE_LOCATION)
	private void locationPermissionFailed(){
		System.out.println("^^^^^^^^ locationPermissionFailed ^^^^^^^^");
	}

	private void factoryReset() {
		AlertDialog.Builder ab = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);  
		ab.setMessage(getString(R.string.factory_reset_alert))  
				.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// user clicked OK  
						ContactLog.updateCallType(SettingActivity.this, null);  
						// Runs only after the user confirms. It clears the contact types, clears
						// the preferences, sets the first-run flag and pushes the phone, SMS, app
						// and mail filters to the service. It then deletes the sport log and
						// disconnects the device before the screen closes.
						ContactLog.updateSMSType(SettingActivity.this, null);  
						mConfig.clearPreference(SettingActivity.this);
						mConfig.setFirstRun();
						fit_service.updatePhoneFilter();
						fit_service.updateSMSFilter();
						fit_service.updateAppFilter();
						fit_service.updateMailFilter();
						System.out.println("^^^^^^^\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04e3\ufffdfit_service \ufffd\ufffdBle\ufffd\u03ff\ufffddisconnectDevice,\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0435\ufffd\ufffd\ufffd\ufffd\ufffd ^^^^^^");
						SportLog.delete(SettingActivity.this);
						// finish() follows the disconnect so that the settings screen does not
						// stay open.
						fit_service.disconnectDevice(true);
						finish();  
					}  
				})  
				.setNegativeButton(getResources().getString(R.string.cancel), null)  
				.show();
	}

	private void clearConnect() {
		AlertDialog.Builder ab = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);  
		ab.setMessage(getString(R.string.clear_summary))  
				.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// user clicked OK  
						fit_service.disconnectDevice(true);
						System.out.println("^^^^^^^\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04e3\ufffdfit_service \ufffd\ufffdBle\ufffd\u03ff\ufffddisconnectDevice,\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0435\ufffd\ufffd\ufffd\ufffd\ufffd ^^^^^^");
						finish();  
					}  
				})  
				.setNegativeButton(getResources().getString(R.string.cancel), null)  
				.show();
	}

	/**
	 * Holds one list row: its tag drives the click handling and the enabled rules, and its title
	 * is shown through toString.
	 */
	private class SettingInfo {
		public String tag;
		public String title; //title
		public String detail; //other explanation string

		public SettingInfo(String t, String content) {
			tag = t;
			// Each settings entry must have a title and a detail separated by a newline; an entry
			// with no newline makes strs[1] throw.
			String[] strs = content.split("\n");
			title = strs[0];
			detail = strs[1];
		}

		@Override
		public String toString() {
			return title;
		}
	}

	/**
	 * Redraws all rows whenever the connection state or the device-info byte changes.
	 */
	private class SettingAdapter extends ArrayAdapter<SettingInfo> {
		private boolean mConnected = false;
		private byte deviceInfoByte = 0;

		public SettingAdapter(Context context) {
			super(context, R.layout.setting_item, R.id.title); 
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The base ArrayAdapter fills R.id.title with info.toString(), which is the title.
			View v = super.getView(position, convertView, parent);

			SettingInfo info = getItem(position);
			Helper.setViewEnable(v, checkEnabled(info.tag));

			CalibriTextView tv = (CalibriTextView) v.findViewById(R.id.detail);
			tv.setText(info.detail);

			ImageView iv = (ImageView) v.findViewById(R.id.checkbox);
			// Recycled row views can come from either branch, so both branches set the visibility
			// of the arrow and the checkbox.
			if (info.tag.equals("anti-lost")) {
				v.findViewById(R.id.arrow).setVisibility(View.GONE);
				iv.setVisibility(View.VISIBLE);
				// Reads the outer activity's mNeedAlarm, so notifyDataSetChanged after a toggle is
				// enough to update the checkbox.
				iv.setImageResource(mNeedAlarm ? R.drawable.ui2_check_on : R.drawable.ui2_check_off);
			}
			else {
				v.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
				iv.setVisibility(View.GONE);
			}
			return v;
		}

		@Override
		public boolean isEnabled(int position) {
			SettingInfo info = getItem(position);
			return checkEnabled(info.tag);
		}
		
		private boolean checkEnabled(String tag) {
			// Rows not named below are always enabled.
			boolean enabled = true;
			if (tag.equals("anti-lost")) {
				enabled = mConnected;
			} else if (tag.equals("scan")) {
				enabled = !mConnected;
			} else if (tag.equals("align-needles")) {
				// align-needles needs a connected device whose info byte has the lowest bit set
				if (!mConnected || (deviceInfoByte & 1) != 1) {
					// For example, a byte of 0x03 while connected enables the row, and 0x02
					// disables it.
					enabled = false;
				}
			}
			 
			return enabled;
		}

		public void setConnectionStatus(boolean connected) {
			mConnected = connected;
			notifyDataSetChanged();
		}
		
		//根据设备信息字节，来控制item的enable和disable
		public void setDeviceInfoChange(byte byteData) {
			System.out.println("^^^^^\ufffd\ufffdsetDeviceInfoChange\ufffd\ufffd^^^^^^^byteData is ^^:" + byteData);
			deviceInfoByte = byteData;
			notifyDataSetChanged();
		}
	}

	private class FitService extends FitServiceBindWrapper {

		@Override
		public void serviceConnected(FitManagerService service) {
			// The service is stored before the refresh calls, because both of them return at once
			// while fit_service is null.
			fit_service = service;
			setOptStatus();
			setDeviceOptStatus(); //service绑定，后，第一个call,设置状态，来使能对应的项
			// Registration comes after the initial refresh, and the callbacks then keep the rows
			// up to date.
			fit_service.registerServiceCallBack(mCb);
		}

		@Override
		public void serviceDisconnected() {
			// The callback is not unregistered here; later uses of the service check for null.
			fit_service = null;
		}
	}
}
