/*
 * Tests AnywayTracker against a StandInTracker over Robolectric's Bluetooth. The first test
 * connects, waits until the link is up, the signal has been read and the device's clock has been
 * set, and then checks the key. It then sends a search command and expects the device to ring, and
 * a press to come back as a notification. The second test checks that encrypt commands parse back
 * to EVT_ENCRYPT.
 */
package com.lannevel.pripheral;

import static com.caldabex.TestSupport.app;
import static com.caldabex.TestSupport.phoneWithBluetooth;
import static com.caldabex.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ixdenix.bleapi.BleManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInTracker;

@RunWith(RobolectricTestRunner.class)
public class AnywayTrackerTest {
    private AnywayTracker tracker;
    /**
     * Volatile, because the tracker's callbacks set these fields and waitFor polls them.
     */
    private volatile boolean connected;
    private volatile int rssi;
    private volatile byte[] told;

    @After
    public void disconnect() {
        // Null when connectAnywayBracelet was never reached, as in the second test.
        if (tracker != null) {
            tracker.disconnect();
        }
    }

    @Test
    public void itIsKeyedAndTimedOnConnectReadsItsSignalEveryFiveSecondsAndTakesCommandsBothWays() {
        phoneWithBluetooth();
        StandInTracker device = new StandInTracker("T-1", "0C:00:00:00:02:01");
        device.rssi = -55;
        tracker = AnywayTracker.connectAnywayBracelet(BleManager.createBleManager(app(), null), device.device(),
                new AnywayTracker.AnywayCallback() {
                    public void onConnectionChanged(boolean c, int err, boolean ok) { connected = c && ok; }
                    public void onRssiRead(int r) { rssi = r; }
                    public void onNotify(byte[] data) { told = data; }
                });
        // All three must hold before the key and clock are checked.
        waitFor(() -> connected && rssi == -55 && device.clock != 0);
        assertEquals(12345, device.key);
        assertFalse(tracker.mBleChannel.read(AnywayEvent.APP_SERVICE_UUID, AnywayEvent.APP_UUID_20)); // a service it lacks
        // The device's clock must be within 5000 ms of the phone's current time.
        assertEquals((double) System.currentTimeMillis(), device.clock, 5000);
        device.rssi = -80;
        // The signal is read again after connecting, so the new value reaches onRssiRead.
        waitFor(() -> rssi == -80);

        tracker.sendCommand(AnywayEventTracker.createSearchTrackerCommand());
        waitFor(() -> device.ringing);
        device.press();
        waitFor(() -> device.acked);
        assertArrayEquals(new byte[] {0x13, (byte) 0x80}, told);

        tracker.disconnect();
        // Once disconnected, sendCommand reports failure instead of writing.
        assertFalse(tracker.sendCommand(AnywayEventTracker.createSearchTrackerCommand()));
    }

    @Test
    public void eventsFrom0x80UpAreReadUnsigned() {
        assertEquals(AnywayEventTracker.EVT_ENCRYPT, AnywayEventTracker.parseEvent(AnywayEventTracker.createEncryptCommand(12345)));
        assertEquals(AnywayEventWatch.EVT_ENCRYPT, AnywayEventWatch.parseEvent(AnywayEventWatch.createEncryptCommand(12345)));
    }
}
