package standin;

import android.bluetooth.BluetoothGattService;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Stand-in for a bracelet on BLE, driven by the peripheral library's AnywayBracelet; the bracelet
 * can't be had here. The phone writes to FFE9 of service FFE5 and gets notifications on FFE4 of
 * FFE0; frames are '$', length, body, byte sum of the body (times in UTC as BCD: century, year,
 * month, day, hour, minute). It answers from its own state: it acks the phone's hello, takes the
 * phone's time, tells its id, tells the range of the step counts it holds (one a 5-minute slot)
 * and sends them in packs of six from the time the phone asks, again for the packs the phone finds
 * missing. A pack can be lost in the air.
 */
public class StandInBracelet extends StandInBle {
    static final UUID UP_SERVICE = uuid(0xFFE0), UP = uuid(0xFFE4);
    private static final long SLOT = 5 * 60_000L;

    public final long id;
    /** Steps of each 5-minute slot it holds, by the slot's start (ms). */
    public final TreeMap<Long, Integer> steps = new TreeMap<Long, Integer>();
    /** The time the phone last set, ms. */
    public volatile long clock;
    /** The index of the next pack the air loses; -1: none. */
    public volatile int lostPack = -1;
    private long packsFrom;

    public StandInBracelet(String name, String address, long id) {
        super(name, address);
        this.id = id;
    }

    /** Counts steps in consecutive slots from the slot that starts at from (ms). */
    public void walk(long from, int... counts) {
        for (int i = 0; i < counts.length; i++) {
            steps.put(from + i * SLOT, counts[i]);
        }
    }

    @Override
    BluetoothGattService[] services() {
        return new BluetoothGattService[] {service(uuid(0xFFE5), new UUID[] {uuid(0xFFE9)}),
                service(UP_SERVICE, new UUID[0], UP)};
    }

    @Override
    void hear(byte[] frame) {
        if (frame.length < 3 || frame[0] != '$' || frame.length != (frame[1] & 0xff) + 2) {
            return;
        }
        byte[] body = Arrays.copyOfRange(frame, 2, frame.length - 1);
        if (sum(body) != frame[frame.length - 1]) {
            return;
        }
        if (body[0] == 2 && body[1] == 7) { // the phone is there
            say(2, 2);
        } else if (body[0] == 4) {
            clock = time(body, 1) + 1000 * unbcd(body[7]);
            say(1);
        } else if (body[0] == 3 && body[1] == 13) {
            say(13, (int) (id >> 24), (int) (id >> 16), (int) (id >> 8), (int) id);
        } else if (body[0] == 3 && body[1] == 11) {
            byte[] range = new byte[13];
            range[0] = 14;
            long end = steps.isEmpty() ? clock : steps.lastKey() + SLOT; // holding nothing: an empty range
            bcd(steps.isEmpty() ? end : steps.firstKey(), range, 1);
            bcd(end, range, 7);
            say(range);
        } else if (body[0] == 7) {
            packsFrom = time(body, 1);
            for (int i = 0; i < ((body[7] & 0xff) << 8 | body[8] & 0xff); i++) {
                sendPack(i);
            }
        } else if (body[0] == 8) {
            for (int i = 1; i < body.length; i += 2) {
                int idx = (body[i] & 0xff) << 8 | body[i + 1] & 0xff;
                if (idx != 0xffff) {
                    sendPack(idx);
                }
            }
        }
    }

    /** Pack idx: six 2-byte counts from packsFrom + idx half hours, then the width code 1. */
    private void sendPack(int idx) {
        if (idx == lostPack) {
            lostPack = -1;
            return;
        }
        byte[] pack = new byte[16];
        pack[0] = 6;
        pack[1] = (byte) (idx >> 8);
        pack[2] = (byte) idx;
        for (int k = 0; k < 6; k++) {
            Integer count = steps.get(packsFrom + (idx * 6 + k) * SLOT);
            int n = count == null ? 0 : count;
            pack[3 + 2 * k] = (byte) (n >> 8);
            pack[4 + 2 * k] = (byte) n;
        }
        pack[15] = 1;
        say(pack);
    }

    private void say(int... body) {
        byte[] b = new byte[body.length];
        for (int i = 0; i < body.length; i++) {
            b[i] = (byte) body[i];
        }
        say(b);
    }

    private void say(byte[] body) {
        byte[] frame = new byte[body.length + 3];
        frame[0] = '$';
        frame[1] = (byte) (body.length + 1);
        System.arraycopy(body, 0, frame, 2, body.length);
        frame[frame.length - 1] = sum(body);
        notifyPhone(UP_SERVICE, UP, frame);
    }

    private static byte sum(byte[] body) {
        int sum = 0;
        for (byte b : body) {
            sum += b;
        }
        return (byte) sum;
    }

    private static int unbcd(byte b) {
        return (b >> 4 & 0xf) * 10 + (b & 0xf);
    }

    private static long time(byte[] b, int at) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.clear();
        cal.set(unbcd(b[at]) * 100 + unbcd(b[at + 1]), unbcd(b[at + 2]) - 1, unbcd(b[at + 3]),
                unbcd(b[at + 4]), unbcd(b[at + 5]));
        return cal.getTimeInMillis();
    }

    private static void bcd(long millis, byte[] out, int at) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(millis);
        int[] fields = {cal.get(Calendar.YEAR) / 100, cal.get(Calendar.YEAR) % 100, cal.get(Calendar.MONTH) + 1,
                cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)};
        for (int i = 0; i < fields.length; i++) {
            out[at + i] = (byte) (fields[i] / 10 << 4 | fields[i] % 10);
        }
    }
}
