/*
 * Drives a bracelet over either a BLE link or an audio-jack channel, running a handshake
 * (notification registration on BLE, peripheral-connected ack, time sync, id read) and then a
 * two-phase pedometer sync. Decoded frames from either channel go through processCommand, which
 * advances the handshake, handles sync replies or forwards events to the AnywayCallback. A
 * pedometer sync first asks for the stored date range, then requests 30-minute packs, collects
 * them by index and re-requests missing ones at most 8 at a time. Every timeout and retry is a
 * delayed message on mHandler, and the handlers check mConnectionState or mSyncMode so stale
 * messages do nothing.
 */
package com.lannevel.pripheral;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixdenix.bleapi.BleDevice;
import com.ixdenix.bleapi.BleManager;
import com.ixdenix.util.Helper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

public class AnywayBracelet implements BleDevice.BleDeviceCallback, AudioJackChannel.DataCallback {

    /**
     * Channel selectors used by sendCommand and disconnect, and passed back as the channel
     * argument of onConnectionChanged.
     */
    public static final int USE_BLE = 0;
    public static final int USE_AUDIO = 1;
    private static final int AUDIO_TIMEOUT = 4000;
    private static final int CONNECT_TIMEOUT = 3000;
    /**
     * 300000 ms; pedometer windows are aligned to these 5-minute slots by before5Date and
     * after5Date.
     */
    private static final long FIVE_MINUTES_MILL = 60000 * 5;
    /**
     * Zero means the id has not been read yet; isSameBracelet never matches a zero id.
     */
    private long mId = 0;
    private ConnectionState mConnectionState = ConnectionState.NONE;
    private BleDevice mBleChannel;
    private AudioJackChannel mAudioChannel;
    private AnywayCallback mDataCallback;
    private int mUseChannel;
    private PppCoder coder = new PppCoder();
    /**
     * Built without a Looper, so it binds to the looper of the thread that constructs the
     * bracelet, and all timeout handling runs on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AUDIO_TIMEOUT:
                    // Fires after AUDIO_TIMEOUT ms with no keep-alive or complete frame, so the
                    // audio link counts as lost.
                    mAudioChannel.stopListening();
                    if (mConnectionState != ConnectionState.NONE) {
                        mConnectionState = ConnectionState.NONE;
                        mDataCallback.onConnectionChanged(false, USE_AUDIO, false);
                    }
                    break;
                // The packs still outstanding are treated as lost; checkPedometerData either
                // re-requests them or gives up.
                case MSG_SPORT_TIMEOUT:
                    if (mSyncMode == SYNC_DATA) {
                        checkPedometerData();
                    }
                    break;
                // Resends the step matching the current handshake state and rearms itself, so it
                // retries every CONNECT_TIMEOUT ms until processCommand moves the state on; in any
                // other state the message just stops.
                case MSG_CONNECT_TIMEOUT:
                    if (mConnectionState == ConnectionState.NOTIFICATION_REGISTERED) {
                        sendCommand(AnywayEvent.createPeripheralConnectedCommand());
                        sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, CONNECT_TIMEOUT);
                    } else if (mConnectionState == ConnectionState.TIME_SYNCING) {
                        sendCommand(AnywayEvent.syncTime());
                        sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, CONNECT_TIMEOUT);
                    } else if (mConnectionState == ConnectionState.TIME_SYNCED) {
                        readId();
                        sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, CONNECT_TIMEOUT);
                    }
                    break;
                // Armed only by syncPedometerData and removed once the range reply arrives, so it
                // reports a missing range reply with status and data both DATA_SYNC_ERROR.
                case MSG_SYNC_TIMEOUT:
                    mSyncMode = SYNC_NONE;
                    mDataCallback.onPedometerData(DATA_SYNC_ERROR, 0, new int[]{DATA_SYNC_ERROR});
                    break;
            }
        }
    };
    /**
     * SYNC_RANGE waits for the range reply, SYNC_DATA collects packs; replies arriving in any
     * other mode are ignored.
     */
    private static final int SYNC_NONE = 0;
    private static final int SYNC_RANGE = 1;
    private static final int SYNC_DATA = 2;
    private static final int SYNC_LONG_TIMEOUT = 5000;
    private int mSyncMode = SYNC_NONE;
    private static final int MSG_AUDIO_TIMEOUT = 1;
    private static final int MSG_SPORT_TIMEOUT = 2;
    private static final int MSG_CONNECT_TIMEOUT = 3;
    private static final int MSG_SYNC_TIMEOUT = 4;
    private static final int SPORT_TIMEOUT = 4000;
    /**
     * Status codes passed as the first argument of onPedometerData.
     */
    public static final int DATA_SYNC_ERROR = -1;
    public static final int DATA_SYNC_FINISHED = 0;
    public static final int DATA_SYNC_DATA = 1;
    public static final int DATA_SYNC_EMPTY = 10;
    /**
     * Number of 30-minute packs in the current window, each covering up to six 5-minute values.
     */
    private int mTotalPackNum = 0;
    /**
     * Packs still outstanding for the latest request; set to the total at first, then to the
     * number of re-requested packs.
     */
    private int mAskedPackNum = 0;
    /**
     * 5-minute values still expected; lowered by each received pack's length.
     */
    private int mAskedDataNum = 0;
    /**
     * Keyed by pack index; TreeMap iteration is ascending, so concatenating values gives
     * chronological order.
     */
    private TreeMap<Integer, int[]> mPedometerData = new TreeMap<Integer, int[]>();
    private long mFromDate;
    /**
     * Advances only when the pack just received has exactly this index, e.g. receiving 0, 2, 1
     * leaves it at 2; findLostData starts searching here.
     */
    private int mExpectedIdx = 0;
    /**
     * Packs asked for in the last missed-pack query; zero until the first query.
     */
    private int mLostNum = 0;
    /**
     * Lower bound supplied by the caller; the bracelet's range start is raised to it.
     */
    private long lastSyncDate;


    /**
     * Connecting starts at once; the handshake continues from onConnectionChanged.
     */
    private AnywayBracelet(BleManager manager, BluetoothDevice dev, AnywayCallback cb) {
        mDataCallback = cb;
        mBleChannel = manager.connectBleDevice(dev, this);
        mUseChannel = USE_BLE;
    }

    /**
     * The audio path skips notification registration. Connection begins when onData sees the first
     * single 0x7E byte, and it is reported lost after AUDIO_TIMEOUT ms without data.
     */
    private AnywayBracelet(AudioJackChannel audio, AnywayCallback cb) {
        mDataCallback = cb;
        mAudioChannel = audio;
        audio.registerDataCallback(this);
        mUseChannel = USE_AUDIO;
        audio.startListening();
        // Without a keep-alive byte within AUDIO_TIMEOUT ms the link is reported lost.
        mHandler.sendEmptyMessageDelayed(MSG_AUDIO_TIMEOUT, AUDIO_TIMEOUT);
    }

    /**
     * Both ids must be known; two bracelets whose handshake has not finished never compare equal.
     */
    public static boolean isSameBracelet(AnywayBracelet d1, AnywayBracelet d2) {
        return (d1.mId != 0 && d2.mId != 0 && d1.mId == d2.mId);
    }

    public long getId() {
        return mId;
    }

    @Override
    public void onReadRssi(int rssi, boolean is_ok) {

    }

    @Override
    public void onReadComplete(UUID srv_uuid, UUID ch_uuid, byte[] val, boolean is_ok) {

    }

    /**
     * A failed write drops the sync mode so later pack replies are ignored; an armed
     * MSG_SYNC_TIMEOUT still fires and reports DATA_SYNC_ERROR.
     */
    @Override
    public void onWriteComplete(UUID srv_uuid, UUID ch_uuid, boolean is_ok) {
        if (!is_ok) {
            mSyncMode = SYNC_NONE;
        }
    }

    @Override
    public void onConnectionChanged(boolean is_connected) {
        if (is_connected) {
            mConnectionState = ConnectionState.CONNECTED;
            // Register notification callback.
            mBleChannel.registerNotification(AnywayEvent.BLE_SERVICE_UUID, AnywayEvent.BLE_UUID_20);
        } else {
            mConnectionState = ConnectionState.NONE;
            mDataCallback.onConnectionChanged(false, USE_BLE, false);
            mSyncMode = SYNC_NONE;
            mPedometerData.clear();
        }
    }

    @Override
    public void onCharacteristicChange(UUID srv_uuid, UUID ch_uuid, byte[] val) {
        Helper.logBytes("yuhang", "IN", val);
        // Returns null when the frame fails its check, and such frames are dropped.
        byte[] cmd = AnywayEvent.unpackBleData(val);
        if (cmd != null) {
            //校验通过
            processCommand(cmd);
        }
    }

    @Override
    public void onNotificationRegistered(UUID srv_uuid, UUID ch_uuid, boolean is_ok) {
        if (ch_uuid.equals(AnywayEvent.BLE_UUID_20)) {
            mConnectionState = ConnectionState.NOTIFICATION_REGISTERED;
            sendCommand(AnywayEvent.createPeripheralConnectedCommand());
            mHandler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, CONNECT_TIMEOUT);
        }
    }

    @Override
    public void onData(byte[] data) {
        // A lone 0x7E byte is a keep-alive; the first one starts the audio handshake straight at
        // time sync, since audio has no notification step.
        if (data.length == 1 && (data[0] == 0x7E)) {
            if (mConnectionState == ConnectionState.NONE) {
                mConnectionState = ConnectionState.TIME_SYNCING;
                sendCommand(AnywayEvent.syncTime());
            }

            mHandler.removeMessages(MSG_AUDIO_TIMEOUT);
            mHandler.sendEmptyMessageDelayed(MSG_AUDIO_TIMEOUT, AUDIO_TIMEOUT);

        } else {
            // The decoder may return no frames while a frame is incomplete; the audio timer is
            // only restarted once at least one frame completes.
            ArrayList<byte[]> data_list = coder.decode(data, data.length);
            if (!data_list.isEmpty()) {
                //有句子输出
                for (byte[] d : data_list) {
                    byte[] cmd = AnywayEvent.unpackAudioData(d);
                    if (cmd != null) {
                        //校验通过
                        processCommand(cmd);
                    }
                }


                mHandler.removeMessages(MSG_AUDIO_TIMEOUT);
                mHandler.sendEmptyMessageDelayed(MSG_AUDIO_TIMEOUT, AUDIO_TIMEOUT);

            }
        }
    }

    private void processCommand(byte[] data) {
        // Dispatches on the unsigned first byte. Each handshake step is accepted only in its
        // matching state, so repeated replies caused by retries are ignored.
        switch (data[0] & 0xFF) {
            case 1: // time synced
                if (mConnectionState == ConnectionState.TIME_SYNCING) {
                    mConnectionState = ConnectionState.TIME_SYNCED;
                    mHandler.removeMessages(MSG_CONNECT_TIMEOUT);

                    readId();
                    mHandler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, CONNECT_TIMEOUT);
                }
                break;
            case AnywayEvent.PERIPHERAL_ID:
                if (mConnectionState == ConnectionState.TIME_SYNCED) {
                    mHandler.removeMessages(MSG_CONNECT_TIMEOUT);
                    mConnectionState = ConnectionState.OK;
                    // The id is stored before the callback so getId and isSameBracelet already see
                    // it inside onConnectionChanged.
                    mId = AnywayEvent.retrieveId(data);
                    mDataCallback.onConnectionChanged(true, mUseChannel, true);
                }
                break;
            // Type 15 is forwarded without an ack reply.
            case 15:
                mDataCallback.onNotify(data);
                break;
            // Bytes 1 and 7 carry the start and end dates. Example: end 12:58 floors to 12:55;
            // start 10:02 (later than lastSyncDate) rounds up to 10:05; 170 minutes give
            // (170+29)/30 = 6 packs and 170/5 = 34 values.
            case AnywayEvent.PEDOMETER_DATA_RANGE:
                if (mSyncMode == SYNC_RANGE) {
                    mHandler.removeMessages(MSG_SYNC_TIMEOUT);
                    mFromDate = AnywayEvent.retrieveDate(data, 1).getTimeInMillis();
                    long toDate = before5Date(AnywayEvent.retrieveDate(data, 7).getTimeInMillis());
                    Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                    cal.setTimeInMillis(mFromDate);
                    String fromText = cal.get(Calendar.YEAR) + "-" + cal.get(Calendar.MONTH) + "-" + cal.get(Calendar.DAY_OF_MONTH) + " " + cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE);
                    cal.setTimeInMillis(toDate);
                    String toText = cal.get(Calendar.YEAR) + "-" + cal.get(Calendar.MONTH) + "-" + cal.get(Calendar.DAY_OF_MONTH) + " " + cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE);
                    Log.v("zzz", "receive syn time is " + fromText + "      " + toText);

                    // Only data newer than the caller's date is requested.
                    if (lastSyncDate > mFromDate) {
                        mFromDate = lastSyncDate;
                    }
                    mFromDate = after5Date(mFromDate);
                    // A start rounded past the end means nothing new: the caller gets
                    // DATA_SYNC_EMPTY with data {-1} and the bracelet gets an ack.
                    if (mFromDate > toDate) {
                        mTotalPackNum = 0;
                    } else {
                        long mins = (toDate - mFromDate) / 60000;
                        mTotalPackNum = (int) ((mins + 29) / 30);
                        mAskedDataNum = (int) (mins / 5);
                    }

                    cal.setTimeInMillis(mFromDate);
                    fromText = cal.get(Calendar.YEAR) + "-" + cal.get(Calendar.MONTH) + "-" + cal.get(Calendar.DAY_OF_MONTH) + " " + cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE);
                    cal.setTimeInMillis(toDate);
                    toText = cal.get(Calendar.YEAR) + "-" + cal.get(Calendar.MONTH) + "-" + cal.get(Calendar.DAY_OF_MONTH) + " " + cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE);
                    Log.v("zzz", "query syn time is " + fromText + "      " + toText + "; mTotalPackNum is " + mTotalPackNum);
                    Log.v("ddd","reveive range and "+" mFromDate is "+mFromDate+"; toDate is "+toDate+"; mTotalPackNum is "+mTotalPackNum);

                    if (mTotalPackNum == 0) {
                        mSyncMode = SYNC_NONE;
                        Log.v("ddd","any way mTotalPackNum = 0");
                        mDataCallback.onPedometerData(DATA_SYNC_EMPTY, mFromDate, new int[]{-1});
                        sendCommand(AnywayEvent.replyAck(true));
                        break;
                    }

                    mAskedPackNum = mTotalPackNum;
                    Calendar from = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                    from.setTimeInMillis(mFromDate);
                    // The sport timer covers the first pack; if sending fails the mode returns to
                    // idle and no callback is made.
                    if (sendCommand(AnywayEvent.syncPedometerData(from, mTotalPackNum))) {
                        mHandler.sendEmptyMessageDelayed(MSG_SPORT_TIMEOUT, SPORT_TIMEOUT);
                        mSyncMode = SYNC_DATA;
                    } else {
                        mSyncMode = SYNC_NONE;
                    }
                }
                break;
            case AnywayEvent.PEDOMETER_DATA:
            case AnywayEvent.PEDOMETER_DATA2:
                processPedometerData(data);
                break;
            case 2: // ack
                // Second byte 2 answers the peripheral-connected command and moves the handshake
                // to time sync.
                if (data[1] == 2) {
                    if (mConnectionState == ConnectionState.NOTIFICATION_REGISTERED) {
                        mHandler.removeMessages(MSG_CONNECT_TIMEOUT);
                        mConnectionState = ConnectionState.TIME_SYNCING;
                        sendCommand(AnywayEvent.syncTime());
                        mHandler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, CONNECT_TIMEOUT);
                    }
                    break;
                }
                // other acks are handled like any other event
            default:
                // Every unhandled type except 16 gets an ack reply; all of them are forwarded to
                // onNotify.
                if ((data[0] & 0xFF) != 16){
                    sendCommand(AnywayEvent.replyAck(true));
                }
                mDataCallback.onNotify(data);
                break;
        }
    }

    /**
     * Floors to a 5-minute boundary, e.g. 12:58:30 becomes 12:55:00.
     */
    private long before5Date(long date) {
        return (date / FIVE_MINUTES_MILL * FIVE_MINUTES_MILL);
    }

    /**
     * Drops seconds, then rounds minutes up to a multiple of 5: 10:05:30 stays 10:05, 10:06
     * becomes 10:10.
     */
    private long after5Date(long date) {
        long mins = date / 60000;
        return ((mins + 4) / 5 * FIVE_MINUTES_MILL);
    }


    public static AnywayBracelet connectAnywayBracelet(BleManager manager, BluetoothDevice dev,
                                                       AnywayCallback cb) {
        return new AnywayBracelet(manager, dev, cb);
    }

    public static AnywayBracelet connectAnywayBracelet(AudioJackChannel audio, AnywayCallback cb) {
        return new AnywayBracelet(audio, cb);
    }

    /**
     * Only changes where sendCommand and disconnect route; it opens no channel.
     */
    public void setChannel(int ch) {
        mUseChannel = ch;
    }

    /**
     * For BLE, true only means the write was issued while connected, and a failed write arrives
     * later in onWriteComplete; for audio it is the send result; any other channel value gives
     * false.
     */
    public boolean sendCommand(byte[] cmd) {
        boolean ret = false;
        Log.v("www", "AnywayBracelet sendCommand " + mUseChannel + "  " + (mBleChannel != null && mBleChannel.isConnected()));
        switch (mUseChannel) {
            case USE_BLE:
                if (mBleChannel.isConnected()) {
                    AnywayEvent.sendCommandOnBle(mBleChannel, cmd);
                    ret = true;
                }
                break;
            case USE_AUDIO:
                ret = AnywayEvent.sendCommandOnAudio(mAudioChannel, cmd);
                break;
        }

        return ret;
    }

    /**
     * For BLE, loss is reported later through onConnectionChanged, while audio reports it here
     * directly.
     */
    public void disconnect() {
        switch (mUseChannel) {
            case USE_AUDIO:
                mAudioChannel.stopListening();
                if (mConnectionState != ConnectionState.NONE) {
                    mConnectionState = ConnectionState.NONE;
                    mDataCallback.onConnectionChanged(false, USE_AUDIO, false);
                }
                break;
            case USE_BLE:
                mBleChannel.disconnect();
                break;
        }
    }

    /**
     * Phase one of a sync; the reply is handled in processCommand under SYNC_RANGE. If sending
     * fails it returns false, with collected packs already cleared.
     */
    public boolean syncPedometerData(Calendar date) {
        boolean ret = false;
        mExpectedIdx = 0;
        mPedometerData.clear();
        if (sendCommand(AnywayEvent.queryPedometerDataRange())) {
            mSyncMode = SYNC_RANGE;
            this.lastSyncDate = date.getTimeInMillis();
             mLostNum = 0;
            ret = true;
            mHandler.sendEmptyMessageDelayed(MSG_SYNC_TIMEOUT, SYNC_LONG_TIMEOUT);
        }

        return ret;
    }

    /**
     * Packs outside SYNC_DATA are ignored, e.g. after a failed write or after the sync ended.
     */
    private void processPedometerData(byte[] data) {
        if (mSyncMode == SYNC_DATA) {
            int idx = AnywayEvent.retrievePedometerDataIdx(data);
            int read_data;

            // On the last pack, the number of values is what mAskedDataNum leaves over whole packs
            // of the pack's value count, e.g. 3 of 15 with 6 a pack, and a full 6 of 12.
            if (idx == mTotalPackNum - 1) {
                //最后一包数据。
                read_data = (mAskedDataNum - 1) % AnywayEvent.retrievePedometerDataNum(data) + 1;
            } else {
                read_data = mAskedDataNum;
            }

            int[] sport_data = AnywayEvent.retrievePedometerData(data,read_data);
            mPedometerData.put(idx, sport_data);
            // Any pack counts against the outstanding total, including a repeat of one already
            // stored, which overwrites the earlier entry.
            mAskedPackNum--;
            mAskedDataNum -= sport_data.length;
            if (idx == mExpectedIdx) {
                mExpectedIdx++;
            }

            //移除超时消息，要么收到最后一包数据，要么收到超时消息，再发查询命令。
            mHandler.removeMessages(MSG_SPORT_TIMEOUT);
            // The timer is rearmed only while packs are outstanding and this was not the last
            // index; otherwise missing packs are checked at once.
            if (mAskedPackNum > 0 && (idx < mTotalPackNum - 1)) {
                mHandler.sendEmptyMessageDelayed(MSG_SPORT_TIMEOUT, SPORT_TIMEOUT);
            } else {
                //收到最后一包数据，但可能还是有lost data
                checkPedometerData();
            }
        }
    }

    /**
     * Writes up to 8 missing indices, ascending from mExpectedIdx, into indices, which must hold
     * at least 8, and returns how many.
     */
    private int findLostData(int[] indices) {
        int j = 0;
        for (int i = mExpectedIdx; i < mTotalPackNum; i++) {
            if (!mPedometerData.containsKey(i)) {
                indices[j++] = i;
                if (j >= 8) {
                    break;
                }
            }
        }

        return j;
    }

    private void checkPedometerData() {
        // When none of the re-requested packs arrived, e.g. 3 asked and 3 still outstanding at
        // timeout, sync gives up with DATA_SYNC_ERROR and the packs up to index mExpectedIdx - 1.
        if (mAskedPackNum == mLostNum && mLostNum != 0) {
            //sync finish.
            int total = 0;
            Iterator<Map.Entry<Integer, int[]>> it = mPedometerData.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, int[]> e = it.next();
                int[] d = e.getValue();
                total += d.length;

                // With mExpectedIdx at 0 no key matches, so every stored pack is counted.
                if (e.getKey() == (mExpectedIdx - 1)) {
                    break;
                }
            }

            int[] sport_data = new int[total];
            int off = 0;
            it = mPedometerData.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, int[]> e = it.next();
                int[] d = e.getValue();
                System.arraycopy(d, 0, sport_data, off, d.length);
                off += d.length;

                if (e.getKey() == (mExpectedIdx - 1)) {
                    break;
                }
            }
            mDataCallback.onPedometerData(DATA_SYNC_ERROR, mFromDate, sport_data);
            mSyncMode = SYNC_NONE;
            return;
        }

        // Missing packs are re-requested, at most 8 per query, and the outstanding count becomes
        // the query size, so a fully unanswered query ends the sync on the next check.
        if (mPedometerData.size() < mTotalPackNum) {
            int[] lost = new int[8];
            mLostNum = findLostData(lost);
            sendCommand(AnywayEvent.queryMissedPedometerData(lost, mLostNum));
            mHandler.sendEmptyMessageDelayed(MSG_SPORT_TIMEOUT, SPORT_TIMEOUT);
            mAskedPackNum = mLostNum;

        } else {
            // Every pack arrived, so the values are joined in index order and reported as
            // DATA_SYNC_FINISHED from mFromDate.
            int total = 0;
            Iterator<Map.Entry<Integer, int[]>> it = mPedometerData.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, int[]> e = it.next();
                int[] d = e.getValue();
                total += d.length;
            }

            int[] sport_data = new int[total];
            int off = 0;
            it = mPedometerData.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, int[]> e = it.next();
                int[] d = e.getValue();
                System.arraycopy(d, 0, sport_data, off, d.length);
                off += d.length;
            }
            mDataCallback.onPedometerData(DATA_SYNC_FINISHED, mFromDate, sport_data);
            mSyncMode = SYNC_NONE;
        }

    }

    /**
     * Handshake order is NONE, CONNECTED and NOTIFICATION_REGISTERED (BLE only), TIME_SYNCING,
     * TIME_SYNCED, then OK.
     */
    private enum ConnectionState {
        NONE,
        CONNECTED,
        NOTIFICATION_REGISTERED,
        TIME_SYNCING,
        TIME_SYNCED,
        OK,
    }


    /**
     * onConnectionChanged gets is_full_ok true only after the id is read; onPedometerData gets one
     * of the DATA_SYNC codes as status.
     */
    public interface AnywayCallback {
        void onNotify(byte[] data);

        void onPedometerData(int status, long from_time, int[] data);

        void onConnectionChanged(boolean is_connected, int channel, boolean is_full_ok);
    }

    /**
     * Callers ignore the result; the connect retry timer resends it while the id is missing.
     */
    private boolean readId() {
        return sendCommand(AnywayEvent.queryPeripheralId());
    }

}
