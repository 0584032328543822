/*
 * Keeps one BLE link to a tracker and turns its callbacks into AnywayCallback calls.
 * connectAnywayBracelet opens the connection. On connect the class polls RSSI every five seconds
 * through mHandler and registers for notifications on BLE_UP_3_UUID. Once that registration
 * succeeds, it reports the connection and sends an encrypt command with password 12345 and a time
 * sync. Each unpacked notification other than an ACK is acknowledged and passed to onNotify, and
 * sendCommand writes only while the link is connected.
 */
package com.lannevel.pripheral;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixdenix.bleapi.BleDevice;
import com.ixdenix.bleapi.BleManager;
import com.ixdenix.util.Helper;

import java.util.UUID;

public class AnywayTracker implements BleDevice.BleDeviceCallback {

	private static final int MSG_READ_RSSI = 0;
	private AnywayCallback mDataCallback;
	public BleDevice mBleChannel;

	/**
	 * The Handler binds to the Looper of the thread that constructs the tracker, so
	 * connectAnywayBracelet must run on a thread that has one. Each poll schedules the next one
	 * before reading, and polling stops once the channel is null or disconnected.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_READ_RSSI:
				if (mBleChannel != null && mBleChannel.isConnected()) {
					mHandler.sendEmptyMessageDelayed(MSG_READ_RSSI, 5000);
					mBleChannel.readRssi();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onReadRssi(int rssi, boolean success) {
		mDataCallback.onRssiRead(rssi);
	}

	@Override
	public void onReadComplete(UUID service_uuid, UUID uuid, byte[] data,
			boolean success) {
	}

	@Override
	public void onWriteComplete(UUID service_uuid, UUID uuid, boolean success) {
	}

	@Override
	public void onConnectionChanged(final boolean connected) {
		if (connected) {
			// Clearing pending polls first keeps a single five-second chain running across
			// reconnects.
			if (mHandler.hasMessages(MSG_READ_RSSI)) {
				mHandler.removeMessages(MSG_READ_RSSI);
			}
			mHandler.sendEmptyMessage(MSG_READ_RSSI);
			mBleChannel.registerNotification(AnywayEventTracker.SERVICE_UUID,
					AnywayEventTracker.BLE_UP_3_UUID);
		} else {

			if (mHandler.hasMessages(MSG_READ_RSSI)) {
				mHandler.removeMessages(MSG_READ_RSSI);
			}
			mDataCallback.onConnectionChanged(false, 0, false);
		}
	}

	@Override
	public void onCharacteristicChange(UUID service_uuid, UUID uuid, byte[] data) {
		Helper.logBytes("yuhang", "IN2", data);
		// A null result means the frame failed unpacking, and it is dropped.
		byte[] original = AnywayEventTracker.unpackBleData(data);
		if (original != null)
			processCommand(original);
	}

	private void processCommand(byte[] data) {
		switch (0xff & data[0]) {
		// Incoming ACKs are not answered, so an acknowledgement never prompts another one from
		// this side.
		case AnywayEventTracker.ACK:
			break;

		default:
			sendCommand(AnywayEventTracker.replyAck(true));
			mDataCallback.onNotify(data);
			break;
		}
	}

	@Override
	public void onNotificationRegistered(UUID service_uuid, UUID uuid,
			boolean success) {
		// Only the registration on the 3-byte uplink finishes setup; registrations on other
		// characteristics are ignored.
		if (uuid.equals(AnywayEventTracker.BLE_UP_3_UUID)) {
			mDataCallback.onConnectionChanged(true, 0, true);
			sendCommand(AnywayEventTracker.createEncryptCommand(12345));
			sendCommand(AnywayEventTracker.createTimeSyncCommand());
		}
	}

	public static interface AnywayCallback {
		public void onConnectionChanged(boolean connected, int errCode,
				boolean result);

		public void onRssiRead(int rssi);

		public void onNotify(byte[] data);
	}

	private AnywayTracker(BleManager manager, BluetoothDevice device,
			AnywayCallback callback) {
		mDataCallback = callback;
		mBleChannel = manager.connectBleDevice(device, this);
	}

	public static AnywayTracker connectAnywayBracelet(BleManager manager,
			BluetoothDevice device, AnywayCallback callback) {
		return new AnywayTracker(manager, device, callback);
	}

	/**
	 * Returns false and sends nothing while disconnected.
	 */
	public boolean sendCommand(byte[] data) {
		Log.v("www", "AnywayBracelet sendCommand " + mBleChannel.isConnected());
		if (mBleChannel.isConnected()) {
			AnywayEventTracker.sendCommandOnBle(mBleChannel, data);
			return true;
		}
		return false;
	}

	public void disconnect() {
		mBleChannel.disconnect();
	}

}
