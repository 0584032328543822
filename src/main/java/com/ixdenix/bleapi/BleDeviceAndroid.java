/*
 * Wraps an Android BluetoothDevice in a GATT client and offers read, write, notification, RSSI and
 * service-discovery operations through the BleDevice interface. The constructor starts connecting
 * and a daemon timer that polls the system BluetoothManager once a second. The timer reports
 * connection edges through modifyConnectionState and, while the device stays disconnected, closes
 * and reopens the client. GATT callbacks pass results to the BleDeviceCallback. Finished reads and
 * writes post a Handler message that calls processNextRequest, so queued requests run one after
 * another. disconnect turns off reconnection, releases the client and cancels the timer.
 */
package com.ixdenix.bleapi;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixdenix.util.Helper;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

@SuppressLint("NewApi")
public class BleDeviceAndroid extends BleDevice{
	/**
	 * Current GATT client, replaced on each reconnect and null after disconnect or disableBT.
	 * read, write, registerNotification and isServiceDiscoveryed use it inside try blocks, so a
	 * null client makes them return false.
	 */
	private BluetoothGatt mGatt;
	private Context mContext;
	private Timer timer;
	/**
	 * Last state the timer read from BluetoothManager. It starts as disconnected, so a first poll
	 * that finds the device connected counts as a connect edge.
	 */
	private int connectionState = BluetoothProfile.STATE_DISCONNECTED;
	
	/**
	 * Cleared only by disconnect. While true, a disconnect keeps mDevice so the timer can
	 * reconnect. Once false, the timer drops mDevice.
	 */
	private boolean needAutoConnect = true;
		
	/**
	 * Connects at once with autoConnect false, so the platform does not retry by itself; retries
	 * come from the timer below.
	 */
	private BleDeviceAndroid(Context cntx,BluetoothDevice device, BleDeviceCallback cb, boolean autoconnect) {
		needAutoConnect = true;
		mContext = cntx;
		mDevice = device;
		mDevCallback = cb;
		if(this.needAutoConnect)
		{
			mGatt = device.connectGatt(cntx, false, mGattCallback);
			System.out.println("&&&&&&& \ufffd\ufffd\u04bb\ufffd\ufffdconnectGatt &&&&&&& \ufffd\ufffdGatt\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd,\ufffd\ufffd\ufffd\ufffd\ufffdmGatt\ufffd\ufffd\ufffd\ufffd &&&&&&:"+mGatt);
		}
		
		System.out.println("###### BleDeviceAndroid ####### is newed ####"+this);
		
		// Poll the GATT connection state every second; after four polls that stay disconnected, reconnect.
		timer = new Timer(true);
		// The first run is after 1000 ms, then every 1000 ms. The timer thread is a daemon, so it
		// does not keep the process alive.
		timer.schedule(new TimerTask(){
		
			int disconnectedTicks = 0;
			@Override
			public void run() {
				try {
					// The old value is kept before the overwrite so the three checks below can
					// compare the previous state with the new one.
					int previousState = connectionState;
					BluetoothManager bluetoothManager = (BluetoothManager)mContext.getSystemService(Context.BLUETOOTH_SERVICE);
					connectionState = bluetoothManager.getConnectionState(mDevice, BluetoothProfile.GATT);
					// While the client is null, after disconnect or disableBT, the poll still
					// refreshes connectionState but reports and reconnects nothing.
					if(mGatt!=null)
					{
						// Example: previous DISCONNECTED, now CONNECTED, reports true once. Later
						// ticks that stay connected match none of these branches.
						if(previousState!=BluetoothProfile.STATE_CONNECTED && connectionState ==BluetoothProfile.STATE_CONNECTED)
						{
							disconnectedTicks=0;
							System.out.println("#### when tmp is not STATE_CONNECTED, but connectionState is STATE_CONNECTED,\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u037b\u023b\ufffd\ufffd\ufffd\u03f5\u0137\ufffd\u04e6");
							modifyConnectionState(true);
						}
						// Any non-disconnected previous state counts, including CONNECTING.
						// Pending requests are cleared because they cannot complete on a lost
						// link.
						if(previousState != BluetoothProfile.STATE_DISCONNECTED && connectionState ==BluetoothProfile.STATE_DISCONNECTED)
						{
							disconnectedTicks=0;
							System.out.println("##### when tmp is not STATE_DISCONNECTED,but connectionState is STATE_DISCONNECTED,\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u037b\u023b\ufffd\u03ff\ufffd\ufffd\u0137\ufffd\u04e6");
							modifyConnectionState(false);
							clearRequest();
							if(needAutoConnect == true)
							{
								mDeviceState = 0;
							}
							else
							{
								mDevice = null; 
							}							
						}
						if(previousState ==BluetoothProfile.STATE_DISCONNECTED && connectionState ==BluetoothProfile.STATE_DISCONNECTED)
						{							
							if(needAutoConnect == true)
							{
								// The counter grows only over consecutive disconnected ticks. At a
								// 1000 ms period, the count reaches 4 after about four seconds, and the
								// reset gives another four seconds before the next attempt.
								disconnectedTicks=disconnectedTicks+1;
								mDeviceState = 0;
								if(disconnectedTicks==4)
								{
									disconnectedTicks=0;
									
									if(mDevice != null)
									{
										System.out.println("##### mDevice #####\ufffd\ufffd\u03aa\ufffd\ufffd\u02b1\ufffd\ufffd4\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u00bd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd ######");
										// The old client is closed before a new one is opened, so
										// only one client is held for the device.
										mGatt.close();
										mGatt = null;
										mGatt = mDevice.connectGatt(mContext, false, mGattCallback);
									}
								}
							}
							else
							{
								mDevice = null; 
							}							
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}, 1000, 1000);
	}
	
	/**
	 * Closes the current GATT connection, if any, and opens a new one to the same device.
	 * **/
	public void reConnect()
	{
		System.out.println("^^^^^^^^^^ reConnect in BleDeviceAndroid ^^^^^^^^^^");
		// Closing before reconnecting releases the old client. The new one gets the same callback.
		if(mGatt != null)
		{
			System.out.println("^^^^^^^^^^ reConnect in BleDeviceAndroid--when mGatt is not null ,mGatt will be disconnect and close^^^^^^^^^^");
			mGatt.close();
			mGatt = null;
		}
		
		if(mDevice != null)
		{
			System.out.println("^^^^^^^^^^ reConnect in BleDeviceAndroid--when mGatt is null ,mDevice is not null ,will connectGatt and got a new mGatt^^^^^^^^^^");
			mGatt = mDevice.connectGatt(mContext, false, mGattCallback);
		}
		System.out.println("^^^^^^^^^^ reConnect in BleDeviceAndroid----when mGatt is not null ,mDevice is null ,nothing will happen^^^^^^^^^^");
	}
	
	
	private static final int MSG_AUTO_CONNECT_DELAYED = 1;
	private static final int MSG_AUTO_CMD_EXECUTE = 2;
	
	/**
	 * A Handler built with no arguments binds to the Looper of the thread that creates this
	 * object. Posting to it moves processNextRequest off the binder thread that runs GATT
	 * callbacks.
	 */
	private Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_AUTO_CMD_EXECUTE:
				// After disconnect sets mDevice to null, queued requests are no longer processed.
				if(mDevice!=null)
					processNextRequest();
				break;
			default:
				break;
			}
		}
		
	};
	
	private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {			
			// Only logs. Connection edges are taken from the timer's polling, not from this
			// callback.
			System.out.println("^^^^^^^ onConnectionStateChange^^^^^^^\ufffd\ufffd\ufffd\ufffdmGattCallback\ufffd\ufffd gatt\ufffd\ufffd\ufffd\ufffd\u05f4\u032c\ufffd\ufffd\ufffd\ufffd\ufffd\u4eef^^^^ gatt is^^^:"+gatt+"^^^ status is ^^^:"+status+"^^^ newState is ^^^"+newState);
			System.out.println("^^^^^^^ onConnectionStateChange^^^^^^^\ufffd\ufffd\ufffd\ufffdmGattCallback\ufffd\ufffd gatt\ufffd\ufffd\ufffd\ufffd\u05f4\u032c\ufffd\ufffd\ufffd\ufffd\ufffd\u4eef^^^^ gatt is^^^:"+gatt+"^^^ status is ^^^:"+status+"^^^ newState is ^^^"+newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			System.out.println("^^^^ onServicesDiscovered ^^^^ in BleDeviceAndroid ^^^^status is ^^^"+status);
			
			// Only success sets the state to 2 and reports a connection. A failed discovery
			// reports nothing.
			if(status == BluetoothGatt.GATT_SUCCESS) {
				System.out.println("^^^^ status is same as GATT_SUCCESS,mDeviceState will changed to SERVICE_DISCOVERED^^^,mDevCallback.onConnectionChanged(true) will be called");
				mDeviceState = 2;
				mDevCallback.onConnectionChanged(true);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {			
			System.out.println("^^^^^^^ onCharacteristicRead^^^^^^^\ufffd\ufffd\ufffd\ufffdmGattCallback\ufffd\ufffd\ufffd\ufffd\ufffd\u0771\ufffd\ufffd\ufffd^^^^ uuid is^^^:"+ch.getUuid().toString()+"^^^ch is^^^:"+ Arrays.toString(ch.getValue()));
			// The status becomes a success flag, and the queue moves on whether the read succeeded
			// or not.
			mDevCallback.onReadComplete(ch.getService().getUuid(), ch.getUuid(), ch.getValue(), status == BluetoothGatt.GATT_SUCCESS);
			mHandler.sendEmptyMessage(MSG_AUTO_CMD_EXECUTE);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
			System.out.println("^^^^^^^ onCharacteristicWrite^^^^^^^\ufffd\ufffd\ufffd\ufffdmGattCallback\ufffd\ufffd\ufffd\ufffd\ufffd\u0771\ufffd\u0434^^^^ uuid is^^^:"+ch.getUuid().toString()+"^^^ch is^^^:"+ Arrays.toString(ch.getValue()));
			mDevCallback.onWriteComplete(ch.getService().getUuid(), ch.getUuid(), status == BluetoothGatt.GATT_SUCCESS);
			mHandler.sendEmptyMessage(MSG_AUTO_CMD_EXECUTE);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic ch) {
			System.out.println("^^^^^^^ onCharacteristicChanged^^^^^^^\ufffd\ufffd\ufffd\ufffdmGattCallback\ufffd\ufffd\ufffd\ufffd\ufffd\u0777\ufffd\ufffd\ufffd\ufffd\u4eef^^^^ uuid is^^^:"+ch.getUuid().toString()+"^^^ch is^^^:"+ Arrays.toString(ch.getValue()));
			System.out.println("^^^^^^^ onCharacteristicChanged^^^^^^^\ufffd\ufffd\ufffd\ufffdmGattCallback\ufffd\ufffd\ufffd\ufffd\ufffd\u0777\ufffd\ufffd\ufffd\ufffd\u4eef^^^^ uuid is^^^:"+ch.getUuid().toString()+"^^^bytes to hex String  is^^^:"+ Helper.bytesToHexString(ch.getValue()));
			// Notifications are unrequested, so they do not move the request queue on.
			mDevCallback.onCharacteristicChange(ch.getService().getUuid(), ch.getUuid(), ch.getValue());
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor desc, int status) {
			BluetoothGattCharacteristic ch = desc.getCharacteristic();
			// Local notification delivery is turned on only after the descriptor write completes,
			// whatever its status.
			mGatt.setCharacteristicNotification(ch, true);
			mDevCallback.onNotificationRegistered(ch.getService().getUuid(), ch.getUuid(), status == BluetoothGatt.GATT_SUCCESS);
		}
		
		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			mDevCallback.onReadRssi(rssi, status == BluetoothGatt.GATT_SUCCESS);
		}
	};
		
	/**
	 * Both factories build the device, which starts connecting and polling at once.
	 */
	public static BleDeviceAndroid createBleDevice(Context cntx, BluetoothDevice device, BleDeviceCallback cb) {
		return new BleDeviceAndroid(cntx, device, cb,false);
	}
	
	public static BleDeviceAndroid connectBleDevice(Context cntx,BluetoothDevice device, BleDeviceCallback cb) {
		return new BleDeviceAndroid(cntx, device, cb,true);
	}

	@Override
	protected boolean discoverServices() {
		System.out.println("^^^^^discoverServices ^^^^^in BleDeviceAndroid ^^^^^");
		// Unlike the operations below, this has no try block, so with a null client it throws
		// instead of returning false.
		return mGatt.discoverServices();
	}

	@Override
	public void disconnect() {		
		System.out.println("@@@@@@@@@@@---disconnect() in BleDeviceAndroid--------App\ufffd\ufffd\ufffd\ufffd\ufffd\u03ff\ufffd\ufffd\ufffdBle\ufffd\u8c78\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd----mGatt is####:"+mGatt);
		// Cleared first, so a timer tick running during the teardown drops mDevice instead of
		// reconnecting.
		needAutoConnect = false;//Not Reconnect to Ble
		Log.v("www", "manager disconnect "+mGatt);
		if(mGatt!=null)
		{
			System.out.println("^^^^^ \ufffd\ufffd\u02b9\ufffd\ufffd mGatt.disconnect  ^^^^^^^^");
			mGatt.close();
		}
		mDevice=null;
		mGatt=null;
		mDeviceState = 0;
		// Stops future ticks. A tick already running may still finish.
		timer.cancel();
	}

	@Override
	public boolean readRssi() {
		// True only means the request started. The value arrives in onReadRemoteRssi.
		return (mGatt == null) ? false : mGatt.readRemoteRssi();
	}

	@Override
	public boolean registerNotification(UUID srv_uuid, UUID ch_uuid) {
		System.out.println("^^^^registerNotification ^^^^^ ch_uuid is ^^^^^:"+ch_uuid);
		try {
			// getService returns null for a service that has not been discovered. The resulting
			// exception is caught and gives false.
			BluetoothGattCharacteristic ch = mGatt.getService(srv_uuid).getCharacteristic(ch_uuid);
			System.out.println("^^^^^^^ the ch is ^^^^^^:"+ch);
			BluetoothGattDescriptor desc = ch.getDescriptor(CLIENT_CHAR_CONFIG_UUID);
			System.out.println("^^^^^^ the desc is ^^^^^:"+desc);
			// Writing the configuration descriptor asks the peripheral to notify. Local delivery
			// is turned on later in onDescriptorWrite.
			desc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			return mGatt.writeDescriptor(desc);
		}
		catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public boolean read(UUID srv_uuid, UUID ch_uuid) {
		System.out.println("^^^^^^^read(srv_uuid,ch_uuid) in BleDeviceAndroid ^^^^^^srv_uuid is:"+srv_uuid.toString()+"^^^^ ch_uuid ^^^^is :"+ch_uuid.toString());
		try {
			BluetoothGattCharacteristic ch = mGatt.getService(srv_uuid).getCharacteristic(ch_uuid);
			// True only means the read started. The value comes through onCharacteristicRead,
			// which also moves the queue on.
			return mGatt.readCharacteristic(ch);
		}
		catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	@Override
	public boolean write(UUID srv_uuid, UUID ch_uuid, byte[] data) {
		Helper.logBytes("bledev", "OUT2", data);
		
		try {
			System.out.println("^^^^^^ start to write(srv_uuid,ch_uuid) in BleDeviceAndroid ^^^^^^ srv_uuid is ^^^:"+srv_uuid.toString()+"^^^^ ch_uuid is ^^^^:"+ch_uuid.toString()+"^^^^^ data is ^^^^^"+Arrays.toString(data));
			BluetoothGattCharacteristic ch = mGatt.getService(srv_uuid).getCharacteristic(ch_uuid);
			// The data is stored on the characteristic object first, and writeCharacteristic then
			// sends that stored value.
			ch.setValue(data);
			return mGatt.writeCharacteristic(ch);
		}
		catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	@Override
	public void disableBT() {
		System.out.println("^^^^ disableBT ^^^^in BleDeviceAndroid^^^^,when mGatt is not null,mGatt will be ");
		if(mGatt!=null)
		{
			System.out.println("mGatt is not null,mGatt will be disconnected and closed and made null^^^^ ");
			Log.v("www", "disableBT-----");
			mGatt.close();
			// Reports the loss and clears pending requests, but keeps mDevice and needAutoConnect.
			// The timer stays idle while the client is null, and reConnect can open a new one.
			modifyConnectionState(false);
			clearRequest();
			mGatt=null;
		}
		
	}

	@Override
	public boolean isServiceDiscoveryed(UUID srv_uuid, UUID ch_uuid) {
		try {
			System.out.println("###### isServiceDiscoveryed ####, mGatt is #####:"+mGatt+"#### srv_uuid ### is:"+srv_uuid.toString()+"#### ch_uuid #### is :"+ch_uuid.toString());	
			// True only when both the service and the characteristic are among the discovered
			// ones. A missing service throws inside the try and gives false.
			return mGatt.getService(srv_uuid).getCharacteristic(ch_uuid) != null;
		}
		catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}

}
