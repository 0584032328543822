/*
 * Portrait variant of the classic platform page: it requests portrait orientation before the
 * parent onCreate runs, and it supplies the portrait adapter for the page data.
 */
package com.caldabex.onekeyshare.themes.classic.port;

import com.caldabex.onekeyshare.OnekeyShareThemeImpl;
import com.caldabex.onekeyshare.themes.classic.PlatformPage;
import com.caldabex.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

public class PlatformPagePort extends PlatformPage {
	public PlatformPagePort(OnekeyShareThemeImpl shareTheme) {
		super(shareTheme);
	}

	public void onCreate() {
		// 请求使用竖屏
		requestPortraitOrientation();
		super.onCreate();
	}

	protected PlatformPageAdapter newAdapter(ArrayList<Object> data) {
		return new PlatformPageAdapterPort(this, data);
	}
}
