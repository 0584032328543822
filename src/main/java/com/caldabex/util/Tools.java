package com.caldabex.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.ixdenix.util.Helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers for the watch's packet fields, number and date texts, edits and views.
 */
public class Tools {

	/** Trailing digits compared when a phone number is matched by suffix, as Android's caller id does. */
	private static final int NUMBER_MATCH_DIGITS = 7;

	/**
	 * Bytes from..to (inclusive) as one unsigned big-endian number, the order AnywayEventWatch
	 * writes its multi-byte values in.
	 */
	private static long readUnsigned(byte[] data, int from, int to) {
		long value = 0;
		for (int i = from; i <= to; i++) {
			value = (value << 8) | (data[i] & 0xff);
		}
		return value;
	}

	/** Steps: bytes from..to, unsigned, high byte first; 00 1C B6 gives 7350. */
	public static long get3CharToLongFromBytes(byte[] data, int from, int to) {
		return readUnsigned(data, from, to);
	}

	/** A distance sent in tenths: bytes from..to, unsigned, high byte first; 00 7B gives 12.3. */
	public static double get2CharToDoubleWith1PointFromBytes(byte[] data, int from, int to) {
		return readUnsigned(data, from, to) / 10.0;
	}

	/** Kcal sent in tenths: bytes from..to, unsigned, high byte first; 00 04 D2 gives 123.4. */
	public static double getKcal3CharToDoubleWith1PointFromBytes(byte[] data, int from, int to) {
		return readUnsigned(data, from, to) / 10.0;
	}

	/** At least two digits, zero padded: 5 gives "05", 24 gives "24". */
	public static String getString00FromInt(int value) {
		return (value >= 0 && value < 10) ? "0" + value : Integer.toString(value);
	}

	/** The decimal text str padded as getString00FromInt: "7" gives "07". */
	public static String getString00FromString(String str) {
		return getString00FromInt(getIntFromString(str));
	}

	public static int getIntFromString(String str) {
		return Integer.parseInt(str.trim());
	}

	/** The double the float's decimal text shows: 12.3f gives 12.3, not 12.300000190734863. */
	public static double getDoubleFromFloat(float value) {
		return Double.parseDouble(Float.toString(value));
	}

	/** Whether cal falls on today's date. */
	public static boolean isTodayDate(Calendar cal) {
		Calendar now = Calendar.getInstance();
		return cal.get(Calendar.YEAR) == now.get(Calendar.YEAR)
				&& cal.get(Calendar.MONTH) == now.get(Calendar.MONTH)
				&& cal.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH);
	}

	/** Whether cal falls in the current month of the current year. */
	public static boolean isThisMonth(Calendar cal) {
		Calendar now = Calendar.getInstance();
		return cal.get(Calendar.YEAR) == now.get(Calendar.YEAR)
				&& cal.get(Calendar.MONTH) == now.get(Calendar.MONTH);
	}

	/** The date as "yyyy-MM-dd", e.g. "2016-03-05". */
	public static String parseCalendarToString00(Calendar cal) {
		return cal.get(Calendar.YEAR) + "-" + getString00FromInt(cal.get(Calendar.MONTH) + 1)
				+ "-" + getString00FromInt(cal.get(Calendar.DAY_OF_MONTH));
	}

	/** The month as "yyyy-MM", e.g. "2016-03". */
	public static String parseCalendarToYearMonth(Calendar cal) {
		return cal.get(Calendar.YEAR) + "-" + getString00FromInt(cal.get(Calendar.MONTH) + 1);
	}

	/** The edit's text as an int. */
	public static int getIntValueFromEdit(EditText edit) {
		return getIntFromString(edit.getText().toString());
	}

	/** Rounds to the nearest int, halves away from zero: 177.8 gives 178, 68.5 gives 69. */
	public static int getIntRoundHalfUp(double value) {
		return BigDecimal.valueOf(value).setScale(0, RoundingMode.HALF_UP).intValue();
	}

	/** An "HH:mm" edit as {hour, minute}: "07:30" gives {7, 30}. */
	public static int[] parseIntHourMinFromEdit(EditText edit) {
		String[] parts = edit.getText().toString().split(":");
		return new int[]{getIntFromString(parts[0]), getIntFromString(parts[1])};
	}

	/** Index of the largest value; the first one on a tie. */
	public static int getLongLargestIndex(long[] values) {
		int index = 0;
		for (int i = 1; i < values.length; i++) {
			if (values[i] > values[index]) {
				index = i;
			}
		}
		return index;
	}

	/** Index of the largest value; the first one on a tie. */
	public static int getDoubleLargestIndex(double[] values) {
		int index = 0;
		for (int i = 1; i < values.length; i++) {
			if (values[i] > values[index]) {
				index = i;
			}
		}
		return index;
	}

	/** Index of the largest value; the first one on a tie. */
	public static int getIntLargestIndex(int[] values) {
		int index = 0;
		for (int i = 1; i < values.length; i++) {
			if (values[i] > values[index]) {
				index = i;
			}
		}
		return index;
	}

	/** Gives every TextView under root (or root itself) the asset font at path. */
	public static void initRootAsCalibri(View root, String path) {
		FontUtils.getInstance().replaceFontFromAsset(root, path);
	}

	/** Upper-case hex pairs separated by spaces, as Helper.bytesToHexString. */
	public static String bytesToHexString(byte[] bytes) {
		return Helper.bytesToHexString(bytes);
	}

	/** The current time as "HH:mm:ss.SSS". */
	public static String getNowTimeHHMMSSsss() {
		return new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date());
	}

	/**
	 * The trailing digits of number for a "%" + result LIKE match, so "+86 138 1234 5678" finds a
	 * contact saved as "13812345678" and the other way round: the last 7 digits, or all of them
	 * when there are fewer. A number without digits (a named sender) is returned as it is.
	 */
	public static String parseValidNumber(String number) {
		String digits = number.replaceAll("[^0-9]", "");
		if (digits.length() == 0) {
			return number;
		}
		if (digits.length() > NUMBER_MATCH_DIGITS) {
			return digits.substring(digits.length() - NUMBER_MATCH_DIGITS);
		}
		return digits;
	}

	/**
	 * The file path behind uri: a file Uri, a content Uri with a _data column (such as the media
	 * store's), or a document Uri from the external storage or media documents providers. Null
	 * when none can be found.
	 */
	public static String getPath(Context context, Uri uri) {
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				// "primary:DCIM/photo.jpg"
				if ("primary".equalsIgnoreCase(split[0]) && split.length == 2) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
				// "image:42"
				Uri contentUri = null;
				if ("image".equals(split[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				if (contentUri != null && split.length == 2) {
					return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?",
							new String[]{split[1]});
				}
			}
			return null;
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		String[] projection = {MediaStore.MediaColumns.DATA};
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
		} catch (IllegalArgumentException e) {
			// the provider has no _data column
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
