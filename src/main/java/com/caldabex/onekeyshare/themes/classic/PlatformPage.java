/*
 * Builds the share dialog from three parallel tables and sends a tapped cell back to the share
 * theme. onCreate turns each name in NAMES into a Platform, lets the subclass's newAdapter pick
 * the adapter and with it the grid's column count, and shows the grid in a Dialog kept in a field.
 * The adapter reports a tap through onPlatformClick, which closes that dialog and then calls
 * OnekeyShareThemeImpl.share, so onCreate must run before any tap.
 */
package com.caldabex.onekeyshare.themes.classic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import com.caldabex.R;
import com.caldabex.onekeyshare.OnekeyShareThemeImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.sharesdk.framework.Platform;

/**
 * The share page: a dialog with a grid of the platforms. Tapping one closes the page and shares
 * to it.
 */
public abstract class PlatformPage {
	/**
	 * NAMES, ICONS and LABELS are parallel: position i of each belongs to one platform, so
	 * "Wechat" at index 2 gets the third icon and label, and an entry added to one table must go
	 * at the same position in the others.
	 */
	private static final List<String> NAMES = Arrays.asList(
			"QQ", "QZone", "Wechat", "SinaWeibo", "Facebook", "Flickr");
	private static final int[] ICONS = {
			R.drawable.ssdk_oks_classic_qq, R.drawable.ssdk_oks_classic_qzone,
			R.drawable.ssdk_oks_classic_wechat, R.drawable.ssdk_oks_classic_sinaweibo,
			R.drawable.ssdk_oks_classic_facebook, R.drawable.ssdk_oks_classic_flickr};
	private static final int[] LABELS = {
			R.string.ssdk_qq, R.string.ssdk_qzone, R.string.ssdk_wechat,
			R.string.ssdk_sinaweibo, R.string.ssdk_facebook, R.string.ssdk_flickr};

	private final OnekeyShareThemeImpl shareTheme;
	private Dialog dialog;

	public PlatformPage(OnekeyShareThemeImpl shareTheme) {
		this.shareTheme = shareTheme;
	}

	/** Builds the platform grid and shows the page. */
	public void onCreate() {
		Context context = shareTheme.getContext();
		ArrayList<Object> data = new ArrayList<Object>();
		for (String name : NAMES) {
			data.add(new Platform(name));
		}
		// The adapter's getColumns sets the grid's width just below, so the portrait and landscape
		// pages differ only in that count.
		PlatformPageAdapter adapter = newAdapter(data);
		View page = LayoutInflater.from(context).inflate(R.layout.layout_share_grid, null);
		GridView grid = (GridView) page.findViewById(R.id.gridView);
		grid.setNumColumns(adapter.getColumns());
		grid.setAdapter(adapter);

		dialog = new Dialog(context);
		dialog.setTitle(R.string.ssdk_oks_share);
		dialog.setContentView(page);
		dialog.show();
	}

	protected abstract PlatformPageAdapter newAdapter(ArrayList<Object> data);

	protected void requestPortraitOrientation() {
		requestOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	protected void requestSensorLandscapeOrientation() {
		requestOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}

	/** Sets the activity's requested orientation; other contexts have none. */
	private void requestOrientation(int orientation) {
		Context context = shareTheme.getContext();
		if (context instanceof Activity) {
			((Activity) context).setRequestedOrientation(orientation);
		}
	}

	/** Called by the adapter when a platform's cell is tapped. */
	void onPlatformClick(Platform platform) {
		dialog.dismiss();
		shareTheme.share(platform);
	}

	/**
	 * Finds the name's position in NAMES and reads ICONS there; a name missing from NAMES gives -1
	 * and an ArrayIndexOutOfBoundsException.
	 */
	static int iconOf(Platform platform) {
		return ICONS[NAMES.indexOf(platform.getName())];
	}

	static int labelOf(Platform platform) {
		return LABELS[NAMES.indexOf(platform.getName())];
	}
}
