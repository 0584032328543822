/*
 * Landscape page adapter: six columns put all six platforms of PlatformPage in one row; nothing
 * else differs from the base adapter.
 */
package com.caldabex.onekeyshare.themes.classic.land;

import com.caldabex.onekeyshare.themes.classic.PlatformPage;
import com.caldabex.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

/** Landscape platform grid: six cells a row. */
public class PlatformPageAdapterLand extends PlatformPageAdapter {
	public PlatformPageAdapterLand(PlatformPage page, ArrayList<Object> data) {
		super(page, data);
	}

	protected int getColumns() {
		return 6;
	}
}
