package com.sz.vidonn2.bluetooth.service;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import android.app.Service;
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
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.sz.vidonn2.activity.main.MyAplication;

/**
 * The band service: one GATT link to the band, shared by MainActivity, MainService and
 * SelectDevActivity. Results go back as "com.vidonn2.bluetooth.le.*" broadcasts (extra
 * "com.vidonn2.bluetooth.le.EXTRA_DATA") and as handler messages (2011: one A6 segment).
 *
 * Byte format (the same for every band family):
 * GATT service 0000ffa0-0000-1000-8000-00805f9b34fb. The app writes to ffa1; the band answers
 * with notifications on ffa2 (switched on through its 2902 descriptor by initUUID).
 * Frame: [code, index, count, up to 17 payload bytes]. A longer message goes in count frames
 * (index 0..count-1) whose payloads are joined. Numbers are big-endian; years are sent as y-2000.
 * The app sends codes below 0x80 and the band answers with code|0x80. A write is answered with
 * [status (0 = done), first payload byte of the request].
 * code request payload               answer payload
 * 01   set clock y,M,d,h,m,s          write answer
 * 02   read clock                     y,M,d,h,m,s
 * 03   today's sport                  y,M,d,h,m,s, steps(4), distance m(4), kcal(4)
 * 04   battery                        percent
 * 05   read alarms                    8 x {type, on, days, hour, minute}
 * 06   first row, n x alarm(5)        write answer
 * 07   old band's week                56 answers: day 0..6 (6 = today), part 0..7, y,M,d,
 *                                     3 x {steps(2), distance(2)} for hours part*3..part*3+2
 * 09   date map                       7 x {seq 1..7 (7 = today), y, M, d}
 * 0A   detail from seq, hour          one answer per hour up to seq 7 hour 23:
 *                                     seq, hour, 30 x {type (1 = steps), steps(2)} (2-minute slots)
 * 0D   A6 segment n (1..count)        answers starting with a kind byte: 0 header {n, count, y, M,
 *                                     d, rows}, then rows answers: 1 sport {hour, 60 x steps,
 *                                     60 x type (2 = walking)} per minute, 2 heart {hour, 6 x bpm}
 * 10   heart rate now                 bpm
 * 12   notice (1 call, 2 SMS, 3 find) write answer
 * 13   reset (0 restart, 1 upgrade)   write answer, then the band drops the link
 * 14   show pairing code              write answer
 * 15   versions                       firmware length, firmware, hardware (text)
 * 20   personal item, values          write answer. Items: 1 profile {height, weight, sex, age,
 *                                     goal(4)}; 2 sleep {sh, sm, eh, em} + quiet hours {on, sh, sm,
 *                                     eh, em}; 3 {antiLost, timeType, numberType}; 7 language; 8
 *                                     screen turn-over; 9 raise-to-light bits; 10 sedentary
 *                                     minutes(2); 11 temperature mode; A6: 5, 6, 7, 16 as written
 *                                     by MainActivity
 * 30   notification event, category   write answer
 * 31   notification body (DevOperation_X6)  write answer
 */
public class BluetoothLeService_Vidonn2 extends Service {

	static final UUID UUID_SERVICE = UUID.fromString("0000ffa0-0000-1000-8000-00805f9b34fb");
	static final UUID UUID_WRITE = UUID.fromString("0000ffa1-0000-1000-8000-00805f9b34fb");
	static final UUID UUID_NOTIFY = UUID.fromString("0000ffa2-0000-1000-8000-00805f9b34fb");
	static final UUID UUID_CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	static final int CMD_SET_CLOCK = 0x01, CMD_READ_CLOCK = 0x02, CMD_SPORT = 0x03, CMD_BATTERY = 0x04,
			CMD_READ_ALARMS = 0x05, CMD_WRITE_ALARMS = 0x06, CMD_WEEK = 0x07, CMD_DATE_MAP = 0x09,
			CMD_DETAIL = 0x0A, CMD_A6_SEGMENT = 0x0D, CMD_HEART_RATE = 0x10, CMD_NOTICE = 0x12,
			CMD_RESET = 0x13, CMD_PAIR_CODE = 0x14, CMD_VERSION = 0x15, CMD_PERSONAL = 0x20,
			CMD_NOTIFY_TITLE = 0x30, CMD_NOTIFY_BODY = 0x31;

	private static final String ACTION = "com.vidonn2.bluetooth.le.";
	private static final String EXTRA_DATA = "com.vidonn2.bluetooth.le.EXTRA_DATA";
	private static final int MSG_SAVE_DATA_A6 = 2011;

	public static int mConnectionState = 0;				// 0 disconnected, 1 connecting, 2 connected
	public static int historyDataCount = 0;				// old band: week answers received, 56 = all
	public static boolean historyDataReadMode_Normal = true;	// X6: false = only since the last sync
	public static int[] historyData_Immediately = new int[3];	// {day row, hour, steps}
	public static int[][] historyDate_Map;				// {seq, year, month, day}, [6] = today
	public static int[][][][] historyDetail_Steps_All = new int[7][24][30][2];	// {type, steps}
	public static boolean isAble_historyDetail_Steps_All = false;
	public static boolean isBluetoothRepairOK = false;
	public static boolean flag_IsMessageContext = false;

	public boolean flag_IsMessageComing = false;
	public String[] dev_Data_AWeekData_date;
	public int[][] dev_Data_AWeek_Distance;
	public int[][] dev_Data_AWeek_Steps;
	public DevDecode devDecode = new DevDecode();
	public DevOperation_A6 devOperation_A6 = new DevOperation_A6(this);
	public DevOperation_X6 devOperation_X6 = new DevOperation_X6(this);

	private final IBinder mBinder = new LocalBinder();
	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	private BluetoothGattCharacteristic mWriteCharacteristic, mNotifyCharacteristic;
	private BluetoothAdapter.LeScanCallback mScanCallback;
	private Handler mHandler;

	private final LinkedList<Object> writeQueue = new LinkedList<Object>();	// frames and descriptors
	private boolean writing = false;
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();

	private int a6Segment, a6SegmentCount, a6Date, a6RowsLeft;	// A6 segment being read
	private List<int[]> a6Rows;

	public class LocalBinder extends Binder {
		public BluetoothLeService_Vidonn2 getService() {
			return BluetoothLeService_Vidonn2.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		close();
		super.onDestroy();
	}

	public boolean initialize() {
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null)
				return false;
		}
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		return mBluetoothAdapter != null;
	}

	public BluetoothAdapter getBluetoothAdapter() {
		return mBluetoothAdapter;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public Handler getHandler() {
		return mHandler;
	}

	public void setBluetooth(boolean on) {
		if (on)
			mBluetoothAdapter.enable();
		else
			mBluetoothAdapter.disable();
	}

	/*********************************** 连接 ***********************************/

	public boolean connect(String address) {
		if (mBluetoothAdapter == null || address == null || address.equals(""))
			return false;
		if (mBluetoothGatt != null)
			mBluetoothGatt.close();
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		writeQueue.clear();
		writing = false;
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		mConnectionState = 1;
		return true;
	}

	// Upgrade mode: wait until the band is seen by an LE scan, then connect.
	public void connect_Scan(final String address) {
		if (mBluetoothAdapter == null)
			return;
		if (mScanCallback != null)
			mBluetoothAdapter.stopLeScan(mScanCallback);
		mScanCallback = new BluetoothAdapter.LeScanCallback() {
			@Override
			public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
				if (address.equals(device.getAddress())) {
					mBluetoothAdapter.stopLeScan(this);
					mScanCallback = null;
					connect(address);
				}
			}
		};
		mBluetoothAdapter.startLeScan(mScanCallback);
	}

	// byUser is true for a disconnect the user or the app asked for, false before a reconnect;
	// both end the link the same way.
	public void disconnect(boolean byUser) {
		if (mBluetoothGatt != null)
			mBluetoothGatt.disconnect();
	}

	public void close() {
		if (mBluetoothGatt != null)
			mBluetoothGatt.close();
		mBluetoothGatt = null;
		mWriteCharacteristic = null;
		mNotifyCharacteristic = null;
		writeQueue.clear();
		writing = false;
		mConnectionState = 0;
	}

	// Finds the band's characteristics and switches its answers on; ACTION_GATT_X6_ISOK follows.
	public void initUUID() {
		if (mBluetoothGatt == null)
			return;
		BluetoothGattService service = mBluetoothGatt.getService(UUID_SERVICE);
		if (service == null)
			return;
		mWriteCharacteristic = service.getCharacteristic(UUID_WRITE);
		mNotifyCharacteristic = service.getCharacteristic(UUID_NOTIFY);
		mBluetoothGatt.setCharacteristicNotification(mNotifyCharacteristic, true);
		BluetoothGattDescriptor descriptor = mNotifyCharacteristic.getDescriptor(UUID_CCC);
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		writeQueue.add(descriptor);
		pump();
	}

	public void readRssi() {
		if (mBluetoothGatt != null)
			mBluetoothGatt.readRemoteRssi();
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				mConnectionState = 2;
				isBluetoothRepairOK = true;
				broadcastUpdate("ACTION_GATT_CONNECTED");
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				mConnectionState = 0;
				writeQueue.clear();
				writing = false;
				if (status != BluetoothGatt.GATT_SUCCESS) {
					isBluetoothRepairOK = false;
					broadcastUpdate("ACTION_GATT_ERROR");
				}
				broadcastUpdate("ACTION_GATT_DISCONNECTED");
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status != BluetoothGatt.GATT_SUCCESS)
				return;
			// The old band has no initUUID call from the screens; its answers are switched on here.
			if (MyAplication.DevType == 0)
				initUUID();
			broadcastUpdate("ACTION_GATT_SERVICES_DISCOVERED");
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			writing = false;
			if (MyAplication.DevType != 0)
				broadcastUpdate("ACTION_GATT_X6_ISOK");
			pump();
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			writing = false;
			pump();
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			byte[] f = characteristic.getValue();
			if (f == null || f.length < 3)
				return;
			if (f[1] == 0)
				received.reset();
			received.write(f, 3, f.length - 3);
			if ((f[1] & 0xFF) == (f[2] & 0xFF) - 1)
				onAnswer(f[0] & 0x7F, received.toByteArray());
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			broadcastUpdate("ACTION_READ_RSSI", rssi);
		}
	};

	/*********************************** 收发 ***********************************/

	// Splits one message into frames and queues them; the next goes when the last is written.
	void send(int code, byte[] payload) {
		int count = Math.max(1, (payload.length + 16) / 17);
		for (int i = 0; i < count; i++) {
			int n = Math.min(17, payload.length - i * 17);
			byte[] f = new byte[3 + n];
			f[0] = (byte) code;
			f[1] = (byte) i;
			f[2] = (byte) count;
			System.arraycopy(payload, i * 17, f, 3, n);
			writeQueue.add(f);
		}
		pump();
	}

	private void send(int code, int... values) {
		byte[] p = new byte[values.length];
		for (int i = 0; i < values.length; i++)
			p[i] = (byte) values[i];
		send(code, p);
	}

	private void pump() {
		if (writing || writeQueue.isEmpty())
			return;
		if (mBluetoothGatt == null || mWriteCharacteristic == null) {
			writeQueue.clear();
			broadcastUpdate("ACTION_WRITE_STATUS", false);
			return;
		}
		writing = true;
		Object next = writeQueue.poll();
		boolean started;
		if (next instanceof BluetoothGattDescriptor) {
			started = mBluetoothGatt.writeDescriptor((BluetoothGattDescriptor) next);
		} else {
			mWriteCharacteristic.setValue((byte[]) next);
			started = mBluetoothGatt.writeCharacteristic(mWriteCharacteristic);
		}
		if (!started) {
			writing = false;
			writeQueue.clear();
			broadcastUpdate("ACTION_WRITE_STATUS", false);
		}
	}

	private void onAnswer(int code, byte[] p) {
		switch (code) {
		case CMD_READ_CLOCK:
			broadcastUpdate("ACTION_READ_CURRENT_DATE");
			Calendar band = Calendar.getInstance();
			band.set(2000 + p[0], p[1] - 1, p[2], p[3], p[4], p[5]);
			if (Math.abs(band.getTimeInMillis() - System.currentTimeMillis()) > 60 * 1000)
				writeCurrentDate();
			break;
		case CMD_SPORT:
			devDecode.decodeCurrentSport(p);
			if (MyAplication.DevType == 0)
				broadcastUpdate("ACTION_READ_CURRENT_SPORT");
			else
				broadcastUpdate("ACTION_READ_CURRENT_SPORT", devDecode.getCurrentSportData()[6]);
			break;
		case CMD_BATTERY:
			broadcastUpdate("ACTION_READ_BATTERY_LEVEL", p[0] & 0xFF);
			break;
		case CMD_READ_ALARMS:
			devDecode.decodeAlarmClock(p);
			if (MyAplication.DevType != 0)
				MyAplication.dev_Data_AlarmClock = devDecode.getAlarmClock();
			broadcastUpdate("ACTION_READ_ALARM_CLOCK");
			break;
		case CMD_WEEK:
			devDecode.decodeHistory(p);
			historyDataCount++;
			if (historyDataCount == 56)
				broadcastUpdate("ACTION_READ_HISTORY_SPORT");
			break;
		case CMD_DATE_MAP:
			onDateMap(p);
			break;
		case CMD_DETAIL:
			onDetailHour(p);
			break;
		case CMD_A6_SEGMENT:
			onA6Answer(p);
			break;
		case CMD_HEART_RATE:
			broadcastUpdate("ACTION_READ_HEART_RATE", p[0] & 0xFF);
			break;
		case CMD_VERSION:
			int n = p[0];
			broadcastUpdate("ACTION_READ_DEV_HARDVISION", new String(p, 1 + n, p.length - 1 - n));
			broadcastUpdate("ACTION_READ_DEV_VISION", new String(p, 1, n));
			break;
		case CMD_NOTIFY_TITLE:
			broadcastUpdate("ACTION_WRITE_NOTIFY_TITLE");
			break;
		case CMD_PERSONAL:
			// Profile, sleep window and heart-rate mode release MainActivity's lock; the other
			// settings end with the "task finished" broadcast.
			if (p[1] != 1 && p[1] != 2 && p[1] != 16) {
				broadcastUpdate("ACTION_WRITE_PERSIONALDATA_OTHER");
				break;
			}
		default:
			broadcastUpdate("ACTION_WRITE_STATUS", p[0] == 0);
			break;
		}
	}

	private void broadcastUpdate(String action) {
		sendBroadcast(new Intent(ACTION + action));
	}

	private void broadcastUpdate(String action, int value) {
		sendBroadcast(new Intent(ACTION + action).putExtra(EXTRA_DATA, value));
	}

	private void broadcastUpdate(String action, boolean value) {
		sendBroadcast(new Intent(ACTION + action).putExtra(EXTRA_DATA, value));
	}

	private void broadcastUpdate(String action, String value) {
		sendBroadcast(new Intent(ACTION + action).putExtra(EXTRA_DATA, value));
	}

	/*********************************** 命令 ***********************************/

	public void writeCurrentDate() {
		Calendar c = Calendar.getInstance();
		send(CMD_SET_CLOCK, c.get(Calendar.YEAR) - 2000, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
	}

	// The band's clock is set again when it is more than a minute off.
	public void readCurrentDate() {
		send(CMD_READ_CLOCK);
	}

	public void readCurrentValue() {
		send(CMD_SPORT);
	}

	public void readBatteryValue() {
		send(CMD_BATTERY);
	}

	public void readHeartRateValue() {
		send(CMD_HEART_RATE);
	}

	public void readDevVision() {
		send(CMD_VERSION);
	}

	public void readAlarmClockData() {
		send(CMD_READ_ALARMS);
	}

	// group 0/1 holds rows 0-3/4-7 on the old band; the other bands get all 8 rows as group 0.
	public void writeAlarmClockData(int group, int[][] clocks) {
		byte[] p = new byte[1 + clocks.length * 5];
		p[0] = (byte) (group * clocks.length);
		for (int i = 0; i < clocks.length; i++)
			for (int j = 0; j < 5; j++)
				p[1 + i * 5 + j] = (byte) clocks[i][j];
		send(CMD_WRITE_ALARMS, p);
	}

	public void writePersonalData_Auto(int height, int weight, int sex, int age, int goal) {
		send(CMD_PERSONAL, 1, height, weight, sex, age, goal >> 24, goal >> 16, goal >> 8, goal);
	}

	// The quiet hours (do-not-disturb) go with the sleep window.
	public void writePersonalData_Sleep(int startH, int startM, int stopH, int stopM) {
		send(CMD_PERSONAL, 2, startH, startM, stopH, stopM, MyAplication.silentEnable, MyAplication.silentStartH,
				MyAplication.silentStartM, MyAplication.silentStopH, MyAplication.silentStopM);
	}

	public void writePersonalData_Other(int antiLost, int timeType, int numberType) {
		send(CMD_PERSONAL, 3, antiLost, timeType, numberType);
	}

	public void writePersonalData_Language(int code) {
		send(CMD_PERSONAL, 7, code);
	}

	public void writePersonalData_ScreenTurnOver(int value) {
		send(CMD_PERSONAL, 8, value);
	}

	public void writePersonalData_HandUpLight(int bits) {
		send(CMD_PERSONAL, 9, bits);
	}

	public void writePersonalData_Sedentary() {
		int minutes = MyAplication.userInfo.getSedentary();
		send(CMD_PERSONAL, 10, minutes >> 8, minutes);
	}

	public void writePersonalData_TempMode(int value) {
		send(CMD_PERSONAL, 11, value);
	}

	public void writeSpecialNotice(int type) {
		send(CMD_NOTICE, type);
	}

	public void writeNotificationTitle(byte eventFlag, byte categoryID) {
		flag_IsMessageComing = true;
		send(CMD_NOTIFY_TITLE, eventFlag, categoryID);
	}

	public void ShowPairCode() {
		send(CMD_PAIR_CODE);
	}

	// Restarts the band into its upgrade mode; the external upgrade tool takes over from there.
	public void resetDev() {
		send(CMD_RESET, 1);
	}

	public void resetDev_Normal() {
		send(CMD_RESET, 0);
	}

	/*********************************** 历史数据 ***********************************/

	// Old band: 56 answers into devDecode, then ACTION_READ_HISTORY_SPORT.
	public void readAllHistoryValue() {
		devDecode.initWeekData();
		broadcastUpdate("ACTION_START_READ_HISTORY_SPORT");
		send(CMD_WEEK);
	}

	// X6 family: the band's date map, then its slot detail (from the last sync unless normal mode).
	public void readHistoryDateMap_X6() {
		broadcastUpdate("ACTION_START_READ_HISTORY_SPORT");
		send(CMD_DATE_MAP);
	}

	private void onDateMap(byte[] p) {
		int[][] map = new int[7][4];
		for (int i = 0; i < 7; i++)
			map[i] = new int[] { p[i * 4], 2000 + p[i * 4 + 1], p[i * 4 + 2], p[i * 4 + 3] };
		int[][][][] detail = new int[7][24][30][2];
		int fromSeq = 1, fromHour = 0;
		if (!historyDataReadMode_Normal) {
			// Rows before the last sync are kept from the detail already held, matched by date.
			int[][] oldMap = historyDate_Map != null ? historyDate_Map : MyAplication.historyDate_Map;
			for (int i = 0; i < 7; i++) {
				if (dateOf(map[i]) == MyAplication.X6_dev_Data_LastSync_Date) {
					fromSeq = i + 1;
					fromHour = MyAplication.X6_dev_Data_LastSync_Hour;
				}
				for (int j = 0; oldMap != null && j < oldMap.length; j++)
					if (dateOf(oldMap[j]) == dateOf(map[i]) && historyDetail_Steps_All[j].length == 24)
						detail[i] = historyDetail_Steps_All[j];
			}
		}
		historyDate_Map = map;
		historyDetail_Steps_All = detail;
		send(CMD_DETAIL, fromSeq, fromHour);
	}

	private void onDetailHour(byte[] p) {
		int day = p[0] - 1;
		int hour = p[1];
		int[][] slots = new int[30][2];
		for (int k = 0; k < 30; k++)
			slots[k] = new int[] { p[2 + k * 3], DevDecode.int2(p, 3 + k * 3) };
		historyDetail_Steps_All[day][hour] = slots;
		historyData_Immediately = new int[] { day, hour, slotSteps(slots) };
		broadcastUpdate("ACTION_START_READ_HISTORY_SPORT_Immediately");
		if (day == 6 && hour == 23)
			finishWeek(historyDate_Map);
	}

	// A6: segment 1 of the band's history; the handler gets each segment as message 2011.
	public void readHistoryData_Start_X6() {
		broadcastUpdate("ACTION_START_READ_HISTORY_SPORT");
		a6Segment = 1;
		send(CMD_A6_SEGMENT, a6Segment);
	}

	public void readDataNext_A6() {
		a6Segment++;
		send(CMD_A6_SEGMENT, a6Segment);
	}

	/*
	 * Message 2011 carries one segment as a List<int[]>. Row 0 is the header {0, n, count}
	 * (n = 1..count; the segment is the last when n == count). Then the rows of that day:
	 * sport {yyyymmdd, hour, 60 steps, 60 types} (122 ints, type 2 = walking) and
	 * heart rate {yyyymmdd, hour, 6 bpm} (8 ints, ten-minute samples).
	 */
	private void onA6Answer(byte[] p) {
		if (p[0] == 0) {
			a6SegmentCount = p[2];
			a6Date = (2000 + p[3]) * 10000 + p[4] * 100 + p[5];
			a6RowsLeft = p[6] & 0xFF;
			a6Rows = new ArrayList<int[]>();
			a6Rows.add(new int[] { 0, p[1], a6SegmentCount });
		} else {
			int[] row = new int[p.length];
			row[0] = a6Date;
			for (int i = 1; i < p.length; i++)
				row[i] = p[i] & 0xFF;
			a6Rows.add(row);
			a6RowsLeft--;
		}
		if (a6RowsLeft == 0 && mHandler != null)
			mHandler.obtainMessage(MSG_SAVE_DATA_A6, a6Rows).sendToTarget();
	}

	// Turns the stored A6 sport rows (MyAplication.historyData_A6_Temp) into the X6 slot detail
	// and week arrays, on the days of MyAplication.historyDate_Map. Other rows are skipped.
	public void switchHistoryDataToX5_X6() {
		int[][] map = MyAplication.historyDate_Map;
		historyDetail_Steps_All = new int[7][24][30][2];
		for (int[] row : MyAplication.historyData_A6_Temp) {
			if (row.length < 122)
				continue;
			for (int d = 0; d < 7; d++) {
				if (dateOf(map[d]) != row[0])
					continue;
				int[][] slots = historyDetail_Steps_All[d][row[1]];
				for (int k = 0; k < 30; k++) {
					boolean walk1 = row[62 + k * 2] == 2, walk2 = row[63 + k * 2] == 2;
					int steps1 = row[2 + k * 2], steps2 = row[3 + k * 2];
					if (walk1 || walk2)
						slots[k] = new int[] { 1, (walk1 ? steps1 : 0) + (walk2 ? steps2 : 0) };
					else
						slots[k] = new int[] { 0, steps1 + steps2 };
				}
			}
		}
		finishWeek(map);
	}

	// Week arrays from the slot detail, then ACTION_READ_HISTORY_SPORT for the X6 family (the A6
	// chain ends through MainHandler, which sends that broadcast itself).
	private void finishWeek(int[][] map) {
		dev_Data_AWeekData_date = new String[7];
		dev_Data_AWeek_Steps = new int[7][24];
		dev_Data_AWeek_Distance = new int[7][24];
		for (int d = 0; d < 7; d++) {
			dev_Data_AWeekData_date[d] = DevDecode.date(map[d][1], map[d][2], map[d][3]);
			for (int h = 0; h < 24; h++) {
				dev_Data_AWeek_Steps[d][h] = slotSteps(historyDetail_Steps_All[d][h]);
				dev_Data_AWeek_Distance[d][h] = MyAplication.userHeight * dev_Data_AWeek_Steps[d][h] / 241;
			}
		}
		isAble_historyDetail_Steps_All = true;
		if (MyAplication.DevType != 10)
			broadcastUpdate("ACTION_READ_HISTORY_SPORT");
	}

	private static int slotSteps(int[][] slots) {
		int steps = 0;
		for (int[] slot : slots)
			if (slot[0] == 1)
				steps += slot[1];
		return steps;
	}

	private static int dateOf(int[] mapRow) {
		return mapRow[1] * 10000 + mapRow[2] * 100 + mapRow[3];
	}
}
