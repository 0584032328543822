package com.caldabex.onekeyshare;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.caldabex.onekeyshare.themes.classic.PlatformPage;
import com.caldabex.onekeyshare.themes.classic.land.PlatformPageLand;
import com.caldabex.onekeyshare.themes.classic.port.PlatformPagePort;

import cn.sharesdk.framework.Platform;

/**
 * What the platform page needs from an OnekeyShare, and the share of the platform chosen there.
 */
public class OnekeyShareThemeImpl {
	private final Context context;
	private final ShareContentCustomizeCallback customizeCallback;
	private final View viewToShare;
	private final boolean disableSSO;

	OnekeyShareThemeImpl(Context context, ShareContentCustomizeCallback customizeCallback,
			View viewToShare, boolean disableSSO) {
		this.context = context;
		this.customizeCallback = customizeCallback;
		this.viewToShare = viewToShare;
		this.disableSSO = disableSSO;
	}

	public Context getContext() {
		return context;
	}

	/** Shows the landscape page when the context is in landscape, else the portrait one. */
	void show() {
		PlatformPage page;
		if (context.getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_LANDSCAPE) {
			page = new PlatformPageLand(this);
		} else {
			page = new PlatformPagePort(this);
		}
		page.onCreate();
	}

	/**
	 * Shares a screenshot of the view to share to platform, after the customize callback has
	 * changed the params for it.
	 */
	public void share(Platform platform) {
		Platform.ShareParams params = new Platform.ShareParams();
		params.setImageData(drawViewToShare());
		customizeCallback.onShare(platform, params);
		platform.setSSODisabled(disableSSO);
		platform.share(params);
	}

	private Bitmap drawViewToShare() {
		Bitmap bitmap = Bitmap.createBitmap(viewToShare.getWidth(), viewToShare.getHeight(),
				Bitmap.Config.ARGB_8888);
		viewToShare.draw(new Canvas(bitmap));
		return bitmap;
	}
}
