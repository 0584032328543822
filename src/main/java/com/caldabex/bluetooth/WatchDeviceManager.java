/*
 * Loads the saved watch address from Config when built and writes mAddress back on saveDevice.
 */
package com.caldabex.bluetooth;

import android.content.Context;

public class WatchDeviceManager {
	private Context mContext;
	public String mAddress = "";

    private Config mConfig;

	public WatchDeviceManager(Context pContext) {
		mContext = pContext;
        mConfig = new Config(mContext);
		this.initLoad();
	}


	private void initLoad() {
        mAddress = mConfig.getDeviceDetail();
	}

	public void saveDevice() {
		// A null address passes this check and is stored as null.
		if (!"".equals(mAddress)) {
            mConfig.setDeviceDetail(mAddress);
		} else {
            mConfig.setDeviceDetail("");
		}
	}

}
