package com.caldabex.ui2;

import static com.caldabex.TestSupport.answerPermissions;
import static com.caldabex.TestSupport.app;
import static com.caldabex.TestSupport.idle;
import static com.caldabex.TestSupport.idleFor;
import static com.caldabex.TestSupport.nextStarted;
import static com.caldabex.TestSupport.phoneWithBluetooth;
import static com.caldabex.TestSupport.runService;
import static com.caldabex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caldabex.R;
import com.caldabex.TestSupport;
import com.caldabex.bluetooth.Config;
import com.caldabex.bluetooth.FitManagerService;
import com.caldabex.ui.SettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInWatch;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    @After
    public void endLinks() {
        TestSupport.endLinks();
    }

    /**
     * JUnit builds a new test instance per test, so each test gets an empty screen stack.
     */
    private final TestSupport.Screens screens = new TestSupport.Screens();

    /** Settings > the scan row, with location allowed: the Scan screen, scanning. */
    private ScanActivity openScan() throws Exception {
        SettingActivity settings = screens.open(new Intent(app(), SettingActivity.class), SettingActivity.class);
        TestSupport.tapRow((ListView) settings.findViewById(R.id.list), 0);
        answerPermissions(settings, true);
        return screens.open(nextStarted(settings), ScanActivity.class);
    }

    private static String row(ListView list, int id) {
        // Always reads position 0, and builds a fresh view from the adapter with no recycled view,
        // so the text reflects current adapter data even without a layout pass.
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void pairsWithTheWatchTappedInTheDeviceList() throws Exception {
        phoneWithBluetooth();
        final FitManagerService service = runService();
        final StandInWatch watch = new StandInWatch("W-01", "0C:00:00:00:00:01");
        ScanActivity scan = openScan();
        // Advertising before the screen has registered its LE scan callback would reach nothing,
        // so the test waits for the callback.
        waitFor(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());

        watch.advertise(-70);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.device_list);
        assertEquals(1, list.getCount());
        assertEquals("W-01", row(list, R.id.tracker_name));
        // The same watch advertises again at -52. The list must stay at one row with its signal
        // text updated from -70 to -52, not gain a second row.
        watch.advertise(-52);
        idle();
        assertEquals(1, list.getCount());
        assertEquals("-52", row(list, R.id.rssi));

        TestSupport.tapRow(list, 0);
        // the dismissed list finishes the screen; the phone destroys it and Settings comes back
        assertTrue(scan.isFinishing());
        screens.closeFinished();
        waitFor(() -> service.isDeviceConnected() && watch.isLinked());
        idle();
        ListView rows = (ListView) screens.top().findViewById(R.id.list);
        // Once paired, the scan row in Settings is disabled, and nextStarted(scan) being null
        // shows the scan screen started no other activity.
        assertFalse(rows.getAdapter().isEnabled(0));
        assertNull(nextStarted(scan));
    }

    @Test
    public void bluetoothOffShowsTheNoBluetoothDialog() throws Exception {
        phoneWithBluetooth();
        // Bluetooth is turned off before the service and the screen start, so the screen's first
        // check already finds it off.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        runService();
        openScan();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.no_bluetooth), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void nothingFoundIn30SecondsOffersExitOrTryAgain() throws Exception {
        phoneWithBluetooth();
        runService();
        ScanActivity scan = openScan();
        // At 29 s no dialog exists yet and at 30 s it does, which pins the timeout to 30 000 ms of
        // looper time.
        idleFor(29_000);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);
        idleFor(1_000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.no_device), shadowOf(dialog).getMessage().toString());
        assertEquals(app().getString(R.string.try_again),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The negative button is the exit choice and must finish the screen, while the positive
        // one is labelled try_again.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(scan.isFinishing());
    }

    @Test
    public void backBeforeTheServiceIsBoundClosesTheScreen() throws Exception {
        phoneWithBluetooth();
        runService();
        SettingActivity settings = screens.open(new Intent(app(), SettingActivity.class), SettingActivity.class);
        TestSupport.tapRow((ListView) settings.findViewById(R.id.list), 0);
        answerPermissions(settings, true);
        // the screen is up, and the user taps back before its bind to the service has come
        ActivityController<ScanActivity> scan = Robolectric.buildActivity(ScanActivity.class, nextStarted(settings))
                .create().start().resume();
        scan.get().findViewById(R.id.act_back).performClick();
        scan.pause().stop().destroy();
        // Exactly one connection is unbound after destroy, so the early back still unbinds once
        // and not twice.
        assertEquals(1, shadowOf(app()).getUnboundServiceConnections().size());
    }

    @Test
    public void whileTheSavedWatchIsAwayTheDeviceListShowsOtherWatches() throws Exception {
        phoneWithBluetooth();
        StandInWatch saved = new StandInWatch("W-03", "0C:00:00:00:00:03");
        new Config(app()).setDeviceDetail(saved.address());
        FitManagerService service = runService();
        // The saved watch connects on its own here, through the service's scan, before the Scan
        // screen is ever opened.
        waitFor(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        saved.advertise(-60);
        waitFor(() -> service.isDeviceConnected() && saved.isLinked());
        saved.leaveReach();
        // After the saved watch leaves reach and the service reports the drop, the scan must list
        // W-04 in row 0.
        waitFor(() -> !service.isDeviceConnected());

        StandInWatch other = new StandInWatch("W-04", "0C:00:00:00:00:04");
        openScan();
        waitFor(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        other.advertise(-70);
        idle();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.device_list);
        assertEquals("W-04", row(list, R.id.tracker_name));
    }
}
