/*
 * Application subclass that, on startup, swaps the system default font for a font bundled in
 * assets. It also holds shared constants: SharedPreferences file names and keys, and a broadcast
 * action string. A pair of static helpers packs a string array into one comma-joined string of
 * Base64 fields and unpacks it again.
 */
package com.caldabex.app;

import android.util.Base64;

import com.caldabex.util.FontUtils;
import com.mob.MobApplication;

public class FitApplication extends MobApplication {
    public final static String SHAREDPREFERENCES_NAME_DEVICE_SETTINGS ="SharePreferences.name.DEVICE_SETTINGS";
    public final static String SHAREDPREFERENCES_NAME_FIRST_LAUNCHER = "SharePreferences.name.FIRST_LAUNCHER";
    /**
     * These NAME constants all hold the same string as DEVICE_SETTINGS, so every group of settings
     * lives in one preferences file and is told apart only by its key.
     */
    public final static String SHAREDPREFERENCES_NAME_DEVICE_SETTINGS_TIME = "SharePreferences.name.DEVICE_SETTINGS";
    public final static String SHAREDPREFERENCES_NAME_DEVICE_SETTINGS_CHAT = "SharePreferences.name.DEVICE_SETTINGS";
    public final static String SHAREDPREFERENCES_NAME_DEVICE_SETTINGS_SMS = "SharePreferences.name.DEVICE_SETTINGS";
    public final static String SHAREDPREFERENCES_NAME_DEVICE_SETTINGS_CAMERA ="SharePreferences.name.DEVICE_SETTINGS";
    public final static String SHAREDPREFERENCES_NAME_DEVICE_SETTINGS_PHONE ="SharePreferences.name.DEVICE_SETTINGS";
    public final static String SHAREDPREFERENCES_NAME_DEVICE_SETTINGS_REMINDER ="SharePreferences.name.DEVICE_SETTINGS";

    public final static String SHAREDPREFERENCES_VALUE_FIRST_LAUNCHER ="isFirstLauncher";
    public final static String SHAREDPREFERENCES_VALUE_DEVICE_SETTINGS_TIME_VALUE="timeSettings";
    public final static String SHAREDPREFERENCES_VALUE_DEVICE_SETTINGS_CHAT_VALUE="chatSettings";
    public final static String SHAREDPREFERENCES_VALUE_DEVICE_SETTINGS_SMS_VALUE="smsSettings";
    public final static String SHAREDPREFERENCES_VALUE_DEVICE_SETTINGS_CAMERA_VALUE="cameraSettings";
    public final static String SHAREDPREFERENCES_VALUE_DEVICE_SETTINGS_PHONE_VALUE="phoneSettings";
    public final static String SHAREDPREFERENCES_VALUE_DEVICE_SETTINGS_REMINDER_VALUE="reminderSettings";
    public final static String SHAREDPREFERENCES_VALUE_DEVICE_SETTINGS_TIME ="time";
    public final static String SHAREDPREFERENCES_VALUE_DEVICE_SETTINGS_CHAT ="chat";
    public final static String SHAREDPREFERENCES_VALUE_DEVICE_SETTINGS_SMS ="sms";
    public final static String SHAREDPREFERENCES_VALUE_DEVICE_SETTINGS_QFIT ="qfit";
    public final static String SHAREDPREFERENCES_VALUE_DEVICE_SETTINGS_CAMERA ="camera";
    public final static String SHAREDPREFERENCES_VALUE_DEVICE_SETTINGS_PHONE ="phone";
    public final static String SHAREDPREFERENCES_VALUE_DEVICE_SETTINGS_REMINDER ="reminder";

    public final static String BROADCAST_ALARM = "com.caldabex.alarm";

    /**
     * Each non-empty entry is Base64-encoded from its bytes in the platform default charset; null
     * and empty entries become empty fields. Base64 output has no commas, so the comma separator
     * cannot clash with the data. Example: {"a", null, "b"} yields the code of "a", two commas,
     * then the code of "b".
     */
    public static String encodeStrings(String[] strings) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for(String string : strings) {
            if (first) first = false;
            else sb.append(",");
            if (string != null && !string.isEmpty()) {
                byte[] buf = string.getBytes();
                sb.append(Base64.encodeToString(buf, Base64.DEFAULT));
            }
        }
        return sb.toString();
    }

    public static String[] decodeString(String joined) {
        // split drops trailing empty fields, so an array ending in null or empty entries comes
        // back shorter, and an empty input gives one empty field; empty fields stay empty strings,
        // not null.
        String[] fields = joined.split(",");
        for(int i = 0; i < fields.length; i++) {
            if (fields[i] != null && !fields[i].isEmpty()) {
                byte[] buf = Base64.decode(fields[i], Base64.DEFAULT);
                fields[i] = new String(buf);
            }
        }
        return fields;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // load the font file from assets directory.
        // we replace the system default font with our own font.
        FontUtils.getInstance().replaceSystemDefaultFontFromAsset(getApplicationContext(), "fonts/impact.ttf");
        System.out.println("%%%%%%%% will replace the system font as impact %%%%%");
    }
}
