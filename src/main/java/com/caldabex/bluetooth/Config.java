/*
 * Stores the app's settings and daily activity figures in two Android SharedPreferences files.
 * TABLE_MANAGER holds general settings, and TABLE_DEVICE maps device addresses to detail strings.
 * Every getter and setter opens its file by name through the stored Context on each call, so an
 * instance caches nothing and separate instances see the same data. Setters save with commit(),
 * which writes synchronously before returning. Compound values such as alarm time, repeat entries
 * and filters are flattened into underscore-separated strings and split back on read, and the
 * event list is kept as JSON text.
 */
package com.caldabex.bluetooth;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;

public class Config {

	/**
	 * Name of the preferences file that holds every named setting below plus the index-to-address
	 * entries; clearPreference empties this whole file.
	 */
	private static final String TABLE_MANAGER = "WatchDeviceManager";
	/**
	 * Separate preferences file whose keys are device addresses and whose values are detail
	 * strings, so clearPreference leaves it untouched.
	 */
	private static final String TABLE_DEVICE = "TrackerDevice";

	/**
	 * The key strings below are what is stored on disk, so renaming any of them makes previously
	 * saved values unreachable. Each key must also be read with the type it was written with,
	 * because SharedPreferences throws ClassCastException on a type mismatch.
	 */
	private static final String KEY_FIRST_RUN = "FirstRun";
	private static final String KEY_APP_FILTER = "AppFilter";
	private static final String KEY_PHONE_FILTER = "PhoneFilter";
	private static final String KEY_SMS_FILTER = "SmsFilter";
	private static final String KEY_MAIL_FILTER = "MailFilter";
	private static final String KEY_DEVICE_OPT_INFO = "DeviceOptInfo";
	private static final String KEY_SET_ZONE = "Zone";
	private static final String KEY_DAY_LIGHT = "DayLight";
	private static final String KEY_SOS = "SOS";
	private static final String KEY_ALARM_TIME = "AlarmTime";
	private static final String KEY_ALARM_REPEAT = "AlarmReapeat";
	private static final String KEY_ALARM_WHEN_DISCONNETC = "AlarmWhenDisconnect";
	/**
	 * Backs the no-argument getDeviceDetail/setDeviceDetail pair, not saveDeviceInfo.
	 */
	private static final String KEY_DEVICE_INFO = "LastAddress";
	private static final String KEY_PHONE_ENABLE = "PhoneEnable";
	private static final String KEY_SMS_ENABLE = "SmsEnable";
	private static final String KEY_IM_ENABLE = "ImEnable";
	private static final String KEY_MAIL_ENABLE = "MailEnable";
	private static final String KEY_EVENT_LIST = "EventList";
	private static final String KEY_EVENT_ENABLE = "EventEnable";

	private static final String KEY_MEASURE = "Measure";
	private static final String KEY_GENDER = "Gender";

	/**
	 * This flag and the two new-day flags after the sport block read as true when never written.
	 */
	private static final String KEY_SPORT_IS_NEW_DAY = "SportIsNewDay";
	/**
	 * The sport and sleep figures from here down to the light-sleep keys are zeroed by
	 * clearTodaySportSleepConfig, except the new-day flags and the sleep start and stop hour and
	 * minute keys.
	 */
	private static final String KEY_SPORT_STEPS = "SportSteps";
	private static final String KEY_SPORT_KCAL = "SportKcal";
	private static final String KEY_SPORT_WALK_STEPS = "SportWalkSteps";
	private static final String KEY_SPORT_WALK_DIST_KM = "SportWalkDistKm";
	private static final String KEY_SPORT_WALK_DIST_MILE = "SportWalkDistMile";
	private static final String KEY_SPORT_WALK_KCAL = "SportWalkKcal";
	private static final String KEY_SPORT_WALK_TIME_HOUR = "SportWalkTimeHour";
	private static final String KEY_SPORT_WALK_TIME_MIN = "SportWalkTimeMin";
	private static final String KEY_SPORT_RUN_STEPS = "SportRunSteps";
	private static final String KEY_SPORT_RUN_DIST_KM = "SportRunDistKm";
	private static final String KEY_SPORT_RUN_DIST_MILE = "SportRunDistMile";
	private static final String KEY_SPORT_RUN_KCAL = "SportRunKcal";
	private static final String KEY_SPORT_RUN_TIME_HOUR = "SportRunTimeHour";
	private static final String KEY_SPORT_RUN_TIME_MIN = "SportRuntimeMin";
    private static final String KEY_SLEEP_IS_NEW_DAY = "SleepIsNewDay";
    private static final String KEY_AUTOTIME_IS_NEW_DAY = "AutoTimeIsNewDay";
	private static final String KEY_SLEEP_QUALITY_PERC = "SleepQualityPerc";
	private static final String KEY_SLEEP_START_HOUR = "SleepStartHour";
	private static final String KEY_SLEEP_START_MIN = "SleepStartMin";
	private static final String KEY_SLEEP_STOP_HOUR = "SleepStopHour";
	private static final String KEY_SLEEP_STOP_MIN = "SleepStopMin";

	/**
	 * These four durations and the quality percentage are the only keys reset by
	 * clearTodaySleepConfig.
	 */
	private static final String KEY_DEEP_SLEEP_HOUR_LONG = "SleepDeepHourLong";
	private static final String KEY_DEEP_SLEEP_MIN_LONG = "SleepDeepMinLong";
	private static final String KEY_LIGHT_SLEEP_HOUR_LONG = "LightDeepHourLong";
	private static final String KEY_LIGHT_SLEEP_MIN_LONG = "LightDeepMinLong";

	/**
	 * Profile parameters are kept in metric and imperial forms under separate keys, and this class
	 * never converts between them, so callers must keep each pair in step.
	 */
	private static final String KEY_PARAM_AGE = "ParamAge";
	private static final String KEY_PARAM_HIGH_CM = "ParamHighCm";
	private static final String KEY_PARAM_HIGH_INCH = "ParamHighInch";
	private static final String KEY_PARAM_WALK_STRIDE_CM = "ParamWalkStrideCm";
	private static final String KEY_PARAM_WALK_STRIDE_INCH = "ParamWalkStrideInch";
	private static final String KEY_PARAM_RUN_STRIDE_CM = "ParamRunStrideCm";
	private static final String KEY_PARAM_RUN_STRIDE_INCH = "ParamRunStrideInch";
	private static final String KEY_PARAM_WEIGHT_KG = "ParamWeightKg";
	private static final String KEY_PARAM_WEIGHT_LB = "ParamWeightLb";
	private static final String KEY_PARAM_GOAL_STEPS = "ParamGoalSteps";

	/**
	 * The sleep and sitting windows are stored as strings whose defaults use HH:mm form, such as
	 * "23:00", while their on switches are ints.
	 */
	private static final String KEY_PARAM_SLEEP_ON = "ParamSleepOn";
	private static final String KEY_PARAM_SLEEP_START_TIME = "ParamSleepStartTime";
	private static final String KEY_PARAM_SLEEP_STOP_TIME = "ParamSleepStopTime";

	private static final String KEY_PARAM_SITTING_ON = "ParamSittingOn";
	private static final String KEY_PARAM_SITTING_START_TIME = "ParamSittingStartTime";
	private static final String KEY_PARAM_SITTING_STOP_TIME = "ParamSittingStopTime";
	private static final String KEY_PARAM_SITTING_MIN = "ParamSittingMin";

	/**
	 * Context used to open the preferences files on every call; it is held for the life of the
	 * instance.
	 */
	private Context mContext;

	public Config(Context context) {
		mContext = context;
	}


	/**
	 * Notification switches like this one are stored as booleans in TABLE_MANAGER, and an absent
	 * key reads as enabled.
	 */
	public void setPhoneEnable(boolean enable) {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putBoolean(KEY_PHONE_ENABLE, enable).commit();
	}
	
	/**
	 * Returns true until setPhoneEnable(false) has been called, because the default is true.
	 */
	public boolean getPhoneEnable() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		return pref.getBoolean(KEY_PHONE_ENABLE, true);
	}
	
	public void setSmsEnable(boolean enable) {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putBoolean(KEY_SMS_ENABLE, enable).commit();
	}

	/**
	 * Defaults to true when never set, like the other notification switches.
	 */
	public boolean getSmsEnable() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		return pref.getBoolean(KEY_SMS_ENABLE, true);
	}


    /**
     * Written as a boolean, so getImEnable's getBoolean read matches it.
     */
    public void setImEnable(boolean enable) {
        SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
        pref.edit().putBoolean(KEY_IM_ENABLE, enable).commit();
    }

    /**
     * Defaults to true when never set, matching the other switches.
     */
    public boolean getEventEnable() {
        SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
        return pref.getBoolean(KEY_EVENT_ENABLE, true);
    }

    public void setEventEnable(boolean enable) {
        SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
        pref.edit().putBoolean(KEY_EVENT_ENABLE, enable).commit();
    }

	/**
	 * Returns true until setImEnable(false) is called.
	 */
	public boolean getImEnable() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		return pref.getBoolean(KEY_IM_ENABLE, true);
	}

	/**
	 * Returns true until setMailEnable(false) is called.
	 */
	public boolean getMailEnable() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		return pref.getBoolean(KEY_MAIL_ENABLE, true);
	}

	public void setMailEnable(boolean enable) {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putBoolean(KEY_MAIL_ENABLE, enable).commit();
	}

	/**
	 * Stored as the int 1 or 0 rather than as a boolean. The key must therefore only be written
	 * through this method, since a boolean stored under it would make getInt throw.
	 */
	public void setAlarmWhenDisconnect(boolean on) {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putInt(KEY_ALARM_WHEN_DISCONNETC, on ? 1 : 0).commit();
	}

	/**
	 * Only a stored value of exactly 1 counts as on; an absent key (default 0) or any other number
	 * gives false.
	 */
	public boolean  getAlarmWhenDisconnect() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		int value = pref.getInt(KEY_ALARM_WHEN_DISCONNETC, 0);
        return value == 1;
	}

	/**
	 * Reads the single last-device entry from TABLE_MANAGER and returns an empty string when none
	 * is saved. This differs from the overload that takes an address, which reads TABLE_DEVICE.
	 */
	public String getDeviceDetail() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		return pref.getString(KEY_DEVICE_INFO, "");
	}

	/**
	 * Overwrites the single last-device entry in TABLE_MANAGER.
	 */
	public void setDeviceDetail(String detail) {
		SharedPreferences preferences = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		preferences.edit().putString(KEY_DEVICE_INFO, detail).commit();
	}

	/**
	 * Encodes the time as hour_minute, so 7 and 30 become "7_30"; getAlarmTime splits it back.
	 */
	public void saveAlarmTime(int hour, int minute) {
		String value = hour +"_" + minute;
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putString(KEY_ALARM_TIME, value).commit();
	}

	/**
	 * return first time is hour second is minute
	 * @return the alarm time
	 */
	public int[] getAlarmTime() {
		// Returns null when nothing is saved or after clearAlarm, so callers must check for null
		// before indexing.
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		String value = pref.getString(KEY_ALARM_TIME, "");
		
		if ("".equals(value)) {
			return null;
		} else {
			// "7_30" splits into ["7","30"] and yields {7, 30}. The string must hold two numeric
			// parts, as saveAlarmTime writes it, or parsing throws.
			String[] parts = value.split("_");
			return new int[] {
					Integer.parseInt(parts[0]), Integer.parseInt(parts[1])
			};
		}
	}
	
	/**
	 * Builds a flag-first string: the repeat boolean becomes "1" or "0", then each entry of
	 * repeats is appended after an underscore. For repeats {1,0,1} and repeat true the result is
	 * "1_1_0_1". repeats must not be null.
	 */
	public void saveAlarmRepeat(int[] repeats, boolean repeat) {
		String value = repeat ? "1" : "0";
		for (int i = 0; i < repeats.length; i++) {
			value +=  "_" + repeats[i];
		}
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putString(KEY_ALARM_REPEAT, value).commit();
	}
	
	/**
	 * Writes empty strings instead of removing the keys; getAlarmTime and getAlarmRepeat both
	 * treat "" as no alarm and return null.
	 */
	public void clearAlarm() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putString(KEY_ALARM_TIME, "").putString(KEY_ALARM_REPEAT, "").commit();
	}
	
	/**
	 * Returns the flag in slot 0 and the repeat entries after it, in a fixed eight-slot array
	 * whose unused slots stay 0. For example, "1_1_0_1" gives {1,1,0,1,0,0,0,0}. Because the array
	 * size is fixed, the saved string may hold at most eight parts, meaning saveAlarmRepeat may be
	 * given at most seven entries.
	 */
	public int[] getAlarmRepeat() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		String value = pref.getString(KEY_ALARM_REPEAT, "");
		
		if ("".equals(value)) {
			return null;
		}
		String[] parts = value.split("_");
		int[] times = new int[8];
		for (int i = 0; i < parts.length; i++) {
			times[i] = Integer.parseInt(parts[i]);
		}
		return times;
	}
	
	/**
	 * Returns the saved SOS string, or an empty string when none is saved.
	 */
	public String getSOS() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		return pref.getString(KEY_SOS, "");
	}
	
	public void saveSOS(String sos) {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putString(KEY_SOS, sos).commit();
	}

	public int getDayLight() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		// -100 marks a value that was never saved. An explicitly saved -100 is treated the same
		// way and is replaced by the fallback below.
		int daylight = pref.getInt(KEY_DAY_LIGHT, -100);
		if (daylight == -100) {
			// Falls back to the DST offset of the calendar's default time zone, converted to whole
			// hours. The result is not saved, so it follows any later change of time zone.
			// getDSTSavings returns milliseconds: 3600000 ms becomes 1, and a 30-minute offset of
			// 1800000 ms truncates to 0.
			Calendar calendar = Calendar.getInstance();
			TimeZone tz = calendar.getTimeZone();
			daylight = tz.getDSTSavings()/3600000;
		}
		return daylight;
	}

	/**
	 * Once a value is saved, getDayLight returns it instead of the time-zone fallback.
	 */
	public void saveDayLight(int value) {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putInt(KEY_DAY_LIGHT, value).commit();
	}
	
	public int getZone(int devicezoneInfo) {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		// Uses the same -100 marker as getDayLight, but falls back to a fixed 19 instead of
		// reading the system time zone.
		int zone = pref.getInt(KEY_SET_ZONE, -100);
		if (zone == -100) {
			zone = 19;
		}
		return zone;
		
	}

	public void saveZone(int zone) {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putInt(KEY_SET_ZONE, zone).commit();
	}
	
	/**
	 * Masks the byte to the range 0..255 before storing it as an int, so a negative byte such as
	 * -1 (0xFF) is kept as 255.
	 */
	public void saveDeviceInfo(byte deviceByte) {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putInt(KEY_DEVICE_OPT_INFO, deviceByte & 0xff).commit();
	}

	/**
	 * The cast restores the original byte, so 255 returns to -1; with nothing saved the result is
	 * 0.
	 */
	public byte getDeviceInfo() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		int deviceInfo = pref.getInt(KEY_DEVICE_OPT_INFO, 0);
		return (byte) (deviceInfo&0xff);
	}
	
	/**
	 * Filter type ints default to 0 when unset and are stored exactly as given.
	 */
	public int getPhoneFilterType() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		return pref.getInt(KEY_PHONE_FILTER, 0);
	}
	
	public void setPhoneFilterType(int type) {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putInt(KEY_PHONE_FILTER, type).commit();
	}

	public int getSMSFilterType() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		return pref.getInt(KEY_SMS_FILTER, 0);
	}

	public void setSMSFilterType(int type) {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putInt(KEY_SMS_FILTER, type).commit();
	}

	/**
	 * Parses an underscore-separated list such as "3_5_7" into {3,5,7}. Returns null, never an
	 * empty array, when nothing or an empty list was saved. A non-numeric part makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	public int[] getAppFilter() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		String value =  pref.getString(KEY_APP_FILTER, "");

		if ("".equals(value)) {
			return null;
		} else {
			String[] filterStr = value.split("_");
			int[] filter = new int[filterStr.length];
			for (int i=0; i <filterStr.length; i++) {
				filter[i] = Integer.parseInt(filterStr[i]);
			}
			return filter;
		}
	}

	/**
	 * Joins the values with underscores and puts no separator before the first, so {3,5,7} becomes
	 * "3_5_7". A null or empty array stores "", which getAppFilter reads back as null.
	 */
	public void setAppFilterType(int[] filter) {
		String filterString = "";
		if (filter != null) {
			for (int i=0; i<filter.length; i++) {
				if (i == 0) {
					filterString += String.valueOf(filter[i]);
				} else {
					filterString += ("_" + String.valueOf(filter[i]));
				}
			}
		}

		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putString(KEY_APP_FILTER, filterString).commit();
	}

	/**
	 * Uses the same encoding and null-for-empty rule as getAppFilter, under its own key.
	 */
	public int[] getMailFilter() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		String value =  pref.getString(KEY_MAIL_FILTER, "");

		if ("".equals(value)) {
			return null;
		} else {
			String[] filterStr = value.split("_");
			int[] filter = new int[filterStr.length];
			for (int i=0; i <filterStr.length; i++) {
				filter[i] = Integer.parseInt(filterStr[i]);
			}
			return filter;
		}
	}

	/**
	 * Joins values the same way as setAppFilterType; null or empty input stores "", clearing the
	 * list.
	 */
	public void setMailFilterType(int[] filter) {
		String filterString = "";
		if (filter != null) {
			for (int i=0; i<filter.length; i++) {
				if (i == 0) {
					filterString += String.valueOf(filter[i]);
				} else {
					filterString += ("_" + String.valueOf(filter[i]));
				}
			}
		}

		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putString(KEY_MAIL_FILTER, filterString).commit();
	}

	/**
	 * True until setFirstRun has been called, and true again after clearPreference empties the
	 * file.
	 */
	public boolean isFirstRun() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		return pref.getBoolean(KEY_FIRST_RUN, true);
	}

	/**
	 * One-way switch, since no method writes true back; only clearPreference restores the default.
	 */
	public void setFirstRun() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putBoolean(KEY_FIRST_RUN, false).commit();
	}

	/**
	 * Reads TABLE_DEVICE using the address itself as the key; an unknown address gives an empty
	 * string.
	 */
	public String getDeviceDetail(String address) {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_DEVICE, Context.MODE_PRIVATE);
		return pref.getString(address, "");
	}

	/**
	 * Adds or replaces the entry for this address only; entries for other addresses are kept.
	 */
	public void updateDeviceDetail(String address, String detail) {
		SharedPreferences preferences = mContext.getSharedPreferences(TABLE_DEVICE, Context.MODE_PRIVATE);
		preferences.edit().putString(address, detail).commit();
	}

	/**
	 * Addresses are stored in TABLE_MANAGER under the index turned into a string key, so index 0
	 * uses key "0". These keys share the file with the named settings, and an unset index gives an
	 * empty string.
	 */
	public String getDeviceAddress(int index) {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		return pref.getString(String.valueOf(index), "");
	}

	/**
	 * Replaces whatever address was stored at this index; the class keeps no count of the indices
	 * in use.
	 */
	public void saveDevices(int index, String address) {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putString(String.valueOf(index), address).commit();
	}

	/**
	 * Empties the whole TABLE_MANAGER file through the given context rather than mContext. Every
	 * setting, sport and sleep figure, alarm, filter and indexed address then returns its getter
	 * default, while TABLE_DEVICE entries stay.
	 */
	public void clearPreference(Context context) {
		SharedPreferences pref = context.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().clear().commit();
	}

	/**
	 * Stores the array as its JSON text, so list must not be null.
	 */
	public void saveEventList(Context context, JSONArray list) {
		SharedPreferences pref = context.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putString(KEY_EVENT_LIST, list.toString()).commit();
	}

	/**
	 * When nothing is saved the stored value is "", which JSONArray cannot parse. The catch branch
	 * then returns a fresh empty array and prints the exception, so callers always receive a
	 * non-null array.
	 */
	public JSONArray getEventList(Context context) {
		SharedPreferences pref = context.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		String json = pref.getString(KEY_EVENT_LIST, "");
		JSONArray array = null;
		try {
			array = new JSONArray(json);
		} catch (JSONException e) {
			array = new JSONArray();
			e.printStackTrace();
		}
		return array;
	}

	/**
	 * Defaults to "metric"; setMeasureValue stores any string exactly as given.
	 */
	public String getMeasureValue() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		return pref.getString(KEY_MEASURE, "metric");
	}

	public void setMeasureValue(String measure) {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putString(KEY_MEASURE, measure).commit();
	}

	/**
	 * Defaults to "male" when unset.
	 */
	public String getGenderValue() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		return pref.getString(KEY_GENDER, "male");
	}

	public void setGenderValue(String gender) {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putString(KEY_GENDER, gender).commit();
	}

	/**
	 * New-day marker for sport data; it reads as true when never written.
	 */
	public void setSportIsNewDay(boolean isNewDay) {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putBoolean(KEY_SPORT_IS_NEW_DAY, isNewDay).commit();
	}

	public boolean getSportIsNewDay() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		return pref.getBoolean(KEY_SPORT_IS_NEW_DAY, true);
	}

	/**
	 * Steps are stored as a long, matching the putLong in clearTodaySportSleepConfig; reading this
	 * key with getInt would throw.
	 */
	public void setSportSteps(long steps) {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putLong(KEY_SPORT_STEPS, steps).commit();
	}

	public long getSportSteps() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		return pref.getLong(KEY_SPORT_STEPS, 0);
	}

	/**
	 * Narrowed from double to float on save, so precision drops to about seven significant digits;
	 * 1234.56789 reads back as about 1234.568.
	 */
	public void setSportKcal(double kcal) {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putFloat(KEY_SPORT_KCAL, (float)kcal).commit();
	}

	public float getSportKcal() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		return pref.getFloat(KEY_SPORT_KCAL, 0);
	}

	public void setWalkSteps(long steps) {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putLong(KEY_SPORT_WALK_STEPS, steps).commit();
	}

	public long getWalkSteps() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		return pref.getLong(KEY_SPORT_WALK_STEPS, 0);
	}

	/**
	 * Uses the same double-to-float narrowing as setSportKcal.
	 */
	public void setWalkDistKm(double dist_km) {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putFloat(KEY_SPORT_WALK_DIST_KM, (float)dist_km).commit();
	}

	public float getWalkDisKm() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		return pref.getFloat(KEY_SPORT_WALK_DIST_KM, 0);
	}

	public void setWalkDistMile(double dist_mile) {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putFloat(KEY_SPORT_WALK_DIST_MILE, (float)dist_mile).commit();
	}

	public float getWalkDisMile() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		return pref.getFloat(KEY_SPORT_WALK_DIST_MILE, 0);
	}

	public void setWalkKcal(double kcal) {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putFloat(KEY_SPORT_WALK_KCAL, (float)kcal).commit();
	}

	public float getWalkKcal() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		return pref.getFloat(KEY_SPORT_WALK_KCAL, 0);
	}

	/**
	 * Walk time is split into separate hour and minute ints, and nothing here carries minutes over
	 * 59 into the hour.
	 */
	public void setWalkTimeHour(int walktimeHour) {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putInt(KEY_SPORT_WALK_TIME_HOUR, walktimeHour).commit();
	}

	public int getWalkTimeHour() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		return pref.getInt(KEY_SPORT_WALK_TIME_HOUR, 0);
	}

	public void setWalkTimeMin(int walkTimeMin) {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putInt(KEY_SPORT_WALK_TIME_MIN, walkTimeMin).commit();
	}

	public int getWalkTimeMin() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		return pref.getInt(KEY_SPORT_WALK_TIME_MIN, 0);
	}

	/**
	 * Run figures mirror the walk keys with the same types: long steps, float distances and kcal,
	 * and int hour and minute.
	 */
	public void setRunSteps(long steps) {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putLong(KEY_SPORT_RUN_STEPS, steps).commit();
	}

	public long getRunSteps() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		return pref.getLong(KEY_SPORT_RUN_STEPS, 0);
	}

	public void setRunDistKm(double dist_km) {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putFloat(KEY_SPORT_RUN_DIST_KM, (float)dist_km).commit();
	}

	public float getRunDisKm() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		return pref.getFloat(KEY_SPORT_RUN_DIST_KM, 0);
	}

	public void setRunDistMile(double dist_mile) {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putFloat(KEY_SPORT_RUN_DIST_MILE, (float)dist_mile).commit();
	}

	public float getRunDisMile() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		return pref.getFloat(KEY_SPORT_RUN_DIST_MILE, 0);
	}

	public void setRunKcal(double kcal) {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putFloat(KEY_SPORT_RUN_KCAL, (float)kcal).commit();
	}

	public float getRunKcal() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		return pref.getFloat(KEY_SPORT_RUN_KCAL, 0);
	}

	public void setRunTimeHour(int runTimeHour) {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putInt(KEY_SPORT_RUN_TIME_HOUR, runTimeHour).commit();
	}

	public int getRunTimeHour() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		return pref.getInt(KEY_SPORT_RUN_TIME_HOUR, 0);
	}

	public void setRunTimeMin(int runTimeMin) {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putInt(KEY_SPORT_RUN_TIME_MIN, runTimeMin).commit();
	}

	public int getRunTimeMin() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		return pref.getInt(KEY_SPORT_RUN_TIME_MIN, 0);
	}
    /**
     * Separate new-day flags for sleep and auto-time data, each defaulting to true.
     */
    public void setSleepIsNewDay(boolean isNewDay) {
        SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
        pref.edit().putBoolean(KEY_SLEEP_IS_NEW_DAY, isNewDay).commit();
    }

    public boolean getSleepIsNewDay() {
        SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
        return pref.getBoolean(KEY_SLEEP_IS_NEW_DAY, true);
    }

    public void setAutoTimeIsNewDay(boolean isNewDay) {
        SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
        pref.edit().putBoolean(KEY_AUTOTIME_IS_NEW_DAY, isNewDay).commit();
    }

    public boolean getAutoTimeIsNewDay() {
        SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
        return pref.getBoolean(KEY_AUTOTIME_IS_NEW_DAY, true);
    }

	/**
	 * Stored as an int with a default of 0; no range is enforced here.
	 */
	public void setSleepQualityPerc(int sleep_quality) {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putInt(KEY_SLEEP_QUALITY_PERC, sleep_quality).commit();
	}

	public int getSleepQualityPerc() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		return pref.getInt(KEY_SLEEP_QUALITY_PERC, 0);
	}

	public void setSleepStartHour(int sleep_start_hour) {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putInt(KEY_SLEEP_START_HOUR, sleep_start_hour).commit();
	}

	/**
	 * Defaults to 23, paired with the stop hour default of 8 and minute defaults of 0, which gives
	 * 23:00 to 08:00 when nothing is set.
	 */
	public int getSleepStartHour() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		return pref.getInt(KEY_SLEEP_START_HOUR, 23);
	}

	public void setSleepStartMin(int sleep_start_min) {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putInt(KEY_SLEEP_START_MIN, sleep_start_min).commit();
	}

	public int getSleepStartMin() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		return pref.getInt(KEY_SLEEP_START_MIN, 0);
	}

	public void setSleepStopHour(int sleep_stop_hour) {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putInt(KEY_SLEEP_STOP_HOUR, sleep_stop_hour).commit();
	}

	public int getSleepStopHour() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		return pref.getInt(KEY_SLEEP_STOP_HOUR, 8);
	}

	public void setSleepStopMin(int sleep_stop_min) {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putInt(KEY_SLEEP_STOP_MIN, sleep_stop_min).commit();
	}

	public int getSleepStopMin() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		return pref.getInt(KEY_SLEEP_STOP_MIN, 0);
	}

	/**
	 * Deep and light sleep durations are each split into hour and minute ints. All of them default
	 * to 0 and are zeroed by both clear methods.
	 */
	public void setDeepSleepHour(int sleep_hour) {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putInt(KEY_DEEP_SLEEP_HOUR_LONG, sleep_hour).commit();
	}

	public int getDeepSleepHour() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		return pref.getInt(KEY_DEEP_SLEEP_HOUR_LONG, 0);
	}

	public void setDeepSleepMin(int sleep_min) {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putInt(KEY_DEEP_SLEEP_MIN_LONG, sleep_min).commit();
	}

	public int getDeepSleepMin() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		return pref.getInt(KEY_DEEP_SLEEP_MIN_LONG, 0);
	}


	public void setLightSleepHour(int sleep_hour) {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putInt(KEY_LIGHT_SLEEP_HOUR_LONG, sleep_hour).commit();
	}

	public int getLightSleepHour() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		return pref.getInt(KEY_LIGHT_SLEEP_HOUR_LONG, 0);
	}

	public void setLightSleepMin(int sleep_min) {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putInt(KEY_LIGHT_SLEEP_MIN_LONG, sleep_min).commit();
	}

	public int getLightSleepMin() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		return pref.getInt(KEY_LIGHT_SLEEP_MIN_LONG, 0);
	}

	/**
	 * Profile defaults when unset: age 25, height 175 cm or 69 in, walk stride 50 cm or 20 in, run
	 * stride 65 cm or 26 in, weight 70 kg or 154 lb.
	 */
	public void setParamAge(int age) {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putInt(KEY_PARAM_AGE, age).commit();
	}

	public int getParamAge() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		return pref.getInt(KEY_PARAM_AGE, 25);
	}

	public void setParamHighCm(int highCm) {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putInt(KEY_PARAM_HIGH_CM, highCm).commit();
	}

	public int getParamHighCm() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		return pref.getInt(KEY_PARAM_HIGH_CM, 175);
	}

	public void setParamHighInch(int highInch) {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putInt(KEY_PARAM_HIGH_INCH, highInch).commit();
	}

	public int getParamHighInch() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		return pref.getInt(KEY_PARAM_HIGH_INCH, 69);
	}

	public void setParamWalkStrideCm(int walkStrideCm) {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putInt(KEY_PARAM_WALK_STRIDE_CM, walkStrideCm).commit();
	}

	public int getParamWalkStrideCm() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		return pref.getInt(KEY_PARAM_WALK_STRIDE_CM, 50);
	}

	public void setParamWalkStrideInch(int walkStrideInch) {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putInt(KEY_PARAM_WALK_STRIDE_INCH, walkStrideInch).commit();
	}

	public int getParamWalkStrideInch() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		return pref.getInt(KEY_PARAM_WALK_STRIDE_INCH, 20);
	}

	public void setParamRunStrideCm(int runStrideCm) {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putInt(KEY_PARAM_RUN_STRIDE_CM, runStrideCm).commit();
	}

	public int getParamRunStrideCm() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		return pref.getInt(KEY_PARAM_RUN_STRIDE_CM, 65);
	}

	public void setParamRunStrideInch(int runStrideInch) {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putInt(KEY_PARAM_RUN_STRIDE_INCH, runStrideInch).commit();
	}

	public int getParamRunStrideInch() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		return pref.getInt(KEY_PARAM_RUN_STRIDE_INCH, 26);
	}

	public void setParamWeightKg(int weightKg) {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putInt(KEY_PARAM_WEIGHT_KG, weightKg).commit();
	}

	public int getParamWeightKg() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		return pref.getInt(KEY_PARAM_WEIGHT_KG, 70);
	}

	public void setParamWeightLb(int weightLb) {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putInt(KEY_PARAM_WEIGHT_LB, weightLb).commit();
	}

	/**
	 * Returns 154 when unset. The two println calls read the same key again with a default of 0,
	 * so with nothing saved they print 0 rather than 154.
	 */
	public int getParamWeightLb() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		System.out.println("^^^^^^ getParamWeightLb in Config ^^^^^^");
		System.out.println("^^^^^^ the weight LB is ^^^^^:" + pref.getInt(KEY_PARAM_WEIGHT_LB, 0));
		return pref.getInt(KEY_PARAM_WEIGHT_LB, 154);
	}

	/**
	 * Goal steps are stored as a long with a default of 10000.
	 */
	public long getParamGoalSteps() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		return pref.getLong(KEY_PARAM_GOAL_STEPS, 10000);
	}
	public void setParamGoalSteps(long goalSteps) {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putLong(KEY_PARAM_GOAL_STEPS, goalSteps).commit();
	}

	/**
	 * Sleep-window switch stored as an int with a default of 0.
	 */
	public int getParamSleepOn() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		return pref.getInt(KEY_PARAM_SLEEP_ON, 0);
	}

	public void setParamSleepOn(int sleepOn) {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putInt(KEY_PARAM_SLEEP_ON, sleepOn).commit();
	}

	/**
	 * Defaults to "23:00". The string is stored without format checks and is independent of the
	 * sleep start hour and minute ints above.
	 */
	public String getParamSleepStartTime() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		return pref.getString(KEY_PARAM_SLEEP_START_TIME, "23:00");
	}

	public void setParamSleepStartTime(String sleepStartTimeStr) {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putString(KEY_PARAM_SLEEP_START_TIME, sleepStartTimeStr).commit();
	}

	public void setParamSleepStopTime(String sleepStopTimeStr) {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putString(KEY_PARAM_SLEEP_STOP_TIME, sleepStopTimeStr).commit();
	}

	/**
	 * Defaults to "08:00" and, like the start time, is kept apart from the stop hour and minute
	 * ints.
	 */
	public String getParamSleepStopTime() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		return pref.getString(KEY_PARAM_SLEEP_STOP_TIME, "08:00");
	}

	/**
	 * Sitting settings use an int switch (default 0), a window defaulting to "08:00" to "18:00",
	 * and a minute count defaulting to 30.
	 */
	public void setParamSittingOn(int sittingOn) {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putInt(KEY_PARAM_SITTING_ON, sittingOn).commit();
	}
	public int getParamSittingOn() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		return pref.getInt(KEY_PARAM_SITTING_ON, 0);
	}

	public String getParamSittingStartTime() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		return pref.getString(KEY_PARAM_SITTING_START_TIME, "08:00");
	}

	public void setParamSittingStartTime(String sittingStartTimeStr) {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putString(KEY_PARAM_SITTING_START_TIME, sittingStartTimeStr).commit();
	}

	public void setParamSittingStopTime(String sittingStopTimeStr) {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putString(KEY_PARAM_SITTING_STOP_TIME, sittingStopTimeStr).commit();
	}

	public String getParamSittingStopTime() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		return pref.getString(KEY_PARAM_SITTING_STOP_TIME, "18:00");
	}

	public void setParamSittingMin(int sittingMin) {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putInt(KEY_PARAM_SITTING_MIN, sittingMin).commit();
	}

	public int getParamSittingMin() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		return pref.getInt(KEY_PARAM_SITTING_MIN, 30);
	}

	/**
	 * Zeros today's sport and sleep figures but leaves the new-day flags, the profile parameters
	 * and the sleep start and stop times unchanged. Each key gets its own edit and commit, so this
	 * performs one synchronous write per key.
	 */
	public void clearTodaySportSleepConfig() {
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		// Each put uses the same type as that key's setter, which keeps the matching getters from
		// throwing: long for steps, float for distance and kcal, and int for times.
		pref.edit().putLong(KEY_SPORT_STEPS, 0).commit();
		pref.edit().putFloat(KEY_SPORT_KCAL, 0).commit();
		pref.edit().putLong(KEY_SPORT_WALK_STEPS, 0).commit();
		pref.edit().putFloat(KEY_SPORT_WALK_DIST_KM, 0).commit();
		pref.edit().putFloat(KEY_SPORT_WALK_DIST_MILE, 0).commit();
		pref.edit().putFloat(KEY_SPORT_WALK_KCAL, 0).commit();
		pref.edit().putInt(KEY_SPORT_WALK_TIME_HOUR, 0).commit();
		pref.edit().putInt(KEY_SPORT_WALK_TIME_MIN, 0).commit();
		pref.edit().putLong(KEY_SPORT_RUN_STEPS, 0).commit();
		pref.edit().putFloat(KEY_SPORT_RUN_DIST_KM, 0).commit();
		pref.edit().putFloat(KEY_SPORT_RUN_DIST_MILE, 0).commit();
		pref.edit().putFloat(KEY_SPORT_RUN_KCAL, 0).commit();
		pref.edit().putInt(KEY_SPORT_RUN_TIME_HOUR, 0).commit();
		pref.edit().putInt(KEY_SPORT_RUN_TIME_MIN, 0).commit();

		// These five sleep keys are the same ones clearTodaySleepConfig resets.
		pref.edit().putInt(KEY_SLEEP_QUALITY_PERC, 0).commit();
		pref.edit().putInt(KEY_DEEP_SLEEP_HOUR_LONG, 0).commit();
		pref.edit().putInt(KEY_DEEP_SLEEP_MIN_LONG, 0).commit();
		pref.edit().putInt(KEY_LIGHT_SLEEP_HOUR_LONG, 0).commit();
		pref.edit().putInt(KEY_LIGHT_SLEEP_MIN_LONG, 0).commit();

	}

	/**
	 * Zeros only sleep quality and the deep and light durations, leaving every sport figure
	 * untouched.
	 */
	public void clearTodaySleepConfig(){
		SharedPreferences pref = mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE);
		pref.edit().putInt(KEY_SLEEP_QUALITY_PERC, 0).commit();
		pref.edit().putInt(KEY_DEEP_SLEEP_HOUR_LONG, 0).commit();
		pref.edit().putInt(KEY_DEEP_SLEEP_MIN_LONG, 0).commit();
		pref.edit().putInt(KEY_LIGHT_SLEEP_HOUR_LONG, 0).commit();
		pref.edit().putInt(KEY_LIGHT_SLEEP_MIN_LONG, 0).commit();
	}

}
