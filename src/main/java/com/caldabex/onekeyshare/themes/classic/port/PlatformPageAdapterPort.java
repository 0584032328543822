/*
 * Portrait page adapter: four columns, so the six platforms of PlatformPage fill one row of four
 * and a second row of two.
 */
package com.caldabex.onekeyshare.themes.classic.port;

import com.caldabex.onekeyshare.themes.classic.PlatformPage;
import com.caldabex.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

/** Portrait platform grid: four cells a row. */
public class PlatformPageAdapterPort extends PlatformPageAdapter {
	public PlatformPageAdapterPort(PlatformPage page, ArrayList<Object> data) {
		super(page, data);
	}

	protected int getColumns() {
		return 4;
	}
}
