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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

import java.time.Instant;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.ShadowAudioTrackShorts;
import standin.StandInAudioBracelet;
import standin.StandInBracelet;

@RunWith(RobolectricTestRunner.class)
public class AnywayBraceletTest {
    /**
     * SLOT is five minutes in ms (300 000), the span of one step count, so TEN + 12 * SLOT is one
     * hour (3 600 000 ms) after TEN.
     */
    private static final long TEN = Instant.parse("2024-05-06T10:00:00Z").toEpochMilli(), SLOT = 5 * 60_000L;

    private AnywayBracelet bracelet;
    /**
     * Written on the bracelet's callback threads and read by waitFor on the test thread, hence
     * volatile.
     */
    private volatile boolean ready;
    private volatile int channel, status;
    private volatile long from;
    private volatile int[] steps;
    private final List<byte[]> told = new CopyOnWriteArrayList<byte[]>();

    private final AnywayBracelet.AnywayCallback caller = new AnywayBracelet.AnywayCallback() {
        public void onNotify(byte[] data) { told.add(data); }
        public void onPedometerData(int s, long f, int[] data) { status = s; from = f; steps = data; }
        // Counts as ready only when connected and fullyOk are both true, so waitFor(ready) also
        // waits past the handshake.
        public void onConnectionChanged(boolean connected, int ch, boolean fullyOk) { ready = connected && fullyOk; channel = ch; }
    };

    @After
    public void disconnect() {
        if (bracelet != null) {
            bracelet.disconnect();
        }
    }

    private void sync(long since) {
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(since);
        // Cleared first so waitFor sees only the callback of this sync and not a previous one.
        steps = null;
        bracelet.syncPedometerData(date);
        waitFor(() -> steps != null);
        assertEquals(AnywayBracelet.DATA_SYNC_FINISHED, status);
    }

    @Test
    public void overBleItShakesHandsAndSyncsTwoRangesOfStepsOneWithALostPack() {
        phoneWithBluetooth();
        StandInBracelet device = new StandInBracelet("B-1", "0C:00:00:00:01:01", 0x01020304L);
        // Twelve five-minute counts starting at TEN; sync(0) asks from the epoch and must return
        // all twelve with from = TEN.
        device.walk(TEN, 0, 12, 340, 512, 77, 0, 903, 1200, 45, 8, 0, 260);
        bracelet = AnywayBracelet.connectAnywayBracelet(BleManager.createBleManager(app(), null), device.device(), caller);
        waitFor(() -> ready);
        assertEquals(0x01020304L, bracelet.getId());
        // The handshake must set the device clock to within 5000 ms of the phone's time.
        assertEquals((double) System.currentTimeMillis(), device.clock, 5000);

        sync(0);
        assertEquals(TEN, from);
        assertArrayEquals(new int[] {0, 12, 340, 512, 77, 0, 903, 1200, 45, 8, 0, 260}, steps);

        device.walk(TEN + 12 * SLOT, 5, 6, 7, 8, 9, 10, 300, 301, 302, 303, 304, 305, 1, 2, 3);
        // With lostPack set to 1, the second sync must still deliver all 15 counts from the hour
        // mark.
        device.lostPack = 1;
        sync(TEN + 12 * SLOT);
        assertEquals(TEN + 12 * SLOT, from);
        assertArrayEquals(new int[] {5, 6, 7, 8, 9, 10, 300, 301, 302, 303, 304, 305, 1, 2, 3}, steps);

        bracelet.disconnect();
        // Once disconnected, syncPedometerData returns false.
        assertFalse(bracelet.syncPedometerData(Calendar.getInstance()));
    }

    @Test
    @Config(shadows = ShadowAudioTrackShorts.class)
    public void overTheAudioJackTheKeepAliveStartsTheTimeSyncAndTheIdIsRead() {
        StandInAudioBracelet device = new StandInAudioBracelet(0x7E7D0A0BL);
        bracelet = AnywayBracelet.connectAnywayBracelet(new AudioJackChannel(), caller);
        waitFor(() -> ready);
        assertEquals(AnywayBracelet.USE_AUDIO, channel);
        assertEquals(0x7E7D0A0BL, bracelet.getId());
        assertEquals((double) System.currentTimeMillis(), device.clock, 5000);
    }

    @Test
    @Config(shadows = ShadowAudioTrackShorts.class)
    public void overTheAudioJackFramesSaidBackToBackArriveWhole() {
        StandInAudioBracelet device = new StandInAudioBracelet(0x0A0B0C0DL);
        bracelet = AnywayBracelet.connectAnywayBracelet(new AudioJackChannel(), caller);
        waitFor(() -> ready);
        // Three frames are said back to back. There must be exactly three notifications, and the
        // third must equal the last frame, so frames are neither merged nor split.
        device.answer(15, 2, 0x58);
        device.answer(15, 2, 0x59);
        device.answer(15, 2, 0x5A);
        waitFor(() -> told.size() == 3);
        assertArrayEquals(new byte[] {15, 2, 0x5A}, told.get(2));
    }

    /** A microphone that hears the bracelet 13000 high, and first a tick garbled on the line. */
    @Test
    @Config(shadows = ShadowAudioTrackShorts.class)
    public void overTheAudioJackAnOffsetLineAndAGarbledTickAreStillHeard() {
        final StandInAudioBracelet device = new StandInAudioBracelet(0x0A0B0C0DL);
        // The runs add up to 6+6+3+6+3+3+3+3+3+6+6 = 48 samples, matching the array length, and
        // alternate +12000 and -12000, starting positive.
        final short[] garbled = new short[48];
        int at = 0, sign = 1;
        for (int run : new int[] {6, 6, 3, 6, 3, 3, 3, 3, 3, 6, 6}) {
            for (int k = 0; k < run; k++) {
                garbled[at++] = (short) (sign * 12000);
            }
            sign = -sign;
        }
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private boolean first = true;

            @Override
            public int readInShortArray(short[] out, int offset, int size, boolean blocking) {
                int n = device.readInShortArray(out, offset, size, blocking);
                if (first) {
                    System.arraycopy(garbled, 0, out, offset, garbled.length);
                    first = false;
                }
                for (int i = 0; i < n; i++) {
                    // The offset is added to the garbled samples too. +12000 becomes 25000 and
                    // -12000 becomes 1000, both still within short range, so the tick sits
                    // entirely above zero.
                    out[offset + i] += 13000;
                }
                return n;
            }
        });
        bracelet = AnywayBracelet.connectAnywayBracelet(new AudioJackChannel(), caller);
        waitFor(() -> ready);
        assertEquals(0x0A0B0C0DL, bracelet.getId());
    }
}
