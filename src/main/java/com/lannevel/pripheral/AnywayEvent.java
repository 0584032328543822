/*
 * Builds and parses the byte messages exchanged with the bracelet over two links: BLE frames ('$',
 * length, payload, one-byte sum) and audio-jack frames (length, payload, sum). The command
 * builders return bare payloads: either a short two-byte command or a code byte followed by
 * arguments, with times written as BCD in GMT. sendCommandOnBle and sendCommandOnAudio wrap a
 * payload in its frame before writing it. Incoming frames are unwrapped with the unpack methods,
 * and the retrieve methods then read fields at fixed offsets of the returned payload. Every method
 * is static and no state is shared.
 */
package com.lannevel.pripheral;

import android.util.Log;

import com.ixdenix.bleapi.BleDevice;
import com.ixdenix.util.Helper;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.UUID;

/**
 * 定义了零售宝和手环之间传输命令下的数据和面向应用程序的命令格式
 */
public class AnywayEvent {

	/**
	 * Several names share a value (for example 1, 7, 13 and 14), so a code byte alone does not
	 * identify one name; which one is meant depends on the message it appears in.
	 */
	public static final int LOOK_FOR_PHONE = 1;
	public static final int CALL_IMCOMING = 1;
	public static final int BATTERY = 15;
	public static final int HARDWARE_VERSION = 16;

	/**
	 * Short commands carry one of these two values as their first byte and the event code as their
	 * second.
	 */
	public static final int MCU_APP = 0x02;
	public static final int APP_MCU = 0x03;

	public static final int TIME_SYNC_REQUEST = 0x2;

	public static final int SMS_EVENT = 3;

	public static final int TIME_SYNC = 4;

	public static final int LOOK_FOR_PERIPHRAL = 5;

	public static final int PEDOMETER_DATA = 6;
	public static final int ACK = 1; // 确认信息

	public static final int PERIPHERAL_CONNECTED = 7; // 手环已连接
	public static final int SYNC_PEDOMETER_DATA = 7; // 同步计步数据
	public static final int QUERY_MISSED_DATA = 8; // 查询漏失数据
	public static final int ENABLE_ALERT = 8; // 使能时间提醒
	public static final int DISABLE_ALERT = 9; // 禁能时间提醒
	public static final int CLEAR_PEDOMETER_DATA = 10; // 清除计步数据
	public static final int PEDOMETER_DATA2 = 10; // 发送计步时间和计步数据
	public static final int QUERY_PEDOMETER_DATA_RANGE = 11; // 查询已记录的历史计步数据范围

	public static final int SET_SLEEP_TIME = 11; // 睡眠时间设定

	public static final int SOS = 12; // 求救信息
	public static final int REJECT_CALL = 13; // 挂掉当前来电
	public static final int QUERY_PERIPHERAL_ID = 13; // 查询手环ID
	public static final int SET_ALARM = 9; // 时间提醒设定
	public static final int PERIPHERAL_ID = 13; // 手环ID

	public static final int QUERY_HARDWARE_VER = 15; // 查询硬件版本号
	public static final int QUERY_BATTERY = 14; // 查询电量

	public static final int PEDOMETER_DATA_RANGE = 14; // 可读计步数据范围

	/**
	 * 16-bit identifiers in the standard Bluetooth base UUID form; outgoing BLE packets are
	 * written to the APP_SERVICE_UUID / APP_UUID_20 pair.
	 */
	public static final UUID APP_SERVICE_UUID = UUID.fromString("0000FFE5-0000-1000-8000-00805F9B34FB");
	public static final UUID APP_UUID_20 = UUID.fromString("0000FFE9-0000-1000-8000-00805F9B34FB");
	public static final UUID BLE_SERVICE_UUID = UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB");
	public static final UUID BLE_UUID_20 = UUID.fromString("0000FFE4-0000-1000-8000-00805F9B34FB");

	/**
	 * Adds bytes in a byte accumulator, so the sum wraps modulo 256: 0x80 + 0x90 gives 0x10.
	 */
	private static byte calcChecksum(byte[] data, int off, int len) {
		byte checksum = 0;

		for (int i = 0; i < len; ++i)
			checksum += data[off + i];

		return checksum;
	}

	private static byte calcChecksum(byte[] data) {
		return calcChecksum(data, 0, data.length);
	}

	/**
	 * Returns null unless the first byte is at least 2, equals the number of bytes after it, and
	 * the last byte matches the checksum. Frames from the bracelet end in a two-byte sum of the
	 * payload, high byte first, so the first byte counts the payload plus two and only the low byte
	 * is checked: {5, 15, 2, 0x58, 0, 0x69} yields {15, 2, 0x58}.
	 */
	public static byte[] unpackAudioData(byte[] data) {
		if (data == null || data.length < 1)
			return null;

		int dataLen = data[0] & 0xff;
		if (dataLen < 2 || dataLen != data.length - 1 || data[dataLen] != calcChecksum(data, 1, dataLen - 2))
			return null;
		byte[] packet = new byte[dataLen - 2];
		System.arraycopy(data, 1, packet, 0, dataLen - 2);
		return packet;
	}

	private static byte[] packAudioData(byte[] data) {
		byte[] packet = new byte[data.length + 2];
		packet[0] = (byte) (data.length + 1);
		System.arraycopy(data, 0, packet, 1, data.length);
		packet[packet.length - 1] = calcChecksum(data);
		return packet;
	}

	public static boolean sendCommandOnAudio(AudioJackChannel channel, byte[] cmd) {
		byte[] packet = packAudioData(cmd);
		if (packet == null)
			return false;

		channel.sendData(packet);
		return true;
	}

	public static byte[] unpackBleData(byte[] data) {
		// Frame layout is '$', L, L-1 payload bytes, then the one-byte sum of the payload at index
		// L. For example {'$', 3, 3, 14, 17} yields {3, 14}.
		if (data == null || data.length < 2 || data[0] != '$')
			return null;

		int dataLen = data[1] & 0xff;
		// Requiring 1 + dataLen to be a valid index keeps the checksum read inside the array.
		if (dataLen < 1 || 1 + dataLen >= data.length)
			return null;
		if (data[1 + dataLen] != calcChecksum(data, 2, dataLen - 1))
			return null;

		byte[] packet = new byte[dataLen - 1];
		System.arraycopy(data, 2, packet, 0, dataLen - 1);
		return packet;
	}

	private static byte[] packBleData(byte[] data) {
		byte[] packet;

		// A limit of 17 payload bytes keeps the frame ('$', length, payload, checksum) at 20 bytes
		// or fewer.
		if (data.length > 17)
			return null;

		packet = new byte[data.length + 3];

		packet[0] = '$';
		packet[1] = (byte) (data.length + 1);
		System.arraycopy(data, 0, packet, 2, data.length);
		packet[packet.length - 1] = calcChecksum(data);
		return packet;
	}

	public static void sendCommandOnBle(BleDevice device, byte[] cmd) {
		byte[] packet = packBleData(cmd);
		Helper.logBytes("www","OUT",packet);
		Log.v("www","AnywayEvent " + device);
		// An oversized command yields a null packet; it is still logged, but nothing is written.
		if (packet != null)
			device.writeCharacteristic(APP_SERVICE_UUID, APP_UUID_20, packet);
	}

	private static byte[] buildShortCommand(int event, int data) {
		return new byte[] { (byte) event, (byte) data };
	}

	/**
	 * 将一个字节的数据用BCD码来编码
	 * @param in
	 * @return
	 */
	private static byte encodeBcdCode(int in) {
		// Packs the tens digit into the high nibble and the units digit into the low nibble: 37
		// becomes 0x37. Only 0..99 round-trips, because higher tens digits are masked to four
		// bits.
		return (byte) (((0x0F & (in / 10)) << 4) + (0x0F & (in % 10)));
	}

	public static byte[] replyAck(boolean ok) {
		return new byte[] { ACK, (byte) (ok ? 0x55 : 0xAA) };
	}

	public static byte[] clearPedometerData() {
		return buildShortCommand(APP_MCU, CLEAR_PEDOMETER_DATA);
	}

	/**
	 * Writes six BCD bytes (century, year within century, 1-based month, day, hour, minute)
	 * starting at index, plus seconds when precision is above 6. The caller must leave that many
	 * bytes of room.
	 */
	private static void buildTime(Calendar calendar, int precision, byte[] data, int index) {
		int year = calendar.get(Calendar.YEAR);
		data[index + 0] = encodeBcdCode(year / 100);
		data[index + 1] = encodeBcdCode(year % 100);
		data[index + 2] = encodeBcdCode(calendar.get(Calendar.MONTH) + 1);
		data[index + 3] = encodeBcdCode(calendar.get(Calendar.DAY_OF_MONTH));
		data[index + 4] = encodeBcdCode(calendar.get(Calendar.HOUR_OF_DAY));
		data[index + 5] = encodeBcdCode(calendar.get(Calendar.MINUTE));
		if (precision > 6)
			data[index + 6] = encodeBcdCode(calendar.get(Calendar.SECOND));
	}

	public static byte[] syncTime() {
		// Time is taken in GMT, so the bracelet receives UTC fields rather than the phone's local
		// time.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

		// Layout: the code byte, seven BCD time bytes at 1..7, then two zero bytes.
		byte[] data = new byte[10];
		data[0] = TIME_SYNC;
		buildTime(calendar, 7, data, 1);
		data[8] = 0;
		data[9] = 0;
		
		return data;
	}

	public static byte[] queryPedometerDataRange() {
		return buildShortCommand(APP_MCU, QUERY_PEDOMETER_DATA_RANGE);
	}

	public static byte[] queryPeripheralId() {
		return buildShortCommand(APP_MCU, QUERY_PERIPHERAL_ID);
	}

	public static byte[] queryHardWareVersion() {
		return buildShortCommand(APP_MCU, QUERY_HARDWARE_VER);
	}

	public static byte[] syncPedometerData(Calendar calendar, int days_difference) {
		byte[] data = new byte[10];
		data[0] = SYNC_PEDOMETER_DATA;
		buildTime(calendar, 6, data, 1);
		// days_difference is sent as a big-endian 16-bit value; any bits above 16 are dropped.
		data[7] = (byte) ((days_difference >> 8) & 0xff);
		data[8] = (byte) (days_difference & 0xff);
		data[9] = 0x1;

		return data;
	}

	/*
	 * lost : a array of 16-bits time stamp not all of 8 items of param "lost" are used when lost_num less than 8, the rest of
	 * items are filled with 0xFFFF extra bytes are filled with 0xFF
	 */
	public static byte[] queryMissedPedometerData(int[] lost, int lost_num) {
		// One code byte plus eight 16-bit big-endian slots; lost_num must be at most 8 and lost
		// must hold that many entries.
		byte[] data = new byte[17];
		data[0] = QUERY_MISSED_DATA;
		for (int i = 0; i < lost_num; i++) {
			data[i * 2 + 1] = (byte) ((lost[i] >> 8) & 0xFF);
			data[i * 2 + 2] = (byte) (lost[i] & 0xFF);
		}
		for (int i = lost_num; i < 8; i++) {
			data[i * 2 + 1] = (byte) 0xff;
			data[i * 2 + 2] = (byte) 0xff;
		}

		return data;
	}

	/**
	 * Reads the big-endian 16-bit index from bytes 1 and 2 of a pedometer payload.
	 */
	public static int retrievePedometerDataIdx(byte[] data) {
		return ((data[1] & 0xFF) << 8) + (data[2] & 0xFF);
	}

	public static int retrievePedometerDataWordSize(byte[] data) {
		int wordsize = 1;
		// Byte 15 selects the sample width: 1 to 4 mean 2-byte samples, 5 means 3-byte samples,
		// and any other value means 1-byte samples.
		switch (data[15]) {
		case 01:
		case 02:
		case 03:
		case 04:
			wordsize = 2;
			break;
		case 05:
			wordsize = 3;
			break;
		}
		return wordsize;
	}

	public static int retrievePedometerDataNum(byte[] data) {
		int wordsize = retrievePedometerDataWordSize(data);
		// Twelve sample bytes (indices 3..14) give 12, 6 or 4 samples for widths 1, 2 or 3.
		return (14 - 2) / wordsize;
	}

	public static int[] retrievePedometerData(byte[] data, int expect_num) {
		int wordsize = retrievePedometerDataWordSize(data);
		int data_num = (14 - 2) / wordsize;
		// Clamps the request to what the payload holds, so asking for 10 two-byte samples returns
		// 6.
		expect_num = Math.min(expect_num, data_num);
		int[] secs = new int[expect_num];
		int start = 1 + 2;
		for (int i = 0; i < expect_num; i++) {
			secs[i] = 0;
			for (int k = 0; k < wordsize; k++) {
				// Samples are big-endian: bytes 0x01, 0x2C at width 2 give 300.
				secs[i] = (secs[i] << 8) + (data[start + k] & 0xFF);
			}
			start += wordsize;
		}
		return secs;
	}

	private static int decodeBcdCode(byte b) {
		// Masking after the shift undoes sign extension, so 0x99 (a negative byte) still decodes
		// to 99.
		return (b & 0xf) + ((b >> 4) & 0xf) * 10;
	}

	public static Calendar retrieveDate(byte[] data, int index) {
		// Reads the six-byte BCD layout written by buildTime and converts the 1-based month back
		// to Calendar's 0-based month.
		int year = decodeBcdCode(data[index]) * 100 + decodeBcdCode(data[index + 1]);
		int month = decodeBcdCode(data[index + 2]) - 1;
		int day = decodeBcdCode(data[index + 3]);
		int hour = decodeBcdCode(data[index + 4]);
		int min = decodeBcdCode(data[index + 5]);

		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		// This set overload leaves seconds and milliseconds at the current time's values, so only
		// the fields down to the minute are taken from the data.
		cal.set(year, month, day, hour, min);
		return cal;
	}

	public static long retrieveId(byte[] data) {
		long id = 0;
		// Bytes 1..4 form an unsigned big-endian 32-bit id; the long keeps values of 0x80000000
		// and above positive.
		for (int i = 1; i < 5; ++i) {
			id <<= 8;
			id += (data[i] & 0xff);
		}
		return id;
	}

	public static String retrieveHardVersion(byte[] data) {
		String version = "";
		// Major and minor numbers come from bytes 7 and 9: values 1 and 3 give "V:1.3". Payloads
		// shorter than 10 bytes give an empty string.
		if (data.length >= 10)
			version = "V:" + (data[7] & 0xFF) + "." + (data[9] & 0xFF);
		return version;
	}

	/**
	 * Maps the raw reading linearly from 578..628 onto 0..1 and clamps outside that range: 603
	 * gives 0.5.
	 */
	private static float batteryToFraction(int battery) {
		if (battery < 578)
			return 0;
		else if (battery > 628)
			return 1.0f;
		else
			return (battery - 578) / 50.0f;
	}

	public static float retrieveBattery(byte[] data) {
		// The raw reading is the big-endian 16-bit value in bytes 1 and 2.
		int battery = (data[1] & 0xFF) << 8;
		battery += (data[2] & 0xFF);
		return batteryToFraction(battery);
	}

	// application to peripherals
	public static byte[] createPeripheralConnectedCommand() {
		// This is the only short command here built with MCU_APP as its first byte; the others use
		// APP_MCU.
		return buildShortCommand(MCU_APP, PERIPHERAL_CONNECTED);
	}

	public static byte[] createBatteryCommand() {
		return buildShortCommand(APP_MCU, QUERY_BATTERY);
	}

	public static byte[] createCallIncomingCommand() {
		return buildShortCommand(APP_MCU, CALL_IMCOMING);
	}

	public static byte[] createSMSEventCommand() {
		return buildShortCommand(APP_MCU, SMS_EVENT);
	}

	public static byte[] createAlertCommand(boolean enable) {
		return buildShortCommand(APP_MCU, enable ? ENABLE_ALERT : DISABLE_ALERT);
	}

	public static byte[] createSearchCommand() {
		return buildShortCommand(APP_MCU, LOOK_FOR_PERIPHRAL);
	}

	/**
	 * Only the hour and minute of each instant, taken in GMT, are sent as BCD; the date part is
	 * ignored.
	 */
	public static byte[] createSleepCommand(long start_time, long end_time) {
		byte[] data = new byte[5];
		data[0] = SET_SLEEP_TIME;
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		cal.setTimeInMillis(start_time);
		data[1] = encodeBcdCode(cal.get(Calendar.HOUR_OF_DAY));
		data[2] = encodeBcdCode(cal.get(Calendar.MINUTE));
		cal.setTimeInMillis(end_time);
		data[3] = encodeBcdCode(cal.get(Calendar.HOUR_OF_DAY));
		data[4] = encodeBcdCode(cal.get(Calendar.MINUTE));
		return data;
	}

	public static byte[] createTimeAlertCommand(int[] days, Calendar calendar, boolean repeat, int idx, boolean enable) {
		// Copying the instant into a GMT calendar makes the encoded fields UTC, whatever zone the
		// caller's calendar uses.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		cal.setTimeInMillis(calendar.getTimeInMillis());
		byte[] data = new byte[11];
		data[0] = SET_ALARM;
		// The second byte is 1 to enable and 2 to disable.
		data[1] = (byte) (enable ? 0x1 : 0x2);
		buildTime(cal, 7, data, 2);
		for (int i = 0; i < 7; i++)
			data[9] |= (days[i] << (6 - i));
		if (repeat)
			data[9] |= 0x80;
		else
			data[9] |= 0;
		data[10] = (byte) idx;

		return data;
	}

}
