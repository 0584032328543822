/*
 * Wraps the sleep table of DataProvider in two static helpers that reach it through the
 * ContentResolver at Sleep.CONTENT_URI. addSleep inserts one row holding a day's date fields and
 * its sleep measurements, all stored as strings. updateSleep finds rows by year, month and day and
 * overwrites their nine measurement columns. Sleep supplies the URIs, table name and column names
 * that DataProvider also uses to create and query the table.
 */
package com.caldabex.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.Arrays;

public class SleepLog {
	/**
	 * Holds the same string as ContactLog.AUTHORITY, under which DataProvider registers the sleep
	 * path. The two must stay equal for Sleep.CONTENT_URI to match.
	 */
	public static final String AUTHORITY="com.caldabex.data";
	
	public static final class Sleep implements BaseColumns{
	        
	        //The content:// style URl for Sleep class
	        public static final Uri CONTENT_URI =Uri.parse("content://"+AUTHORITY+Sleep.PATH_NOTES);
	        
	        //the content:// style URl for a single row
	        public static final Uri CONTENT_URI_ID=Uri.parse("content://"+AUTHORITY+Sleep.PATH_NOTES+"/#");
	        
	        //The content URI base for a single note. Callers must
	        //append a numeric note id to this Uri to retrive a note.
	        public static final Uri CONTENT_ID_URI_BASE=Uri.parse("content://"+AUTHORITY+Sleep.PATH_NOTES+"/");
	        
	        //the default sort order
	        public static final String DEFAULT_SORT_ORDER = "date DESC";
	        
	        //The name of the table
	        public static final String TABLE_NAME = "sleeplog";
	        
	        //The name of the URI path
	        private static final String PATH_NOTES = "/sleep";
	        
	        // The position of the note id segment in the path
	        public static final int NOTE_ID_PATH_POSITION = 1;
	        
	        //member colums of the TABLE_NAME
	        public static final String SLEEP_YEAR="sleep_year";
	        public static final String SLEEP_MONTH="sleep_month";
	        public static final String SLEEP_DAY="sleep_day";
	        public static final String SLEEP_PERC="sleep_perc";
	        public static final String SLEEP_START_HOUR="sleep_start_hour";
	        public static final String SLEEP_START_MIN="sleep_start_min";
	        public static final String SLEEP_STOP_HOUR="sleep_stop_hour";
	        public static final String SLEEP_STOP_MIN="sleep_stop_min";
	        public static final String SLEEP_DEEP_HOUR="sleep_deep_hour";
	        public static final String SLEEP_DEEP_MIN="sleep_deep_min";
	        public static final String SLEEP_LIGHT_HOUR="sleep_light_hour";
	        public static final String SLEEP_LIGHT_MIN="sleep_light_min";

	}
	
	
	/**
	 * Stores each argument unchanged in its TEXT column, with endHour and endMin going to the
	 * SLEEP_STOP columns. Returns the row URI that DataProvider.insert builds. The provider throws
	 * rather than returning a URI when the row cannot be written.
	 */
	public static Uri addSleep(Context context,String year,String month,String day,String sleepPerc,String startHour,String startMin,String endHour,String endMin,String deepHour,String deepMin,String lightHour,String lightMin){
		
		Uri addedUri=null;
        final ContentResolver contentResolver = context.getContentResolver();
        // The capacity of 12 matches the twelve columns put below. _id is left for SQLite to
        // assign.
        final ContentValues values = new ContentValues(12);
        values.put(Sleep.SLEEP_YEAR, year);
        values.put(Sleep.SLEEP_MONTH, month);
        values.put(Sleep.SLEEP_DAY, day);
        values.put(Sleep.SLEEP_PERC, sleepPerc);
        values.put(Sleep.SLEEP_START_HOUR, startHour);
        values.put(Sleep.SLEEP_START_MIN, startMin);
        values.put(Sleep.SLEEP_STOP_HOUR, endHour);
        values.put(Sleep.SLEEP_STOP_MIN, endMin);
        values.put(Sleep.SLEEP_DEEP_HOUR, deepHour);
        values.put(Sleep.SLEEP_DEEP_MIN, deepMin);
        values.put(Sleep.SLEEP_LIGHT_HOUR, lightHour);
        values.put(Sleep.SLEEP_LIGHT_MIN, lightMin);
        addedUri=contentResolver.insert(Sleep.CONTENT_URI, values);
        System.out.println("&&&&&&& sleepData inserted into sleeplog &&&&&&&&&\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03aa"+year+","+month+","+day+"\u01f3\u02ef\u02b1\ufffd\ufffd\u03aa:"+lightHour+"h"+lightMin+"m");

        return addedUri;
	}
	
	/**
	 * Expects at least twelve strings in addSleep's argument order. Indexes 0 to 2 (year, month,
	 * day) only select rows, and indexes 3 to 11 are written. A shorter array throws
	 * ArrayIndexOutOfBoundsException. If no row has that date, nothing is written and no row is
	 * added. If several rows share the date, all of them are overwritten.
	 */
	public static void updateSleep(Context context,String[] sleepDatas){
		System.out.println("^^^^^updateSleep ^^^^ in SleepLog^^^^^"+Arrays.toString(sleepDatas));
		final ContentResolver contentResolver = context.getContentResolver();
        final ContentValues values = new ContentValues(9);
        values.put(Sleep.SLEEP_PERC, sleepDatas[3]);
        values.put(Sleep.SLEEP_START_HOUR, sleepDatas[4]);
        values.put(Sleep.SLEEP_START_MIN, sleepDatas[5]);
        values.put(Sleep.SLEEP_STOP_HOUR, sleepDatas[6]);
        values.put(Sleep.SLEEP_STOP_MIN, sleepDatas[7]);
        values.put(Sleep.SLEEP_DEEP_HOUR, sleepDatas[8]);
        values.put(Sleep.SLEEP_DEEP_MIN, sleepDatas[9]);
        values.put(Sleep.SLEEP_LIGHT_HOUR, sleepDatas[10]);
        values.put(Sleep.SLEEP_LIGHT_MIN, sleepDatas[11]);
        // The date fields are compared with the stored text, so they must be passed in the same
        // form addSleep wrote them: "5" does not match "05". The row count returned by update is
        // not used.
        contentResolver.update(Sleep.CONTENT_URI, values, 
				"sleep_year = ? and sleep_month = ? and sleep_day = ?", new String[]{sleepDatas[0],sleepDatas[1],sleepDatas[2]});
	}
	
}
