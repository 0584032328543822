/*
 * Tests the plan feature from the settings row through the plan list, the add screen and the alarm
 * that brings a plan due. Plans are kept as a JSON array in Config, and Plan saves into it. The
 * tests read back the list order and the one AlarmManager alarm whose action is the plan timer;
 * its trigger time must be that of the earliest plan still ahead. Firing that alarm makes the
 * linked watch get the event frame and starts a reminder screen with an overlay window, which is
 * either confirmed or closes on its own. The add screen's refusal of empty text and past times is
 * covered too.
 */
package com.caldabex.ui;

import static com.caldabex.TestSupport.app;
import static com.caldabex.TestSupport.idle;
import static com.caldabex.TestSupport.idleFor;
import static com.caldabex.TestSupport.nextStarted;
import static com.caldabex.TestSupport.pass;
import static com.caldabex.TestSupport.phoneWithBluetooth;
import static com.caldabex.TestSupport.runService;
import static com.caldabex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.caldabex.R;
import com.caldabex.TestSupport;
import com.caldabex.bluetooth.Config;
import com.caldabex.bluetooth.FitManagerService;
import com.caldabex.bluetooth.Plan;
import com.caldabex.bluetooth.Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import standin.StandInWatch;

@RunWith(RobolectricTestRunner.class)
public class PlanTest {

    @After
    public void endLinks() {
        TestSupport.endLinks();
    }

    /**
     * Position of the event row in the settings list; tapping it must start the plan list screen.
     */
    private static final int EVENT_ROW = 7;
    /**
     * Frame the watch must receive once for each plan that comes due. Frames are counted by exact
     * content.
     */
    private static final byte[] EVENT_COMMAND = {3, 2, 5};

    /** A time hours from now on the whole minute, as the add screen stores it. */
    private static long at(int hours) {
        // Seconds and milliseconds are cleared because the pickers set only hour and minute, so a
        // time picked through them equals at(n) exactly. For example, at 10:37:42.500, at(1) is
        // 11:37:00.000; negative hours give a time in the past.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY, hours);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static Calendar time(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c;
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    /** The plan alarm the system holds (the service arms others too), or null. */
    private static ShadowAlarmManager.ScheduledAlarm planAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (Util.BROADCAST_PLAN_TIMER.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    private static long armedAt() {
        // If no plan alarm is armed, planAlarm returns null and this throws NullPointerException,
        // so a missing alarm fails the test right here.
        return planAlarm().triggerAtTime;
    }

    private static boolean vibrating() {
        return shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    /** The user types the fields given, picks the date and time in the dialog and taps OK. */
    private static void fillIn(PlanAddActivity add, String title, String content, long time) {
        // A null title leaves both text fields as they are, which lets the edit case change only
        // the time. Content is typed only when a title is given.
        if (title != null) {
            ((EditText) add.findViewById(R.id.event_title)).setText(title);
            ((EditText) add.findViewById(R.id.content)).setText(content);
        }
        // DatePicker takes zero-based months like Calendar, so Calendar.MONTH passes straight
        // through.
        Calendar c = time(time);
        add.findViewById(R.id.time).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) dialog.findViewById(R.id.datePicker1)).updateDate(
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
        TimePicker clock = (TimePicker) dialog.findViewById(R.id.timePicker1);
        clock.setHour(c.get(Calendar.HOUR_OF_DAY));
        clock.setMinute(c.get(Calendar.MINUTE));
        // The dialog's OK sets the picked time, and the add screen's own OK then submits the plan.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        add.findViewById(R.id.ok).performClick();
        idle();
    }

    /** The input type the keyboard gets for the screen's field. */
    private static int keyboard(Activity screen, int field) {
        // onCreateInputConnection fills EditorInfo with the field's input type, the value a
        // keyboard would be given.
        EditorInfo info = new EditorInfo();
        screen.findViewById(field).onCreateInputConnection(info);
        return info.inputType;
    }

    /**
     * Adds a plan through the add screen that intent opens, typed on a text keyboard that starts
     * sentences in capitals, with several lines for the content; the screen closes.
     */
    private static void addOnScreen(Intent intent, String title, String content, long time) {
        ActivityController<PlanAddActivity> add = Robolectric.buildActivity(PlanAddActivity.class, intent).setup();
        int text = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        assertEquals(text, keyboard(add.get(), R.id.event_title));
        assertEquals(text | InputType.TYPE_TEXT_FLAG_MULTI_LINE, keyboard(add.get(), R.id.content));
        fillIn(add.get(), title, content, time);
        // A valid plan must close the add screen. Destroying the controller ends it before the
        // caller resumes the list.
        assertTrue(add.get().isFinishing());
        add.destroy();
    }

    /**
     * id 0 clicks the row itself through the list's item click; any other id clicks that child
     * view. The row view comes fresh from getView, so this works without a laid-out list.
     */
    private static void tap(ListView list, int row, int id) {
        View item = list.getAdapter().getView(row, null, list);
        if (id == 0) {
            list.performItemClick(item, row, row);
        } else {
            item.findViewById(id).performClick();
        }
        idle();
    }

    private static List<String> titles(ListView list) throws Exception {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is the plan's JSONObject, so the titles give the order shown.
            out.add(((JSONObject) list.getAdapter().getItem(i)).getString("title"));
        }
        return out;
    }

    /** The system delivers the armed alarm; the reminder the service then opens, or null. */
    private static ActivityController<PlanNotifyActivity> fire() {
        // After the broadcast is handled, the next started activity is taken as the reminder. If
        // none was started, null is returned.
        alarms().fireAlarm(planAlarm());
        idle();
        Intent reminder = shadowOf(app()).getNextStartedActivity();
        return reminder == null ? null : Robolectric.buildActivity(PlanNotifyActivity.class, reminder).setup();
    }

    private static View overlay() {
        // Looks through the windows added through WindowManager for the one holding the confirm
        // button. Returns null once that window is removed.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(
                app().getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (v.findViewById(R.id.confirm) != null) {
                return v;
            }
        }
        return null;
    }

    private static int eventCommands(StandInWatch watch) {
        int n = 0;
        for (byte[] frame : watch.received()) {
            // Only exact matches count, so the other frames the watch receives are ignored.
            n += Arrays.equals(EVENT_COMMAND, frame) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void plansMadeOnTheScreenComeDueInOrderOnTheWatchAndAsReminders() throws Exception {
        phoneWithBluetooth();
        StandInWatch watch = new StandInWatch("W-13", "0C:00:00:00:00:13");
        new Config(app()).setDeviceDetail(watch.address());
        FitManagerService service = runService();
        waitFor(() -> service.isDeviceConnected() && watch.isLinked());
        // soon is one hour ahead and later two. They are added in reverse order, which checks that
        // the list and the alarm both sort by time.
        long soon = at(1), later = at(2);

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView rows = (ListView) settings.findViewById(R.id.list);
        tap(rows, EVENT_ROW, 0);
        ActivityController<PlanActivity> screen =
                Robolectric.buildActivity(PlanActivity.class, nextStarted(settings)).setup();
        PlanActivity plans = screen.get();

        // The first add asks for overlay permission. After it is granted and RESULT_OK is
        // delivered, the add screen is the next activity started.
        plans.findViewById(R.id.add_plan).performClick();
        Intent overlayRequest = nextStarted(plans);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlayRequest.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(plans).receiveResult(overlayRequest, Activity.RESULT_OK, null);
        // The list is paused while the add screen runs and resumed afterwards, and the list must
        // show the new plan after the resume.
        screen.pause();
        addOnScreen(nextStarted(plans), "Dentist", "Bring the card", later);
        screen.resume();
        // The overlay permission is granted now, so this second add opens the add screen directly.
        plans.findViewById(R.id.add_plan).performClick();
        screen.pause();
        addOnScreen(nextStarted(plans), "Call Ann", "About the trip", soon);
        screen.resume();
        ListView list = (ListView) plans.findViewById(R.id.list_plan);
        assertEquals(Arrays.asList("Call Ann", "Dentist"), titles(list));
        // The earlier plan is armed even though it was added second.
        assertEquals(soon, armedAt());

        // past the requests the service sends on its own after connecting (the last at 4.5 s)
        pass(6000);
        // The first plan comes due: the watch gets the event frame once, the overlay shows its
        // title and the phone vibrates. Confirming stops the vibration, removes the overlay and
        // finishes the reminder.
        ActivityController<PlanNotifyActivity> reminder = fire();
        assertEquals(1, eventCommands(watch));
        assertEquals("Call Ann", ((TextView) overlay().findViewById(R.id.title)).getText().toString());
        assertTrue(vibrating());
        overlay().findViewById(R.id.confirm).performClick();
        assertTrue(reminder.get().isFinishing());
        assertFalse(vibrating());
        assertNull(overlay());
        reminder.destroy();
        // With the reminder gone, the keyguard lock must be enabled again.
        KeyguardManager keyguard = (KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE);
        assertTrue(((ShadowKeyguardManager.ShadowKeyguardLock) Shadow.extract(keyguard.newKeyguardLock(""))).isEnabled());

        // Once the first plan is handled, the alarm moves on to the second.
        assertEquals(later, armedAt());
        pass(1100);
        reminder = fire();
        assertEquals(2, eventCommands(watch));
        assertEquals("Dentist", ((TextView) overlay().findViewById(R.id.title)).getText().toString());
        // Left unconfirmed, the reminder closes on its own within 30 s. With no plan left, no plan
        // alarm stays armed.
        idleFor(30_000);
        assertTrue(reminder.get().isFinishing());
        assertNull(overlay());
        assertNull(planAlarm());
    }

    @Test
    public void anEditedPlanComesDueAtItsNewTimeAndDeletedOnesNever() throws Exception {
        phoneWithBluetooth();
        runService();
        long moved = at(3);
        // Three plans are saved directly, at one, two and four hours ahead. Moving Gym to three
        // hours must reorder the list to Shop, Gym, Tea.
        Plan store = new Plan(app());
        store.savePlan("Gym", time(at(1)), "Legs");
        store.savePlan("Shop", time(at(2)), "Milk");
        store.savePlan("Tea", time(at(4)), "Green");
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<PlanActivity> screen = Robolectric.buildActivity(PlanActivity.class).setup();
        ListView list = (ListView) screen.get().findViewById(R.id.list_plan);

        // Tapping row 0, Gym, opens the add screen for it. The null fields keep its title and
        // content and change only the time.
        tap(list, 0, 0);
        screen.pause();
        addOnScreen(nextStarted(screen.get()), null, null, moved);
        screen.resume();
        assertEquals(Arrays.asList("Shop", "Gym", "Tea"), titles(list));
        // Deleting Shop, now first, leaves Gym at three hours as the earliest plan, so the alarm
        // is re-armed for it.
        tap(list, 0, R.id.delete);
        assertEquals(Arrays.asList("Gym", "Tea"), titles(list));
        assertEquals(moved, armedAt());

        ActivityController<PlanNotifyActivity> reminder = fire();
        // The reminder's intent must carry the plan's title and its new time.
        assertEquals("Gym", reminder.get().getIntent().getStringExtra("title"));
        assertEquals(moved, reminder.get().getIntent().getLongExtra("time", 0));
        reminder.destroy();

        // A single delete empties the list, so the fired Gym is already gone after the pause and
        // resume. Deleting Tea must also remove the plan alarm.
        screen.pause().resume();
        tap(list, 0, R.id.delete);
        assertEquals(0, list.getAdapter().getCount());
        assertNull(planAlarm());
    }

    @Test
    public void pastPlansAreDroppedAndTheAlarmGoesToTheFirstPlanAhead() throws Exception {
        long soon = at(1);
        // Writes the list straight into Config, with one plan an hour in the past. The next
        // savePlan must drop that plan, put Soon before Later and arm Soon.
        new Config(app()).saveEventList(app(), new JSONArray()
                .put(new JSONObject().put("title", "Missed").put("content", "-").put("time", at(-1)))
                .put(new JSONObject().put("title", "Later").put("content", "-").put("time", at(2))));
        new Plan(app()).savePlan("Soon", time(soon), "-");
        JSONArray stored = new Config(app()).getEventList(app());
        assertEquals(2, stored.length());
        assertEquals("Soon", stored.getJSONObject(0).getString("title"));
        assertEquals("Later", stored.getJSONObject(1).getString("title"));
        assertEquals(soon, armedAt());
    }

    @Test
    public void withTheEventSwitchOffAPlanComesDueSilentlyAndTheNextIsArmed() {
        // With the event switch off, firing starts no reminder, yet the alarm still moves on to
        // the next plan.
        runService();
        new Config(app()).setEventEnable(false);
        long later = at(2);
        Plan store = new Plan(app());
        store.savePlan("Gym", time(at(1)), "Legs");
        store.savePlan("Shop", time(later), "Milk");
        assertNull(fire());
        assertEquals(later, armedAt());
    }

    @Test
    public void theAddScreenRefusesAnEmptyFieldOrAPastTime() {
        ActivityController<PlanAddActivity> add = Robolectric.buildActivity(PlanAddActivity.class).setup();
        // Content made only of spaces counts as empty, and a past time brings the time alert
        // instead. Neither case closes the screen or stores a plan.
        fillIn(add.get(), "Gym", "  ", at(1));
        assertEquals(app().getString(R.string.plan_add_alert_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        fillIn(add.get(), "Gym", "Legs", at(-1));
        assertEquals(app().getString(R.string.plan_time_alert_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(add.get().isFinishing());
        assertEquals(0, new Config(app()).getEventList(app()).length());
    }
}
