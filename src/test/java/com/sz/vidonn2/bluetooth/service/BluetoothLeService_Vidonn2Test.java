/*
 * Runs BluetoothLeService_Vidonn2 against the band object installed by BandStandIn, one device
 * type per test. Each test sets steps, alarms, clock, battery or heart data on that band, calls
 * service reads or writes, and runs the main looper. It then checks the broadcast intents, the
 * decoder's arrays, static fields, and what the band received. Much of the result lives in statics
 * of the service and MyAplication, so resetStatics clears them before each test. start() brings
 * the link to state 2, plus X6_ISOK for types other than 0, then clears broadcasts so each test
 * counts only its own.
 */
package com.sz.vidonn2.bluetooth.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sz.stubs.band.BandStandIn;
import com.sz.stubs.band.ShadowBandScan;
import com.sz.vidonn2.activity.main.MyAplication;
import com.sz.vidonn2.data.UserInfoData;

/** The band service against the band stand-in: what each family's answers become, what writes reach the band. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothLeService_Vidonn2Test {

	/**
	 * Every service action and the extra key share this prefix; sent() adds it, so tests pass only
	 * the suffix.
	 */
	private static final String LE = "com.vidonn2.bluetooth.le.";
	private static final String EXTRA = LE + "EXTRA_DATA";

	private BluetoothLeService_Vidonn2 service;
	private BandStandIn band;
	/**
	 * A6 history segments in arrival order. The first int[] of each is a header {0, n, total}; the
	 * records follow it.
	 */
	private final List<List<int[]>> segments = new ArrayList<List<int[]>>();

	/**
	 * Connection state, history counters, read mode and date maps are static, so without this one
	 * test's values would leak into the next. userHeight 170 is the height behind every expected
	 * distance below.
	 */
	@Before
	public void resetStatics() {
		BluetoothLeService_Vidonn2.mConnectionState = 0;
		BluetoothLeService_Vidonn2.historyDataCount = 0;
		BluetoothLeService_Vidonn2.historyDataReadMode_Normal = true;
		BluetoothLeService_Vidonn2.historyDate_Map = null;
		// Indexed [day][hour][slot][pair]: 7 days, 24 hours, 30 slots per hour, with the step
		// count as the second element of each pair.
		BluetoothLeService_Vidonn2.historyDetail_Steps_All = new int[7][24][30][2];
		MyAplication.dev_Data_AlarmClock = null;
		MyAplication.historyDate_Map = null;
		MyAplication.userHeight = 170;
	}

	private void start(int devType, String name) {
		MyAplication.DevType = devType;
		band = BandStandIn.install(name);
		// initialize() must succeed before connect() can be used.
		service = Robolectric.buildService(BluetoothLeService_Vidonn2.class).create().get();
		assertTrue(service.initialize());
		// Stands in for DataManager: each stored segment asks for the next until the marked last one.
		service.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what != 2011)
					return;
				@SuppressWarnings("unchecked")
				List<int[]> segment = (List<int[]>) msg.obj;
				segments.add(segment);
				// Header [1] is this segment's number and [2] the total. The next segment is
				// requested only while more remain, so the chain stops at segment 7 of 7.
				if (segment.get(0)[1] < segment.get(0)[2])
					service.readDataNext_A6();
			}
		});
		assertTrue(service.connect(band.address));
		// State is 1 right after connect() and reaches 2 only once the queued callbacks run.
		assertEquals(1, BluetoothLeService_Vidonn2.mConnectionState);
		idle();
		assertEquals(2, BluetoothLeService_Vidonn2.mConnectionState);
		assertEquals(1, sent("ACTION_GATT_CONNECTED").size());
		// Type 0 is the older band, which never sends X6_ISOK (also checked in the first test).
		// The other types need initUUID() before it arrives.
		if (devType != 0) {
			assertTrue(sent("ACTION_GATT_X6_ISOK").isEmpty());
			service.initUUID();
			idle();
			assertEquals(1, sent("ACTION_GATT_X6_ISOK").size());
		}
		clear();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void clear() {
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
	}

	private static List<Intent> sent(String action) {
		List<Intent> found = new ArrayList<Intent>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if ((LE + action).equals(i.getAction()))
				found.add(i);
		return found;
	}

	/**
	 * Today as an int: year*10000 + month*100 + day, with Calendar's zero-based month moved up by
	 * one.
	 */
	private static int today() {
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * The date n days back as yyyy-MM-dd, the form the decoder uses for week labels. day(0)
	 * matches week index 6 and day(6) matches index 0.
	 */
	private static String day(int daysBack) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -daysBack);
		return String.format("%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}

	@Test
	public void oldBand_decodesTodayWeekInFiftySixAnswersAndAlarms_andWritesAlarmGroups() {
		start(0, "B-0001");
		assertTrue(sent("ACTION_GATT_X6_ISOK").isEmpty());
		band.steps[6][9][0] = 100;
		band.steps[6][9][1] = 50;
		band.steps[2][20][5] = 300;
		band.steps[6][23][0] = 33;
		band.alarms[5] = new int[] { 1, 1, 0x7F, 6, 30 };

		service.readCurrentValue();
		idle();
		Intent sport = sent("ACTION_READ_CURRENT_SPORT").get(0);
		// For this band type the current-sport broadcast carries no extra, so the values are read
		// from devDecode.
		assertFalse(sport.hasExtra(EXTRA));
		int[] now = service.devDecode.getCurrentSportData();
		Calendar c = Calendar.getInstance();
		assertEquals(9, now.length);
		assertEquals(c.get(Calendar.YEAR), now[0]);
		assertEquals(c.get(Calendar.MONTH) + 1, now[1]);
		assertEquals(c.get(Calendar.DAY_OF_MONTH), now[2]);
		// 183 = 100 + 50 + 33 from today's hours 9 and 23. Distance is 183*170/241 = 129 and
		// calories 60*129/965 = 8, both in integer division.
		assertEquals(183, now[6]);
		assertEquals(183 * 170 / 241, now[7]);
		assertEquals(60 * now[7] / 965, now[8]);

		service.readAllHistoryValue();
		assertEquals(1, sent("ACTION_START_READ_HISTORY_SPORT").size());
		// Running one task at a time lets the test stop before the final broadcast and look at the
		// partly read state. The 5000 cap ends the loop if the reads stall.
		for (int i = 0; i < 5000 && sent("ACTION_READ_HISTORY_SPORT").isEmpty(); i++)
			shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(56, BluetoothLeService_Vidonn2.historyDataCount);
		// Hour 23 of today, the last one read, is already decoded before the history broadcast
		// goes out.
		assertEquals(33, service.devDecode.getHistorySteps()[6][23]);
		idle();
		assertEquals(1, sent("ACTION_READ_HISTORY_SPORT").size());
		// The two samples in hour 9 add to one hour total, 100 + 50.
		assertEquals(150, service.devDecode.getHistorySteps()[6][9]);
		assertEquals(300, service.devDecode.getHistorySteps()[2][20]);
		// Hourly distance uses the same height formula: 300*170/241 = 211.
		assertEquals(300 * 170 / 241, service.devDecode.getHistoryDistan()[2][20]);
		assertEquals(0, service.devDecode.getHistorySteps()[6][10]);
		assertEquals(day(0), service.devDecode.getHistoryDate()[6]);
		assertEquals(day(6), service.devDecode.getHistoryDate()[0]);

		service.devDecode.initData_AlarmClock();
		service.readAlarmClockData();
		idle();
		assertEquals(1, sent("ACTION_READ_ALARM_CLOCK").size());
		assertArrayEquals(new int[] { 1, 1, 0x7F, 6, 30 }, service.devDecode.getAlarmClock()[5]);
		// This band type's alarms stay in devDecode, unlike the X6C test, where the MyAplication
		// static holds them.
		assertNull(MyAplication.dev_Data_AlarmClock);

		clear();
		int[][] group1 = new int[4][5];
		group1[1] = new int[] { 2, 1, 3, 7, 45 };
		// Entry 1 of group 1 lands in band slot 5 and entry 0 in slot 4 as zeros, so each group of
		// four covers slots 4g to 4g+3.
		service.writeAlarmClockData(1, group1);
		idle();
		assertArrayEquals(new int[] { 2, 1, 3, 7, 45 }, band.alarms[5]);
		assertArrayEquals(new int[5], band.alarms[4]);
		assertTrue(sent("ACTION_WRITE_STATUS").get(0).getBooleanExtra(EXTRA, false));
	}

	@Test
	public void x6_readsDateMapAndSlotDetail_fullThenOnlySinceLastSync() {
		start(1, "X6-0001");
		for (int k = 0; k < 30; k++)
			band.steps[6][8][k] = 10;
		band.steps[0][23][29] = 7;
		band.steps[6][23][0] = 9;

		service.readHistoryDateMap_X6();
		idle();
		int t = today();
		// Row i of the date map is {i+1, year, month, day}, so row 6 is record 7, today.
		assertArrayEquals(new int[] { 7, t / 10000, t / 100 % 100, t % 100 }, BluetoothLeService_Vidonn2.historyDate_Map[6]);
		int[][][][] detail = BluetoothLeService_Vidonn2.historyDetail_Steps_All;
		// Slots with steps read as {1, steps}, and empty slots stay {0, 0}.
		assertArrayEquals(new int[] { 1, 10 }, detail[6][8][0]);
		assertArrayEquals(new int[] { 1, 7 }, detail[0][23][29]);
		assertArrayEquals(new int[] { 0, 0 }, detail[6][9][0]);
		assertEquals(300, service.dev_Data_AWeek_Steps[6][8]);
		assertEquals(300 * 170 / 241, service.dev_Data_AWeek_Distance[6][8]);
		assertEquals(day(0), service.dev_Data_AWeekData_date[6]);
		// Normal mode reads every hour of the week and sends one Immediately broadcast per hour:
		// 7*24 = 168.
		assertEquals(7 * 24, sent("ACTION_START_READ_HISTORY_SPORT_Immediately").size());
		// Holds the last hour read as {day, hour, steps}: today's hour 23 with its 9 steps.
		assertArrayEquals(new int[] { 6, 23, 9 }, BluetoothLeService_Vidonn2.historyData_Immediately);
		assertEquals(9, service.dev_Data_AWeek_Steps[6][23]);
		assertEquals(1, sent("ACTION_READ_HISTORY_SPORT").size());
		assertTrue(BluetoothLeService_Vidonn2.isAble_historyDetail_Steps_All);

		// Advanced mode: hours before the last sync keep what was read before.
		clear();
		BluetoothLeService_Vidonn2.historyDataReadMode_Normal = false;
		MyAplication.X6_dev_Data_LastSync_Date = t;
		MyAplication.X6_dev_Data_LastSync_Hour = 8;
		band.steps[6][7][0] = 55;
		band.steps[6][8][0] = 99;
		service.readHistoryDateMap_X6();
		idle();
		detail = BluetoothLeService_Vidonn2.historyDetail_Steps_All;
		// With the last sync at today's hour 8, only hours 8 to 23 are read again: 24 - 8 = 16
		// broadcasts. Hour 7's new 55 steps are never read.
		assertEquals(16, sent("ACTION_START_READ_HISTORY_SPORT_Immediately").size());
		assertArrayEquals(new int[] { 0, 0 }, detail[6][7][0]);
		assertArrayEquals(new int[] { 1, 99 }, detail[6][8][0]);
		assertArrayEquals(new int[] { 1, 7 }, detail[0][23][29]);
		// Slot 0 of hour 8 is now 99 and slots 1 to 29 are still 10: 99 + 29*10 = 389.
		assertEquals(300 + 89, service.dev_Data_AWeek_Steps[6][8]);
		assertEquals(1, sent("ACTION_READ_HISTORY_SPORT").size());
	}

	@Test
	public void x6_readsStepsAlarmsVersionAndCorrectsAWrongClock() {
		start(2, "X6C-0001");
		band.steps[6][1][0] = 120;
		// Day 5 holds 999, but the current-sport value is today's 120 only.
		band.steps[5][1][0] = 999;
		band.alarms[3] = new int[] { 2, 1, 0x15, 21, 5 };
		// The band clock runs one hour ahead.
		band.clockOffset = 3600 * 1000;
		band.battery = 37;

		service.readCurrentValue();
		service.readAlarmClockData();
		service.readBatteryValue();
		service.readDevVision();
		idle();
		assertEquals(120, sent("ACTION_READ_CURRENT_SPORT").get(0).getIntExtra(EXTRA, -1));
		assertEquals(1, sent("ACTION_READ_ALARM_CLOCK").size());
		assertEquals(8, MyAplication.dev_Data_AlarmClock.length);
		assertArrayEquals(new int[] { 2, 1, 0x15, 21, 5 }, MyAplication.dev_Data_AlarmClock[3]);
		assertEquals(37, sent("ACTION_READ_BATTERY_LEVEL").get(0).getIntExtra(EXTRA, -1));
		assertEquals("V2710", sent("ACTION_READ_DEV_VISION").get(0).getStringExtra(EXTRA));
		assertEquals("H1.0", sent("ACTION_READ_DEV_HARDVISION").get(0).getStringExtra(EXTRA));

		service.readCurrentDate();
		idle();
		assertEquals(1, sent("ACTION_READ_CURRENT_DATE").size());
		// A one-hour offset makes the service rewrite the band clock. A 20-second offset is left
		// alone, so the correction starts somewhere between the two.
		assertTrue(Math.abs(band.clockOffset) < 5000);
		band.clockOffset = 20 * 1000;
		service.readCurrentDate();
		idle();
		assertEquals(20 * 1000, band.clockOffset);
	}

	@Test
	public void x6_settingsAlarmsAndNotificationsReachTheBand() {
		start(3, "X6S-0001");
		MyAplication.silentEnable = 1;
		MyAplication.silentStartH = 12;
		MyAplication.silentStartM = 0;
		MyAplication.silentStopH = 14;
		MyAplication.silentStopM = 30;
		service.writePersonalData_Sleep(22, 30, 7, 0);
		idle();
		// Sleep start and end (22:30, 7:00) go under key 2, followed by the silent flag and the
		// 12:00 to 14:30 silent period taken from the statics.
		assertArrayEquals(new byte[] { 22, 30, 7, 0, 1, 12, 0, 14, 30 }, band.personal.get(2));
		assertTrue(sent("ACTION_WRITE_STATUS").get(0).getBooleanExtra(EXTRA, false));

		clear();
		service.writePersonalData_Auto(175, 70, 1, 30, 12000);
		MyAplication.userInfo = new UserInfoData();
		MyAplication.userInfo.setSedentary(45);
		service.writePersonalData_Sedentary();
		service.writePersonalData_Other(1, 1, 0x83);
		idle();
		// 175 is too big for a signed byte, so it is cast. The last argument, 12000 = 0x2EE0, ends
		// the record as four big-endian bytes.
		assertArrayEquals(new byte[] { (byte) 175, 70, 1, 30, 0, 0, 0x2E, (byte) 0xE0 }, band.personal.get(1));
		// The sedentary value comes from MyAplication.userInfo, not from an argument, and is
		// written as two bytes under key 10.
		assertArrayEquals(new byte[] { 0, 45 }, band.personal.get(10));
		assertArrayEquals(new byte[] { 1, 1, (byte) 0x83 }, band.personal.get(3));
		assertEquals(1, sent("ACTION_WRITE_STATUS").size());
		assertEquals(2, sent("ACTION_WRITE_PERSIONALDATA_OTHER").size());

		int[][] clocks = new int[8][5];
		clocks[7] = new int[] { 1, 1, 0x41, 23, 59 };
		service.writeAlarmClockData(0, clocks);
		service.writeSpecialNotice(3);
		idle();
		// In group 0 of eight entries, entry 7 lands in band slot 7.
		assertArrayEquals(new int[] { 1, 1, 0x41, 23, 59 }, band.alarms[7]);
		assertEquals(Integer.valueOf(3), band.notices.get(0));

		clear();
		service.writeNotificationTitle((byte) 0, (byte) 4);
		// The flag is raised when the call is made, before the looper runs.
		assertTrue(service.flag_IsMessageComing);
		idle();
		assertArrayEquals(new int[] { 0, 4 }, band.notificationHead);
		assertEquals(1, sent("ACTION_WRITE_NOTIFY_TITLE").size());
		// A middle string longer than twenty bytes must still reach the band whole.
		service.devOperation_X6.sendNotificationData("Ann", "a long line of text that is over twenty bytes", "QQ");
		idle();
		assertArrayEquals(new String[] { "Ann", "a long line of text that is over twenty bytes", "QQ" }, band.notification);
		assertTrue(sent("ACTION_WRITE_STATUS").get(0).getBooleanExtra(EXTRA, false));
	}

	@Test
	public void a6_segmentsEndAtTheMarkedLast_andConvertIntoTheWeek() {
		// A6 reads depend on the date map being in MyAplication before the service starts. Row i
		// holds record i+1 for 6-i days back.
		MyAplication.historyDate_Map = new int[7][4];
		for (int i = 0; i < 7; i++) {
			String[] d = day(6 - i).split("-");
			MyAplication.historyDate_Map[i] = new int[] { i + 1, Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2]) };
		}
		start(10, "A6-0001");
		band.steps[6][10][0] = 21;
		band.steps[6][10][29] = 5;
		band.steps[3][0][0] = 4;
		band.heart[6][10] = new int[] { 70, 72, 0, 0, 0, 80 };

		service.readHistoryData_Start_X6();
		idle();
		assertEquals(7, segments.size());
		List<int[]> all = new ArrayList<int[]>();
		for (int n = 1; n <= 7; n++) {
			assertArrayEquals(new int[] { 0, n, 7 }, segments.get(n - 1).get(0));
			all.addAll(segments.get(n - 1));
		}
		// Each segment is a header plus its records. Segment 1 has none, segment 4 has one for the
		// steps on day 3, and segment 7 has a sport row and a heart row.
		assertEquals(1, segments.get(0).size());
		assertEquals(2, segments.get(3).size());
		List<int[]> last = segments.get(6);
		assertEquals(3, last.size());
		int[] sport = last.get(1);
		assertEquals(122, sport.length);
		assertEquals(today(), sport[0]);
		assertEquals(10, sport[1]);
		// Slot 0 of hour 10 holds the 21 steps split over these two fields.
		assertEquals(21, sport[2] + sport[3]);
		assertEquals(2, sport[62]);
		assertEquals(0, sport[64]);
		// A heart row is {date, hour, readings...}, matching the band's six readings for that
		// hour.
		assertArrayEquals(new int[] { today(), 10, 70, 72, 0, 0, 0, 80 }, last.get(2));

		// The conversion reads its input from this static, so the collected segments are put there
		// first.
		MyAplication.historyData_A6_Temp = all;
		service.switchHistoryDataToX5_X6();
		int[][][][] detail = BluetoothLeService_Vidonn2.historyDetail_Steps_All;
		assertArrayEquals(new int[] { 1, 21 }, detail[6][10][0]);
		assertArrayEquals(new int[] { 1, 5 }, detail[6][10][29]);
		assertArrayEquals(new int[] { 0, 0 }, detail[6][10][1]);
		// Slots 0 and 29 of hour 10 add to 21 + 5 = 26.
		assertEquals(26, service.dev_Data_AWeek_Steps[6][10]);
		assertEquals(4, service.dev_Data_AWeek_Steps[3][0]);
		assertEquals(day(0), service.dev_Data_AWeekData_date[6]);
		assertTrue(sent("ACTION_READ_HISTORY_SPORT").isEmpty());

		band.heartRate = 88;
		service.readHeartRateValue();
		// 2700 = 0x0A8C as two big-endian bytes, written under key 5 with the two bytes that
		// follow.
		byte[] sedentary = DevOperation_A6.int2Bytes_2Bytes(2700);
		service.devOperation_A6.writePersonalInfo((byte) 5, new byte[] { sedentary[0], sedentary[1], 1, 0 });
		idle();
		assertEquals(88, sent("ACTION_READ_HEART_RATE").get(0).getIntExtra(EXTRA, -1));
		assertArrayEquals(new byte[] { 0x0A, (byte) 0x8C, 1, 0 }, band.personal.get(5));
	}

	@Test
	@Config(shadows = ShadowBandScan.class)
	public void lostLinkAndResetEndTheConnection_upgradeModeIsFoundByScan() {
		start(1, "X6-0002");
		band.rssi = -71;
		service.readRssi();
		idle();
		assertEquals(-71, sent("ACTION_READ_RSSI").get(0).getIntExtra(EXTRA, 0));

		band.dropLink();
		idle();
		assertEquals(0, BluetoothLeService_Vidonn2.mConnectionState);
		assertEquals(1, sent("ACTION_GATT_DISCONNECTED").size());
		// While the band is gone, connect() leaves the state at 1. Only after comeBack does a
		// second call reach 2.
		service.connect(band.address);
		idle();
		assertEquals(1, BluetoothLeService_Vidonn2.mConnectionState);
		band.comeBack();
		service.connect(band.address);
		idle();
		assertEquals(2, BluetoothLeService_Vidonn2.mConnectionState);

		clear();
		// The UUIDs are set up again after reconnecting, before reset commands are sent.
		service.initUUID();
		idle();
		service.resetDev_Normal();
		idle();
		assertEquals(1, band.restarts);
		assertEquals(0, BluetoothLeService_Vidonn2.mConnectionState);
		assertEquals(1, sent("ACTION_GATT_DISCONNECTED").size());

		service.connect(band.address);
		idle();
		service.initUUID();
		idle();
		// After resetDev the band advertises as "DfuTarg". It is reached again only through
		// close() and connect_Scan.
		service.resetDev();
		idle();
		assertEquals(0, BluetoothLeService_Vidonn2.mConnectionState);
		assertEquals("DfuTarg", band.name());
		service.close();
		service.connect_Scan(band.address);
		idle();
		assertEquals(2, BluetoothLeService_Vidonn2.mConnectionState);
	}
}
