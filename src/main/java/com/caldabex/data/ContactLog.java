/*
 * Wraps the contact table of DataProvider in static helpers that each pass their work to the
 * ContentResolver at Contact.CONTENT_URI, which the provider maps to the contactlog table. Contact
 * holds the URIs, table name and column names that both sides share. addContact creates a row with
 * both flags off. The set and update methods later flip CALL_TYPE or SMS_TYPE. updateContact and
 * removeContact change or delete a row chosen by its _id. No state is kept between calls.
 */
package com.caldabex.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

public final class ContactLog {
	/**
	 * DataProvider registers all three of its paths under this constant, and SleepLog.AUTHORITY
	 * repeats the same string, so URIs built in either class match only while the two strings stay
	 * identical.
	 */
	public static final String AUTHORITY = "com.caldabex.data";
	
	public static final class Contact implements BaseColumns{
        
        //The content:// style URl for Contact class
        public static final Uri CONTENT_URI =Uri.parse("content://"+AUTHORITY+Contact.PATH_NOTES);
        
        //the content:// style URl for a single row
        public static final Uri CONTENT_URI_ID=Uri.parse("content://"+AUTHORITY+Contact.PATH_NOTES+"/#");
        
        //The content URI base for a single note. Callers must
        //append a numeric note id to this Uri to retrive a note.
        public static final Uri CONTENT_ID_URI_BASE=Uri.parse("content://"+AUTHORITY+Contact.PATH_NOTES+"/");
        
        //the default sort order
        public static final String DEFAULT_SORT_ORDER = "date DESC";
        
        //The name of the table
        public static final String TABLE_NAME = "contactlog";
        
        //The name of the URI path
        private static final String PATH_NOTES = "/contact";
        
        // The position of the note id segment in the path
        public static final int NOTE_ID_PATH_POSITION = 1;
        
        //member colums of the TABLE_NAME
        public static final String NAME="name";
        public static final String NUMBER="number";
        /**
         * CONTACT_ID is stored exactly as passed to addContact. It is a separate column from _id,
         * the row key that the update and delete helpers below select on.
         */
        public static final String CONTACT_ID="contact_id";
        public static final String SORT_KEY="sort_key";
        
        //the value of CALL_TYPE, 1 means on, 0 means off
        public static final String CALL_TYPE="call_type";
        /**
         * Only TYPE_ON and TYPE_OFF are written to CALL_TYPE here, and the same two values to
         * SMS_TYPE.
         */
        public static final int TYPE_ON=1;
        /**
         * Every new row starts with this value in both CALL_TYPE and SMS_TYPE (see addContact).
         */
        public static final int TYPE_OFF=0;
        
        //the value of SMS_TYPE, 1 means on, 0 means off
        public static final String SMS_TYPE="sms_type";
        
        
      }
	//add a record to the ContactLog 
	public static Uri addContact(Context context,String name,String number,String contactId,String sortkey){
		Uri addedUri=null;
        final ContentResolver contentResolver = context.getContentResolver();
        // The capacity of 6 matches the six puts below. _id is left out so that SQLite assigns it.
        final ContentValues values = new ContentValues(6);

        values.put(Contact.NAME, name);
        values.put(Contact.NUMBER, number);
        values.put(Contact.CONTACT_ID, contactId);
        values.put(Contact.SORT_KEY, sortkey);
        // A new contact starts with both call and SMS flags off. Only the set and update methods
        // below turn them on.
        values.put(Contact.CALL_TYPE, Contact.TYPE_OFF);
        values.put(Contact.SMS_TYPE, Contact.TYPE_OFF);
        addedUri=contentResolver.insert(Contact.CONTENT_URI, values);
        System.out.println("^^^^^^^^ addContact ^^^^^^^^in ContactLog ^^^^^^");
        return addedUri;
        
	}
	
	/**
	 * Writes CALL_TYPE on one row. The contact_id argument is bound to _id, the provider's row
	 * key, not to the CONTACT_ID column. A value that matches no row changes nothing.
	 */
	public static void setCallType(Context context,String contact_id,boolean on){
		int callType;
		if(on){
			callType=Contact.TYPE_ON;
		}
		else{
			callType=Contact.TYPE_OFF;
		}
		
		final ContentResolver contentResolver = context.getContentResolver();
        final ContentValues values = new ContentValues(1);
        values.put(Contact.CALL_TYPE, callType);
        
        String mSelectionClause="_id = ? ";
        String[] mSelectionArgs={contact_id};
        contentResolver.update(Contact.CONTENT_URI, values, mSelectionClause, mSelectionArgs);
	}
	/**
	 * Turns CALL_TYPE on for exactly the listed _id values and off for every other row, using two
	 * updates. The ids are joined into an IN list: {"3","7"} gives "(3,7)", so rows 3 and 7 get
	 * TYPE_ON and all others get TYPE_OFF. A null array leaves the list as "()".
	 */
	public static void updateCallType(Context context,String[] id){
		final ContentResolver contentResolver = context.getContentResolver();
        final ContentValues values = new ContentValues(1);
        String mSelection="(";
        if(id!=null){
        for(int i=0;i<id.length;i++){
        	if(i==0){
        		mSelection=mSelection+id[i];
        	}
        	else{
        		mSelection=mSelection+","+id[i];
        	}
        	
        }
        }
        mSelection=mSelection+")";
        values.put(Contact.CALL_TYPE, Contact.TYPE_ON);
        contentResolver.update(Contact.CONTENT_URI, values, "_id in "+mSelection, null);
        // The same ContentValues is reused. This put replaces the TYPE_ON value before the not-in
        // update, so the order of these four calls matters.
        values.put(Contact.CALL_TYPE, Contact.TYPE_OFF);
        contentResolver.update(Contact.CONTENT_URI, values, "_id not in "+mSelection, null);		
	}
	
	
	/**
	 * Same as setCallType, but for the SMS flag.
	 */
	public static void setSMSType(Context context,String contact_id,boolean on){
		int smsType;
		if(on){
			smsType=Contact.TYPE_ON;
		}
		else{
			smsType=Contact.TYPE_OFF;
		}
		
		final ContentResolver contentResolver = context.getContentResolver();
        final ContentValues values = new ContentValues(1);
        values.put(Contact.SMS_TYPE, smsType);
        
        String mSelectionClause="_id = ? ";
        String[] mSelectionArgs={contact_id};
        contentResolver.update(Contact.CONTENT_URI, values, mSelectionClause, mSelectionArgs);
	}
	/**
	 * Uses the same two-pass scheme as updateCallType, on SMS_TYPE: the listed _id values end up
	 * on and every other row ends up off.
	 */
	public static void updateSMSType(Context context,String[] id){
		final ContentResolver contentResolver = context.getContentResolver();
        final ContentValues values = new ContentValues(1);
        String mSelection="(";
        if(id!=null){
        for(int i=0;i<id.length;i++){
        	if(i==0){
        		mSelection=mSelection+id[i];
        	}
        	else{
        		mSelection=mSelection+","+id[i];
        	}
        	
        }
        }
        mSelection=mSelection+")";
        values.put(Contact.SMS_TYPE, Contact.TYPE_ON);
        contentResolver.update(Contact.CONTENT_URI, values, "_id in "+mSelection, null);
        values.put(Contact.SMS_TYPE, Contact.TYPE_OFF);
        contentResolver.update(Contact.CONTENT_URI, values, "_id not in "+mSelection, null);		
	}
	
	/**
	 * Overwrites the name, number and sort key of the row whose _id equals contactID. CONTACT_ID
	 * and both flags keep their current values.
	 */
	public static void updateContact(Context context,String contactID,String name,String number,String sortKey){
		
		final ContentResolver contentResolver = context.getContentResolver();
        final ContentValues values = new ContentValues(3);
        values.put(Contact.NAME, name);
        values.put(Contact.NUMBER, number);
        values.put(Contact.SORT_KEY, sortKey);
        
        String mSelectionClause="_id = ? ";
        String[] mSelectionArgs={contactID};
        contentResolver.update(Contact.CONTENT_URI, values, mSelectionClause, mSelectionArgs);
        System.out.println("^^^^^^^^ updateContact ^^^^^^^^ ContactLog ^^^^^^^^");
	}
	
	/**
	 * Deletes by _id. DataProvider notifies observers of the contact URI only when a row was
	 * actually removed.
	 */
	public static void removeContact(Context context,String contactID){
		final ContentResolver contentResolver = context.getContentResolver();
		String mSelectionClause="_id = ? ";
        String[] mSelectionArgs={contactID};
		contentResolver.delete(Contact.CONTENT_URI, mSelectionClause, mSelectionArgs);
		System.out.println("^^^^^^^^ removeContact ^^^^^^^^ ContactLog ^^^^^^^^");
	}
	
}
