package com.ixdenix.bleapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class BleDeviceTest {
    private static final UUID SRV = UUID.randomUUID(), CH = UUID.randomUUID();

    /** A link whose GATT writes are recorded; the next ones in startResults say if each starts. */
    private static class Link extends BleDevice {
        final List<Byte> written = new ArrayList<Byte>();
        final LinkedList<Boolean> startResults = new LinkedList<Boolean>();
        final List<Boolean> told = new ArrayList<Boolean>();
        int discoveries;

        Link() {
            mDevCallback = new BleDeviceCallback() {
                public void onConnectionChanged(boolean c) { told.add(c); }
                public void onReadRssi(int rssi, boolean ok) { }
                public void onReadComplete(UUID s, UUID c, byte[] v, boolean ok) { }
                public void onWriteComplete(UUID s, UUID c, boolean ok) { }
                public void onCharacteristicChange(UUID s, UUID c, byte[] v) { }
                public void onNotificationRegistered(UUID s, UUID c, boolean ok) { }
            };
        }

        protected boolean discoverServices() { discoveries++; return true; }
        public void disconnect() { }
        public boolean readRssi() { return false; }
        public boolean registerNotification(UUID s, UUID c) { return false; }
        public boolean read(UUID s, UUID c) { return false; }
        public boolean write(UUID s, UUID c, byte[] data) {
            written.add(data[0]);
            return startResults.isEmpty() || startResults.poll();
        }
        public void disableBT() { }
        public boolean isServiceDiscoveryed(UUID s, UUID c) { return false; }
    }

    @Test
    public void writesGoOutOneAtATimeAsEachCompletes() {
        Link link = new Link();
        link.writeCharacteristic(SRV, CH, new byte[] {1});
        link.writeCharacteristic(SRV, CH, new byte[] {2});
        link.writeCharacteristic(SRV, CH, new byte[] {3});
        assertEquals(1, link.written.size());
        link.processNextRequest();
        assertEquals(2, link.written.size());
        link.processNextRequest();
        link.processNextRequest();
        assertEquals(3, link.written.size());
        link.writeCharacteristic(SRV, CH, new byte[] {4});
        assertEquals((byte) 4, (byte) link.written.get(3));
    }

    @Test
    public void aWriteThatCannotStartIsDroppedAndTheNextOneGoes() {
        Link link = new Link();
        link.startResults.add(false);
        link.writeCharacteristic(SRV, CH, new byte[] {1});
        link.writeCharacteristic(SRV, CH, new byte[] {2});
        assertEquals(2, link.written.size());
    }

    @Test
    public void clearingTheQueueDropsWaitingWritesAndFreesTheLink() {
        Link link = new Link();
        link.writeCharacteristic(SRV, CH, new byte[] {1});
        link.writeCharacteristic(SRV, CH, new byte[] {2});
        link.clearRequest();
        link.processNextRequest();
        assertEquals(1, link.written.size());
        link.writeCharacteristic(SRV, CH, new byte[] {3});
        assertEquals(2, link.written.size());
    }

    @Test
    public void linkUpDiscoversServicesAndLinkDownTellsTheCallback() {
        Link link = new Link();
        link.modifyConnectionState(true);
        assertEquals(1, link.mDeviceState);
        assertEquals(1, link.discoveries);
        assertFalse(link.isConnected());
        link.mDeviceState = 2;
        assertTrue(link.isConnected());
        link.modifyConnectionState(false);
        assertEquals(0, link.mDeviceState);
        assertEquals(1, link.told.size());
        assertFalse(link.told.get(0));
    }
}
