/*
 * Plain holder pairing a text label and a bitmap with a click listener.
 */
package com.caldabex.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

public class CustomerLogo {
	/** logo上显示的文字标签 */
	public String label;
	/** logo对应的图片 */
	public Bitmap logo;
	/** 对应的点击事件 */
	public View.OnClickListener listener;
}
