/*
 * Declares the app-category codes, a small pair of resource id and app name, and two static tables
 * filled once when the class loads. The first table is a list of display entries tagged chat or
 * mail, and the second maps Android package names to the short keys used as display names. Both
 * tables are private and are built only in the static initializer.
 */
package com.caldabex.app;

import java.util.ArrayList;
import java.util.HashMap;

public class AppInfo {

    /**
     * Category codes stored in AppData.type; the static table uses only CHAT and MAIL.
     */
    public static final int PHONE = 1;
    public static final int MAIL = 2;
    public static final int CHAT = 3;
    public static final int EVENT = 4;

    public int resId;
    public String appName;

    public AppInfo(int resId, String appName) {
        this.resId = resId;
        this.appName = appName;
    }
    public static class AppData {
        public AppData(int type, int resId, String dispName) {
            this.type = type;
            this.resId = resId;
            this.dispName = dispName;
        }

        public int type;        // phone/mail/chat
        public int resId;
        public String dispName; // matches the values of appMap
    }

    private static ArrayList<AppData> appData = new ArrayList<AppData>();
    private static HashMap<String, String> appMap;
    static {
        // Every entry is created with resId 0.
        appData.add(new AppData(CHAT,0,"qq"));
        appData.add(new AppData(CHAT,0,"mm"));
        appData.add(new AppData(CHAT,0,"skype"));
        appData.add(new AppData(CHAT,0,"weibo"));
        appData.add(new AppData(CHAT,0,"tweibo"));
        appData.add(new AppData(CHAT,0,"facebook"));
        appData.add(new AppData(CHAT,0,"twitter"));
        appData.add(new AppData(CHAT,0,"whatsapp"));
        appData.add(new AppData(CHAT,0,"message"));
        appData.add(new AppData(MAIL,0,"mail"));
        appData.add(new AppData(MAIL,0,"gmail"));
        // Keys are package names, so each is unique, but values repeat: two packages map to
        // "message".
        appMap = new HashMap<>();
        appMap.put("com.tencent.mobileqq", "qq");
        appMap.put("com.tencent.mm", "mm");
        appMap.put("com.skype.rover", "skype");
        appMap.put("com.sina.weibo", "weibo");
        appMap.put("com.tencent.WBlog", "tblog");
        appMap.put("com.facebook.katana", "facebook");
        appMap.put("com.twitter.android", "twitter");
        appMap.put("com.whatsapp", "whatsapp");
        appMap.put("com.android.mms", "message"); //short message
        appMap.put("com.google.android.talk", "message"); // google message;
        appMap.put("com.android.email", "mail"); // email
        appMap.put("com.google.android.gm", "gmail"); // google mail system;
    }


}
