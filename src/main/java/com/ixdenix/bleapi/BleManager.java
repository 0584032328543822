/*
 * Defines the scan-and-connect contract that a subclass fills in, and ties the subclass to the
 * Bluetooth adapter's power state through a broadcast receiver registered in the constructor.
 * createBleManager always returns a new BleManagerAndroid.
 */
package com.ixdenix.bleapi;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Scans for and connects BLE devices. Follows the Bluetooth adapter state: enableBle when it turns
 * on, disableBle when it turns off.
 */
public abstract class BleManager {
	public interface BleCallback {
		public void onFoundDevice(BluetoothDevice device, int rssi, byte[] record);
	}

	protected Context mContext;
	protected BleCallback mBleCallback;
	protected BleDevice bleDevice;

	private final BroadcastReceiver mStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing state extra gives ERROR, which, like the turning-on and turning-off
			// states, falls to the default and is ignored.
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
			switch (state) {
			case BluetoothAdapter.STATE_ON:
				// Passes the context given to the constructor, not the receiver's own context
				// argument.
				enableBle(mContext);
				break;
			case BluetoothAdapter.STATE_OFF:
				disableBle();
				break;
			default:
				break;
			}
		}
	};

	protected BleManager(Context cntx, BleCallback cb) {
		mContext = cntx;
		mBleCallback = cb;
		cntx.getApplicationContext().registerReceiver(mStateReceiver,
				new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
	}

	public static BleManager createBleManager(Context cntx, BleCallback cb) {
		return new BleManagerAndroid(cntx, cb);
	}

	public abstract boolean scanBleDevice();
	public abstract void stopScan();
	public abstract BleDevice connectBleDevice(BluetoothDevice device, BleDevice.BleDeviceCallback cb);
	public abstract void disconnect();
	protected abstract void enableBle(Context cntx);
	protected abstract void disableBle();
}
