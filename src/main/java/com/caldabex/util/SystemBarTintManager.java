package com.caldabex.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Paints the strip behind the status bar that a window with FLAG_TRANSLUCENT_STATUS leaves
 * uncovered. A view as tall as the status bar is put at the top of the window's decor view; it
 * stays hidden until setStatusBarTintEnabled(true).
 */
public class SystemBarTintManager {

	private final View mStatusBarTintView;

	public SystemBarTintManager(Activity activity) {
		ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
		mStatusBarTintView = new View(activity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity.getResources()));
		params.gravity = Gravity.TOP;
		mStatusBarTintView.setLayoutParams(params);
		mStatusBarTintView.setVisibility(View.GONE);
		decorView.addView(mStatusBarTintView);
	}

	/** The platform's status_bar_height dimension in pixels, or 0 if it has none. */
	private static int getStatusBarHeight(Resources res) {
		int resId = res.getIdentifier("status_bar_height", "dimen", "android");
		return resId > 0 ? res.getDimensionPixelSize(resId) : 0;
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setStatusBarTintDrawable(Drawable drawable) {
		mStatusBarTintView.setBackground(drawable);
	}

	/** res is a colour or drawable resource. */
	public void setStatusBarTintResource(int res) {
		mStatusBarTintView.setBackgroundResource(res);
	}
}
