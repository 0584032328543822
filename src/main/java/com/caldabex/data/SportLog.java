/*
 * Stores daily walking and running totals through a content provider at authority
 * com.caldabex.data, with each row keyed by year, month and day strings. addSport inserts one row
 * holding every walk, run and goal column. updateWalkSport and updateRunSport each rewrite only
 * their own column group for the row whose date matches the first three array entries, so walking
 * and running figures for one day can change independently. The nested Sport class holds the table
 * name, URIs and column names these calls share, and every call goes through the ContentResolver
 * of the passed Context.
 */
package com.caldabex.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.Arrays;

public class SportLog {  
    public static final String AUTHORITY = "com.caldabex.data";  

 	/**
 	 * Every value, numbers included, is passed as a string, so each column stores exactly the text
 	 * the caller formatted; the returned Uri is whatever the resolver's insert gives back.
 	 */
 	public static Uri addSport(Context context, String year, String month, String day, 
          String walksteps, String walkDistKm, String walkDistMile, String walkKcal, String walktimeHour, String walktimeMin, String sportgoal
         ,String runsteps, String runDistKm, String runDistMile, String runKcal, String runtimeHour, String runtimeMin)
    {
 		ContentResolver cr = context.getContentResolver();
 		ContentValues values = new ContentValues(16);  
 		 values.put(Sport.SPORT_YEAR, year);
         values.put(Sport.SPORT_MONTH, month);
         values.put(Sport.SPORT_DAY, day);
         
         values.put(Sport.WALK_STEPS, walksteps);
         values.put(Sport.WALK_DIST_KM, walkDistKm);
         values.put(Sport.WALK_DIST_MILE, walkDistMile);
         values.put(Sport.WALK_KCAL, walkKcal);
         values.put(Sport.WALK_TIME_HOUR, walktimeHour);
         values.put(Sport.WALK_TIME_MIN, walktimeMin);
         
         values.put(Sport.SPORT_GOAL, sportgoal);
         
         values.put(Sport.RUN_STEPS, runsteps);
         values.put(Sport.RUN_DIST_KM, runDistKm);
         values.put(Sport.RUN_DIST_MILE, runDistMile);
         values.put(Sport.RUN_KCAL, runKcal);
         values.put(Sport.RUN_TIME_HOUR, runtimeHour);
         values.put(Sport.RUN_TIME_MIN, runtimeMin);
         
 	     Uri uri = cr.insert(Sport.CONTENT_URI, values); 
 	     System.out.println("&&&&&&& sportData inserted into sportlog &&&&&&&&&");
 	     return uri;		         
    }
 	
 	/**
 	 * walkDatas needs at least ten entries: indexes 0–2 are year, month and day, used only in the
 	 * where clause, 3–8 are the walk values and 9 is the goal; a shorter array throws
 	 * ArrayIndexOutOfBoundsException before anything is written.
 	 */
 	public static void updateWalkSport(Context context, String[] walkDatas){			  		     
 			 System.out.println("^^^^^updateWalkSport ^^^^ in SportLog^^^^^"+Arrays.toString(walkDatas));
 		    ContentResolver cr = context.getContentResolver();
 		    ContentValues values=new ContentValues(7);
 		    //walkDatas[0..2] are year, month, day; walk values follow
 		    values.put(SportLog.Sport.WALK_STEPS, walkDatas[3]);
            values.put(SportLog.Sport.WALK_DIST_KM, walkDatas[4]);
            values.put(SportLog.Sport.WALK_DIST_MILE, walkDatas[5]);
            values.put(SportLog.Sport.WALK_KCAL, walkDatas[6]);
            values.put(SportLog.Sport.WALK_TIME_HOUR, walkDatas[7]);
            values.put(SportLog.Sport.WALK_TIME_MIN, walkDatas[8]);
            values.put(SportLog.Sport.SPORT_GOAL, walkDatas[9]);
    	    // The three date parts are bound to the ? placeholders in the same order as the
    	    // columns, so a row must match on year, month and day together; run columns are not
    	    // touched.
    	    String where = SportLog.Sport.SPORT_YEAR + " = ?" + " and " + SportLog.Sport.SPORT_MONTH + " = ?" +" and " + SportLog.Sport.SPORT_DAY + " = ?";
	        cr.update(SportLog.Sport.CONTENT_URI, values, where, new String[] {walkDatas[0], walkDatas[1], walkDatas[2]});                        
 	    		
 	}
    
 	/**
 	 * Uses the same layout as updateWalkSport but needs only nine entries, with indexes 3–8
 	 * holding the run values; the goal column is not written here.
 	 */
 	public static void updateRunSport(Context context, String[] runDatas){
 		 System.out.println("^^^^^updateRunSport ^^^^ in SportLog^^^^^"+Arrays.toString(runDatas));
		 ContentResolver cr = context.getContentResolver();
		 ContentValues values=new ContentValues(6);
        //runDatas[0..2] are year, month, day; run values follow
        values.put(SportLog.Sport.RUN_STEPS, runDatas[3]);
        values.put(SportLog.Sport.RUN_DIST_KM, runDatas[4]);
        values.put(SportLog.Sport.RUN_DIST_MILE, runDatas[5]);
        values.put(SportLog.Sport.RUN_KCAL, runDatas[6]);
        values.put(SportLog.Sport.RUN_TIME_HOUR, runDatas[7]);
        values.put(SportLog.Sport.RUN_TIME_MIN, runDatas[8]);
        String where = SportLog.Sport.SPORT_YEAR + " = ?" + " and " + SportLog.Sport.SPORT_MONTH + " = ?" +" and " + SportLog.Sport.SPORT_DAY + " = ?";
        cr.update(SportLog.Sport.CONTENT_URI, values, where, new String[] {runDatas[0], runDatas[1], runDatas[2]});                                  		  		    		
 	}
	  
 	public static void delete(Context context) {
 		System.out.println("^^^^^^ delete in SportLog ^^^^^^");
 	   ContentResolver cr = context.getContentResolver();
 	   cr.delete(Sport.CONTENT_URI,Sport._ID + " = ? ",null);
 	}
    
    public SportLog(){
    }
  
    /**
     * Column names and URIs for the sportlog table; _ID comes from BaseColumns.
     */
    public static final class Sport implements BaseColumns {    
    	public static final String TABLE_NAME = "sportlog";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/sport");    
        public static final Uri CONTENT_ID_URI_BASE
                            = Uri.parse("content://" + AUTHORITY + "/sport/");    
        /**
         * # is the UriMatcher wildcard for one numeric path segment, so this pattern matches
         * single-row URIs.
         */
        public static final Uri CONTENT_URI_ID = Uri.parse("content://" + AUTHORITY + "/sport/#");    
        private static final String PATH_NOTES = "/sport";  
        public static final int NOTE_ID_PATH_POSITION = 1;
        public static final String DEFAULT_SORT_ORDER = "date DESC";
        
        public static final String SPORT_YEAR = "sport_year";
        public static final String SPORT_MONTH = "sport_month";
        public static final String SPORT_DAY = "sport_day";
        
        public static final String WALK_STEPS = "walk_steps";
        public static final String WALK_DIST_KM = "walk_dist_km";
        public static final String WALK_DIST_MILE = "walk_dist_mile";
        public static final String WALK_KCAL = "walk_kcal";
        public static final String WALK_TIME_HOUR = "walktime_hour";
        public static final String WALK_TIME_MIN = "walktime_min";
        /**
         * These aliases resolve to the same column strings as WALK_TIME_HOUR and WALK_TIME_MIN, so
         * either name addresses the same column.
         */
        public static final String WALKTIME_HOUR = WALK_TIME_HOUR;
        public static final String WALKTIME_MIN = WALK_TIME_MIN;
        
        public static final String SPORT_GOAL = "sport_goal";
        
        public static final String RUN_STEPS = "run_steps";
        public static final String RUN_DIST_KM = "run_dist_km";
        public static final String RUN_DIST_MILE = "run_dist_mile";
        public static final String RUN_KCAL = "run_kcal";
        public static final String RUN_TIME_HOUR = "runtime_hour";
        public static final String RUN_TIME_MIN = "runtime_min";
        public static final String RUNTIME_HOUR = RUN_TIME_HOUR;
        public static final String RUNTIME_MIN = RUN_TIME_MIN;
               
    }    
}
