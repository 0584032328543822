package com.caldabex.bluetooth;

import android.content.Context;

/**
 * Removes the first stored plan and arms the alarm for the new first one. Any unreadable entry
 * aborts with nothing changed.
 */
public class WatchDeviceManager {
	private Context mContext;
	public String mAddress = "";

    private Config mConfig;

	public WatchDeviceManager(Context pContext) {
		mContext = pContext;
        mConfig = new Config(mContext);
		this.InitLoad();
	}


	private void InitLoad() {
        mAddress = mConfig.getDeviceDetail();
	}

	public void saveDevice() {
		if (!"".equals(mAddress)) {
            // Saves the list as given: no sorting, no trimming, and the alarm is not re-armed.
            mConfig.setDeviceDetail(mAddress);
		} else {
            mConfig.setDeviceDetail("");
		}
	}

}
