package standin;

import android.bluetooth.BluetoothGattService;

import java.util.Calendar;
import java.util.UUID;

/**
 * Stand-in for a tracker (a key finder) on BLE, driven by the peripheral library's AnywayTracker;
 * the tracker can't be had here. Service FFF0: the phone writes 3-byte frames to FFF1, 10-byte
 * frames to FFF3, 20-byte frames to FFF5, and gets notifications on FFF2. Frames are event, param,
 * their byte sum; or '$', length, event, data, 2-byte sum of event and data, zeros to 10 or 20
 * bytes. It acks each frame of the phone's but acks (0x55), takes the phone's key and its local
 * time, rings when the phone searches it, and its button asks the phone to ring.
 */
public class StandInTracker extends StandInBle {
    static final UUID SERVICE = uuid(0xFFF0), UP = uuid(0xFFF2);

    /** The code the phone set; -1 until it does. */
    public volatile int key = -1;
    /** The phone's local time it last got, ms. */
    public volatile long clock;
    public volatile boolean ringing;
    /** Whether the phone acked the last event it sent. */
    public volatile boolean acked;

    public StandInTracker(String name, String address) {
        super(name, address);
    }

    /** Its button: asks the phone to ring. */
    public void press() {
        acked = false;
        notifyPhone(SERVICE, UP, frame3(0x13, 0x80));
    }

    @Override
    BluetoothGattService[] services() {
        return new BluetoothGattService[] {service(SERVICE, new UUID[] {uuid(0xFFF1), uuid(0xFFF3), uuid(0xFFF5)}, UP)};
    }

    @Override
    void hear(byte[] f) {
        if (f.length == 3 && (byte) (f[0] + f[1]) == f[2]) {
            if ((f[0] & 0xff) == 0x55) {
                acked = true;
                return;
            }
            if (f[0] == 0x13 && f[1] == 0x7f) {
                ringing = true;
            }
        } else if (f.length >= 10 && f[0] == '$' && (f[1] & 0xff) >= 3 && (f[1] & 0xff) + 2 <= f.length) {
            int end = (f[1] & 0xff), sum = 0;
            for (int i = 2; i < end; i++) {
                sum += f[i] & 0xff;
            }
            if (sum != ((f[end] & 0xff) << 8 | f[end + 1] & 0xff)) {
                return;
            }
            if ((f[2] & 0xff) == 0xaa) {
                key = (f[3] & 0xff) << 8 | f[4] & 0xff;
            } else if (f[2] == 1) {
                Calendar cal = Calendar.getInstance();
                cal.clear();
                cal.set((f[3] & 0xff) << 8 | f[4] & 0xff, f[5] - 1, f[6], f[7], f[8], f[9]);
                clock = cal.getTimeInMillis();
            }
        } else {
            return;
        }
        notifyPhone(SERVICE, UP, frame3(0x55, 0x55));
    }

    private static byte[] frame3(int event, int param) {
        return new byte[] {(byte) event, (byte) param, (byte) (event + param)};
    }
}
