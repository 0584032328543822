/*
 * Landscape variant of the classic platform page: it requests sensor-driven landscape orientation
 * before the parent onCreate runs, and it supplies the landscape adapter for the page data.
 */
package com.caldabex.onekeyshare.themes.classic.land;

import com.caldabex.onekeyshare.OnekeyShareThemeImpl;
import com.caldabex.onekeyshare.themes.classic.PlatformPage;
import com.caldabex.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

public class PlatformPageLand extends PlatformPage {
	public PlatformPageLand(OnekeyShareThemeImpl shareTheme) {
		super(shareTheme);
	}

	public void onCreate() {
		// 请求使用横屏
		requestSensorLandscapeOrientation();
		super.onCreate();
	}

	protected PlatformPageAdapter newAdapter(ArrayList<Object> data) {
		return new PlatformPageAdapterLand(this, data);
	}
}
