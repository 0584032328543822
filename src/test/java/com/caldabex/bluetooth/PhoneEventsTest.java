/*
 * Drives phone events end to end: a StandInPhone makes calls, SMS, notifications and contact
 * changes, FitManagerService relays them, and a StandInWatch records every frame it gets. Each
 * test starts with phoneAndWatch, usually follows with connected, and sets filters through the
 * real settings screens or saved Config before making events. told counts the three-byte command
 * frames the watch received. Its two-argument form waits for an exact count and then lets the send
 * throttle pass, so the next frame is not held back. Notification access and the links are ended
 * after each test.
 */
package com.caldabex.bluetooth;

import static com.caldabex.TestSupport.app;
import static com.caldabex.TestSupport.idle;
import static com.caldabex.TestSupport.nextStarted;
import static com.caldabex.TestSupport.pass;
import static com.caldabex.TestSupport.phoneWithBluetooth;
import static com.caldabex.TestSupport.runService;
import static com.caldabex.TestSupport.tapRow;
import static com.caldabex.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.provider.Settings;
import android.widget.CursorAdapter;
import android.widget.ListView;

import com.caldabex.R;
import com.caldabex.TestSupport;
import com.caldabex.data.ContactLog;
import com.caldabex.ui.ChatSettingActivity;
import com.caldabex.ui.MailSettingActivity;
import com.caldabex.ui.PhoneSettingActivity;
import com.caldabex.ui.SMSSettingActivity;
import com.caldabex.ui.SettingActivity;
import com.caldabex.ui2.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import standin.StandInPhone;
import standin.StandInWatch;

/** Calls, SMS, chat apps and mail on the phone reach the watch as its alerts, by their filters. */
@RunWith(RobolectricTestRunner.class)
public class PhoneEventsTest {
    // Settings rows, in setting_items order
    private static final int CALL = 4, IM = 5, MAIL = 6;
    // what the watch is told (APP_MCU commands)
    private static final int INCOMING = 1, MAIL_NEW = 3, CHAT = 4, MISSED = 6, MISSED_READ = 7,
            MAIL_READ = 0x13, CHAT_READ = 0x14;
    /**
     * Row positions in the chat-app and mail-app lists; SNAPCHAT is also used as the index into
     * the saved app filter array.
     */
    private static final int WHATSAPP = 4, SNAPCHAT = 8, GMAIL = 1;

    private StandInPhone phone;
    private StandInWatch watch;
    private FitManagerService service;

    @After
    public void endLinks() {
        // Withdraws the notification access that phoneAndWatch granted, so the next test does not
        // start with it on.
        phone.allowNotificationAccess(false);
        TestSupport.endLinks();
    }

    /** The phone, with the permissions granted at the app's start, and the paired watch nearby. */
    private void phoneAndWatch(String address, String... installed) {
        phoneWithBluetooth();
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.READ_SMS, Manifest.permission.READ_PHONE_STATE);
        // Each named package is registered as installed; the chat screen relies on this, as the
        // uninstalled-app test shows.
        for (String name : installed) {
            PackageInfo app = new PackageInfo();
            app.packageName = name;
            shadowOf(app().getPackageManager()).installPackage(app);
        }
        phone = new StandInPhone();
        // Access starts on; the dashboard test turns it off later to see the prompt.
        phone.allowNotificationAccess(true);
        // rows of an earlier test: the app's database helper lives as long as the process
        app().getContentResolver().delete(ContactLog.Contact.CONTENT_URI, null, null);
        // Each test gives its watch its own address.
        watch = new StandInWatch("W-11", address);
        // The watch's address is saved as the device detail before connected() starts the service.
        new Config(app()).setDeviceDetail(watch.address());
    }

    private void connected() {
        service = runService();
        // Waits until both the service and the watch see the link.
        waitFor(() -> service.isDeviceConnected() && watch.isLinked());
        pass(5600); // past the requests the service sends on its own after connecting (the last at 4.5 s)
    }

    /** How many times the watch was told this. */
    private int told(int what) {
        int n = 0;
        for (byte[] f : watch.received()) {
            // Only three-byte frames that start with 3 and carry the command second are counted;
            // every other frame the watch got is skipped.
            if (f.length == 3 && f[0] == 3 && f[1] == what) {
                n++;
            }
        }
        return n;
    }

    private void told(int what, int times) {
        // The count must equal times, so one unwanted extra frame keeps the condition false.
        waitFor(() -> told(what) == times);
        pass(1100); // the send throttle
    }

    /** The contact table as "name number" rows, in contact_id order. */
    private static String mirror() {
        List<String> rows = new ArrayList<String>();
        // Ordered by contact_id, so the joined string has a fixed order, e.g. "Ann 5550100, Bob
        // 5550200".
        Cursor c = app().getContentResolver().query(ContactLog.Contact.CONTENT_URI,
                new String[] {"name", "number"}, null, null, "contact_id");
        while (c.moveToNext()) {
            rows.add(c.getString(0) + " " + c.getString(1));
        }
        // Closes the cursor before returning.
        c.close();
        return String.join(", ", rows);
    }

    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        // The screen is taken from the intent the activity left behind, and its class is checked
        // before it is built.
        Intent intent = nextStarted(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Built with that same intent, so any extras the caller put in reach the new screen.
        T opened = Robolectric.buildActivity(screen, intent).setup().get();
        // Lets work posted during setup finish before the screen is touched.
        idle();
        return opened;
    }

    private static <T extends Activity> T fromSettings(int row, Class<T> screen) {
        // A fresh settings screen each time; row is one of CALL, IM or MAIL.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tapRow((ListView) settings.findViewById(R.id.list), row);
        return open(settings, screen);
    }

    /** The chosen-contacts dialog the screen opened: ticks these rows and confirms; its cursor is closed. */
    private static void choose(int... rows) {
        // The latest dialog shown is the one the filter button just opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = (ListView) dialog.findViewById(R.id.contacts_list);
        for (int row : rows) {
            tapRow(list, row);
        }
        // Confirming saves the ticks; idle lets the dialog finish before its cursor is checked.
        dialog.findViewById(R.id.confirm).performClick();
        idle();
        assertTrue(((CursorAdapter) list.getAdapter()).getCursor().isClosed());
    }

    /**
     * A call that is hung up at once, then 300 ms for the service to react; callers then check
     * what INCOMING count was reached.
     */
    private void ring(String number) {
        phone.ring(number);
        phone.hangUp();
        pass(300);
    }

    private void sms(String from) {
        phone.receiveSms(from);
        pass(1200); // the inbox is looked at every second
    }

    @Test
    public void callsFromContactsReachTheWatchWithTheCallersName() {
        phoneAndWatch("0C:00:00:00:11:16");
        phone.addContact("Ann", "+1 555 0100");
        connected();
        // Spaces are stripped in the mirror, so "+1 555 0100" is stored as "+15550100".
        waitFor(() -> mirror().equals("Ann +15550100"));
        // Switches the call filter to contacts only.
        fromSettings(CALL, PhoneSettingActivity.class).findViewById(R.id.contacts_number).performClick();

        // The ringing number lacks the +1 of the stored contact, yet it is still matched to Ann.
        phone.ring("5550100");
        told(INCOMING, 1);
        // The 0x16 payload is 3 followed by the name in capitals; an unknown caller gets 2 and the
        // digits instead, as the call filter test shows.
        assertArrayEquals(new byte[] {3, 'A', 'N', 'N'}, watch.last(0x16));
        // Answering the call is told as MISSED_READ.
        phone.answer();
        told(MISSED_READ, 1);
        phone.hangUp();

        phone.ring("5550100");
        told(INCOMING, 2);
        phone.hangUp();
        // The hang-up alone is not told as missed; the call is logged as missed first.
        phone.logMissedCall("5550100");
        told(MISSED, 1);
        // Seeing missed calls on the phone sends MISSED_READ again, bringing its count to 2.
        phone.seeMissedCalls();
        told(MISSED_READ, 2);
    }

    @Test
    public void anSmsSendsChatAndClearingItSendsChatRead() {
        phoneAndWatch("0C:00:00:00:11:17");
        phone.addContact("Bob", "555 0200");
        connected();
        ChatSettingActivity chat = fromSettings(IM, ChatSettingActivity.class);
        // The SMS screen is reached from the chat screen; its contacts button limits SMS alerts to
        // contacts.
        chat.findViewById(R.id.sms_view).performClick();
        open(chat, SMSSettingActivity.class).findViewById(R.id.contacts_sms).performClick();
        // "555 0200" is mirrored as "5550200", and the SMS from "+15550200" below still passes the
        // contacts filter.
        waitFor(() -> mirror().equals("Bob 5550200"));

        phone.receiveSms("+15550200");
        told(CHAT, 1);
        // CHAT_READ is expected once the message is read and the messaging notification is
        // cleared.
        phone.readSms();
        phone.clear("com.android.messaging");
        told(CHAT_READ, 1);
    }

    @Test
    public void chatAppsTickedOnTheChatScreenSendChatAndChatRead() {
        phoneAndWatch("0C:00:00:00:11:18", "com.whatsapp");
        connected();
        ChatSettingActivity chat = fromSettings(IM, ChatSettingActivity.class);
        // Ticking the WHATSAPP row makes posts from com.whatsapp go out as CHAT.
        tapRow((ListView) chat.findViewById(R.id.app_list), WHATSAPP);

        phone.post("com.whatsapp");
        told(CHAT, 1);
        phone.clear("com.whatsapp");
        told(CHAT_READ, 1);
    }

    @Test
    public void mailAppsTickedOnTheMailScreenSendMailAndMailRead() {
        phoneAndWatch("0C:00:00:00:11:19");
        connected();
        MailSettingActivity mail = fromSettings(MAIL, MailSettingActivity.class);
        // Ticks the GMAIL row in the mail list; posts from com.google.android.gm then go out as
        // MAIL_NEW.
        tapRow((ListView) mail.findViewById(R.id.mail_list), GMAIL);

        phone.post("com.google.android.gm");
        told(MAIL_NEW, 1);
        phone.clear("com.google.android.gm");
        told(MAIL_READ, 1);
    }

    @Test
    public void phoneContactsAreMirroredAtStartAndOnChange() {
        phoneAndWatch("0C:00:00:00:11:20");
        long ann = phone.addContact("Ann", "555 0100");
        long bob = phone.addContact("Bob", "555 0200");
        // Only runService here, without waiting for the link: the mirror is filled with or without
        // the watch.
        runService();
        waitFor(() -> mirror().equals("Ann 5550100, Bob 5550200"));

        pass(1100); // changes come at most once a second
        // One burst of edit, delete and add; the mirror must end with Anna's new number, Bob gone
        // and Cid added.
        phone.editContact(ann, "Anna", "555 0101");
        phone.deleteContact(bob);
        phone.addContact("Cid", "555 0300");
        waitFor(() -> mirror().equals("Anna 5550101, Cid 5550300"));
    }

    @Test
    public void notificationsAreRelayedWhileAccessIsOnAndTheDashboardAsksForItWhileOff() {
        phoneAndWatch("0C:00:00:00:11:21");
        // With this saved mail filter, the post from com.android.email below is told as MAIL_NEW.
        new Config(app()).setMailFilterType(new int[] {1, 0}); // saved before the service starts
        connected();
        // With access on, the dashboard starts nothing.
        assertNull(nextStarted(Robolectric.buildActivity(MainActivity.class).setup().get()));
        pass(1100); // the dashboard asks the watch for today's steps

        phone.post("com.android.email");
        told(MAIL_NEW, 1);
        phone.allowNotificationAccess(false);
        // Once access is off, a new dashboard opens the notification listener settings.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                nextStarted(Robolectric.buildActivity(MainActivity.class).setup().get()).getAction());
    }

    @Test
    public void callFiltersLetThroughAllCallersContactsOrChosenContacts() {
        phoneAndWatch("0C:00:00:00:11:31");
        phone.addContact("Ann", "+1 555 0100");
        phone.addContact("Bob", "555 0200");
        connected();
        waitFor(() -> mirror().equals("Ann +15550100, Bob 5550200"));
        PhoneSettingActivity screen = fromSettings(CALL, PhoneSettingActivity.class);

        ring("5559999");
        told(INCOMING, 1);
        // By default every caller passes; the unknown number goes out as 2 followed by its digits.
        assertArrayEquals(new byte[] {2, '5', '5', '5', '9', '9', '9', '9'}, watch.last(0x16));

        screen.findViewById(R.id.contacts_number).performClick();
        // Contacts only now: this unknown caller is dropped, which the count of 2 below confirms.
        ring("5559999");

        screen.findViewById(R.id.filter_number).performClick();
        // Chosen contacts with row 1 ticked: of Ann and Bob, only Bob then passes.
        choose(1);
        ring("5550100");
        ring("5550200");
        // One from the first ring plus Bob's; the unknown caller and Ann were both dropped.
        told(INCOMING, 2);
        assertArrayEquals(new byte[] {3, 'B', 'O', 'B'}, watch.last(0x16));

        // The call switch turns call alerts off, so the count stays at 2 after ring's own 300 ms.
        screen.findViewById(R.id.phone_switch).performClick();
        ring("5550200");
        assertEquals(2, told(INCOMING));
    }

    @Test
    public void smsFiltersMatchTheSendersTrailingDigits() {
        phoneAndWatch("0C:00:00:00:11:32");
        phone.addContact("Ann", "555 0100");
        phone.addContact("Bob", "555 0200");
        connected();
        ChatSettingActivity chat = fromSettings(IM, ChatSettingActivity.class);
        chat.findViewById(R.id.sms_view).performClick();
        SMSSettingActivity screen = open(chat, SMSSettingActivity.class);
        waitFor(() -> mirror().equals("Ann 5550100, Bob 5550200"));

        screen.findViewById(R.id.contacts_sms).performClick();
        // With contacts only, this unknown sender is dropped.
        sms("+15559999");

        screen.findViewById(R.id.filter_sms).performClick();
        // Chosen contacts with row 0 ticked lets only one of the two contacts through.
        choose(0);
        sms("+15550200");
        sms("+15550100");
        // One CHAT for three messages: the unknown sender and one contact were filtered out.
        told(CHAT, 1);
    }

    @Test
    public void chatReadWaitsUntilNothingIsUnread() {
        phoneAndWatch("0C:00:00:00:11:33", "com.skype.raider", "com.whatsapp");
        // The nine-entry filter ticks entries 1 and 4, the latter being WHATSAPP's row, so both
        // installed apps are relayed.
        new Config(app()).setAppFilterType(new int[] {0, 1, 0, 0, 1, 0, 0, 0, 0});
        connected();

        phone.post("com.skype.raider");
        told(CHAT, 1);
        phone.post("com.whatsapp");
        told(CHAT, 2);
        phone.clear("com.skype.raider");
        pass(300);
        // With com.whatsapp still unread, clearing com.skype.raider sends no CHAT_READ.
        assertEquals(0, told(CHAT_READ));
        phone.clear("com.whatsapp");
        told(CHAT_READ, 1);
    }

    @Test
    public void aChatAppThatIsNotInstalledGivesItsDialogAndStaysUnticked() {
        phoneAndWatch("0C:00:00:00:11:34");
        runService();
        ChatSettingActivity chat = fromSettings(IM, ChatSettingActivity.class);
        // This package was never installed by phoneAndWatch.
        tapRow((ListView) chat.findViewById(R.id.app_list), SNAPCHAT);

        assertEquals("Snapchat is not installed!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The saved filter entry for that row stays 0.
        assertEquals(0, new Config(app()).getAppFilter()[SNAPCHAT]);
    }

    @Test
    public void missedCallsUnreadBeforeTheStartAreNotToldAsNew() {
        phoneAndWatch("0C:00:00:00:11:35");
        // Logged before the service starts: it is unread, but it must not be told as new.
        phone.logMissedCall("5550100");
        connected();
        phone.logOutgoingCall("5550300");
        pass(300);
        // An outgoing call changes the call log too; 300 ms later MISSED is still 0, so the older
        // missed call was not taken up late.
        assertEquals(0, told(MISSED));
        phone.logMissedCall("5550100");
        // A missed call logged after the start is told.
        told(MISSED, 1);
    }
}
