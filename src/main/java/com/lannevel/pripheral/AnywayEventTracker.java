/*
 * Builds and parses the messages exchanged with a Bluetooth tracker, which come in two shapes:
 * 3-byte commands (command, value, byte sum) and zero-padded 10- or 20-byte '$' frames carrying a
 * length, a command, a payload and a two-byte big-endian sum. sendCommandOnBle picks the write
 * characteristic from the frame length, so a builder must return exactly 3, 10 or 20 bytes.
 * parseEvent checks incoming frames by the same length rule and returns the command byte, or -1.
 * All members are static and share no state.
 */
package com.lannevel.pripheral;

import android.util.Log;

import com.ixdenix.bleapi.BleDevice;

import java.util.Arrays;
import java.util.Calendar;
import java.util.UUID;

/**
 * 这个类定义了零售宝和蓝牙追踪器之间传输命令下的数据和格式
 */
public class AnywayEventTracker {

	public static final int ACK = 0x55; // 确认信息

	public static final int LOW_BATTERY = 0x81;
	public static final int SERACH_MOBILE = 0x80;
	public static final int EVT_TRACKER = 0x13;

	public static final int SEARCH_TRACKER = 0x7f;

	public static final int EVT_ENCRYPT = 0xaa;
	public static final int EVT_TIME_SYNC = 0x01;
	public static final int EVT_TIME_ALERT = 0x14;
	public static final int EVT_TIME_RANGE_ALERT = 0x15;
	
	public static final UUID SERVICE_UUID = UUID.fromString("0000FFF0-0000-1000-8000-00805F9B34FB");
	public static final UUID APP_DOWN_3_UUID = UUID.fromString("0000FFF1-0000-1000-8000-00805F9B34FB");
	private static final UUID APP_DOWN_10_UUID = UUID.fromString("0000FFF3-0000-1000-8000-00805F9B34FB");
	private static final UUID APP_DOWN_20_UUID = UUID.fromString("0000FFF5-0000-1000-8000-00805F9B34FB");
	public static final UUID BLE_UP_3_UUID = UUID.fromString("0000FFF2-0000-1000-8000-00805F9B34FB");
	public static final UUID BLE_UP_10_UUID = UUID.fromString("0000FFF4-0000-1000-8000-00805F9B34FB");
	public static final UUID BLE_UP_20_UUID = UUID.fromString("0000FFF6-0000-1000-8000-00805F9B34FB");
	

	/**
	 * The third byte is the wrapped byte sum of the first two: (0x13, 0x7F) gives 0x92.
	 */
	private static byte[] createData3(int command, int data) {
		byte[] bytes = new byte[3];
		bytes[0] = (byte) command;
		bytes[1] = (byte) data;
		bytes[2] = (byte) (bytes[0] + bytes[1]);
		return bytes;
	}

	private static byte[] createData(int command, byte[] data) {
		byte[] bytes;
		int len;
		int i;

		if (data.length > 15)
			return null;

		// Payloads of up to 5 bytes fit a 10-byte frame and up to 15 fit a 20-byte frame ('$',
		// length, command, payload, two sum bytes); the leftover bytes stay zero.
		bytes = new byte[data.length > 5 ? 20 : 10];
		Arrays.fill(bytes, (byte) 0);

		bytes[0] = '$';
		// The length byte counts the payload plus 3, which is also the index where the sum starts.
		bytes[1] = (byte) (data.length + 3);
		bytes[2] = (byte) command;

		System.arraycopy(data, 0, bytes, 3, data.length);

		int check = 0;
		len = data.length + 3;
		// The sum covers the command and payload as unsigned values. For encrypt code 0x0102 it is
		// 0xAA+1+2 = 0xAD, giving {'$', 8, 0xAA, 1, 2, 0, 0, 0, 0x00, 0xAD}.
		for (i = 2; i < len; i++)
			check += bytes[i] & 0xFF;

		// two-byte big-endian sum right after the payload
		bytes[i++] = (byte) (check >> 8);
		bytes[i++] = (byte) (check & 0xff);

		return bytes;
	}

	public static int parseCommand3(byte[] bytes) {
		if (bytes[2] != (byte) (bytes[0] + bytes[1]))
			return -1;

		// Returns the value byte, not the command byte, once the 3-byte sum matches.
		return bytes[1] & 0xff;
	}

	public static int parseEvent(byte[] bytes) {
		int i;

		switch (bytes.length) {
		case 3:
			if (bytes[2] != (byte) (bytes[0] + bytes[1]))
				return -1;

			return bytes[0] & 0xff;
		case 20:
		case 10:
			if (bytes[0] != '$')
				return -1;

			int len = bytes[1] & 0xff;
			// The length must leave room for the two sum bytes inside the frame.
			if (len < 3 || len > bytes.length - 2)
				return -1;

			int total = 0;
			// Sums length-2 bytes (command plus payload), so the sum is read at index length,
			// matching createData: for the encrypt frame above, 6 bytes total 0xAD.
			for (i = 0; i < bytes[1] - 2; i++)
				total += bytes[2 + i] & 0xff;

			if (total != ((bytes[2 + i + 0] & 0xFF) << 8) + (bytes[2 + i + 1] & 0xFF))
				return -1;

			return bytes[2] & 0xff;
		}

		return -1;
	}

	public static byte[] createSearchTrackerCommand() {
		return createData3(EVT_TRACKER, SEARCH_TRACKER);
	}

	public static byte[] createEncryptCommand(int code) {
		byte[] data = new byte[5];
		data[0] = (byte) (code >> 8);
		data[1] = (byte) (code & 0xff);
		data[2] = 0;
		data[3] = 0;
		data[4] = 0;

		return createData(EVT_ENCRYPT, data);
	}

	private static byte[] convertDate(Calendar date, byte[] data, int i) {
		int year = date.get(Calendar.YEAR);
		// Unlike AnywayEvent, fields are plain binary, with the year as a big-endian 16-bit value,
		// in the calendar's own time zone.
		data[i + 0] = (byte) (year >> 8);
		data[i + 1] = (byte) (year & 0xFF);
		data[i + 2] = (byte) (date.get(Calendar.MONTH) + 1);
		data[i + 3] = (byte) date.get(Calendar.DAY_OF_MONTH);
		data[i + 4] = (byte) date.get(Calendar.HOUR_OF_DAY);
		data[i + 5] = (byte) date.get(Calendar.MINUTE);
		data[i + 6] = (byte) date.get(Calendar.SECOND);

		return data;
	}

	public static byte[] createTimeSyncCommand() {
		// Uses the default time zone, so the tracker receives local time; the 7-byte payload makes
		// a 20-byte frame.
		Calendar date = Calendar.getInstance();
		byte[] data = new byte[7];
		convertDate(date, data, 0);
		return createData(EVT_TIME_SYNC, data);
	}

	public static byte[] createTimeAlertCommand(Calendar date, boolean enable) {
		byte[] data = new byte[8];
		data[0] = (byte) (enable ? 1 : 2);
		convertDate(date, data, 1);
		return createData(EVT_TIME_ALERT, data);
	}

	public static byte[] createTimeRangeAlertCommand(boolean[] weeks, int fromHour, int fromMinute, int toHour, int toMinute,
			boolean enable) {
		byte[] data = new byte[6];

		data[0] = (byte) (enable ? 1 : 2);
		data[1] = 0;

		for (int i = 0; i < 7; i++) {
			// weeks needs 7 entries; weeks[0] sets bit 0, the reverse of the bit order in
			// AnywayEvent.createTimeAlertCommand.
			data[1] |= (weeks[i] ? 1 : 0) << i;
		}

		data[2] = (byte) fromHour;
		data[3] = (byte) fromMinute;
		data[4] = (byte) toHour;
		data[5] = (byte) toMinute;

		return createData(EVT_TIME_RANGE_ALERT, data);
	}

	public static byte[] replyAck(boolean ok) {
		return createData3(ACK, ok ? 0x55 : 0xAA);

	}

	public static void sendCommandOnBle(BleDevice device, byte[] data) {
		printBytes(data,data.length);
		UUID uuid;
		
		// Frames of any other length are dropped without writing.
		switch(data.length) {
		case 3:
			uuid=APP_DOWN_3_UUID;
			break;
		case 20:
			uuid=APP_DOWN_20_UUID;
			break;
		case 10:
			uuid=APP_DOWN_10_UUID;
			break;
		default:
			return;
		}
				
		device.writeCharacteristic(SERVICE_UUID, uuid, data);
	}

	private static byte calcChecksum(byte[] data, int off, int len) {
		byte checksum = 0;

		for (int i = 0; i < len; ++i)
			checksum += data[off + i];

		return checksum;
	}

	public static byte[] unpackBleData(byte[] data) {
		byte[] packet=null;
		
		// A 3-byte frame yields its first two bytes when the byte sum matches. The '$' branch
		// expects one checksum byte right after dataLen-1 payload bytes, the
		// AnywayEvent.unpackBleData layout, not the two-byte sum that parseEvent checks.
		if (data.length == 3) {
			if (data[2] == calcChecksum(data, 0, 2)) {
				packet = new byte[2];
				System.arraycopy(data, 0, packet, 0, 2);
			}
		}
		else if ( data.length >= 2 && data[0] == '$' ) {
			int dataLen = data[1] & 0xff;
			if (dataLen >= 1 && 1 + dataLen < data.length
					&& data[1 + dataLen] == calcChecksum(data, 2, dataLen - 1)) {
				packet = new byte[dataLen - 1];
				System.arraycopy(data, 2, packet, 0, dataLen - 1);
			}						
		}
			
		return packet;
	}

	public static void printBytes(byte[] byteStream, int size) {
		// Each byte becomes two uppercase hex digits; size must not exceed the array length.
		String hex = new String();
		for (int index = 0; index < size; index++) {

			byte b = byteStream[index];

			hex += String.format(" %02X  ", b);
			
		}
		Log.v("ttt", "bytes is " + hex);
	}

}
