/*
 * Drives the walking, sleep, sports-detail and sleep-detail screens under Robolectric and checks
 * what they show. Each data test sets sport and sleep figures on a StandInWatch, then reads
 * on-screen texts, the sweep of the progress rings and the texts the charts draw. The data tests
 * call watchNearby and then linkedAndQuiet, so the watch's history (added through held) is in
 * place before the service connects. Screens come from TestSupport.Screens, which opens the
 * dashboard and follows taps. The drawing helpers need the legacy graphics mode set on the class,
 * because only a ShadowLegacyCanvas records arcs, lines and texts.
 */
package com.caldabex.ui;

import static com.caldabex.TestSupport.app;
import static com.caldabex.TestSupport.idle;
import static com.caldabex.TestSupport.idleFor;
import static com.caldabex.TestSupport.pass;
import static com.caldabex.TestSupport.phoneWithBluetooth;
import static com.caldabex.TestSupport.runService;
import static com.caldabex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.caldabex.R;
import com.caldabex.TestSupport;
import com.caldabex.bluetooth.Config;
import com.caldabex.bluetooth.FitManagerService;
import com.caldabex.util.Tools;
import com.caldabex.view.MyArcsProgressBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import standin.StandInWatch;

/** The four data screens with the stand-in watch's sport and sleep: today, past days, months, new day. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class SportSleepTest {

    /**
     * Set by watchNearby; tests that never call it leave it null.
     */
    private StandInWatch watch;
    /**
     * Set by linkedAndQuiet and read only after that call.
     */
    private FitManagerService service;
    /**
     * JUnit builds a new test instance per test, so each test starts with fresh navigation state.
     */
    private final TestSupport.Screens screens = new TestSupport.Screens();

    /**
     * Runs after every test, failed ones too, so no link outlives its test.
     */
    @After
    public void endLinks() {
        TestSupport.endLinks();
    }

    /**
     * A watch paired earlier, nearby, whose time and history were synced earlier today; each test
     * has its own address.
     */
    private void watchNearby(String address) {
        phoneWithBluetooth();
        watch = new StandInWatch("W-09", address);
        Config config = new Config(app());
        // Saving the address is what makes the watch count as paired, so runService connects to it
        // on start.
        config.setDeviceDetail(watch.address());
        // With the three new-day flags off, nothing treats today as a fresh day until the new-day
        // test fires its alarm.
        config.setAutoTimeIsNewDay(false);
        config.setSportIsNewDay(false);
        config.setSleepIsNewDay(false);
    }

    /**
     * The service runs, the watch is linked and the requests the service sends on its own after
     * connecting are out (the device info is asked at 1.5 s and 4.5 s, then 10 s later), so the
     * next command passes the service's one-second throttle.
     */
    private void linkedAndQuiet() {
        service = runService();
        // Both sides must see the link before waiting on commands; checking the service alone
        // could pass before the watch has linked.
        waitFor(() -> service.isDeviceConnected() && watch.isLinked());
        // Two such commands mean the second automatic device-info request has gone out.
        waitFor(() -> sent(0x1b, 1) == 2);
        // The 1100 ms is just over the one-second throttle, so a command sent next is not dropped.
        pass(1100);
    }

    /** How many 3-byte commands event/param, or (param -1) frames with event, the watch got. */
    private int sent(int event, int param) {
        // sent(0x1b, 1) matches 3-byte frames starting 0x1b, 0x01; sent(5, -1) counts frames
        // starting 0x24 whose third byte is 5.
        int n = 0;
        for (byte[] f : watch.received()) {
            // A 3-byte frame is compared on its first two bytes. Any other length counts only when
            // param is negative, the frame starts 0x24 and its third byte is the event.
            if (f.length == 3 ? f[0] == event && f[1] == param : param < 0 && f[0] == 0x24 && f[2] == event) {
                n++;
            }
        }
        return n;
    }

    private static String text(Activity screen, int id) {
        // Throws if the id is missing or is not a TextView, which fails the test at the lookup.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The view must already be laid out, since the bitmap takes its width and height.
     */
    private static ShadowLegacyCanvas drawn(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // Works only because the class runs in legacy graphics mode, where the canvas shadow keeps
        // a history of draw calls.
        return Shadow.extract(canvas);
    }

    /** The degrees the progress arc of the ring on screen sweeps. */
    private static float arc(Activity screen, int ring) {
        ShadowLegacyCanvas canvas = drawn(screen.findViewById(ring));
        // The progress arc is drawn after the background arc, so the last arc in the history is
        // the progress. For example, 70% of the goal sweeps 252°.
        return canvas.getDrawnArc(canvas.getArcPaintHistoryCount() - 1).sweepAngle;
    }

    /** The texts a chart on screen draws. */
    private static List<String> texts(Activity screen, int chart) {
        ShadowLegacyCanvas canvas = drawn(screen.findViewById(chart));
        List<String> texts = new ArrayList<String>();
        // Texts come back in drawing order; callers only test membership.
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            texts.add(canvas.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    private static Calendar ago(int field, int amount) {
        Calendar cal = Calendar.getInstance();
        // Calendar.add rolls over month and year boundaries and clamps the day. One month back
        // from the 31st lands on the last day of a shorter month.
        cal.add(field, -amount);
        return cal;
    }

    private StandInWatch.Day held(Calendar cal) {
        // Calendar months count from 0, while the watch's Day takes months from 1.
        StandInWatch.Day day = new StandInWatch.Day(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
                cal.get(Calendar.DAY_OF_MONTH));
        // Added to the watch's history before linking, so the service's history sync finds it.
        watch.history.add(day);
        return day;
    }

    private static StandInWatch.Sleep sleep(int quality, int start, int stop, int deepMin, int lightMin) {
        StandInWatch.Sleep s = new StandInWatch.Sleep();
        s.quality = quality;
        // Times are given as hhmm: 2200 gives 22:00 and 400 gives 04:00.
        s.startHour = start / 100;
        s.startMin = start % 100;
        s.stopHour = stop / 100;
        s.stopMin = stop % 100;
        // Durations are given in minutes: 300 becomes 5 h 0 min and 90 becomes 1 h 30 min.
        s.deepHour = deepMin / 60;
        s.deepMin = deepMin % 60;
        s.lightHour = lightMin / 60;
        s.lightMin = lightMin % 60;
        return s;
    }

    /** Opens the date dialog (shown on today), taps the month one back, as a user does, and confirms. */
    private static void pickSameDayLastMonth(Activity screen) {
        // Tapping rightTitle opens the date dialog. Both callers tap it once themselves before
        // calling here.
        screen.findViewById(R.id.rightTitle).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // In January the month picker cannot step back into last year alone, so the year is
        // stepped back first (January goes to December of the year before).
        if (Calendar.getInstance().get(Calendar.MONTH) == Calendar.JANUARY) {
            dialog.findViewById(R.id.yearPicker).findViewById(R.id.decBtn).performClick();
        }
        dialog.findViewById(R.id.monthPicker).findViewById(R.id.decBtn).performClick();
        dialog.findViewById(R.id.okBtn).performClick();
        // Lets the screen reload its figures for the picked date before the caller reads them.
        idle();
    }

    /** The month detail screen syncs history, waits its 12 s, and steps one month back. */
    private static void syncAndShowLastMonth(Activity detail) {
        detail.findViewById(R.id.monthTongBuImg).performClick();
        // The screen waits 12 s after a sync before it redraws, so the looper clock is run past
        // that.
        idleFor(12_000);
        detail.findViewById(R.id.monthPreImg).performClick();
        idle();
        // Confirms the step back reached last month before the caller reads its charts.
        assertEquals(Tools.parseCalendarToYearMonth(ago(Calendar.MONTH, 1)), text(detail, R.id.monthCenterTitle));
    }

    @Test
    public void walkingShowsTodaysSportFromTheWatchAndItsSyncAsksAgain() {
        watchNearby("0C:00:00:00:09:06");
        // Distances and calories are in tenths: km10 52 shows "5.2", kcal10 2104 shows "210.4".
        watch.walk.steps = 5350;
        watch.walk.km10 = 52;
        watch.walk.kcal10 = 2104;
        watch.walk.hours = 1;
        watch.walk.minutes = 5;
        watch.run.steps = 1650;
        watch.run.km10 = 11;
        watch.run.kcal10 = 1493;
        watch.run.minutes = 20;
        linkedAndQuiet();

        screens.dashboard();
        WalkingActivity walking = screens.tap(R.id.walking, WalkingActivity.class);
        // Walk plus run: 5350 + 1650 = 7000.
        assertEquals("7000", text(walking, R.id.circle_steps_value));
        // 210.4 + 149.3 = 359.7 kcal.
        assertEquals("359.7", text(walking, R.id.circle_calories_value));
        // No goal is set for today, so the target is 10000.
        assertEquals("10000", text(walking, R.id.target_steps_value));
        // 7000 / 10000 = 70%.
        assertEquals("70", text(walking, R.id.finished_percent_value));
        // 70% of 360° is 252°.
        assertEquals(252f, arc(walking, R.id.stepsProgressBar), 0);
        assertEquals("Distance (km)", text(walking, R.id.sport_distance_label));
        assertEquals("5350", text(walking, R.id.sport_walk_steps_value));
        assertEquals("5.2", text(walking, R.id.sport_walk_distance_value));
        assertEquals("210.4", text(walking, R.id.sport_walk_calories_value));
        // Hours and minutes are shown as "1h5min", with no zero padding.
        assertEquals("1h5min", text(walking, R.id.sport_walk_time_value));
        assertEquals("1650", text(walking, R.id.sport_run_steps_value));
        assertEquals("1.1", text(walking, R.id.sport_run_distance_value));
        assertEquals("149.3", text(walking, R.id.sport_run_calories_value));
        assertEquals("0h20min", text(walking, R.id.sport_run_time_value));

        // Only the watch changes here; the screen shows the new figure only after its sync button
        // asks the watch again.
        watch.walk.steps = 7350;
        walking.findViewById(R.id.todayTongBuImg).performClick();
        // 7350 + 1650 = 9000.
        waitFor(() -> "9000".equals(text(walking, R.id.circle_steps_value)));
        assertEquals("90", text(walking, R.id.finished_percent_value));
        // 90% of 360° is 324°.
        assertEquals(324f, arc(walking, R.id.stepsProgressBar), 0);
        // The synced total is also saved in Config.
        assertEquals(9000, new Config(app()).getSportSteps());
    }

    @Test
    public void walkingAndSportsDetailShowTheWatchsPastDaysAndMonths() {
        watchNearby("0C:00:00:00:09:07");
        // Imperial units make the screens read mile10 instead of km10 and label the distance in
        // miles.
        new Config(app()).setMeasureValue("imperial");
        StandInWatch.Day yesterday = held(ago(Calendar.DAY_OF_MONTH, 1));
        yesterday.walk.steps = 4000;
        yesterday.walk.mile10 = 25;
        yesterday.walk.kcal10 = 1500;
        yesterday.walk.minutes = 50;
        // Goal is in thousands: 8 shows as a target of 8000.
        yesterday.goal = 8;
        yesterday.run.steps = 500;
        yesterday.run.mile10 = 5;
        yesterday.run.kcal10 = 400;
        yesterday.run.minutes = 5;
        // The day held for one month back is the date pickSameDayLastMonth picks and the month
        // syncAndShowLastMonth shows.
        StandInWatch.Day lastMonth = held(ago(Calendar.MONTH, 1));
        lastMonth.walk.steps = 20000;
        lastMonth.walk.kcal10 = 9000;
        lastMonth.goal = 10;
        lastMonth.run.steps = 5000;
        lastMonth.run.kcal10 = 3345;
        linkedAndQuiet();

        screens.dashboard();
        WalkingActivity walking = screens.tap(R.id.walking, WalkingActivity.class);
        SportsDetailActivity detail = screens.tap(R.id.leftTitle, SportsDetailActivity.class);
        // Before any sync the month screen opens on the current month.
        assertEquals("This month", text(detail, R.id.monthCenterTitle));
        syncAndShowLastMonth(detail);
        // 20000 walk + 5000 run = 25000.
        assertTrue(texts(detail, R.id.stepsHistogramView).contains("25000"));
        // 900.0 + 334.5 = 1234.5 kcal.
        assertTrue(texts(detail, R.id.kcalHistogramView).contains("1234.5"));
        // the kcal chart's axis is the grey line the screen asks for
        assertEquals(0xffb5b6b6, drawn(detail.findViewById(R.id.kcalHistogramView)).getDrawnLine(0).paint.getColor());
        detail.findViewById(R.id.monthLeftTitle).performClick();
        // Closes the detail screen, which monthLeftTitle finished, and returns to walking.
        screens.closeFinished();

        walking.findViewById(R.id.day_pre_button).performClick();
        assertEquals(Tools.parseCalendarToString00(ago(Calendar.DAY_OF_MONTH, 1)), text(walking, R.id.centerTitle));
        // Yesterday's 4000 + 500 = 4500 steps.
        assertEquals("4500", text(walking, R.id.circle_steps_value));
        // 150.0 + 40.0 = 190.0 kcal.
        assertEquals("190.0", text(walking, R.id.circle_calories_value));
        assertEquals("8000", text(walking, R.id.target_steps_value));
        // 4500 / 8000 = 56.25, shown as 56.
        assertEquals("56", text(walking, R.id.finished_percent_value));
        assertEquals("Distance (miles)", text(walking, R.id.sport_distance_label));
        assertEquals("2.5", text(walking, R.id.sport_walk_distance_value));
        assertEquals("0.5", text(walking, R.id.sport_run_distance_value));
        assertEquals("0h50min", text(walking, R.id.sport_walk_time_value));
        assertEquals("0h5min", text(walking, R.id.sport_run_time_value));
        // Two days back no day is held, so every figure reads zero.
        walking.findViewById(R.id.day_pre_button).performClick();
        assertEquals("0", text(walking, R.id.circle_steps_value));
        assertEquals("0", text(walking, R.id.sport_walk_steps_value));

        walking.findViewById(R.id.rightTitle).performClick();
        pickSameDayLastMonth(walking);
        assertEquals(Tools.parseCalendarToString00(ago(Calendar.MONTH, 1)), text(walking, R.id.centerTitle));
        assertEquals("25000", text(walking, R.id.circle_steps_value));
        assertEquals("1234.5", text(walking, R.id.circle_calories_value));
        // 25000 / 10000 gives 250; the percentage is not capped at 100.
        assertEquals("250", text(walking, R.id.finished_percent_value));
    }

    @Test
    public void sleepShowsTodaysSleepFromTheWatchOnItsSync() {
        watchNearby("0C:00:00:00:09:08");
        watch.sleep.quality = 85;
        watch.sleep.startHour = 23;
        watch.sleep.startMin = 30;
        watch.sleep.stopHour = 7;
        watch.sleep.stopMin = 10;
        watch.sleep.deepHour = 2;
        watch.sleep.deepMin = 10;
        watch.sleep.lightHour = 5;
        watch.sleep.lightMin = 20;
        linkedAndQuiet();

        screens.dashboard();
        SleepActivity sleep = screens.tap(R.id.sleep, SleepActivity.class);
        // Sleep is not fetched on connect, so the screen reads 0 until its own sync.
        assertEquals("0", text(sleep, R.id.sleep_quality_value));
        sleep.findViewById(R.id.todaySleepTongBuImg).performClick();
        waitFor(() -> "85".equals(text(sleep, R.id.sleep_quality_value)));
        assertEquals("23:30", text(sleep, R.id.circle_sleep_start_time));
        assertEquals("07:10", text(sleep, R.id.circle_sleep_stop_time));
        assertEquals("2h 10min", text(sleep, R.id.today_deep_sleep_long_value));
        assertEquals("5h 20min", text(sleep, R.id.today_light_sleep_long_value));
        // The total is deep plus light, 2h10 + 5h20 = 7h30, not the 7h40 span from 23:30 to 07:10.
        assertEquals("7", text(sleep, R.id.circle_sleep_value_h));
        assertEquals("30", text(sleep, R.id.circle_sleep_value_min));
        assertEquals("Good", text(sleep, R.id.today_sleep_level_value));
        // 85% of 360° is 306°.
        assertEquals(306f, arc(sleep, R.id.sleepProgressBar), 0);
        assertEquals(85, new Config(app()).getSleepQualityPerc());
    }

    @Test
    public void sleepAndSleepDetailShowTheWatchsPastNightsAndMonths() {
        watchNearby("0C:00:00:00:09:09");
        Calendar yesterday = ago(Calendar.DAY_OF_MONTH, 1);
        held(yesterday).sleep = sleep(70, 2200, 400, 60, 300);
        held(ago(Calendar.MONTH, 1)).sleep = sleep(90, 2300, 700, 120, 360);
        linkedAndQuiet();

        screens.dashboard();
        SleepActivity sleep = screens.tap(R.id.sleep, SleepActivity.class);
        SleepDetailActivity detail = screens.tap(R.id.leftTitle, SleepDetailActivity.class);
        syncAndShowLastMonth(detail);
        // On the first of a month, yesterday also falls in last month, so both nights count toward
        // last month's averages.
        boolean both = !Tools.isThisMonth(yesterday);
        // Both nights give (6 h + 8 h) / 2 = 7 h and (70 + 90) / 2 = 80; last month's night alone
        // gives 8 h and 90.
        assertEquals(both ? "7h 0min" : "8h 0min", text(detail, R.id.sleep_month_avg_time_value));
        assertEquals(both ? "80" : "90", text(detail, R.id.sleep_month_avg_quality_perc_value));
        assertTrue(texts(detail, R.id.sleepHistogramView).contains("8h0m"));
        detail.findViewById(R.id.monthLeftTitle).performClick();
        screens.closeFinished();

        sleep.findViewById(R.id.sleep_day_pre_button).performClick();
        assertEquals("70", text(sleep, R.id.sleep_quality_value));
        // 60 + 300 minutes = 6 h.
        assertEquals("6", text(sleep, R.id.circle_sleep_value_h));
        assertEquals("22:00", text(sleep, R.id.circle_sleep_start_time));
        assertEquals("04:00", text(sleep, R.id.circle_sleep_stop_time));
        assertEquals("Fair", text(sleep, R.id.today_sleep_level_value));
        sleep.findViewById(R.id.sleep_day_pre_button).performClick();
        assertEquals("0", text(sleep, R.id.sleep_quality_value));
        assertEquals("0h 0min", text(sleep, R.id.today_deep_sleep_long_value));
        // With no data held for that night, the level shows "--" rather than a grade.
        assertEquals("--", text(sleep, R.id.today_sleep_level_value));

        sleep.findViewById(R.id.rightTitle).performClick();
        pickSameDayLastMonth(sleep);
        assertEquals("90", text(sleep, R.id.sleep_quality_value));
        assertEquals("8", text(sleep, R.id.circle_sleep_value_h));
        assertEquals("Excellent", text(sleep, R.id.today_sleep_level_value));
    }

    /**
     * Runs the looper clock on by millis; before each task falls due a second of wall clock
     * passes, so that each command the service sends passes its throttle.
     */
    private static void runClock(long millis) {
        // The end is fixed up front, so waiting out the throttle does not lengthen the run.
        long end = SystemClock.uptimeMillis() + millis;
        while (true) {
            idle();
            // Looks at the next queued main-looper task without running it.
            long next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
            // A zero time, or a task due after the end, stops the loop.
            if (next == 0 || next > end) {
                break;
            }
            // One second of wall clock passes before the task runs, so a command it sends clears
            // the throttle.
            pass(1000);
            // Clamped at zero for a task that is already due.
            idleFor(Math.max(0, next - SystemClock.uptimeMillis()));
        }
        // Runs the looper clock the rest of the way to the end, so every test using this advances
        // exactly millis.
        idleFor(end - SystemClock.uptimeMillis());
    }

    @Test
    public void theNewDayAlarmClearsTodayAndQueuesTimeSportAndSleepSyncs() {
        watchNearby("0C:00:00:00:09:10");
        watch.walk.steps = 3000;
        StandInWatch.Day yesterday = held(ago(Calendar.DAY_OF_MONTH, 1));
        yesterday.walk.steps = 6000;
        yesterday.goal = 10;
        yesterday.sleep = sleep(75, 2300, 600, 90, 330);
        linkedAndQuiet();
        // Waits until the connect-time sport sync has saved today's 3000 steps, so the later drop
        // to 0 is the alarm's doing.
        waitFor(() -> new Config(app()).getSportSteps() == 3000);
        // Only the time frames sent from here on are counted.
        int timeFrames = sent(5, -1);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        // Takes the first alarm scheduled.
        ShadowAlarmManager.ScheduledAlarm newDay = alarms.getScheduledAlarms().get(0);
        assertEquals("com.caldabex.newday.update", shadowOf(newDay.operation).getSavedIntent().getAction());
        assertEquals(AlarmManager.INTERVAL_DAY, newDay.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(newDay.getTriggerAtMs());
        // %tT formats the trigger time as hh:mm:ss in the local zone.
        assertEquals("23:59:59", String.format("%tT", at));
        // Without this, the syncs queued after the alarm would bring 3000 steps back.
        watch.walk.steps = 0; // the watch starts its new day too
        alarms.fireAlarm(newDay);
        idle();
        // Firing the alarm resets today's steps at once, before any sync.
        assertEquals(0, new Config(app()).getSportSteps());

        // 33 minutes of looper time lets every sync the alarm queued fall due.
        runClock(33 * 60 * 1000);
        // Exactly one more time frame went out, and the two 3-byte commands below went out once
        // each.
        assertEquals(timeFrames + 1, sent(5, -1));
        assertEquals(1, sent(25, 2));
        assertEquals(1, sent(25, 4));

        screens.dashboard();
        WalkingActivity walking = screens.tap(R.id.walking, WalkingActivity.class);
        assertEquals("0", text(walking, R.id.circle_steps_value));
        walking.findViewById(R.id.day_pre_button).performClick();
        // Yesterday's 6000 came back through the new day's history sync.
        assertEquals("6000", text(walking, R.id.circle_steps_value));
        SleepActivity sleep = screens.tap(R.id.sleep, SleepActivity.class);
        sleep.findViewById(R.id.sleep_day_pre_button).performClick();
        assertEquals("75", text(sleep, R.id.sleep_quality_value));
    }

    private static void syncSaysNotConnected(Activity screen, int sync) {
        screen.findViewById(sync).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.device_not_connectted), shadowOf(dialog).getMessage());
        // Dismissed so the screen takes the next tap.
        dialog.dismiss();
    }

    @Test
    public void syncWithoutAWatchSaysItIsNotConnected() {
        // The service runs but no watch address is saved, so no link ever forms.
        runService();
        screens.dashboard();
        WalkingActivity walking = screens.tap(R.id.walking, WalkingActivity.class);
        syncSaysNotConnected(walking, R.id.todayTongBuImg);
        SportsDetailActivity sports = screens.tap(R.id.leftTitle, SportsDetailActivity.class);
        syncSaysNotConnected(sports, R.id.monthTongBuImg);
        sports.findViewById(R.id.monthLeftTitle).performClick();
        screens.closeFinished();
        SleepActivity sleep = screens.tap(R.id.sleep, SleepActivity.class);
        syncSaysNotConnected(sleep, R.id.todaySleepTongBuImg);
        SleepDetailActivity sleeps = screens.tap(R.id.leftTitle, SleepDetailActivity.class);
        syncSaysNotConnected(sleeps, R.id.monthTongBuImg);
    }

    /** The user taps at once, before each screen's binding to the service has come through. */
    @Test
    public void beforeTheServiceIsBoundSyncSaysNotConnectedAndTheArrowsWait() {
        // The binding never completes, so every screen below runs without a service.
        shadowOf(app()).declareComponentUnbindable(new ComponentName(app(), FitManagerService.class));
        WalkingActivity walking = screens.open(new Intent(app(), WalkingActivity.class), WalkingActivity.class);
        syncSaysNotConnected(walking, R.id.todayTongBuImg);
        walking.findViewById(R.id.day_pre_button).performClick();
        // Stepping back a day before the binding must not offer a next-day arrow.
        assertEquals(View.INVISIBLE, walking.findViewById(R.id.day_next_button).getVisibility());
        SportsDetailActivity sports = screens.tap(R.id.leftTitle, SportsDetailActivity.class);
        syncSaysNotConnected(sports, R.id.monthTongBuImg);
        // Stepping back a month without a service must leave the screen usable for the back press.
        sports.findViewById(R.id.monthPreImg).performClick();
        screens.back();
        SleepActivity sleep = screens.tap(R.id.sleep, SleepActivity.class);
        syncSaysNotConnected(sleep, R.id.todaySleepTongBuImg);
        sleep.findViewById(R.id.sleep_day_pre_button).performClick();
        assertEquals(View.INVISIBLE, sleep.findViewById(R.id.sleep_day_next_button).getVisibility());
        SleepDetailActivity sleeps = screens.tap(R.id.leftTitle, SleepDetailActivity.class);
        syncSaysNotConnected(sleeps, R.id.monthTongBuImg);
        sleeps.findViewById(R.id.monthPreImg).performClick();
        screens.back();
        screens.back();
    }

    @Test
    public void theRingKeepsTheSizesItsCallerSets() {
        MyArcsProgressBar ring = new MyArcsProgressBar(app());
        // The ring is laid out by hand, since drawn takes its bitmap size from the layout.
        ring.layout(0, 0, 240, 240);
        ring.setBgStrokeWidth(30);
        ring.setMarks(20);
        ring.setDiameter(200);
        ShadowLegacyCanvas canvas = drawn(ring);
        assertEquals(30, canvas.getDrawnArc(0).paint.getStrokeWidth(), 0);
        // The oval follows the set sizes rather than the 240-pixel layout.
        assertEquals(new RectF(20, 20, 200, 200), canvas.getDrawnArc(0).oval);
    }
}
