/*
 * Builds and checks the byte frames exchanged with a BLE watch, then writes outgoing frames to the
 * device. There are two frame formats. createData3 builds 3-byte frames of event, param and byte
 * sum. createData builds 20-byte frames of 0x24, a length byte, the event, up to 16 payload bytes,
 * a checksum and zero padding. The public create methods fill payloads with BCD dates, big-endian
 * 16-bit values or an encoded time zone, pass them to one of these builders, and sendCommandOnBle
 * writes the result to the characteristic matching its length. parseEvent, parseCommand3,
 * parseCommand20 and unpackBleData validate and strip incoming frames; every member is static and
 * no state is kept between calls.
 */
package com.lannevel.pripheral;

import android.util.Log;

import com.ixdenix.bleapi.BleDevice;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.UUID;

public class AnywayEventWatch {

	public static final int EVT_ENCRYPT = 0XAA;
	public static final int ACK = 1;
	public static final int REQ_TIME_SYN = 2;
	public static final int REJECT_CALL = 13;

	public static final int SETTING_WALKING_PARAM =23;
	public static final int SETTING_SITTING_NOTIFY_PARAM = 24;// 久坐开关
	public static final int SETTING_SLEEP_PARAM = 26;

	/**
	 * Param values for the 3-byte REQUEST_SPORT_OR_SLEEP_DATA command; these values overlap other
	 * constant groups, and only the event byte of a frame tells them apart.
	 */
	public static final int REQUEST_HISTORY_SPORT_DATA_PARAM = 2;// 历史运动数据
	public static final int REQUEST_TODAY_SPORT_DATA_PARAM = 1;// 当天运动数据
	public static final int REQUEST_TODAY_SLEEP_DATA_PARAM = 3;// 当天睡眠数据
	public static final int REQUEST_HISTORY_SLEEP_DATA_PARAM = 4;// 历史睡眠数据

	public static final int APP_MCU = 3;
	public static final int BLE_WATCH = 0;
	public static final int BLE_RING = 1;
	public static final int MCU_APP = 2;

	public static final int CALLING_INCOMING = 1;
	public static final int TAKE_PHOTO = 3;

	/**
	 * The DOWN UUIDs are the ones sendCommandOnBle writes to, chosen by packet length: FFF1 for 3
	 * bytes, FFF3 for 10 and FFF5 for 20.
	 */
	public static final UUID SERVICE_UUID = UUID.fromString("0000FFF0-0000-1000-8000-00805F9B34FB");
	public static final UUID APP_DOWN_3_UUID = UUID.fromString("0000FFF1-0000-1000-8000-00805F9B34FB");
	private static final UUID APP_DOWN_20_UUID = UUID.fromString("0000FFF5-0000-1000-8000-00805F9B34FB");
	public static final UUID BLE_UP_3_UUID = UUID.fromString("0000FFF2-0000-1000-8000-00805F9B34FB");
	public static final UUID BLE_UP_20_UUID = UUID.fromString("0000FFF6-0000-1000-8000-00805F9B34FB");
	public static final UUID APP_DOWN_10_UUID = UUID.fromString("0000FFF3-0000-1000-8000-00805F9B34FB");
	public static final UUID BLE_UP_10_UUID = UUID.fromString("0000FFF4-0000-1000-8000-00805F9B34FB");


	public static final int EVT_TIME_SYNC = 4;
	public static final int EVT_TIME_ZONE = 5;
	public static final int EVT_ZERO_ALIGNMENT = 6;
	public static final int EVT_TIME_ALERT = 9;

	public static final int MISSED_CALL=6;
	public static final int MISSED_CALL_READED=7;
	public static final int SOS=12;

	public static final int REQUEST_SPORT_OR_SLEEP_DATA=25;

	public static final int EVT_TODAY_WALK_DATA_RECEIVED = 0X13;
	public static final int EVT_TODAY_RUN_DATA_RECEIVED = 0X14;
	public static final int EVT_TODAY_SLEEP_DATA_RECEIVED = 0X15;
	public static final int EVT_HISTORY_WALK_DATA_RECEIVED = 0X17;
	public static final int EVT_HISTORY_RUN_DATA_RECEIVED = 0X18;
	public static final int EVT_HISTORY_SLEEP_DATA_RECEIVED = 0X19;
	public static final int SPORT_SLEEP_LARGE_DATA_RECEIVED = 0X40;


	/**
	 * Param codes sent with event APP_MCU in 3-byte frames, e.g. createMailCommand yields {0x03,
	 * 0x03, 0x06}.
	 */
	public static final int CUSTOM_EVENT = 0x02;

	public static final int MAIL_RECEIVED = 0x03;// 邮件提醒

	public static final int CHAT_MESSAGE = 0x04;// 短信提醒

	public static final int MAIL_READ_MESSAGE = 0x13 ;// 邮箱已读提醒
	public static final int CHAT_READ_MESSAGE = 0x14 ; // 短信已读提醒
	public static final int ENTER_SLEEP = 0x15 ; // 进入睡眠模式


	public static final int SEARCH_MOBILE = 0x01;
	public static final int SEARCH_DEVICE = 0x05;
	public static final int ZERO_ALIGNMENT = 0x0f;
	public static final int DEVICE_INFO_REQUEST = 0x01;
	public static final int DEVICE_INFO = 0x1b;

	public static final int ALARM_ON_DISCONNECT = 0x08;
	public static final int ALARM_OFF_DISCONNECT = 0x09;

	public static final int PAIR_DONE=0x17;
	public static final int PAIR_FAIL=0x18;

	public static final int INCOMINT_CALL_NAME=0x16;

	/**
	 * Only the low 8 bits of each argument are kept, and the third byte is their sum truncated to
	 * a byte, e.g. event 25 with param 1 gives {0x19, 0x01, 0x1A}.
	 */
	private static byte[] createData3(int event, int param) {
		byte[] out = new byte[3];
		out[0] = (byte) (event);
		out[1] = (byte) param;
		out[2] = (byte) (out[0] + out[1]);
		return out;
	}

	/**
	 * Payloads over 16 bytes return null, because the checksum must still fit at index 19 of the
	 * 20-byte frame.
	 */
	private static byte[] createData(int event, byte data[]) {
		if (data.length > 16)
			return null;

		byte[] out = new byte[20];
		Arrays.fill(out, (byte) 0);
		out[0] = 0x24;
		// The length counts the event byte, the payload and the checksum, which is why it is the
		// payload size plus 2.
		out[1] = (byte) (data.length + 2);
		out[2] = (byte) event;
		System.arraycopy(data, 0, out, 3, data.length);

		int sum = 0;
		// Sums the event byte and the payload as unsigned values and keeps the low byte. For a
		// 3-byte payload the length is 5, bytes 2 to 5 are summed, and the checksum lands at index
		// 6, which is length + 1 as parseEvent and unpackBleData expect.
		for (int i = 2; i < 3 + data.length; i++) {
			sum += (0xff & out[i]);
		}
		out[3 + data.length] = (byte) (sum & 0xff);
		return out;
	}

	// returns the param byte of a 3-byte command, or -1 if the checksum does not match
	public static int parseCommand3(byte[] data) {
		// Both sides are compared as bytes, so the sum wraps modulo 256 exactly as createData3
		// stored it.
		if (data[2] != (byte) (data[0] + data[1]))
			return -1;
		return data[1] & 0xff;
	}

	/**
	 * Returns the 16 bytes after the event byte whatever the length byte says, so a shorter
	 * payload comes back followed by its checksum and zero padding; the input needs at least 19
	 * bytes.
	 */
	public static byte[] parseCommand20(byte[] data) {
		byte[] out = new byte[16];
		System.arraycopy(data, 3, out, 0, 16);
		return out;
	}

	// returns the event of a 3-byte or 20-byte packet, or -1 if it is invalid
	public static int parseEvent(byte[] data) {
		int event = -1;
		switch (data.length) {
		case 3:
			if (data[2] == (byte) (data[0] + data[1])) {
				event = data[0] & 0xff;
			}
			break;
		case 20:
			if (data[0] == 0x24) {
				int len = data[1] & 0xff;
				// A length of at least 3 covers the event, one payload byte and the checksum, and
				// a length of at most 18 keeps the checksum index len + 1 inside the 20 bytes.
				if (len >= 3 && len <= data.length - 2) {
					int sum = 0;
					int i;
					// Sums len - 1 bytes from index 2; the loop leaves i at len - 1, so data[i +
					// 2] is the checksum at index len + 1.
					for (i = 0; i < len - 1; i++) {
						sum += (0xff & data[i + 2]);
					}
					if ((sum & 0xff) == (data[i + 2] & 0xff)) {
						event = data[2] & 0xff;
					}
				}
			}
			break;
		default:
			break;
		}
		return event;
	}

	public static byte[] replyAck(boolean success) {
		// Success gives {0x01, 0xAA, 0xAB} and failure gives {0x01, 0x55, 0x56}.
		return createData3(ACK, success ? 0xAA : 0x55);
	}
	
	public static byte[] createCallIncomingCommand() {
		return createData3(APP_MCU, CALLING_INCOMING);
	}



	/**
	 * The first payload byte picks the mode. Mode 1 is sent when the number still holds non-digits
	 * after '+', spaces and '-' are stripped. Mode 2 sends the number when the upper-cased name
	 * has a character isNameCharValid rejects. Mode 3 sends the name. A name or number over 15
	 * characters makes createData return null.
	 */
	public static byte[] createCallIncomingWithName(String caller,String number) {
		// Upper-casing comes first because isNameCharValid accepts letters only in the range A
		// to Z.
		String nameInfoStr = caller.toUpperCase();
		// Plus signs, spaces and dashes are removed before the digit check, so "+44 12-34" becomes
		// "441234".
		String numberInfoStr = number.replace("+", "");
		numberInfoStr=numberInfoStr.replace(" ","");
		numberInfoStr=numberInfoStr.replace("-","");
		System.out.println("^^^^^ numberInfoStr afterReplace is ^^^:" + numberInfoStr);
		char[] nameInfoChars = nameInfoStr.toCharArray();
		char[] numberInfoChars = numberInfoStr.toCharArray();
		System.out.println("^^^^^^ nameInfoChars in AnywayEventWatch is ^^^^^:" + nameInfoChars.toString());
		System.out.println("^^^^^^ numberInfoChars in AnywayEventWatch is ^^^^^:" + numberInfoChars.toString());
		// The number is checked before the name: any remaining non-digit sends mode 1 with neither
		// number nor name, even when the name is valid.
		for (int i = 0; i < numberInfoChars.length; i++) {
			if(numberInfoChars[i]<48||numberInfoChars[i]>57){										//check number is 0~9
				byte[] param_pubinfo_Single = new byte[1];											//no name
				param_pubinfo_Single[0] = (byte)1;
				return createData(INCOMINT_CALL_NAME,param_pubinfo_Single);
			}
		}
		// One rejected character anywhere in the name switches the whole frame to the number; an
		// empty name skips this loop and reaches mode 3 with no name bytes.
		for (int j = 0; j < nameInfoChars.length; j++) {
			if (isNameCharValid(nameInfoChars[j]) == false) {
				 byte[] param_pubinfo = new byte[numberInfoChars.length+1];					//name not sendable, send number
				 param_pubinfo[0] = (byte)2;
				for (int i = 0; i < numberInfoChars.length; i++) {
					// Each digit goes out as its ASCII code, e.g. '7' becomes 0x37.
					param_pubinfo[i+1] = (byte) (numberInfoChars[i] & 0xff);
				}
				System.out.println("^^^^^^ numberInfoChars is ^^^:" + Arrays.toString(param_pubinfo));
		return createData(INCOMINT_CALL_NAME,param_pubinfo);
			}
		}
		System.out.println("^^^^ param0 is 3 ^^^^^");
		byte[] param_pubinfo = new byte[nameInfoChars.length+1];							//send name
		param_pubinfo[0] = (byte)3;
		for (int i = 0; i < nameInfoChars.length; i++) {
			// Names that reach this point hold only characters isNameCharValid accepts, all of
			// them ASCII, so the low byte carries the whole character.
			param_pubinfo[i+1] = (byte) (nameInfoChars[i] & 0xff);
		}
		System.out.println("^^^^^^ nameInfoChars is ^^^:" + Arrays.toString(param_pubinfo));
		return createData(INCOMINT_CALL_NAME,param_pubinfo);
	}

/**
 * Fills exactly 16 payload bytes, the most createData accepts. Unit, sex, age, heights, inch
 * strides and kilograms each take one byte and lose anything above 255. The centimetre strides,
 * pounds and step goal take big-endian pairs, e.g. goalSteps 10000 (0x2710) puts 0x27 at index 14
 * and 0x10 at 15.
 */
public static byte[] createSettingWalkingParamCommand(int unit,int sex,int age,int highCM,int highInch,
													  int walkStrideCM,int walkStrideInch,
													  int runStrideCM,int runStrideInch,
													  int weightKg,int weightLB,int goalSteps){
	byte[] data = new byte[16];
	data[0] = (byte) unit;
	data[1] = (byte) sex;
	data[2] = (byte) age;
	data[3] = (byte) highCM;
	data[4] = (byte) highInch;
	data[5] = getIntToTwoChar(walkStrideCM)[0];
	data[6] = getIntToTwoChar(walkStrideCM)[1];
	data[7] = (byte) walkStrideInch;
	data[8] = getIntToTwoChar(runStrideCM)[0];
	data[9] = getIntToTwoChar(runStrideCM)[1];
	data[10] = (byte) runStrideInch;
	data[11] = (byte)weightKg;
	data[12] = getIntToTwoChar(weightLB)[0];
	data[13] = getIntToTwoChar(weightLB)[1];
	data[14] = getIntToTwoChar(goalSteps)[0];
	data[15] = getIntToTwoChar(goalSteps)[1];

	return createData(SETTING_WALKING_PARAM, data);
}

	/**
	 * Puts the high byte first and drops any bits above 16, so 70000 (0x11170) yields {0x11,
	 * 0x70}.
	 */
	private static byte[] getIntToTwoChar(int value){
		byte[] p = new byte[2];
		p[1] = (byte)(value&0xff);
		p[0] = (byte)(value>>8);
		return p;
	}

	private static byte[] getLongToTwoChar(long value){
		byte[] p = new byte[2];
		p[1] = (byte)(value&0xff);
		p[0] = (byte)(value>>8);
		return p;
	}


	/**
	 * The five payload bytes are the on/off flag followed by the start and stop hour and minute,
	 * stored as plain bytes rather than BCD.
	 */
	public static byte[] createSettingSleepParamCommand(int sleep_on,int start_hour,int start_min,int stop_hour,int stop_min){

		byte[] data = new byte[5];
		data[0] = (byte) sleep_on ;
		data[1] = (byte) start_hour ;
		data[2] = (byte) start_min;
		data[3] = (byte) stop_hour;
		data[4] = (byte) stop_min;
		return createData(SETTING_SLEEP_PARAM, data);
	}

	/**
	 * Same layout as the sleep setting, plus a big-endian 16-bit minute count at indices 5 and 6.
	 */
	public static byte[] createSettingSittingNofityCommand(int sitting_on,int start_hour,int start_min,int stop_hour,int stop_min,int min){

		byte[] data = new byte[7];
		data[0] = (byte) sitting_on ;
		data[1] = (byte) start_hour ;
		data[2] = (byte) start_min;
		data[3] = (byte) stop_hour;
		data[4] = (byte) stop_min;
		data[5] = getIntToTwoChar(min)[0];
		data[6] = getIntToTwoChar(min)[1];

		return createData(SETTING_SITTING_NOTIFY_PARAM, data);
	}

	public static byte[] createRequestTodaySportDataCommand() {
		return createData3(REQUEST_SPORT_OR_SLEEP_DATA, REQUEST_TODAY_SPORT_DATA_PARAM);
	}

	public static byte[] createRequestTodaySleepDataCommand() {
		return createData3(REQUEST_SPORT_OR_SLEEP_DATA, REQUEST_TODAY_SLEEP_DATA_PARAM);
	}

	public static byte[] createRequestHistorySportDataCommand() {
		return createData3(REQUEST_SPORT_OR_SLEEP_DATA, REQUEST_HISTORY_SPORT_DATA_PARAM);
	}

	public static byte[] createRequestHistorySleepDataCommand() {
		return createData3(REQUEST_SPORT_OR_SLEEP_DATA, REQUEST_HISTORY_SLEEP_DATA_PARAM);
	}

	public static byte[] createEventCommand(){
		return createData3(APP_MCU,CUSTOM_EVENT);
	}

	public static byte[] createMailCommand(){
		return createData3(APP_MCU,MAIL_RECEIVED);
	}

	public static byte[] createMailReadCommand(){
		return createData3(APP_MCU,MAIL_READ_MESSAGE);
	}

	public static byte[] createChatCommand(){
		return createData3(APP_MCU,CHAT_MESSAGE);
	}

	public static byte[] createChatReadCommand(){
		return createData3(APP_MCU,CHAT_READ_MESSAGE);
	}

		public static byte[] createSearchDeviceCommand(){
			return createData3(APP_MCU,SEARCH_DEVICE);
		}

	public static byte[] createDeviceInfoRequest(){
		return createData3(DEVICE_INFO,DEVICE_INFO_REQUEST);
	}

	public static byte[] createCallMissedCommand(){
		return createData3(APP_MCU,MISSED_CALL);
	}

	public static byte[] createCallMissedReadedCommand(){
		return createData3(APP_MCU,MISSED_CALL_READED);
	}

	/**
	 * Produces the same frame as createStartZeroAlignRequest: {0x02, 0x0F, 0x11}.
	 */
	public static byte[] createZeroAlignment(){
		return createData3(REQ_TIME_SYN,ZERO_ALIGNMENT);
	}

	public static byte[] createALARMWhenDisconnect(boolean alarm){
		if(alarm){
			return createData3(APP_MCU,ALARM_ON_DISCONNECT);										//ALARM ON
		}else{
			return createData3(APP_MCU,ALARM_OFF_DISCONNECT);										//ALARM OFF
		}

	}

	/**
	 * The low 16 bits of the password go big-endian into the first two payload bytes, followed by
	 * three zeros; 12345 (0x3039) gives 0x30, 0x39.
	 */
	public static byte[] createEncryptCommand(int passwd){
		byte[] data=new byte[5];
		data[0]=(byte)(passwd>>8);
		data[1]=(byte)(passwd&0xff);
		data[4]=data[3]=data[2]=0;
		return createData(EVT_ENCRYPT, data);
	}

	// packs a value 0~99 as BCD
	private static byte calcByte(int value){
		// The tens digit goes in the high nibble and the units digit in the low nibble, so 59
		// becomes 0x59 and 7 becomes 0x07.
		byte out = (byte) (value / 10 << 4);
		out |=(byte) (value % 10 & 0xff);
		return out;
	}

	/**
	 * Writes seven BCD bytes starting at offset: century, two-digit year, month (Calendar counts
	 * months from 0, hence the + 1), day, 24-hour hour, minute and second. The array must hold
	 * offset + 7 bytes and is returned to the caller.
	 */
	private static byte[] convertDate(Calendar date, byte[] param, int offset){
		int year = date.get(Calendar.YEAR);// year
		param[offset] = calcByte(year / 100);
		param[offset + 1] = calcByte(year % 100);
		param[offset + 2] = calcByte(date.get(Calendar.MONTH) + 1);// month
		param[offset + 3] = calcByte(date.get(Calendar.DATE));// day
		param[offset + 4] = calcByte(date.get(Calendar.HOUR_OF_DAY));// hour
		param[offset + 5] = calcByte(date.get(Calendar.MINUTE));// minute
		param[offset + 6] = calcByte(date.get(Calendar.SECOND));// second
		return param;
	}
	
	/**
	 * The nine payload bytes are the device's current date and time, the encoded zone offset, and
	 * then the whole hours of daylight saving.
	 */
	public static byte[] createTimeSyncCommand() {
		Calendar date = Calendar.getInstance();
		byte[] param = new byte[9];
		
		param = convertDate(date, param, 0);
		
		TimeZone tz = date.getTimeZone();
		// getRawOffset leaves out daylight saving, which goes separately into byte 8; e.g. a raw
		// offset of 19800000 ms gives 5.5 hours.
		float timeZone = (float) tz.getRawOffset() / 3600000f;
		// getDSTSavings is in milliseconds and this is integer division, so one hour of saving
		// gives 1, none gives 0, and half hours are dropped.
		int daylight = (int) (tz.getDSTSavings() / 3600000);
		param[7] = calcTimeZone(timeZone);
		param[8] = (byte) (daylight & 0xff);//trs
		return createData(EVT_TIME_SYNC, param);
	}

	/***
	 *
	 * @param zone time zone offset in hours
     * @return integer hours in the low 4 bits, 0x40 if the zone is negative, 0x80 if it has a half hour
     */
	private static byte calcTimeZone(float zone) {
		// For example 5.5 gives 0x85, and -3.5 gives 0xC3 (3, plus 0x40 for negative, plus 0x80
		// for the half hour). Fractions other than exactly .5 set no flag, so 5.75 gives 0x05.
		int zoneInt = (int)  Math.abs(zone);
		byte timeZone = 0;
		timeZone |= (byte)(0xf & zoneInt);//UTF
		if (zone < 0) timeZone |= (byte) 0x40;
		if (Math.abs(zone) - zoneInt == 0.5) timeZone |= (byte) 0x80;
		return timeZone;
	}

	/**
	 * Twelve-byte payload: the date, the encoded zone, trs, and then the name's bytes in the
	 * platform default charset from index 9. The array has room for three name bytes, and a
	 * shorter name leaves zeros.
	 */
	public static byte[] setTimeZone(Calendar date, float zone, int trs, String timeZoneName) {
		byte[] param = new byte[12];
		
		param = convertDate(date, param, 0);
		
		param[7] = calcTimeZone(zone);
		param[8] = (byte) (trs & 0xff);//trs
		
		byte[] timeZoneData = timeZoneName.getBytes();
		for (int i = 0; i < timeZoneData.length; i++) {
			param[9 + i] = timeZoneData[i]; 
		}
		
		return createData(EVT_TIME_ZONE, param);
	}

	/**
	 * Same layout as setTimeZone, except that byte 7 is the low byte of picked_zone as given,
	 * without calcTimeZone's encoding.
	 */
	public static byte[] setTimeZone_v2(Calendar date, int picked_zone, int trs, String timeZoneName) {
		byte[] param = new byte[12];

		param = convertDate(date, param, 0);

		param[7] = (byte) (picked_zone & 0xff);
		param[8] = (byte) (trs & 0xff);//trs

		byte[] timeZoneData = timeZoneName.getBytes();
		for (int i = 0; i < timeZoneData.length; i++) {
			param[9 + i] = timeZoneData[i];
		}

		return createData(EVT_TIME_ZONE, param);
	}

		public static byte[] createStartZeroAlignRequest() {
		return createData3(REQ_TIME_SYN, ZERO_ALIGNMENT);
	}

	public static byte[] createZeroAlignmentCmd(int hour, int minute, int second) {
		// The three bytes are plain values rather than BCD, giving length byte 5 and a checksum at
		// index 6.
		byte[] param = new byte[] {(byte) (hour & 0xff), (byte) (minute & 0xff), (byte) (second & 0xff)};
		return createData(EVT_ZERO_ALIGNMENT, param);
	}


	private static boolean isNameCharValid(char c){
		boolean result=false;
		// Lower-case letters fail this test, which is why the caller upper-cases the name first.
		if(c>=65&&c<=90||c>='0'&&c<='9'||           //check name is 0~9,A~Z
				c=='/'||c=='-'||c=='#'||c=='.'||
				c=='*'||c==':'||c==','||c==' '){

			System.out.println("^^^^^ it is call name valiable char ^^^^^^ nameChar is ^^^^:"+ c);
			result=true;
		}

		return result;
	}

	/**
	 * Ten-byte payload: the operation (1 add, 2 delete), seven BCD date bytes at indices 1 to 7, a
	 * repeat byte, and the low byte of alertTime.
	 */
	public static byte[] createTimeAlertCommand(int[] dayFlags, Calendar date, boolean allDay, int alertTime, boolean add) {
		byte[] data = new byte[10];//oper + date + repeat + alertTime
	    data[0] = (byte) (add ? 1 : 2);																						// ADD or DELETE

		data = convertDate(date, data, 1);	//date and time

		//repeat byte
		for (int i = 0; i < 7; i++) {					//7 day
			// dayFlags[0] lands on bit 6 and dayFlags[6] on bit 0, so {1,0,0,0,0,0,1} gives 0x41.
			// Flags must be 0 or 1, since larger values set the bits of neighbouring days, and the
			// array needs at least seven entries.
			data[8] |= dayFlags[i] << (6 - i);
		}
		// Bit 7 carries allDay; the else branch leaves the byte unchanged.
		if (allDay) data[8] |= 0x80;	//repeat
		else data[8] |= 0x00;

		data[9] = (byte) alertTime;

		return createData(EVT_TIME_ALERT, data);
	}

    /**
     * Logs the packet first, then writes it to the down characteristic matching its length; any
     * length other than 3, 10 or 20 returns without writing.
     */
    public static void sendCommandOnBle(BleDevice device, byte[] packet) {
		printBytes(packet, packet.length);
		UUID uuid;
		switch (packet.length) {
		case 3:
			uuid = APP_DOWN_3_UUID;
			break;
		case 20:
			uuid = APP_DOWN_20_UUID;
			break;
		case 10:
			uuid=APP_DOWN_10_UUID;
			break;

		default:
			return;
		}
		device.writeCharacteristic(SERVICE_UUID, uuid, packet);
	}

	/**
	 * Adds in byte arithmetic, so the result wraps modulo 256 the same way createData3 and
	 * createData stored it and compares directly with a signed packet byte.
	 */
	private static byte calcChecksum(byte[] data, int start_idx, int length) {
		byte sum = 0;
		for(int i = 0; i < length; i++) {
			sum += data[start_idx + i];
		}

		return sum;
	}

	/**
	 * Checks and strips an incoming frame by its first byte and length. 0x40 frames come back
	 * whole once their checksum passes, 3-byte frames yield event and param, and 0x24 frames yield
	 * the event plus payload. A failed checksum, a short frame or any other shape gives null. The
	 * 0x40 test runs first, so a 3-byte frame starting with 0x40 is judged as a large-data frame.
	 */
	public static byte[] unpackBleData(byte[] packet) {
		byte[] data = null;
		if (packet.length == 0) {
			return null;
		}
		if(packet[0] == 0x40) {
			if (packet.length < 2) {
				return null;
			}
			// As in the 0x24 format, the checksum sits at index len + 1 and covers the len - 1
			// bytes starting at index 2.
			int len = packet[1] & 0xff;
			int idx = len + 1;
			if (idx >= packet.length) {
				return null;
			}
			if(packet[idx] != calcChecksum(packet, 2, len - 1)) {
				System.out.println(" ^^^^^^^ checkSum not same ^^^^^");
				return null;
			} else {
				System.out.println(" ^^^^^ returned data from large data is ^^^:" + Arrays.toString(packet));
				return packet;
			}
		} else if(packet.length == 3) {
			if(packet[2] == calcChecksum(packet, 0, 2)) {
				data = new byte[2];
				System.arraycopy(packet, 0, data, 0, 2);
			} else return null;
		} else if (packet[0] == 0x24) {
			if (packet.length < 2) {
				return null;
			}
			int len = packet[1] & 0xff;
			// A length of 1 passes this check, sums zero bytes, and yields an empty array when the
			// checksum byte is 0.
			if (len < 1 || len + 1 >= packet.length) {
				return null;
			}
			if (packet[len + 1] == calcChecksum(packet, 2, len - 1)) {
				// For example, a frame from createData with a 3-byte payload (len 5) gives back 4
				// bytes: the event and the payload.
				data = new byte[len - 1];
				System.arraycopy(packet, 2, data, 0, len - 1);
			} else return null;
		}

		return data;
	}
	
	
	
	/**
	 * Logs the first length bytes as two-digit hex under tag ttt, so length must not exceed the
	 * array size.
	 */
	public static void printBytes(byte[] packet, int length) {
    	String hex = new String();
    	for (int index = 0; index < length; index++) {
    		hex += String.format(" %02X  ", packet[index]);
    	}
    	Log.v("ttt", "bytes is " + hex);
	}
	

}
