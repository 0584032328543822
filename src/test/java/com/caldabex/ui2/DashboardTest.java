package com.caldabex.ui2;

import static com.caldabex.TestSupport.answerPermissions;
import static com.caldabex.TestSupport.app;
import static com.caldabex.TestSupport.idle;
import static com.caldabex.TestSupport.nextStarted;
import static com.caldabex.TestSupport.runService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;

import com.caldabex.R;
import com.caldabex.app.CameraActivity;
import com.caldabex.bluetooth.WatchService;
import com.caldabex.ui.HelpActivity;
import com.caldabex.ui.ParamsSettingActivity;
import com.caldabex.ui.SettingActivity;
import com.caldabex.ui.SleepActivity;
import com.caldabex.ui.TimeSettingActivity;
import com.caldabex.ui.WalkingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private void assertOpens(MainActivity main, int button, Class<?> screen) {
        main.findViewById(button).performClick();
        assertEquals(screen.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void dashboardOpensItsScreensAndStartsTheWatchService() {
        runService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, nextStarted(main).getAction());
        assertEquals(WatchService.class.getName(), shadowOf(app()).getAllStartedServices()
                .get(shadowOf(app()).getAllStartedServices().size() - 1).getComponent().getClassName());
        for (int id : new int[] {R.id.fn_phone, R.id.fn_im, R.id.fn_sms, R.id.fn_event}) {
            assertFalse(main.findViewById(id).isClickable());
        }

        assertOpens(main, R.id.fn_sync, TimeSettingActivity.class);
        assertOpens(main, R.id.fn_setting, SettingActivity.class);
        assertOpens(main, R.id.fn_help, HelpActivity.class);
        assertOpens(main, R.id.walking, WalkingActivity.class);
        assertOpens(main, R.id.sleep, SleepActivity.class);
        assertOpens(main, R.id.my_param, ParamsSettingActivity.class);

        main.findViewById(R.id.fn_camera).performClick();
        answerPermissions(main, true);
        assertEquals(CameraActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }
}
