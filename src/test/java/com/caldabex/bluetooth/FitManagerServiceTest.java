/*
 * Starts FitManagerService under Robolectric and checks two things: once started, it runs in the
 * foreground with the app's running title, and when destroyed it asks to be started again.
 */
package com.caldabex.bluetooth;

import static com.caldabex.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import com.caldabex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class FitManagerServiceTest {

    @Test
    public void serviceRunsInTheForegroundAndRestartsItself() {
        // The service is created and then given one start command with flags 0 and start id 1, the
        // order the system delivers them in.
        ServiceController<FitManagerService> controller =
                Robolectric.buildService(FitManagerService.class).create().startCommand(0, 1);
        Notification running = shadowOf(controller.get()).getLastForegroundNotification();
        assertNotNull(running);
        assertEquals(app().getString(R.string.app_running),
                running.extras.getString(Notification.EXTRA_TITLE));

        // After destroy, the application must hold a new start request for the same service class,
        // which getNextStartedService reads back.
        controller.destroy();
        assertEquals(FitManagerService.class.getName(),
                shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }
}
