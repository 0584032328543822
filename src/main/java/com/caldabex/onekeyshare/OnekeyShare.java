package com.caldabex.onekeyshare;

import android.content.Context;
import android.view.View;

/**
 * Collects the share settings and opens the platform page. The chosen platform gets a
 * screenshot of the view to share, changed by the customize callback before it is sent.
 */
public class OnekeyShare {
	private boolean disableSSO;
	private ShareContentCustomizeCallback customizeCallback;
	private View viewToShare;

	/** Platforms sign in through a web page instead of their own client apps. */
	public void disableSSOWhenAuthorize() {
		disableSSO = true;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		customizeCallback = callback;
	}

	/** The view drawn into the shared image; it must be laid out when a platform is chosen. */
	public void setViewToShare(View view) {
		viewToShare = view;
	}

	/** Opens the platform page over context, which is expected to be an Activity. */
	public void show(Context context) {
		new OnekeyShareThemeImpl(context, customizeCallback, viewToShare, disableSSO).show();
	}
}
