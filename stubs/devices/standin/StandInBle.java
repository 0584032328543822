package standin;

import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * The radio side of the stand-in BLE devices that the peripheral library drives (StandInBracelet,
 * StandInTracker); the devices themselves can't be had here. Under Robolectric it accepts each GATT
 * connection the phone opens to its address, offers the device's services, hands every frame the
 * phone writes to the device, notifies the phone on the main looper (as the phone's Bluetooth
 * stack hands notifications on) and gives the phone its signal strength when asked.
 */
abstract class StandInBle {
    /** The signal strength the phone reads, in dBm. */
    public volatile int rssi = -60;

    private final BluetoothDevice device;
    private final Handler air = new Handler(Looper.getMainLooper());
    private final Set<UUID> notifying = Collections.synchronizedSet(new HashSet<UUID>());
    private volatile Link link;

    StandInBle(String name, String address) {
        final Context context = RuntimeEnvironment.getApplication();
        final BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        device = manager.getAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt shadow = Shadow.extract(gatt);
            link = new Link(gatt, shadow.getGattCallback());
            shadow.setGattCallback(link);
            for (BluetoothGattService service : services()) {
                shadow.addDiscoverableService(service);
            }
            notifying.clear();
            shadowOf(manager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
        });
    }

    public BluetoothDevice device() {
        return device;
    }

    abstract BluetoothGattService[] services();

    /** A frame the phone wrote. */
    abstract void hear(byte[] frame);

    /** A service whose characteristics the phone writes to (down) or gets notifications from (up). */
    static BluetoothGattService service(UUID uuid, UUID[] down, UUID... up) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID ch : down) {
            service.addCharacteristic(new BluetoothGattCharacteristic(ch,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        for (UUID ch : up) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(ch,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            c.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805F9B34FB"),
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(c);
        }
        return service;
    }

    static UUID uuid(int shortId) {
        return UUID.fromString(String.format("0000%04X-0000-1000-8000-00805F9B34FB", shortId));
    }

    /** A notification of the characteristic ch of the service srv, if the phone asked for them. */
    void notifyPhone(final UUID srv, final UUID ch, final byte[] value) {
        final Link current = link;
        air.post(() -> {
            if (current == link && notifying.contains(ch)) {
                BluetoothGattCharacteristic c = current.gatt.getService(srv).getCharacteristic(ch);
                c.setValue(value);
                current.phone.onCharacteristicChanged(current.gatt, c);
            }
        });
    }

    /** One GATT connection: the phone's callbacks, handed on after the device has seen them. */
    private class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback phone;

        Link(BluetoothGatt gatt, BluetoothGattCallback phone) {
            this.gatt = gatt;
            this.phone = phone;
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            phone.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                notifying.add(d.getCharacteristic().getUuid());
            }
            phone.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            byte[] frame = ch.getValue().clone();
            phone.onCharacteristicWrite(g, ch, status);
            hear(frame);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int ignored, int status) {
            phone.onReadRemoteRssi(g, rssi, status);
        }
    }
}
