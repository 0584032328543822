/*
 * Connects to a watch over BLE and turns its notifications into acknowledged callbacks. The static
 * factory calls BleManager.connectBleDevice with this object as the BLE callback. On connect it
 * registers notifications on two characteristics in a fixed order, then sends an enable frame and
 * reports the link as up. Each notification is first passed raw to the test callback, then
 * unpacked by AnywayEventWatch and dispatched in processCommand. Outgoing frames go through
 * sendCommand, which drops them while the link is down.
 */
package com.lannevel.pripheral;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.ixdenix.bleapi.BleDevice;
import com.ixdenix.bleapi.BleManager;
import com.ixdenix.util.Helper;

import java.util.Arrays;
import java.util.Timer;
import java.util.UUID;

public class AnywayWatch implements BleDevice.BleDeviceCallback {
	public interface AnywayCallback {
		public void onNotify(byte[] data);
		public void onConnectionChanged(boolean is_connected, int step_count, boolean enabled);
	}
	
	public interface TestAnywayCallback{
		public void onDataSend(byte[] data);
		public void onDataReceived(byte[] data);
	}

	/**
	 * Set once in the constructor from connectBleDevice; sending, notification registration and
	 * disconnect all go through it.
	 */
	private BleDevice mBleChannel;
	private AnywayCallback mDataCallback;
	private TestAnywayCallback mTestDataCallback;
	private Timer mMyAnywayTimer;

	@Override
	public void onConnectionChanged(boolean is_connected) {
		// The link is reported as up only later, in onNotificationRegistered. A drop is reported
		// here with step count 0 and enabled false.
		if (is_connected) {
			// register BLE_UP_3 first, BLE_UP_20 follows in onNotificationRegistered
			mBleChannel.registerNotification(AnywayEventWatch.SERVICE_UUID, AnywayEventWatch.BLE_UP_3_UUID);
		} else {
			mDataCallback.onConnectionChanged(false, 0, false);
		}
	}

	@Override
	public void onReadRssi(int rssi, boolean is_ok){

	}

	@Override
	public void onReadComplete(UUID srv_uuid, UUID ch_uuid, byte[] val, boolean is_ok) {
		// no read will be executed
	}

	@Override
	public void onWriteComplete(UUID srv_uuid, UUID ch_uuid, boolean is_ok) {

	}

	@Override
	public void onCharacteristicChange(UUID srv_uuid, UUID ch_uuid,
			byte[] val) {
		Helper.logBytes("jdoe", "IN2", val);
		System.out.println("^^^^ on CharacteristicChange in AnywayWatch ^^^^^^srv_uuid ^^^:" + srv_uuid.toString()
								 + "^^^^ch_uuid ^^^:" + ch_uuid.toString() 
								+ "^^^^ byte[] val ^^^^is^^^^:"  + Arrays.toString(val));
		// The test callback sees every raw notification, including ones that unpackBleData
		// rejects.
		mTestDataCallback.onDataReceived(val);
		// process notification
		byte[] cmd = AnywayEventWatch.unpackBleData(val);
		System.out.println("^^^^^^ val after unpackBleData is cmd ^^^^^ cmd is ^^^^^:" + Arrays.toString(cmd));
		// A null result drops the notification without any ack.
		if (cmd != null) {
			processCommand(cmd);
		}
	}

	@Override
	public void onNotificationRegistered(UUID srv_uuid, UUID ch_uuid, boolean is_ok) {
        System.out.println("^^^^^^^ onNotificationRegistered ^^^^^ ch_uuid is ^^^^:" + ch_uuid.toString());
		if (ch_uuid.equals(AnywayEventWatch.BLE_UP_3_UUID)) {
			// register BLE_UP_20 to receive notification
			this.mBleChannel.registerNotification(AnywayEventWatch.SERVICE_UUID, AnywayEventWatch.BLE_UP_20_UUID);
		}
		
		// The enable frame and the connected report happen only after the second registration, the
		// BLE_UP_20 one, completes. So a caller learns of the connection only once both
		// characteristics notify.
		if (ch_uuid.equals(AnywayEventWatch.BLE_UP_20_UUID)) {
			// enable the communication
			byte[] cmd = new byte[10];
			cmd[0] = 36;
			cmd[1] = (byte) 0x03;
			cmd[2] = (byte) 0x13;
			cmd[3] = 0x01;
			cmd[4] = 0x14;
			for (int i = 5; i < 10; i++) {
				cmd[i] = 0;
			}
			// Goes through sendCommand, so the frame is silently skipped if the link dropped
			// between registration and here.
			sendCommand(cmd);

			mDataCallback.onConnectionChanged(true, 0, true);


		}
	}
	
	private void processCommand(byte[] data) {
		if (data != null) {
            System.out.println("^^^^ processCommand in AnywayWatch ^^^^^^byte[] data is ^^^^^:" + Arrays.toString(data));
			// Masking with 0xff makes type bytes 128–255 compare as unsigned values against the
			// case constants.
			switch (data[0] & 0xff) {
			// An incoming ACK is neither answered nor forwarded.
			case AnywayEventWatch.ACK:
				break;
			case AnywayEventWatch.EVT_TODAY_WALK_DATA_RECEIVED:
				sendCommand(AnywayEventWatch.replyAck(true));
				mDataCallback.onNotify(data);
				break;
			case AnywayEventWatch.EVT_TODAY_RUN_DATA_RECEIVED:
				sendCommand(AnywayEventWatch.replyAck(true));
				mDataCallback.onNotify(data);
				break;
			case AnywayEventWatch.EVT_TODAY_SLEEP_DATA_RECEIVED:
				sendCommand(AnywayEventWatch.replyAck(true));
				mDataCallback.onNotify(data);
				break;
			case AnywayEventWatch.MCU_APP:
				// For MCU_APP the second byte chooses the reply. A time-sync request gets a
				// time-sync command instead of an ack and is not forwarded. This needs data to
				// hold at least two bytes.
				if (data[1] == AnywayEventWatch.REQ_TIME_SYN) {
					sendCommand(AnywayEventWatch.createTimeSyncCommand());
				} else {
					sendCommand(AnywayEventWatch.replyAck(true));
					mDataCallback.onNotify(data);
				}
				break;
			case AnywayEventWatch.SPORT_SLEEP_LARGE_DATA_RECEIVED:
				System.out.println("^^^^^^ it is SPORT_SLEEP_LARGE_DATA_RECEIVED ^^^^^^^^data is ^^:" 
				+ Arrays.toString(data));
				sendCommand(AnywayEventWatch.replyAck(true));
				mDataCallback.onNotify(data);
				break;
			// Unrecognised types are handled exactly like the known data events: acked, then
			// forwarded.
			default:
				sendCommand(AnywayEventWatch.replyAck(true));
				mDataCallback.onNotify(data);
				break;
			}
		}
	}
	 
	 /**
	  * Construction starts the connection at once; the callbacks are stored first so they are in
	  * place for the events that follow.
	  */
	 private
	 AnywayWatch(BleManager in_manager, BluetoothDevice in_device,
			 AnywayCallback on_event, TestAnywayCallback on_test_event) {
		this.mDataCallback = on_event;
		this.mTestDataCallback = on_test_event;
		this.mBleChannel = in_manager.connectBleDevice(in_device, this);
	}
	 
	 public static AnywayWatch connectAnywayBracelet(BleManager in_manager,
	 		BluetoothDevice in_device, AnywayCallback on_event,
	 		TestAnywayCallback on_test_event){
		return new AnywayWatch(in_manager, in_device, on_event,on_test_event);
	}
	 
	 /**
	  * True means only that the frame was handed to sendCommandOnBle; write results reach
	  * onWriteComplete, which ignores them.
	  */
	 public boolean sendCommand(byte[] in_data) {
		 System.out.println("^^^^^^^ execute sendCommand in AnywayWatch ^^^^mBleChannel is ^^^^:" + mBleChannel 
										+ "^^^^^^mBleChannel.isConnected is ^^^^:" + mBleChannel.isConnected());
		 Log.v("www","AnywayBracelet sendCommand "+mBleChannel.isConnected());
		 if (mBleChannel.isConnected()) {
			 mTestDataCallback.onDataSend(in_data);
			 AnywayEventWatch.sendCommandOnBle(this.mBleChannel, in_data);
			 return true;
		 } else {
			 return false;
		 }
	 }

	public void disconnect(){
		 mBleChannel.disconnect();
	}
}
