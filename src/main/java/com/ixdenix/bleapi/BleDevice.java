package com.ixdenix.bleapi;

import android.bluetooth.BluetoothDevice;

import java.util.LinkedList;
import java.util.UUID;

/**
 * One BLE peripheral. Characteristic writes are queued and run one at a time: the subclass calls
 * processNextRequest when a GATT read or write completes.
 */
public abstract class BleDevice {
	/** Client Characteristic Configuration descriptor (0x2902). */
	protected static final UUID CLIENT_CHAR_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	public interface BleDeviceCallback {
		public void onConnectionChanged(boolean is_connected);
		public void onReadRssi(int rssi, boolean is_ok);
		public void onReadComplete(UUID srv_uuid, UUID ch_uuid, byte[] val, boolean is_ok);
		public void onWriteComplete(UUID srv_uuid, UUID ch_uuid, boolean is_ok);
		public void onCharacteristicChange(UUID srv_uuid, UUID ch_uuid, byte[] val);
		public void onNotificationRegistered(UUID srv_uuid, UUID ch_uuid, boolean is_ok);
	}

	private static class Request {
		final UUID srvUuid;
		final UUID chUuid;
		final byte[] data;

		Request(UUID srv_uuid, UUID ch_uuid, byte[] data) {
			this.srvUuid = srv_uuid;
			this.chUuid = ch_uuid;
			this.data = data;
		}
	}

	protected BluetoothDevice mDevice;
	protected BleDeviceCallback mDevCallback;
	/** 0: link down; 1: link up, services being discovered; 2: services found. */
	protected volatile int mDeviceState = 0;

	private final LinkedList<Request> mRequests = new LinkedList<Request>();
	private boolean mRequestInFlight = false;

	protected abstract boolean discoverServices();
	public abstract void disconnect();
	public abstract boolean readRssi();
	public abstract boolean registerNotification(UUID srv_uuid, UUID ch_uuid);
	public abstract boolean read(UUID srv_uuid, UUID ch_uuid);
	public abstract boolean write(UUID srv_uuid, UUID ch_uuid, byte[] data);
	public abstract void disableBT();
	public abstract boolean isServiceDiscoveryed(UUID srv_uuid, UUID ch_uuid);

	/** True once services are found (state 2). */
	public boolean isConnected() {
		return mDeviceState == 2;
	}

	public String getAddress() {
		return mDevice.getAddress();
	}

	/**
	 * Queues the write; it starts at once when no other queued request is in flight.
	 */
	public synchronized void writeCharacteristic(UUID srv_uuid, UUID ch_uuid, byte[] data) {
		mRequests.add(new Request(srv_uuid, ch_uuid, data));
		if (!mRequestInFlight) {
			processNextRequest();
		}
	}

	/**
	 * Starts the next queued request, or clears the in-flight mark when none is left. A write that
	 * fails to start gets no completion callback, so it is dropped and the next one is tried.
	 */
	protected synchronized void processNextRequest() {
		Request req;
		while ((req = mRequests.poll()) != null) {
			mRequestInFlight = true;
			if (write(req.srvUuid, req.chUuid, req.data)) {
				return;
			}
		}
		mRequestInFlight = false;
	}

	/** Drops all queued requests and the in-flight mark. */
	protected synchronized void clearRequest() {
		mRequests.clear();
		mRequestInFlight = false;
	}

	/**
	 * Link up: state 1 and service discovery starts. Link down: state 0 and the callback is told.
	 */
	protected void modifyConnectionState(boolean connected) {
		if (connected) {
			mDeviceState = 1;
			discoverServices();
		} else {
			mDeviceState = 0;
			mDevCallback.onConnectionChanged(false);
		}
	}
}
