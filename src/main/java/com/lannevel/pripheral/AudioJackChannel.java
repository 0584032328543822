package com.lannevel.pripheral;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public class AudioJackChannel  {
    private static final int MSG_GET_DATA = 1;

	public interface DataCallback {
		public void onData(byte[] data);
	}

	private DataCallback mCallback;
	private PlayThread mSendThread;
	private RecordThread mReceiveThread;
	private ArrayList<byte[]> mSendQueue;

	/**
	 * A Handler built with no Looper argument binds to the constructing thread's Looper. onData
	 * therefore runs on that thread, not on the recording thread, and this class must be built on
	 * a thread that has a Looper.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_GET_DATA:
				mCallback.onData((byte[])msg.obj);
            	break;
            }
        }
	};

	public AudioJackChannel() {
		mSendQueue = new ArrayList<byte[]>();
	}
	
	public void sendData(byte[] data) {
		synchronized (mSendQueue) {
			mSendQueue.add(data);
			// A PlayThread exits once it finds the queue empty, so a new one is started only when
			// none exists or the last one has found the queue empty (it may still be running) or has
			// terminated.
			if (mSendThread == null || mSendThread.mDone || mSendThread.getState() == Thread.State.TERMINATED) {
				mSendThread = new PlayThread(mSendQueue);
				mSendThread.start();
			}
		}
	}
	
	public void registerDataCallback(DataCallback in_cb) {
		mCallback = in_cb;
	}
	
	public void startListening() {
		mReceiveThread = new RecordThread(mHandler, MSG_GET_DATA);
		mReceiveThread.start();
	}
	
	public void stopListening() {
		mReceiveThread.stopRecord();
	}
}
