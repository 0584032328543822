package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Process;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.ixdenix.eventlistener.NotiService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Stand-in for the phone's own side, which Robolectric does not carry: the system's call log, SMS
 * inbox and contacts providers (small SQLite tables with the columns the app reads; each change
 * notifies observers as the system's providers do), the telephony call state, and the notification
 * system, which binds the app's NotiService while notification access is allowed and hands it each
 * posted and removed notification.
 */
public class StandInPhone {
    private static final Uri INBOX = Uri.parse("content://sms/inbox");

    private final ContentResolver resolver;
    private final ServiceController<NotiService> listener;
    private boolean access;

    public StandInPhone() {
        Context context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        Robolectric.setupContentProvider(Store.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(Store.class, "sms");
        Robolectric.setupContentProvider(Store.class, ContactsContract.AUTHORITY);
        listener = Robolectric.buildService(NotiService.class).create();
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
    }

    public void ring(String number) {
        shadowOf(telephony()).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
    }

    public void answer() {
        shadowOf(telephony()).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
    }

    public void hangUp() {
        shadowOf(telephony()).setCallState(TelephonyManager.CALL_STATE_IDLE);
    }

    /** The call log's row for a call nobody answered: new and not yet read. */
    public void logMissedCall(String number) {
        ContentValues row = new ContentValues();
        row.put(CallLog.Calls.NUMBER, number);
        row.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
        row.put(CallLog.Calls.NEW, 1);
        row.put(CallLog.Calls.IS_READ, 0);
        resolver.insert(CallLog.Calls.CONTENT_URI, row);
    }

    /** The call log's row for a call the user made. */
    public void logOutgoingCall(String number) {
        ContentValues row = new ContentValues();
        row.put(CallLog.Calls.NUMBER, number);
        row.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
        resolver.insert(CallLog.Calls.CONTENT_URI, row);
    }

    /** The user opens the call log: the missed calls are no longer new and are read. */
    public void seeMissedCalls() {
        ContentValues seen = new ContentValues();
        seen.put(CallLog.Calls.NEW, 0);
        seen.put(CallLog.Calls.IS_READ, 1);
        resolver.update(CallLog.Calls.CONTENT_URI, seen, CallLog.Calls.TYPE + "=?",
                new String[] {String.valueOf(CallLog.Calls.MISSED_TYPE)});
    }

    public void receiveSms(String from) {
        ContentValues row = new ContentValues();
        row.put("address", from);
        row.put("read", 0);
        resolver.insert(INBOX, row);
    }

    public void readSms() {
        ContentValues read = new ContentValues();
        read.put("read", 1);
        resolver.update(INBOX, read, null, null);
    }

    /** A contact with one phone number; returns its id. */
    public long addContact(String name, String number) {
        ContentValues row = contact(name, number);
        row.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        return ContentUris.parseId(resolver.insert(Phone.CONTENT_URI, row));
    }

    public void editContact(long id, String name, String number) {
        resolver.update(Phone.CONTENT_URI, contact(name, number), Phone._ID + "=?", new String[] {String.valueOf(id)});
    }

    public void deleteContact(long id) {
        resolver.delete(Phone.CONTENT_URI, Phone._ID + "=?", new String[] {String.valueOf(id)});
    }

    private static ContentValues contact(String name, String number) {
        ContentValues row = new ContentValues();
        row.put(Phone.DISPLAY_NAME, name);
        row.put(Phone.NUMBER, number);
        row.put(Phone.SORT_KEY_PRIMARY, name);
        return row;
    }

    /** The user allows or takes back the app's notification access: the system binds or unbinds it. */
    public void allowNotificationAccess(boolean allow) {
        if (allow && !access) {
            listener.bind();
        } else if (!allow && access) {
            listener.unbind();
        }
        access = allow;
    }

    /** An app posts a notification; the system hands it to the app's listener if it may read them. */
    public void post(String packageName) {
        if (access) {
            listener.get().onNotificationPosted(notification(packageName), null);
        }
    }

    /** The user clears an app's notification. */
    public void clear(String packageName) {
        if (access) {
            listener.get().onNotificationRemoved(notification(packageName), null);
        }
    }

    private static StatusBarNotification notification(String packageName) {
        return new StatusBarNotification(packageName, packageName, 1, null, Process.myUid(), Process.myPid(),
                new Notification(), Process.myUserHandle(), null, System.currentTimeMillis());
    }

    /**
     * One system provider: the call log's calls, the SMS inbox or the contacts' phone numbers,
     * chosen by the authority it serves.
     */
    public static class Store extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, type INTEGER, new INTEGER, is_read INTEGER)");
            db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, address TEXT, read INTEGER)");
            db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, display_name TEXT, data1 TEXT, sort_key TEXT,"
                    + " mimetype TEXT)");
            return true;
        }

        private static String table(Uri uri) {
            if (CallLog.AUTHORITY.equals(uri.getAuthority())) {
                return "calls";
            }
            return "sms".equals(uri.getAuthority()) ? "sms" : "phones";
        }

        /** Contacts' observers watch the contacts, whichever of their tables changed. */
        private void changed(Uri uri, int rows) {
            if (rows > 0) {
                getContext().getContentResolver().notifyChange(
                        "phones".equals(table(uri)) ? ContactsContract.Contacts.CONTENT_URI : uri, null);
            }
        }

        /** Newest first unless asked otherwise, as the system's call log and SMS inbox sort. */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return db.query(table(uri), projection, selection, args, null, null, sort == null ? "_id DESC" : sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = db.insert(table(uri), null, values);
            changed(uri, 1);
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            int rows = db.update(table(uri), values, selection, args);
            changed(uri, rows);
            return rows;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            int rows = db.delete(table(uri), selection, args);
            changed(uri, rows);
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
