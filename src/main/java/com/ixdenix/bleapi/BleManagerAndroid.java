/*
 * Runs Bluetooth LE scans on the default adapter and uses the results either to reconnect the
 * current device or to pass other named devices to mBleCallback.onFoundDevice. connectBleDevice
 * connects at once when the address has already been seen in a scan. Otherwise it creates the
 * device and posts MSG_SCAN_DELAYED, which sets initScan and restarts scanning a second later.
 * onLeScan records each named address in devicesList and, when the target address appears, stops
 * the scan and posts MSG_CONNECT_DEVICE. disconnect and disableBle reset initScan and,
 * respectively, the pending reconnect or the list of seen addresses.
 */
package com.ixdenix.bleapi;

import android.Manifest;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleManagerAndroid extends BleManager implements BluetoothAdapter.LeScanCallback{
	private static final int MSG_SCAN_DELAYED = 1;
	private static final int MSG_CONNECT_DEVICE = 2;
	
	/**
	 * True only while a scan started by MSG_SCAN_DELAYED is looking for the target; while set,
	 * other devices are recorded but not reported.
	 */
	private boolean initScan = false;
	/**
	 * Addresses of named devices seen in scans, with no duplicates. disableBle is the only place
	 * it is emptied.
	 */
	private ArrayList<String> devicesList = new ArrayList<String>();
	
	/**
	 * Created with no Looper argument, so messages run on the looper of the thread that built this
	 * manager.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SCAN_DELAYED:
				initScan = true;
				scanBleDevice();
				break;
			case MSG_CONNECT_DEVICE:
				((BleDeviceAndroid)bleDevice).reConnect();
				break;
			default:
				break;
			}
		}
	};
	
	public BleManagerAndroid(Context cntx, BleCallback cb) {
		super(cntx, cb);
	}
	
	@Override
	protected void enableBle(Context cntx) {
		Log.v("www","bt enable ----"+bleDevice+"  "+mHandler);
		System.out.println("^^^^^^^ enableBle in BleManagerAndroid ^^^^^^");
		// With no device or without coarse location permission, nothing is scheduled.
		if((bleDevice != null) && (ContextCompat.checkSelfPermission(mContext,Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)){
			mHandler.sendEmptyMessageDelayed(MSG_SCAN_DELAYED, 1000);
		}
	}
	
	@Override
	protected void disableBle() {
		System.out.println("^^^^ disableBle ^^^^^in BleManagerAndroid ^^^^^^");
		if(bleDevice != null){
			bleDevice.disableBT();
		}
		initScan = false;
		devicesList.clear();
	}
	
	@Override
	public boolean scanBleDevice() {
		boolean result = false;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		
		// Returns false without touching the scan when Bluetooth is off.
		if (!adapter.isEnabled()) {
			return result;
		}
		
		// Stopping the LE scan first means the repeated start below restarts the scan with this
		// callback instead of adding to one already running.
		adapter.cancelDiscovery();
		adapter.stopLeScan(this);
		result = adapter.startLeScan(this);
		
		return result;
	}
	
	@Override
	public void stopScan() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		adapter.stopLeScan(this);
	}
	
	@Override
	public BleDevice connectBleDevice(BluetoothDevice device, BleDevice.BleDeviceCallback cb) {
		// A scan has already seen this address, so the connect can start at once.
		if(devicesList.contains(device.getAddress())){
			bleDevice = BleDeviceAndroid.connectBleDevice(mContext, device, cb);
		}
		else{
			System.out.println("^^^^^^^ device is not contained in deviceList ^^^^it will connect and startScan later ^^^^^^^");
			bleDevice = BleDeviceAndroid.createBleDevice(mContext, device, cb);
			// Example: address A not seen yet. One second later initScan becomes true and a scan
			// starts. Result B is only added to the list, and result A stops the scan and posts
			// the reconnect.
			mHandler.sendEmptyMessageDelayed(MSG_SCAN_DELAYED, 1000);
		}
		
		return bleDevice;
	}
	
	public void disconnect() {
		System.out.println("^^^^ disconnect in BleManagerAndroid,App\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03ff\ufffd\ufffd\ufffd\ufffd\ufffd ^^^^^^");
		Log.v("www","manager disconnect "+bleDevice);
		// Clearing initScan means later scan results go to onFoundDevice again. A reconnect that
		// onLeScan posted is dropped with the device.
		stopScan();
		initScan = false;
		mHandler.removeMessages(MSG_CONNECT_DEVICE);
		if(bleDevice != null){
			bleDevice.disconnect();
		}
		bleDevice = null;
	}
	
	public void onLeScan(BluetoothDevice dev, int rssi, byte[] scanRecord) {
		System.out.println("$$$$$$ onLeScan in BleManagerAndroid $$$$$$$,deviceList.size() is $$$$$:"+devicesList.size()+"$$$$$$ name of dev is $$$$$$:"+dev.getName()+"$$$$ bleDevice $$$ is$$$$:"+bleDevice+"$$$$$$$$$ initScan is $$$$:"+initScan);
		if(bleDevice != null){
			System.out.println("$$$$$$ address of bleDevice is $$$$$$:"+bleDevice.getAddress());
		}
		
		// Devices with no name or a blank name are neither recorded nor reported.
		if(dev.getName() == null || "".equals(dev.getName().trim())){
			return;
		}
		
		if(!devicesList.contains(dev.getAddress())){
			System.out.println("$$$$$$ devAdress is not conatained in deviceList,dev will just be added to the deviceList $$$$$$");
			devicesList.add(dev.getAddress());
		}
		
		// The target is found: clearing initScan and stopping the scan come before the reconnect,
		// which then runs through the handler rather than inside this callback.
		if((bleDevice != null) && dev.getAddress().equals(bleDevice.getAddress())){
			System.out.println("$$$$$$$ bleDevice is not null,and it is contained in deviceList $$$$$$,it will reConnect the Ble directly $$$$$$");
			initScan = false;
			stopScan();
			System.out.println("------onLeScan \ufffd\u0432\u9d7d\ufffd\ufffd\ufffd\ufffd\ufffd\u9d7d\ufffd\ufffddeviceList\ufffd\u0435\ufffd\ufffd\u8c78bleDevice--\ufffd\ufffd\u05b1\ufffd\ufffd\ufffd\ufffd\ufffdBle\ufffd\ufffd\ufffd\u04e3\ufffd\ufffd\ufffd\ufffd\ufffdmBleDeviceAndroid.reConnect()--");
			mHandler.sendEmptyMessage(MSG_CONNECT_DEVICE);
		}
		else if(initScan){
			System.out.println("$$$$$$ initScan is true in onLeScan, it will return directly $$$$$");
			return;
		}
		else{
			System.out.println("$$$$$$ other cases,mBleCallback.onFoundDevice will be called $$$$$$,");
			// Reached only when no targeted scan is pending, so ordinary scan results go to the
			// app.
			mBleCallback.onFoundDevice(dev, rssi, scanRecord);
		}
		
		
	}
}
