package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothManager;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Stand-in for the watch, a Bluetooth LE device that can't be had here. It lets the app's own
 * code run under Robolectric: it advertises its name to the phone's LE scans, accepts each GATT
 * connection the app opens (service FFF0; the app writes to FFF1, FFF3, FFF5 and gets
 * notifications on FFF2 and FFF6), sees every frame the app writes, acks it and answers requests
 * from its own state. It can leave the phone's reach and come back, and press its own buttons.
 * Notifications go out on the main looper, as the phone's Bluetooth stack hands them on.
 */
public class StandInWatch {
    public static final int SEARCH_PHONE = 1;
    public static final int TIME_REQUEST = 2;
    public static final int TAKE_PHOTO = 3;
    public static final int SOS = 12;
    public static final int END_CALL = 13;
    public static final int ENTER_SLEEP = 21;

    static final UUID SERVICE = uuid(0xFFF0);
    static final UUID UP_3 = uuid(0xFFF2);
    static final UUID UP_20 = uuid(0xFFF6);
    static final UUID[] DOWN = {uuid(0xFFF1), uuid(0xFFF3), uuid(0xFFF5)};
    static final UUID CLIENT_CONFIG = uuid(0x2902);

    /** One day's walking or running as the watch counts it; distances and kcal in tenths. */
    public static class Sport {
        public int steps, km10, mile10, kcal10, hours, minutes;
    }

    /** One night's sleep as the watch measures it. */
    public static class Sleep {
        public int quality, startHour, startMin, stopHour, stopMin, deepHour, deepMin, lightHour, lightMin;
    }

    /** A past day the watch still holds. */
    public static class Day {
        public final int year, month, day;
        public final Sport walk = new Sport();
        public final Sport run = new Sport();
        public int goal;
        public Sleep sleep;

        public Day(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }
    }

    /** Bit 0: the needles can be aligned from the phone. */
    public int deviceInfo = 0x01;
    public final Sport walk = new Sport();
    public final Sport run = new Sport();
    public final Sleep sleep = new Sleep();
    public final List<Day> history = new ArrayList<Day>();

    private final Context context;
    private final BluetoothDevice device;
    private final Handler air = new Handler(Looper.getMainLooper());
    private final List<byte[]> received = Collections.synchronizedList(new ArrayList<byte[]>());
    private final Set<UUID> notifying = Collections.synchronizedSet(new HashSet<UUID>());
    private volatile Link link;
    private volatile boolean inReach = true;

    public StandInWatch(String name, String address) {
        this.context = RuntimeEnvironment.getApplication();
        device = adapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(new org.robolectric.shadows.ShadowBluetoothDevice
                .BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt gatt) {
                accept(gatt);
            }
        });
    }

    public BluetoothDevice device() {
        return device;
    }

    public String address() {
        return device.getAddress();
    }

    /** One advertisement, seen by every LE scan the phone runs now. */
    public void advertise(int rssi) {
        byte[] name = device.getName().getBytes();
        byte[] record = new byte[name.length + 2];
        record[0] = (byte) (name.length + 1);
        record[1] = 0x09; // complete local name
        System.arraycopy(name, 0, record, 2, name.length);
        for (BluetoothAdapter.LeScanCallback scan :
                new ArrayList<BluetoothAdapter.LeScanCallback>(shadowOf(adapter()).getLeScanCallbacks())) {
            scan.onLeScan(device, rssi, record);
        }
    }

    /** The watch goes out of the phone's reach: the link drops. */
    public void leaveReach() {
        inReach = false;
        notifying.clear();
        ShadowBluetoothManager.reset();
    }

    /** Back in reach: the next connection the app opens comes up. */
    public void comeBack() {
        inReach = true;
    }

    public boolean isLinked() {
        Link current = link;
        return inReach && current != null && !closed(current)
                && notifying.containsAll(Arrays.asList(UP_3, UP_20));
    }

    /** Every frame the app has written, in order. */
    public List<byte[]> received() {
        synchronized (received) {
            return new ArrayList<byte[]>(received);
        }
    }

    /**
     * The payload of the last frame the app sent with this event: the param of a 3-byte
     * command, the data of a 0x24 frame; null if none came.
     */
    public byte[] last(int event) {
        List<byte[]> frames = received();
        for (int i = frames.size() - 1; i >= 0; i--) {
            byte[] f = frames.get(i);
            if ((f[0] & 0xff) == event && f.length == 3) {
                return new byte[] {f[1]};
            }
            if (f.length > 3 && f[0] == 0x24 && (f[2] & 0xff) == event) {
                return Arrays.copyOfRange(f, 3, 1 + (f[1] & 0xff));
            }
        }
        return null;
    }

    /** The watch's own button: tells the phone as the watch does. */
    public void press(int key) {
        notifyApp(UP_3, frame3(2, key));
    }

    private BluetoothAdapter adapter() {
        return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    private synchronized void accept(BluetoothGatt gatt) {
        if (context != RuntimeEnvironment.getApplication()) {
            return; // switched off: the run it was made for is over
        }
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        link = new Link(gatt, shadow.getGattCallback());
        shadow.setGattCallback(link);
        shadow.addDiscoverableService(service());
        notifying.clear();
        endWhenClosed(link);
        if (inReach) {
            ShadowBluetoothManager.reset();
            ShadowBluetoothManager manager = shadowOf(
                    (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE));
            manager.addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
        }
    }

    private static boolean closed(Link l) {
        return ((ShadowBluetoothGatt) Shadow.extract(l.gatt)).isClosed();
    }

    /**
     * The watch notices, within 100 ms of wall clock, that the app has closed the link's GATT: the
     * link ends. It watches from its own thread, as the radio does, not from the app's looper.
     */
    private void endWhenClosed(final Link watched) {
        final Timer radio = new Timer(true);
        radio.schedule(new TimerTask() {
            @Override
            public void run() {
                if (watched != link || context != RuntimeEnvironment.getApplication()) {
                    radio.cancel();
                } else if (closed(watched)) {
                    end(watched);
                    radio.cancel();
                }
            }
        }, 100, 100);
    }

    /** The link is gone: the watch no longer counts as connected to the phone. */
    private synchronized void end(Link ended) {
        if (ended == link) {
            link = null;
            notifying.clear();
            ShadowBluetoothManager.reset();
        }
    }

    private static BluetoothGattService service() {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID down : DOWN) {
            service.addCharacteristic(new BluetoothGattCharacteristic(down,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        for (UUID up : new UUID[] {UP_3, UP_20}) {
            BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(up,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            ch.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(ch);
        }
        return service;
    }

    /** A frame from the app: acked, then answered when it asks for something. */
    private void hear(byte[] frame) {
        received.add(frame);
        int event;
        int param = 0;
        if (frame.length == 3 && (byte) (frame[0] + frame[1]) == frame[2]) {
            event = frame[0] & 0xff;
            param = frame[1] & 0xff;
        } else if (frame.length > 3 && frame[0] == 0x24) {
            event = frame[2] & 0xff;
        } else {
            return;
        }
        if (event == 1) {
            return; // the app's own ack
        }
        notifyApp(UP_3, frame3(1, 0xAA));
        if (event == 0x1b) {
            notifyApp(UP_20, frame20(27, deviceInfo));
        } else if (event == 25 && param == 1) {
            notifyApp(UP_20, frame20(19, sport(walk)));
            notifyApp(UP_20, frame20(20, sport(run)));
        } else if (event == 25 && param == 3) {
            notifyApp(UP_20, frame20(21, sleep(sleep)));
        } else if (event == 25 && param == 2) {
            for (Day day : history) {
                notifyApp(UP_20, large(23, day, concat(sport(day.walk), new int[] {day.goal})));
                notifyApp(UP_20, large(24, day, sport(day.run)));
            }
        } else if (event == 25 && param == 4) {
            for (Day day : history) {
                if (day.sleep != null) {
                    notifyApp(UP_20, large(25, day, sleep(day.sleep)));
                }
            }
        }
    }

    private void notifyApp(final UUID uuid, final byte[] value) {
        final Link current = link;
        air.post(new Runnable() {
            @Override
            public void run() {
                if (current != link || !inReach || !notifying.contains(uuid)) {
                    return;
                }
                BluetoothGattCharacteristic ch = current.gatt.getService(SERVICE).getCharacteristic(uuid);
                ch.setValue(value);
                current.app.onCharacteristicChanged(current.gatt, ch);
            }
        });
    }

    private static int[] sport(Sport s) {
        return new int[] {s.steps >> 16, s.steps >> 8, s.steps, s.km10 >> 8, s.km10, s.mile10 >> 8, s.mile10,
                s.kcal10 >> 16, s.kcal10 >> 8, s.kcal10, s.hours, s.minutes};
    }

    private static int[] sleep(Sleep s) {
        return new int[] {s.quality, s.startHour, s.startMin, s.stopHour, s.stopMin, s.deepHour, s.deepMin,
                s.lightHour, s.lightMin};
    }

    private static int[] concat(int[] a, int[] b) {
        int[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    static byte[] frame3(int event, int param) {
        return new byte[] {(byte) event, (byte) param, (byte) (event + param)};
    }

    /** 0x24, length, event, data, checksum of event and data; zeros up to 20 bytes. */
    static byte[] frame20(int event, int... data) {
        byte[] out = new byte[20];
        out[0] = 0x24;
        out[1] = (byte) (data.length + 2);
        out[2] = (byte) event;
        int sum = event;
        for (int i = 0; i < data.length; i++) {
            out[3 + i] = (byte) data[i];
            sum += data[i] & 0xff;
        }
        out[3 + data.length] = (byte) sum;
        return out;
    }

    /** A history frame: 0x40, length, type, yy, month, day, values, checksum of type to values. */
    static byte[] large(int type, Day day, int[] values) {
        byte[] out = new byte[values.length + 7];
        out[0] = 0x40;
        out[1] = (byte) (values.length + 5);
        int[] body = concat(new int[] {type, day.year % 100, day.month, day.day}, values);
        int sum = 0;
        for (int i = 0; i < body.length; i++) {
            out[2 + i] = (byte) body[i];
            sum += body[i];
        }
        out[out.length - 1] = (byte) sum;
        return out;
    }

    private static UUID uuid(int shortId) {
        return UUID.fromString(String.format("0000%04X-0000-1000-8000-00805F9B34FB", shortId));
    }

    /**
     * The app's side of one GATT connection, seen through the watch's end of it: the callbacks the
     * app's link goes through are handed on, after the watch has seen what they carry.
     */
    private class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;

        Link(BluetoothGatt gatt, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                end(this);
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                notifying.add(d.getCharacteristic().getUuid());
            }
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            byte[] frame = ch.getValue().clone();
            app.onCharacteristicWrite(g, ch, status);
            hear(frame);
        }
    }
}
