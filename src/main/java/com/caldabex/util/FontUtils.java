package com.caldabex.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Applies typefaces loaded from the app's assets. Each asset path is loaded once and kept.
 */
public class FontUtils {
	private static final String TAG = "FontUtils";

	private static FontUtils sInstance;

	private final Map<String, Typeface> mTypefaces = new HashMap<String, Typeface>();

	private FontUtils() {
	}

	public static synchronized FontUtils getInstance() {
		if (sInstance == null) {
			sInstance = new FontUtils();
		}
		return sInstance;
	}

	private synchronized Typeface loadTypeface(Context context, String path) {
		Typeface typeface = mTypefaces.get(path);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), path);
			mTypefaces.put(path, typeface);
		}
		return typeface;
	}

	/**
	 * Gives the asset font at path to root if it is a TextView, or to every TextView under root
	 * if it is a ViewGroup.
	 */
	public void replaceFontFromAsset(View root, String path) {
		applyTypeface(root, loadTypeface(root.getContext(), path));
	}

	private void applyTypeface(View view, Typeface typeface) {
		if (view instanceof TextView) {
			((TextView) view).setTypeface(typeface);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				applyTypeface(group.getChildAt(i), typeface);
			}
		}
	}

	/**
	 * Makes the asset font at path the process-wide default by overwriting Typeface's static
	 * DEFAULT, SANS_SERIF, SERIF and MONOSPACE fields. A field that can't be written
	 * is logged and left as it is.
	 */
	public void replaceSystemDefaultFontFromAsset(Context context, String path) {
		Typeface typeface;
		try {
			typeface = loadTypeface(context, path);
		} catch (RuntimeException e) {
			Log.w(TAG, "can't load font " + path, e);
			return;
		}
		String[] fieldNames = {"DEFAULT", "SANS_SERIF", "SERIF", "MONOSPACE"};
		for (String fieldName : fieldNames) {
			try {
				Field field = Typeface.class.getDeclaredField(fieldName);
				field.setAccessible(true);
				field.set(null, typeface);
			} catch (Exception e) {
				Log.w(TAG, "can't replace Typeface." + fieldName, e);
			}
		}
	}
}
