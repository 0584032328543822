package com.ixdenix.util;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class Helper {

	/**
	 * Upper-case hex pairs separated by one space: {0x24, 0x03, (byte) 0xff} gives "24 03 FF".
	 * An empty array gives "".
	 */
	public static String bytesToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 3);
		for (int i = 0; i < bytes.length; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			sb.append(String.format("%02X", bytes[i] & 0xff));
		}
		return sb.toString();
	}

	/**
	 * Logs "prefix: hex bytes" at debug level under tag; a null array is logged as "null".
	 */
	public static void logBytes(String tag, String prefix, byte[] bytes) {
		String hex = (bytes == null) ? "null" : bytesToHexString(bytes);
		Log.d(tag, prefix + ": " + hex);
	}

	/**
	 * Sets the enabled state of view and, when it is a ViewGroup, of every view under it.
	 */
	public static void setViewEnable(View view, boolean enabled) {
		view.setEnabled(enabled);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setViewEnable(group.getChildAt(i), enabled);
			}
		}
	}
}
