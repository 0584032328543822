/*
 * Opens the dashboard, settings, time, alarm, needle-alignment and parameter screens against a
 * StandInWatch and checks both the frames the watch receives and what Config saves. The dashboard
 * helper pairs and connects the watch, and started follows each tap to the next screen as the
 * system would start it. The helpers assertTimeFrame and assertShowsTimeAt decode the BCD date and
 * time of time frames and compare them with a clock at a given UTC offset. Between sends, each
 * test waits past the service's one-second throttle. Tests that change the default time zone rely
 * on end to restore it.
 */
package com.caldabex.ui;

import static com.caldabex.TestSupport.app;
import static com.caldabex.TestSupport.idle;
import static com.caldabex.TestSupport.nextStarted;
import static com.caldabex.TestSupport.pass;
import static com.caldabex.TestSupport.phoneWithBluetooth;
import static com.caldabex.TestSupport.runService;
import static com.caldabex.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caldabex.R;
import com.caldabex.TestSupport;
import com.caldabex.bluetooth.Config;
import com.caldabex.bluetooth.FitManagerService;
import com.caldabex.data.ContactLog;
import com.caldabex.data.SportLog;
import com.caldabex.ui2.MainActivity;
import com.caldabex.view.MyToggleButton;
import com.caldabex.view.SwitchButton;
import com.caldabex.view.WheelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import standin.StandInPhone;
import standin.StandInWatch;

/** Settings sent to the watch: time, alarm, align needles, personal parameters, Settings rows. */
@RunWith(RobolectricTestRunner.class)
public class WatchSettingsTest {
    /**
     * Row positions in the Settings list, as tapRow counts them.
     */
    private static final int ANTI_LOST = 2, ALIGN = 3, ALARM = 8, SOS = 9, RESET = 10;
    /**
     * The event byte of time frames, used both as watch.last's key and as the third byte of a
     * 20-byte 0x24 frame.
     */
    private static final int TIME_FRAME = 5;

    /**
     * Captured when each test instance is built, before any test changes the default zone, and
     * restored in end.
     */
    private final TimeZone phoneZone = TimeZone.getDefault();
    /**
     * Tests write preferences through this before the service or screens start, so they read those
     * values on start.
     */
    private final Config config = new Config(app());
    private StandInWatch watch;
    private FitManagerService service;

    @After
    public void end() {
        TestSupport.endLinks();
        // Restored after every test, so a zone changed by one test cannot shift the clock of the
        // next.
        TimeZone.setDefault(phoneZone);
    }

    /** The dashboard with the paired watch connected, past the requests the service sends on its own. */
    private MainActivity dashboard(String address) {
        phoneWithBluetooth();
        watch = new StandInWatch("W-10", address);
        config.setDeviceDetail(watch.address());
        service = runService();
        // Building the dashboard before waiting lets it bind while the link forms.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> service.isDeviceConnected() && watch.isLinked());
        // Waits past the requests the service sends on its own after connecting, so the test's
        // first command is not throttled away.
        pass(6000);
        return main;
    }

    /** The screen the last tap started, as the system starts it. */
    private static <T extends Activity> ActivityController<T> started(Activity from, Class<T> screen) {
        // Takes the intent the tap started and fails if the tap started some other screen.
        Intent intent = nextStarted(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen is built from that intent, so any extras it carries reach the new screen.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return controller;
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void tapRow(SettingActivity settings, int row) {
        // Scrolling and clicking the row are left to TestSupport.
        TestSupport.tapRow((ListView) settings.findViewById(R.id.list), row);
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message() {
        return shadowOf(dialog()).getMessage().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void pickZone(TimeSettingActivity time, int zone) {
        tap(time, R.id.zone_pick);
        // Zone rows are tapped by index in the dialog's list.
        TestSupport.tapRow((ListView) dialog().findViewById(R.id.zone_list), zone);
    }

    /** Zone, daylight and name bytes of a time frame, and its date and time as the given UTC offset shows now. */
    private static void assertTimeFrame(byte[] data, int zone, int daylight, String name, int offsetMinutes) {
        // Bytes 7 and 8 hold the zone index and daylight flag; bytes 9 to 11 hold a three-letter
        // zone name.
        assertEquals(zone, data[7]);
        assertEquals(daylight, data[8]);
        assertEquals(name, new String(data, 9, 3));
        assertShowsTimeAt(data, offsetMinutes);
    }

    /** The frame's BCD date and time are what the clock at that UTC offset shows now. */
    private static void assertShowsTimeAt(byte[] data, int offsetMinutes) {
        int[] v = new int[7];
        for (int i = 0; i < 7; i++) {
            // Each byte holds two decimal digits in its nibbles: 0x59 gives 5 * 10 + 9 = 59.
            v[i] = (data[i] >> 4 & 0xf) * 10 + (data[i] & 0xf);
        }
        // The first two bytes are century and year: 20 and 24 give 2024. They are followed by
        // month, day, hour, minute and second.
        LocalDateTime shown = LocalDateTime.of(v[0] * 100 + v[1], v[2], v[3], v[4], v[5], v[6]);
        LocalDateTime there = LocalDateTime.now(ZoneOffset.ofTotalSeconds(offsetMinutes * 60));
        // Ten seconds of slack covers the time between sending and checking.
        assertTrue(shown + " for " + there, Math.abs(Duration.between(shown, there).getSeconds()) < 10);
    }

    private static int timeFrames(StandInWatch watch) {
        int count = 0;
        for (byte[] f : watch.received()) {
            // Counts only full 20-byte 0x24 frames whose third byte is the time event.
            count += f.length == 20 && f[0] == 0x24 && f[2] == TIME_FRAME ? 1 : 0;
        }
        return count;
    }

    private static void chooseInWheel(Activity params, int edit, int item) {
        tap(params, edit);
        ((WheelView) dialog().findViewById(R.id.wheelView)).setCurrentItem(item);
        dialog().findViewById(R.id.wheelButton).performClick();
    }

    @Test
    public void timeScreenSendsThePickedZoneSavesItAndAnswersTheWatch() {
        // A phone west of UTC in daylight time now: New York (UTC-5) in the north's summer, Santiago (UTC-4) in the south's.
        TimeZone phone = TimeZone.getTimeZone("America/New_York");
        // The test needs a zone that is in daylight time now; if New York is not, Santiago is.
        if (!phone.inDaylightTime(new Date())) phone = TimeZone.getTimeZone("America/Santiago");
        assertTrue(phone.inDaylightTime(new Date()));
        TimeZone.setDefault(phone);
        MainActivity main = dashboard("0C:00:00:00:10:11");
        tap(main, R.id.fn_sync);
        TimeSettingActivity time = started(main, TimeSettingActivity.class).get();

        // Auckland's daylight saving is on by default, so this tap on daylight_view turns it off,
        // giving daylight byte 0 and plain UTC+12.
        pickZone(time, 28); // Auckland, UTC+12, daylight saving on by default
        assertEquals("Auckland (UTC+12)", text(time, R.id.set_zone));
        tap(time, R.id.daylight_view);
        tap(time, R.id.zone_syn);
        assertTimeFrame(watch.last(TIME_FRAME), 28, 0, "AKL", 12 * 60);
        assertEquals(28, config.getZone(0));
        assertEquals(0, config.getDayLight());

        // The first send has to clear the one-second throttle before the second.
        pass(1100);
        pickZone(time, 15); // Tehran, UTC+3:30
        // Tehran starts with daylight off; the tap turns it on, so the frame shows 3:30 + 1 h =
        // UTC+4:30.
        tap(time, R.id.daylight_view);
        tap(time, R.id.zone_syn);
        assertTimeFrame(watch.last(TIME_FRAME), 15, 1, "THR", 4 * 60 + 30);
        assertEquals(15, config.getZone(0));
        assertEquals(1, config.getDayLight());

        // The watch asks the phone for its time, and the phone answers with a frame keyed 4.
        watch.press(StandInWatch.TIME_REQUEST);
        waitFor(() -> watch.last(4) != null);
        byte[] phoneTime = watch.last(4);
        // The answer shows the phone's own current offset, daylight time included.
        assertShowsTimeAt(phoneTime, phone.getOffset(System.currentTimeMillis()) / 60000);
        // Raw offset −5 h in New York gives 0x40 | 5 = 0x45, and −4 h in Santiago gives 0x44.
        assertEquals(0x40 | -phone.getRawOffset() / 3600000, phoneTime[7]); // hours west
        // The phone zone is in daylight time, as asserted above, so the flag is 1.
        assertEquals(1, phoneTime[8]);
    }

    @Test
    public void alarmIsSentAndSavedOnlyWithADayPicked() {
        config.saveAlarmTime(23, 59);
        // Starts with no days picked, so the first confirm is refused.
        config.saveAlarmRepeat(new int[7], false);
        MainActivity main = dashboard("0C:00:00:00:10:12");
        tap(main, R.id.fn_setting);
        SettingActivity settings = started(main, SettingActivity.class).get();

        tapRow(settings, ALARM);
        ActivityController<AlarmSettingActivity> first = started(settings, AlarmSettingActivity.class);
        AlarmSettingActivity alarm = first.get();
        tap(alarm, R.id.confirm);
        assertEquals(app().getString(R.string.pick_week), message());
        // The refused confirm leaves the saved time at 23:59.
        assertArrayEquals(new int[] {23, 59}, config.getAlarmTime());

        tap(alarm, R.id.hour_up);
        tap(alarm, R.id.minute_up);
        // Up from 23:59 wraps both fields: 23 to 00 and 59 to 00.
        assertEquals("00", text(alarm, R.id.hour));
        tap(alarm, R.id.week_1);
        tap(alarm, R.id.week_5);
        tap(alarm, R.id.repeat_view);
        tap(alarm, R.id.confirm);
        byte[] sent = watch.last(9);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        // The leading byte is 1, and bytes 5 and 6 carry the 00:00 time.
        assertArrayEquals(new byte[] {1, 0, 0, 0}, new byte[] {sent[0], sent[5], sent[6], sent[7]});
        // Byte 9 is today's weekday counted from Sunday as 0; Calendar counts from Sunday as 1,
        // hence the − 1.
        assertArrayEquals(new byte[] {(byte) 0xa2, (byte) today}, new byte[] {sent[8], sent[9]});
        assertArrayEquals(new int[] {0, 0}, config.getAlarmTime());
        // Index 0 is the repeat flag, and each day sits at its week number + 1: week_1 at index 2
        // and week_5 at index 6.
        assertArrayEquals(new int[] {1, 0, 1, 0, 0, 0, 1, 0}, config.getAlarmRepeat());
        assertTrue(alarm.isFinishing());
        // The first alarm screen is destroyed before the Settings row opens a second one.
        first.destroy();

        pass(1100);
        tapRow(settings, ALARM);
        alarm = started(settings, AlarmSettingActivity.class).get();
        // Down twice from 00 gives 22, and down once on minutes gives 59.
        tap(alarm, R.id.hour_down);
        tap(alarm, R.id.hour_down);
        tap(alarm, R.id.minute_down);
        // Tapping week_1 again unpicks it, and repeat_view turns repeat back off, leaving only
        // week_5 picked.
        tap(alarm, R.id.week_1);
        tap(alarm, R.id.repeat_view);
        tap(alarm, R.id.confirm);
        sent = watch.last(9);
        // The time goes out as hex digits that read as the decimal time: 22:59 is sent as 0x22,
        // 0x59.
        assertArrayEquals(new byte[] {0x22, 0x59, 0x02}, new byte[] {sent[5], sent[6], sent[8]});
        assertArrayEquals(new int[] {22, 59}, config.getAlarmTime());
        assertArrayEquals(new int[] {0, 0, 0, 0, 0, 0, 1, 0}, config.getAlarmRepeat());
    }

    @Test
    public void alignNeedlesAsksToStartThenSendsTheHands() {
        MainActivity main = dashboard("0C:00:00:00:10:13");
        tap(main, R.id.fn_setting);
        SettingActivity settings = started(main, SettingActivity.class).get();

        tapRow(settings, ALIGN);
        ActivityController<AlignNeedlesActivity> controller = started(settings, AlignNeedlesActivity.class);
        AlignNeedlesActivity align = controller.get();
        // Opening the screen alone sends the start request.
        assertArrayEquals(new byte[] {0x0f}, watch.last(2));
        pass(1100);
        // The hour is moved so the sent hands differ from what the screen opened with.
        align.findViewById(R.id.needleHourPicker).findViewById(R.id.incBtn).performClick();
        byte[] shown = new byte[3];
        int[] pickers = {R.id.needleHourPicker, R.id.needleMinPicker, R.id.needleSecondPicker};
        for (int i = 0; i < 3; i++) {
            // The hands the pickers show are read back as the expected bytes of the confirm frame.
            shown[i] = Byte.parseByte(((TextView) align.findViewById(pickers[i])
                    .findViewById(R.id.number_value)).getText().toString());
        }
        tap(align, R.id.confirm_needle_btn);
        // The confirm frame carries hour, minute and second in picker order.
        assertArrayEquals(shown, watch.last(6));
        assertTrue(align.isFinishing());
        controller.destroy();
    }

    @Test
    public void alignNeedlesConfirmedBeforeTheServiceIsBoundCloses() {
        // The binding never completes, so the confirm below runs without a service.
        shadowOf(app()).declareComponentUnbindable(new ComponentName(app(), FitManagerService.class));
        ActivityController<AlignNeedlesActivity> controller = Robolectric.buildActivity(AlignNeedlesActivity.class).setup();
        tap(controller.get(), R.id.confirm_needle_btn);
        // Confirming with no service still closes the screen.
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }

    @Test
    public void paramsSendsWalkingSleepAndSittingFramesAndSavesThem() {
        MainActivity main = dashboard("0C:00:00:00:10:14");
        tap(main, R.id.my_param);
        ParamsSettingActivity params = started(main, ParamsSettingActivity.class).get();

        // Wheel item 60 is 80 kg, which is 176 lb.
        chooseInWheel(params, R.id.setting_weight_et, 60); // 80 kg
        tap(params, R.id.confirm_walking_btn);
        assertArrayEquals(new byte[] {0, 0, 25, (byte) 175, 69, 0, 50, 20, 0, 65, 26, 80, 0, (byte) 176, 0, 100},
                watch.last(23));
        // Both units are saved from the one wheel choice.
        assertEquals(80, config.getParamWeightKg());
        assertEquals(176, config.getParamWeightLb());

        pass(1100);
        // In these switches the right side gives imperial and female, as the Config checks below
        // show.
        params.findViewById(R.id.setting_unit).findViewById(R.id.switch_right).performClick();
        params.findViewById(R.id.setting_gender).findViewById(R.id.switch_right).performClick();
        // The shown weight converts to 176 lb.
        assertEquals("176", text(params, R.id.setting_weight_et));
        tap(params, R.id.confirm_walking_btn);
        // The first two bytes turn to 1 after the unit and gender switches, and the walking stride
        // goes from 50 to 51.
        assertArrayEquals(new byte[] {1, 1, 25, (byte) 175, 69, 0, 51, 20, 0, 66, 26, 80, 0, (byte) 176, 0, 100},
                watch.last(23));
        assertEquals("imperial", config.getMeasureValue());
        assertEquals("female", config.getGenderValue());
        assertEquals(51, config.getParamWalkStrideCm());

        pass(1100);
        tap(params, R.id.sleep_on_off);
        // The start time is set on the hour and minute wheels and confirmed with their dialog's
        // button.
        tap(params, R.id.sleep_start_time_et);
        ((WheelView) dialog().findViewById(R.id.hourWheelView)).setCurrentItem(22);
        ((WheelView) dialog().findViewById(R.id.minWheelView)).setCurrentItem(30);
        dialog().findViewById(R.id.wheelTimeButton).performClick();
        tap(params, R.id.confirm_sleep_btn);
        // The frame starts with the on flag, then the picked 22:30.
        assertArrayEquals(new byte[] {1, 22, 30, 8, 0}, watch.last(26));
        assertEquals(1, config.getParamSleepOn());
        assertEquals("22:30", config.getParamSleepStartTime());
        assertEquals(22, config.getSleepStartHour());

        pass(1100);
        tap(params, R.id.sitting_on_off);
        // Wheel item 3 is 60 minutes.
        chooseInWheel(params, R.id.sitting_time_et, 3); // 60 minutes
        tap(params, R.id.confirm_sitting_btn);
        // The on flag is first and the 60 minutes are last.
        assertArrayEquals(new byte[] {1, 8, 0, 18, 0, 0, 60}, watch.last(24));
        assertEquals(1, config.getParamSittingOn());
        assertEquals(60, config.getParamSittingMin());
    }

    @Test
    public void settingsRowsSwitchAntiLossSaveTheSosNumberAndResetEverything() {
        // Anti-loss starts on, so the row tap turns it off.
        config.setAlarmWhenDisconnect(true);
        // Filter type 1 lets calls through only from contacts; the reset must clear it.
        config.setPhoneFilterType(1); // calls from contacts only
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
        MainActivity main = dashboard("0C:00:00:00:10:15");
        // A contact and a sport record are added so the reset has data to wipe.
        String ann = ContactLog.addContact(app(), "Ann", "5550100", "1", "ann").getLastPathSegment();
        ContactLog.setCallType(app(), ann, true);
        ContactLog.setSMSType(app(), ann, true);
        SportLog.addSport(app(), "2024", "5", "6", "100", "1", "1", "5", "0", "9", "10000", "0", "0", "0", "0", "0", "0");
        tap(main, R.id.fn_setting);
        SettingActivity settings = started(main, SettingActivity.class).get();

        tapRow(settings, ANTI_LOST);
        // Turning anti-loss off sends a frame keyed 3 with the single byte 9.
        assertArrayEquals(new byte[] {9}, watch.last(3));
        assertFalse(config.getAlarmWhenDisconnect());

        tapRow(settings, SOS);
        EditText entry = (EditText) dialog().findViewById(R.id.sos_edit);
        // The dialog opens with the saved number.
        assertEquals(config.getSOS(), entry.getText().toString());
        entry.setText(" +1 555 0100 ");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Surrounding spaces are trimmed before saving.
        assertEquals("+1 555 0100", config.getSOS());

        tapRow(settings, RESET);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The reset clears the SOS number and the first-run flag, empties the sport log and zeroes
        // each contact's call and SMS types while keeping the contact.
        assertEquals("", config.getSOS());
        assertFalse(config.isFirstRun());
        try (Cursor sport = app().getContentResolver().query(SportLog.Sport.CONTENT_URI,
                new String[] {"_id"}, null, null, null);
             Cursor contact = app().getContentResolver().query(ContactLog.Contact.CONTENT_URI,
                     new String[] {"call_type", "sms_type"}, null, null, null)) {
            assertEquals(0, sport.getCount());
            assertTrue(contact.moveToFirst());
            assertEquals(0, contact.getInt(0) + contact.getInt(1));
        }
        // The pairing is forgotten and the link drops, after which Settings closes.
        assertFalse(service.hasConnectHistory());
        assertEquals("", config.getDeviceDetail());
        waitFor(() -> !service.isDeviceConnected());
        assertTrue(settings.isFinishing());

        // paired again: a call from outside the contacts reaches the watch, as the reset filters allow
        service.connectDevice(watch.address());
        waitFor(() -> service.isDeviceConnected() && watch.isLinked());
        pass(6000);
        // The number is not a contact, so it reaches the watch only because the reset cleared
        // filter type 1.
        new StandInPhone().ring("5559999");
        waitFor(() -> watch.last(0x16) != null);
        // The frame is a leading 2 followed by the caller's digits as ASCII.
        assertArrayEquals(new byte[] {2, '5', '5', '5', '9', '9', '9', '9'}, watch.last(0x16));
    }

    @Test
    public void automaticTimeSyncGoesOnConnectAndNewDayButNotInTheSleepWindowOrWhileAligning() {
        // The phone runs at UTC+5:30 so that the frame's Rio time has to move back both hours and
        // minutes.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // UTC+5:30
        // Rio is UTC−3, and daylight 1 adds an hour, so the frame shows UTC−2.
        config.saveZone(8); // Rio, UTC-3: the hour and the half hour both go back
        config.saveDayLight(1);
        phoneWithBluetooth();
        watch = new StandInWatch("W-10", "0C:00:00:00:10:16");
        config.setDeviceDetail(watch.address());
        service = runService();
        // Connecting alone sends a time frame.
        waitFor(() -> watch.last(TIME_FRAME) != null);
        assertTimeFrame(watch.last(TIME_FRAME), 8, 1, "RIO", -2 * 60);
        // Waits past the throttle before the new-day broadcasts.
        pass(3000);

        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        config.setParamSleepOn(1);
        config.setSleepStartMin(now.get(Calendar.MINUTE));
        config.setSleepStopMin(now.get(Calendar.MINUTE));
        // from two hours ahead round midnight to one hour ahead: the window holds now
        config.setSleepStartHour((hour + 2) % 24);
        config.setSleepStopHour((hour + 1) % 24);
        // The new-day broadcast inside the sleep window sends no time frame.
        app().sendBroadcast(new Intent("com.caldabex.newday.update"));
        pass(4000);
        assertEquals(1, timeFrames(watch));

        // one to two hours ahead: now is outside
        config.setSleepStartHour((hour + 1) % 24);
        // The window 15:20 to 16:20 leaves 14:20 outside, but the open alignment screen still
        // holds the time frame back.
        config.setSleepStopHour((hour + 2) % 24);
        ActivityController<AlignNeedlesActivity> align = Robolectric.buildActivity(AlignNeedlesActivity.class).setup();
        app().sendBroadcast(new Intent("com.caldabex.newday.update"));
        pass(4000);
        assertEquals(1, timeFrames(watch));

        align.destroy();
        app().sendBroadcast(new Intent("com.caldabex.newday.update"));
        pass(4000);
        // With the alignment screen gone, the new day sends the second time frame.
        assertEquals(2, timeFrames(watch));
    }

    @Test
    public void unitSwitchConvertsAndClampsToThePickerRangesAndSendingNeedsAWatch() {
        config.setMeasureValue("imperial");
        // Imperial values that fall outside the metric picker ranges once converted.
        config.setParamHighInch(30);
        config.setParamWeightLb(500);
        config.setParamWalkStrideInch(4);
        config.setParamRunStrideInch(80);
        runService();
        ParamsSettingActivity params = Robolectric.buildActivity(ParamsSettingActivity.class).setup().get();
        int[] edits = {R.id.setting_high_et, R.id.setting_weight_et, R.id.setting_walk_strengthlength_et,
                R.id.setting_run_strengthlength_et};

        params.findViewById(R.id.setting_unit).findViewById(R.id.switch_left).performClick();
        String[] metric = new String[4];
        for (int i = 0; i < 4; i++) {
            metric[i] = text(params, edits[i]);
        }
        // 30 in is 76 cm, raised to 90; 500 lb is 227 kg, cut to 200; 4 in is 10 cm, raised to 15;
        // 80 in is 203 cm, cut to 180.
        assertArrayEquals(new String[] {"90", "200", "15", "180"}, metric);
        assertEquals(app().getString(R.string.weight_unit_kg), text(params, R.id.setting_weight_unit));

        params.findViewById(R.id.setting_unit).findViewById(R.id.switch_right).performClick();
        String[] imperial = new String[4];
        for (int i = 0; i < 4; i++) {
            imperial[i] = text(params, edits[i]);
        }
        // Back from the clamped metric values: 90 cm is 35 in, 200 kg is 440 lb, 15 cm is 6 in and
        // 180 cm is 71 in.
        assertArrayEquals(new String[] {"35", "440", "6", "71"}, imperial);

        tap(params, R.id.confirm_walking_btn);
        // No watch is linked, so sending is refused with the not-connected message.
        assertEquals(app().getString(R.string.device_not_connectted), message());
        // A refused send saves nothing: the stored 500 lb stays even though the screen shows 440.
        assertEquals(500, config.getParamWeightLb());
    }

    @Test
    public void alarmWithoutAWatchSaysSoAndSavesNothing() {
        runService();
        AlarmSettingActivity alarm = Robolectric.buildActivity(AlarmSettingActivity.class).setup().get();
        idle();
        // A day is picked, so the refusal below comes from the missing watch rather than from day
        // picking.
        tap(alarm, R.id.week_0);
        tap(alarm, R.id.confirm);
        assertEquals(app().getString(R.string.device_disconnect), message());
        // Nothing is saved: the alarm time is still null.
        assertNull(config.getAlarmTime());
        // The screen stays open after the refusal.
        assertFalse(alarm.isFinishing());
    }

    @Test
    public void togglesAndSwitchesMadeInCodeWork() {
        // Both constructors are checked without a layout file.
        for (MyToggleButton toggle : new MyToggleButton[] {new MyToggleButton(app()), new MyToggleButton(app(), null, 0)}) {
            // Measured once with unspecified specs before the click.
            toggle.measure(0, 0);
            toggle.performClick();
            assertTrue(toggle.isChecked());
        }
        SwitchButton unit = new SwitchButton(app());
        // setValue and getValue round-trip on a SwitchButton built in code.
        unit.setValue(1);
        assertEquals(1, unit.getValue());
    }
}
