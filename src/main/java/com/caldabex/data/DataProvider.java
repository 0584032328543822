/*
 * Serves three SQLite tables (contacts, sport and sleep) through one ContentProvider. A static
 * UriMatcher turns the URI path into a code, and query, insert, update and delete switch on that
 * code to pick the table. The ContactLog and SleepLog helpers reach these methods through the
 * ContentResolver. Every provider instance in the process uses one DatabaseHelper singleton, which
 * creates the three tables on first open, drops and rebuilds them on a version change, and can
 * rebuild the sport and sleep tables alone. Inserts, updates and contact deletes that change rows
 * notify observers, and query cursors register for those notifications.
 */
package com.caldabex.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.HashMap;

public class DataProvider extends ContentProvider {
    private static final String DATABASE_NAME = "ixdenix_data.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, and onUpgrade
     * drops every table.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * These paths are registered without a leading slash. The Log classes build their URIs with
     * "/contact" and similar paths, and both give the same single path segment.
     */
    private static final String CONTACT_PATH = "contact";
    private static final String SPORT_PATH = "sport";
    private static final String SLEEP_PATH="sleep";
	/**
	 * Set in onCreate from the singleton, so each provider instance in the process works on the
	 * same helper and database file.
	 */
	private DatabaseHelper mOpenHelper;
    private static final UriMatcher matcher;
    /**
     * A single projection map serves all three tables. Each column a caller requests is looked up
     * here whichever table is queried, and every entry maps a name to itself.
     */
    private static final HashMap<String, String> sProjectionMap;

    /**
     * These are the codes matcher.match returns for the registered paths. Any other URI, including
     * one with a row id appended, yields NO_MATCH.
     */
    private static final int CONTACT_CODE = 1;
    private static final int SPORT_CODE = 2;
    private static final int SLEEP_CODE = 3;
	
    static {
		// Create and initialize URI matcher.
        matcher = new UriMatcher(UriMatcher.NO_MATCH);
        sProjectionMap = new HashMap<String, String>();


        // Contact._ID is BaseColumns._ID, the same "_id" string the sport and sleep tables use, so
        // this one entry covers _id for all three tables.
        sProjectionMap.put(ContactLog.Contact._ID, ContactLog.Contact._ID);
        sProjectionMap.put(ContactLog.Contact.NAME, ContactLog.Contact.NAME);
        sProjectionMap.put(ContactLog.Contact.NUMBER, ContactLog.Contact.NUMBER);
        sProjectionMap.put(ContactLog.Contact.CONTACT_ID, ContactLog.Contact.CONTACT_ID);
        sProjectionMap.put(ContactLog.Contact.SORT_KEY, ContactLog.Contact.SORT_KEY);
        sProjectionMap.put(ContactLog.Contact.CALL_TYPE, ContactLog.Contact.CALL_TYPE);
        sProjectionMap.put(ContactLog.Contact.SMS_TYPE, ContactLog.Contact.SMS_TYPE);
        
      

        sProjectionMap.put(SportLog.Sport.SPORT_YEAR, SportLog.Sport.SPORT_YEAR);
        sProjectionMap.put(SportLog.Sport.SPORT_MONTH, SportLog.Sport.SPORT_MONTH);
        sProjectionMap.put(SportLog.Sport.SPORT_DAY, SportLog.Sport.SPORT_DAY);
        sProjectionMap.put(SportLog.Sport.WALK_STEPS, SportLog.Sport.WALK_STEPS);
        sProjectionMap.put(SportLog.Sport.WALK_DIST_KM, SportLog.Sport.WALK_DIST_KM);
        sProjectionMap.put(SportLog.Sport.WALK_DIST_MILE, SportLog.Sport.WALK_DIST_MILE);
        sProjectionMap.put(SportLog.Sport.WALK_KCAL, SportLog.Sport.WALK_KCAL);
        sProjectionMap.put(SportLog.Sport.WALKTIME_HOUR, SportLog.Sport.WALKTIME_HOUR);
        sProjectionMap.put(SportLog.Sport.WALKTIME_MIN, SportLog.Sport.WALKTIME_MIN);
        sProjectionMap.put(SportLog.Sport.SPORT_GOAL, SportLog.Sport.SPORT_GOAL);
        sProjectionMap.put(SportLog.Sport.RUN_STEPS, SportLog.Sport.RUN_STEPS);
        sProjectionMap.put(SportLog.Sport.RUN_DIST_KM, SportLog.Sport.RUN_DIST_KM);
        sProjectionMap.put(SportLog.Sport.RUN_DIST_MILE, SportLog.Sport.RUN_DIST_MILE);
        sProjectionMap.put(SportLog.Sport.RUN_KCAL, SportLog.Sport.RUN_KCAL);
        sProjectionMap.put(SportLog.Sport.RUNTIME_HOUR, SportLog.Sport.RUNTIME_HOUR);
        sProjectionMap.put(SportLog.Sport.RUNTIME_MIN, SportLog.Sport.RUNTIME_MIN);

        
        sProjectionMap.put(SleepLog.Sleep.SLEEP_YEAR, SleepLog.Sleep.SLEEP_YEAR);
        sProjectionMap.put(SleepLog.Sleep.SLEEP_MONTH, SleepLog.Sleep.SLEEP_MONTH);
        sProjectionMap.put(SleepLog.Sleep.SLEEP_DAY, SleepLog.Sleep.SLEEP_DAY);
        sProjectionMap.put(SleepLog.Sleep.SLEEP_PERC, SleepLog.Sleep.SLEEP_PERC);
        sProjectionMap.put(SleepLog.Sleep.SLEEP_START_HOUR, SleepLog.Sleep.SLEEP_START_HOUR);
        sProjectionMap.put(SleepLog.Sleep.SLEEP_START_MIN, SleepLog.Sleep.SLEEP_START_MIN);
        sProjectionMap.put(SleepLog.Sleep.SLEEP_STOP_HOUR, SleepLog.Sleep.SLEEP_STOP_HOUR);
        sProjectionMap.put(SleepLog.Sleep.SLEEP_STOP_MIN, SleepLog.Sleep.SLEEP_STOP_MIN);
        sProjectionMap.put(SleepLog.Sleep.SLEEP_DEEP_HOUR, SleepLog.Sleep.SLEEP_DEEP_HOUR);
        sProjectionMap.put(SleepLog.Sleep.SLEEP_DEEP_MIN, SleepLog.Sleep.SLEEP_DEEP_MIN);
        sProjectionMap.put(SleepLog.Sleep.SLEEP_LIGHT_HOUR, SleepLog.Sleep.SLEEP_LIGHT_HOUR);
        sProjectionMap.put(SleepLog.Sleep.SLEEP_LIGHT_MIN, SleepLog.Sleep.SLEEP_LIGHT_MIN);

        
        matcher.addURI(ContactLog.AUTHORITY, CONTACT_PATH, CONTACT_CODE);
        matcher.addURI(ContactLog.AUTHORITY, SPORT_PATH, SPORT_CODE);
        matcher.addURI(ContactLog.AUTHORITY, SLEEP_PATH, SLEEP_CODE);


	}


	/**
	 * Takes the process-wide helper, so the Context passed to the first getInstance call is the
	 * one the helper keeps. Returns true without touching the database.
	 */
	@Override
	public boolean onCreate() {
		System.out.println("^^^^^^^^ onCreate in DataProvider ^^^^^^");
		//Creates a new helper object. Note that the database itself isn't opened until
		//something tries to access it.using getWritableDatabase() or getReadableDatabase
		mOpenHelper=DatabaseHelper.getInstance(getContext());
		return true;
	}

	/**
	 * Picks the table from the URI code and throws IllegalArgumentException for anything else
	 * before the database is opened. projection, selection, selectionArgs and sortOrder go
	 * straight to SQLiteQueryBuilder, with no grouping or having clause.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		System.out.println("^^^^^query in DataProvider ^^^^uri is ^^"+uri.toString()+"^^^^selection is ^^^^^:"+selection);
		//Constructs a new query builder.
		SQLiteQueryBuilder qb=new SQLiteQueryBuilder();
		switch(matcher.match(uri)){
		case CONTACT_CODE:
			System.out.println("^^^^^^ matcher matches contact uri ^^^^^^");
			qb.setTables(ContactLog.Contact.TABLE_NAME);
			break;
		case SPORT_CODE:
			System.out.println("^^^^^^ matcher matches sport uri ^^^^^^");
			qb.setTables(SportLog.Sport.TABLE_NAME);
			break;
		case SLEEP_CODE:
			System.out.println("^^^^^^^ matcher matches sleep uri ^^^^^^");
			qb.setTables(SleepLog.Sleep.TABLE_NAME);
		break;
		default:
			throw new IllegalArgumentException(" int to Unknown URI "+uri);
	}
		// Requested columns are checked against the shared map. That map lists the columns of all
		// three tables, not only those of the table set above.
		qb.setProjectionMap(sProjectionMap);
		
		//get a readable database to query the database
		SQLiteDatabase db=mOpenHelper.getReadableDatabase();
		System.out.println("^^^^^^^ readable SQLiteDatabase is ^^^^^:"+db.toString());
		//use the query() method to search the database
		Cursor c=qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		//将游标注册至对应内容URI更改的通知中
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	/**
	 * Returns null for every URI, since no MIME types are defined here.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * A null values set is refused with IllegalArgumentException before the database is opened.
	 * Otherwise the row goes into the table chosen by the URI code.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		System.out.println("^^^^^^ insert in DataProvider ^^^^^^");
		Uri insertUri=null;
		ContentValues values;
		if(initialValues!=null){
			values=initialValues;
		}else{
			throw new IllegalArgumentException("Unknown URI "+uri);
		}
		//获得可写数据库的引用
		SQLiteDatabase db=mOpenHelper.getWritableDatabase();
		System.out.println("^^^^^^^^ writable dataBase is ^^^^^:"+db);
		long rowId;
		switch(matcher.match(uri)){
		case CONTACT_CODE:
			System.out.println("^^^ it will insert to contact table ^^^^");
            rowId = db.insert(ContactLog.Contact.TABLE_NAME, null, values);
            if (rowId > 0) {
            	insertUri = ContentUris.withAppendedId(ContactLog.Contact.CONTENT_ID_URI_BASE, rowId);
                getContext().getContentResolver().notifyChange(insertUri,null);
            }
            else throw new android.database.SQLException("Failed to insert row into " + uri);
            break;
		case SPORT_CODE:
			System.out.println("^^^ it will insert to sport table ^^^^");
            rowId = db.insert(SportLog.Sport.TABLE_NAME, null, values);
            // Same handling for the sport table, except that the row URI is built on SportLog's id
            // base.
            if (rowId > 0) {
            	insertUri = ContentUris.withAppendedId(SportLog.Sport.CONTENT_ID_URI_BASE, rowId);
                getContext().getContentResolver().notifyChange(insertUri,null);
            }
            else throw new android.database.SQLException("Failed to insert row into " + uri);
            break;    
		case SLEEP_CODE:
			System.out.println("^^^ it will insert to sleep table ^^^^");
            rowId = db.insert(SleepLog.Sleep.TABLE_NAME, null, values);
            // Same handling for the sleep table, with the row URI built on
            // SleepLog.Sleep.CONTENT_ID_URI_BASE.
            if (rowId > 0) {
            	insertUri = ContentUris.withAppendedId(SleepLog.Sleep.CONTENT_ID_URI_BASE, rowId);
                getContext().getContentResolver().notifyChange(insertUri,null);
            }
            else throw new android.database.SQLException("Failed to insert row into " + uri);
            break;
		default:
            // If the URI doesn't match any of the known patterns, throw an exception.
            throw new IllegalArgumentException(" int to Unknown URI " + uri);
		}
		
		// Every matched branch either assigns insertUri or throws, so the value returned here is
		// never null.
		return insertUri;
	}

	/**
	 * Only the contact path deletes by where and whereArgs. The sport and sleep paths ignore both
	 * and call deleteDataBase, which empties both of those tables whichever one was named. count
	 * stays 0 on those paths, so they return 0 and send no notification. An unmatched URI also
	 * returns 0 without an exception.
	 */
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		System.out.println("^^^^^^ delete in DataProvider ^^^^^where is ^^^:"+where);
		// Get a writable database instance
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        System.out.println("^^^^^^^ the writeableDatabase is ^^^^^:"+db);
        // Delete the notes
        int count = 0;
        switch (matcher.match(uri))
        {
        case CONTACT_CODE:
            count = db.delete(ContactLog.Contact.TABLE_NAME, where, whereArgs);
            break;
            
        case SPORT_CODE:
        	mOpenHelper.deleteDataBase(db);
        	break;
        case SLEEP_CODE:
        	mOpenHelper.deleteDataBase(db);
        }

		
		if (count > 0)
            getContext().getContentResolver().notifyChange(uri, null);
        
        return count;
	}

	/**
	 * Runs one SQLiteDatabase.update on the table chosen by the URI and returns the row count. An
	 * unmatched URI falls through the switch and leaves count at 0 without an exception. Observers
	 * of the request URI are notified only when count is above zero.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
				
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // Update the notes
        int count=0;
        switch (matcher.match(uri))
        {
        case CONTACT_CODE:
        	System.out.println("^^^^ it will update the contact table ^^^");
            count = db.update(
            		ContactLog.Contact.TABLE_NAME,
                    values,
                    where,
                    whereArgs
                );
            break;
        case SPORT_CODE:
        	System.out.println("^^^^ it will update the sport table ^^^");
        	count = db.update(
            		SportLog.Sport.TABLE_NAME,
                    values,
                    where,
                    whereArgs
                );
            break;
        
        case SLEEP_CODE:
        	System.out.println("^^^^ it will update the sleep  table ^^^");
        	count = db.update(
            		SleepLog.Sleep.TABLE_NAME,
                    values,
                    where,
                    whereArgs
                );
            break;
        }
        if (count > 0){
            getContext().getContentResolver().notifyChange(uri,null);
        }
        
		
		return count;
	}

	// Used for the unit test, don't modify this!
    @SuppressWarnings("unused")
	DatabaseHelper getOpenHelperForTest(){
    	return mOpenHelper;
    }
    

    /**
     * This class helps open, create, and upgrade the database file.
     */
    static class DatabaseHelper extends SQLiteOpenHelper{
    	/**
    	 * The process-wide instance. getInstance creates it once, and later calls ignore their
    	 * Context argument.
    	 */
    	private static DatabaseHelper mInstance=null;

       DatabaseHelper(Context context){
    	super(context,DATABASE_NAME,null,DATABASE_VERSION);
       }
       
       /**
        * Synchronized so that two first calls from different threads cannot both construct a
        * helper.
        */
       static synchronized DatabaseHelper getInstance(Context context){
    	   if(mInstance==null){
    		   mInstance=new DatabaseHelper(context);
    	   }
    	   return mInstance;
       }
       
       @Override
       public void onCreate(SQLiteDatabase db){
    	   System.out.println("^^^^^^^ onCreate of DatabaseHelper in DataProvider ^^^^^^^^^");
    	   // Declaring _id as INTEGER PRIMARY KEY makes it an alias of SQLite's rowid, so the id
    	   // that db.insert returns in the provider is this _id. The call and SMS flags are
    	   // INTEGER columns, while every sport and sleep value below is TEXT.
    	   db.execSQL("CREATE TABLE " + ContactLog.Contact.TABLE_NAME + " ("
    			   	      +ContactLog.Contact._ID + " INTEGER PRIMARY KEY,"
                      + ContactLog.Contact.NAME + " TEXT,"
                      + ContactLog.Contact.NUMBER + " TEXT,"
                      + ContactLog.Contact.CONTACT_ID + " TEXT,"
                      + ContactLog.Contact.SORT_KEY + " TEXT,"
                      + ContactLog.Contact.CALL_TYPE + " INTEGER,"
                      + ContactLog.Contact.SMS_TYPE + " INTEGER"
                      + ");");
    	   
    	   System.out.println("^^^^^^ table for contact is created ^^^^^ talbe is ^^^:"+ContactLog.Contact.TABLE_NAME);

    	   System.out.println("^^^^^^ start to create table for sport ^^^^^");

    	   // This sport and sleep DDL is repeated in onlyCreateSportSleep. A column change must be
    	   // made in both places, or rebuilt tables will differ from freshly created ones.
    	   db.execSQL("CREATE TABLE " + SportLog.Sport.TABLE_NAME + " ("
		   +SportLog.Sport._ID + " INTEGER PRIMARY KEY,"
           + SportLog.Sport.SPORT_YEAR + " TEXT,"
           + SportLog.Sport.SPORT_MONTH + " TEXT,"
           + SportLog.Sport.SPORT_DAY + " TEXT,"
           + SportLog.Sport.WALK_STEPS + " TEXT,"
           + SportLog.Sport.WALK_DIST_KM + " TEXT,"
           + SportLog.Sport.WALK_DIST_MILE + " TEXT,"
           + SportLog.Sport.WALK_KCAL + " TEXT,"
           + SportLog.Sport.WALKTIME_HOUR + " TEXT,"
           + SportLog.Sport.WALKTIME_MIN + " TEXT,"
           + SportLog.Sport.SPORT_GOAL + " TEXT,"
           + SportLog.Sport.RUN_STEPS + " TEXT,"
           + SportLog.Sport.RUN_DIST_KM + " TEXT,"
           + SportLog.Sport.RUN_DIST_MILE + " TEXT,"   
           + SportLog.Sport.RUN_KCAL + " TEXT,"
           + SportLog.Sport.RUNTIME_HOUR + " TEXT,"
           + SportLog.Sport.RUNTIME_MIN + " TEXT"
           + ");");

    	   System.out.println("^^^^^^ table for sport is created ^^^^^ talbe is ^^^:"+SportLog.Sport.TABLE_NAME);
    	   
    	   System.out.println("^^^^^^ start to create table for sleep ^^^^^");

    	   db.execSQL("CREATE TABLE " + SleepLog.Sleep.TABLE_NAME + " ("
		   +SleepLog.Sleep._ID + " INTEGER PRIMARY KEY,"
           + SleepLog.Sleep.SLEEP_YEAR + " TEXT,"
           + SleepLog.Sleep.SLEEP_MONTH + " TEXT,"
           + SleepLog.Sleep.SLEEP_DAY + " TEXT,"
           + SleepLog.Sleep.SLEEP_PERC + " TEXT,"
           + SleepLog.Sleep.SLEEP_START_HOUR + " TEXT,"
           + SleepLog.Sleep.SLEEP_START_MIN + " TEXT,"
           + SleepLog.Sleep.SLEEP_STOP_HOUR + " TEXT,"
           + SleepLog.Sleep.SLEEP_STOP_MIN + " TEXT,"
           + SleepLog.Sleep.SLEEP_DEEP_HOUR + " TEXT,"
           + SleepLog.Sleep.SLEEP_DEEP_MIN + " TEXT,"
           + SleepLog.Sleep.SLEEP_LIGHT_HOUR + " TEXT,"
           + SleepLog.Sleep.SLEEP_LIGHT_MIN + " TEXT"
           + ");");

    	   System.out.println("^^^^^^ table for sleep is created ^^^^^ talbe is ^^^:"+SleepLog.Sleep.TABLE_NAME);
    	   

       }
       
       /**
        * Called when DATABASE_VERSION is above the version stored in the file. It discards all
        * stored rows, contacts included, and then onCreate rebuilds the three tables empty.
        */
       @Override
       public void onUpgrade(SQLiteDatabase db,int oldVersion,int newVersion){
    	   System.out.println("^^^^^^^ onUpgrade DatabaseHelper in DataProvider ^^^^^^^^");
    	     db.execSQL("DROP TABLE IF EXISTS " + ContactLog.Contact.TABLE_NAME);
    	     db.execSQL("DROP TABLE IF EXISTS " + SportLog.Sport.TABLE_NAME);
    	     db.execSQL("DROP TABLE IF EXISTS " + SleepLog.Sleep.TABLE_NAME);

    	   //re-create the tables
    	     onCreate(db);
       }
       
       /**
        * Empties the sport and sleep tables by dropping and re-creating them. The contact table
        * and its rows are left untouched. The db passed in is the writable database opened by
        * delete.
        */
       public void deleteDataBase(SQLiteDatabase db){
    	   System.out.println("^^^^^^^^ deleteDataBase in DatabaseHelper ^^^^^^");
    	   db.execSQL("DROP TABLE IF EXISTS " + SportLog.Sport.TABLE_NAME);
    	   db.execSQL("DROP TABLE IF EXISTS " + SleepLog.Sleep.TABLE_NAME);
    	   onlyCreateSportSleep(db);
       }
       
       /**
        * Creates the sport and sleep tables with the same columns as onCreate. CREATE TABLE
        * without IF NOT EXISTS fails while a table is still present, so this must follow the
        * drops, as it does in deleteDataBase.
        */
       public void onlyCreateSportSleep(SQLiteDatabase db)
       {
    	   System.out.println("^^^^^^ start to create table for sport ^^^^^");

    	   db.execSQL("CREATE TABLE " + SportLog.Sport.TABLE_NAME + " ("
		   +SportLog.Sport._ID + " INTEGER PRIMARY KEY,"
           + SportLog.Sport.SPORT_YEAR + " TEXT,"
           + SportLog.Sport.SPORT_MONTH + " TEXT,"
           + SportLog.Sport.SPORT_DAY + " TEXT,"
           + SportLog.Sport.WALK_STEPS + " TEXT,"
           + SportLog.Sport.WALK_DIST_KM + " TEXT,"
           + SportLog.Sport.WALK_DIST_MILE + " TEXT,"
           + SportLog.Sport.WALK_KCAL + " TEXT,"
           + SportLog.Sport.WALKTIME_HOUR + " TEXT,"
           + SportLog.Sport.WALKTIME_MIN + " TEXT,"
           + SportLog.Sport.SPORT_GOAL + " TEXT,"
           + SportLog.Sport.RUN_STEPS + " TEXT,"
           + SportLog.Sport.RUN_DIST_KM + " TEXT,"
           + SportLog.Sport.RUN_DIST_MILE + " TEXT,"   
           + SportLog.Sport.RUN_KCAL + " TEXT,"
           + SportLog.Sport.RUNTIME_HOUR + " TEXT,"
           + SportLog.Sport.RUNTIME_MIN + " TEXT"
           + ");");

    	   System.out.println("^^^^^^ table for sport is created ^^^^^ talbe is ^^^:"+SportLog.Sport.TABLE_NAME);
    	   
    	   System.out.println("^^^^^^ start to create table for sleep ^^^^^");

    	   db.execSQL("CREATE TABLE " + SleepLog.Sleep.TABLE_NAME + " ("
		   +SleepLog.Sleep._ID + " INTEGER PRIMARY KEY,"
           + SleepLog.Sleep.SLEEP_YEAR + " TEXT,"
           + SleepLog.Sleep.SLEEP_MONTH + " TEXT,"
           + SleepLog.Sleep.SLEEP_DAY + " TEXT,"
           + SleepLog.Sleep.SLEEP_PERC + " TEXT,"
           + SleepLog.Sleep.SLEEP_START_HOUR + " TEXT,"
           + SleepLog.Sleep.SLEEP_START_MIN + " TEXT,"
           + SleepLog.Sleep.SLEEP_STOP_HOUR + " TEXT,"
           + SleepLog.Sleep.SLEEP_STOP_MIN + " TEXT,"
           + SleepLog.Sleep.SLEEP_DEEP_HOUR + " TEXT,"
           + SleepLog.Sleep.SLEEP_DEEP_MIN + " TEXT,"
           + SleepLog.Sleep.SLEEP_LIGHT_HOUR + " TEXT,"
           + SleepLog.Sleep.SLEEP_LIGHT_MIN + " TEXT"
           + ");");

    	   System.out.println("^^^^^^ table for sleep is created ^^^^^ talbe is ^^^:"+SleepLog.Sleep.TABLE_NAME);
    	   
       }
       
    }

}
