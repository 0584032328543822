/*
 * Runs the service's link to a paired watch from start to end under Robolectric. Each test stores
 * the watch's address in Config, starts the service and waits until both sides report the link
 * before it acts. The tests check the settings screen's rows as the link drops and returns, time
 * the anti-loss alarm against a drop, and check that forgetting the watch wins over a scan that
 * sees it again. Each test uses its own address, and the links are ended after every test.
 */
package com.caldabex.bluetooth;

import static com.caldabex.TestSupport.app;
import static com.caldabex.TestSupport.idle;
import static com.caldabex.TestSupport.idleFor;
import static com.caldabex.TestSupport.pass;
import static com.caldabex.TestSupport.phoneWithBluetooth;
import static com.caldabex.TestSupport.runService;
import static com.caldabex.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Vibrator;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.caldabex.R;
import com.caldabex.TestSupport;
import com.caldabex.ui.SettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInWatch;

@RunWith(RobolectricTestRunner.class)
public class WatchLinkTest {

    @After
    public void endLinks() {
        TestSupport.endLinks();
    }
    /**
     * These are positions in the settings screen's list and must follow its row order, or the
     * enabled-state checks read the wrong rows.
     */
    private static final int SCAN = 0, CLEAR = 1, ANTI_LOST = 2, ALIGN = 3;

    private StandInWatch watch;
    private FitManagerService service;

    /** A watch paired earlier; each test has its own, so that no link of another run answers. */
    private void pairedWatchNearby(String address) {
        phoneWithBluetooth();
        watch = new StandInWatch("W-02", address);
        new Config(app()).setDeviceDetail(watch.address());
    }

    private void connected() {
        // Both sides must report the link, so the next step never runs while only one side has
        // seen it.
        waitFor(() -> service.isDeviceConnected() && watch.isLinked());
    }

    private void disconnected() {
        waitFor(() -> !service.isDeviceConnected());
    }

    private static void tapRow(SettingActivity settings, int row) {
        TestSupport.tapRow((ListView) settings.findViewById(R.id.list), row);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void linkComesUpAsksForDeviceInfoReconnectsAndIsForgotten() {
        pairedWatchNearby("0C:00:00:00:00:21");
        service = runService();
        connected();
        // As soon as the link is up, the frame the watch last received under 0x13 must already be
        // {1}.
        assertArrayEquals(new byte[] {1}, watch.last(0x13));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        idle();
        ListAdapter rows = ((ListView) settings.findViewById(R.id.list)).getAdapter();
        assertFalse(rows.isEnabled(SCAN));
        assertFalse(rows.isEnabled(ALIGN));

        // After 1600 ms the service must have read a needle info of 1 and sent {1} under 0x1b.
        // Only after that do the align and anti-lost rows become enabled.
        pass(1600);
        waitFor(() -> service.getDeviceNeedleInfo() == 1);
        assertArrayEquals(new byte[] {1}, watch.last(0x1b));
        idle();
        assertTrue(rows.isEnabled(ALIGN));
        assertTrue(rows.isEnabled(ANTI_LOST));

        // When the watch goes out of reach, scan is enabled again and anti-lost is disabled. When
        // it returns, the service reconnects without being asked and scan is disabled again.
        watch.leaveReach();
        disconnected();
        idle();
        assertTrue(rows.isEnabled(SCAN));
        assertFalse(rows.isEnabled(ANTI_LOST));
        watch.comeBack();
        connected();
        idle();
        assertFalse(rows.isEnabled(SCAN));

        // Clearing asks for confirmation. The positive button must drop the link, erase the
        // connect history, leave the stored address as an empty string and close settings.
        tapRow(settings, CLEAR);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(service.isDeviceConnected());
        assertFalse(service.hasConnectHistory());
        assertEquals("", new Config(app()).getDeviceDetail());
        assertTrue(settings.isFinishing());
        assertFalse(watch.isLinked());
    }

    @Test
    public void antiLossRingsTwentySecondsAfterADrop() {
        pairedWatchNearby("0C:00:00:00:00:22");
        service = runService();
        connected();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Anti-lost is tapped after 1100 ms. The watch's last frame under 3 must then be {8}, and
        // the setting must be saved as on.
        pass(1100);
        tapRow(settings, ANTI_LOST);
        assertArrayEquals(new byte[] {8}, watch.last(3));
        assertTrue(new Config(app()).getAlarmWhenDisconnect());

        watch.leaveReach();
        disconnected();
        // A drop with anti-loss on posts notification 2 at once, but vibration waits 20 s: it is
        // still off at 19 000 ms and on after 1 000 ms more.
        assertNotNull(shadowOf(notifications()).getNotification(2));
        idleFor(19_000);
        assertFalse(shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        idleFor(1_000);
        assertTrue(shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void aReturnWithinTwentySecondsCancelsTheLostWatchAlarm() {
        pairedWatchNearby("0C:00:00:00:00:23");
        // Anti-loss is set in Config before the service starts, so this test needs no settings
        // screen.
        new Config(app()).setAlarmWhenDisconnect(true);
        service = runService();
        connected();
        watch.leaveReach();
        disconnected();
        assertNotNull(shadowOf(notifications()).getNotification(2));
        watch.comeBack();
        connected();
        // A return within 20 s must remove notification 2 and keep the vibrator off even after the
        // full 20 000 ms.
        idleFor(20_000);
        assertNull(shadowOf(notifications()).getNotification(2));
        assertFalse(shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    /** The user forgets the watch just as the service's scan sees it again. */
    @Test
    public void forgettingTheWatchAsAScanSeesItLeavesNoReconnect() {
        pairedWatchNearby("0C:00:00:00:00:24");
        service = runService();
        connected();
        // Waits until a low-energy scan callback is registered, so the advertisement below reaches
        // a running scan.
        waitFor(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        // Disconnects with true just before the watch advertises at -60. The check after 5000 ms
        // shows that the scan result started no late link.
        service.disconnectDevice(true);
        watch.advertise(-60);
        idle();
        assertFalse(service.isDeviceConnected());
        pass(5000);
        assertFalse(watch.isLinked());
    }
}
