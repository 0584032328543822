package com.caldabex.ui2;

import static com.caldabex.TestSupport.answerPermissions;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.ImageView;

import com.caldabex.R;
import com.caldabex.TestSupport;
import com.caldabex.app.CameraActivity;
import com.caldabex.bluetooth.Config;
import com.caldabex.bluetooth.FitManagerService;
import com.caldabex.bluetooth.WatchService;
import com.caldabex.ui.HelpActivity;
import com.caldabex.ui.ParamsSettingActivity;
import com.caldabex.ui.SettingActivity;
import com.caldabex.ui.SleepActivity;
import com.caldabex.ui.TimeSettingActivity;
import com.caldabex.ui.WalkingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInWatch;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * JUnit runs this after every test, even one whose assertion threw, so TestSupport.endLinks is
     * never skipped.
     */
    @After
    public void endLinks() {
        TestSupport.endLinks();
    }

    /** Opens each screen from the top one and goes back, as a user does. */
    private static void assertOpens(TestSupport.Screens screens, int button, Class<? extends Activity> screen) {
        // A screen that finishes itself while opening would report isFinishing true here. The back
        // step pops it so the next tap starts from the dashboard again.
        assertFalse(screens.tap(button, screen).isFinishing());
        screens.back();
    }

    @Test
    public void dashboardOpensItsScreensAndStartsTheWatchService() {
        runService();
        TestSupport.Screens screens = new TestSupport.Screens();
        MainActivity main = screens.open(new Intent(app(), MainActivity.class), MainActivity.class);
        // Flushes posted work so the intents and services the dashboard starts on opening are
        // recorded before they are checked.
        idle();

        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, nextStarted(main).getAction());
        // Takes the last entry of all started services, so WatchService must be the most recently
        // started one, not just one of them.
        assertEquals(WatchService.class.getName(), shadowOf(app()).getAllStartedServices()
                .get(shadowOf(app()).getAllStartedServices().size() - 1).getComponent().getClassName());
        // No watch is saved in this test, so the four notification switches must refuse taps and
        // sync and camera must stay disabled.
        for (int id : new int[] {R.id.fn_phone, R.id.fn_im, R.id.fn_sms, R.id.fn_event}) {
            assertFalse(main.findViewById(id).isClickable());
        }
        assertFalse(main.findViewById(R.id.fn_sync).isEnabled());
        assertFalse(main.findViewById(R.id.fn_camera).isEnabled());

        assertOpens(screens, R.id.fn_setting, SettingActivity.class);
        assertOpens(screens, R.id.fn_help, HelpActivity.class);
        assertOpens(screens, R.id.walking, WalkingActivity.class);
        assertOpens(screens, R.id.sleep, SleepActivity.class);
        assertOpens(screens, R.id.my_param, ParamsSettingActivity.class);
    }

    @Test
    public void switchesFindWatchTimeAndCameraWorkWhileTheWatchIsConnected() {
        phoneWithBluetooth();
        StandInWatch watch = new StandInWatch("W-03", "0C:00:00:00:00:03");
        new Config(app()).setDeviceDetail(watch.address());
        FitManagerService service = runService();
        TestSupport.Screens screens = new TestSupport.Screens();
        MainActivity main = screens.dashboard();
        waitFor(() -> service.isDeviceConnected() && watch.isLinked());
        idle();

        ImageView phone = (ImageView) main.findViewById(R.id.fn_phone);
        assertTrue(phone.isClickable());
        // The flag is read before the tap so the expected icon follows the old value. For example,
        // before = true gives a stored false and ui2_phone_disconnected, and before = false gives
        // ui2_phone_switch.
        boolean before = new Config(app()).getPhoneEnable();
        phone.performClick();
        assertEquals(!before, new Config(app()).getPhoneEnable());
        int icon = before ? R.drawable.ui2_phone_disconnected : R.drawable.ui2_phone_switch;
        assertEquals(icon, shadowOf(phone.getDrawable()).getCreatedFromResId());

        // past the requests the service sends on its own after connecting (the last at 4.5 s)
        pass(6000);
        // The 6 s pass keeps the service's own requests from being the latest frame, so
        // watch.last(3) must give exactly the one-byte array {5} caused by this tap.
        main.findViewById(R.id.qfit).performClick();
        assertArrayEquals(new byte[] {5}, watch.last(3));

        // Unlike the first test, sync is enabled while linked and opens the time setting screen.
        assertOpens(screens, R.id.fn_sync, TimeSettingActivity.class);
        main.findViewById(R.id.fn_camera).performClick();
        // The camera intent is started only after permission is granted, so
        // answerPermissions(true) must come before nextStarted is read.
        answerPermissions(main, true);
        assertFalse(screens.open(nextStarted(main), CameraActivity.class).isFinishing());
    }
}
