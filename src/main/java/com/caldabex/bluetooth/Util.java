/*
 * Shared constants for broadcast actions, permission request codes and type selectors, plus one
 * check on whether a repeat-day array has any day chosen.
 */
package com.caldabex.bluetooth;

public class Util {

    public static final int TYPE_ALL = 0;
    public static final int TYPE_CLOCK = 1;
    public static final int TYPE_FILTER = 2;
    /**
     * These two reuse the values 0 and 1 held by TYPE_ALL and TYPE_CLOCK, so a value alone does
     * not tell the two groups apart.
     */
    public static final int TYPE_EVENT = 0;
    public static final int TYPE_CONTACTS = 1;

    public static final String BROADCAST_ALARM_TIMER ="com.ixdenix.broadcast.alarm";
    public static final String BROADCAST_PLAN_TIMER ="com.ixdenix.broadcast.plan";

    public static final int PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 4;
    public static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;
    public static final int PERMISSION_REQUEST_CAMERA = 2;
    public static final int PERMISSION_REQUEST_READ_CONTACT  = 3;
    public static final int PERMISSION_REQUEST_READ_EXTERNAL_STORAGE = 5;

    public static final String CAMERA_TAKE = "com.ixdenix.camrea.take";
    public static final String CAMERA_ON = "com.ixdenix.camrea.on";
    public static final String CAMERA_OFF = "com.ixdenix.camrea.off";

    public static final String NEWDAY_UPDATE="com.caldabex.newday.update";

    /**
     * Returns true at the first element equal to exactly 1, so {0, 2, 1} gives true at index 2;
     * other nonzero values don't count, and an empty array gives false.
     */
    public static boolean pickedSomeday(int []repeats){
        boolean ret = true;

        for(int i=0; i<repeats.length; i++){
            if(repeats[i] == 1){ return ret;}
        }
        ret = false;

        return ret;
    }
}
