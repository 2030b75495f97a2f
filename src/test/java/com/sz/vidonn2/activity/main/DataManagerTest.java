/*
 * Tests DataManager's asynchronous store-and-load pairs against the app database and its shared
 * config file. Each async call answers by posting a message to the Handler given at construction.
 * The test handler records each answer's what and obj, and await polls that record until the n-th
 * answer with a given code appears. Many results also land in static fields on MyAplication, so
 * setUp reseeds the shown week and clears heart-rate and user data first. Because answers are
 * counted per code, a second read asks for answer 2 to see the state after a write.
 */
package com.sz.vidonn2.activity.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sz.vidonn2.data.FriendsData;
import com.sz.vidonn2.data.PKData;
import com.sz.vidonn2.data.SleepData;
import com.sz.vidonn2.data.TrendData;
import com.sz.vidonn2.dbhelp.DBHelper;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

	/**
	 * Holds {what, obj} pairs in arrival order; the list is never cleared within a test.
	 */
	private final List<Object[]> got = new ArrayList<Object[]>();
	private Context context;
	private DataManager dm;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// The handler runs on the main looper, so answers are handled only when that looper is
		// idled, which await does.
		dm = new DataManager(context, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(new Object[] { msg.what, msg.obj });
			}
		});
		// The week the pages show: 2024-03-01 .. 2024-03-07 (today)
		MyAplication.standyDate = new int[] { 20240301, 20240302, 20240303, 20240304, 20240305, 20240306, 20240307 };
		// Cleared so each heart-rate test sees the week built from its own stored rows.
		MyAplication.WeekData_HeartRate = null;
		MyAplication.userInfo = null;
	}

	/** Waits for the n-th (1-based) answer with this code and returns its object. */
	private Object await(int what, int n) throws InterruptedException {
		// Polls up to 500 rounds with a 10 ms sleep each, about five seconds, because an answer
		// may be posted after the call returns.
		for (int t = 0; t < 500; t++) {
			shadowOf(Looper.getMainLooper()).idle();
			int seen = 0;
			for (Object[] m : got)
				if ((Integer) m[0] == what && ++seen == n)
					return m[1];
			Thread.sleep(10);
		}
		throw new AssertionError("no answer " + what + " #" + n);
	}

	private int count(int what) {
		int n = 0;
		for (Object[] m : got)
			if ((Integer) m[0] == what)
				n++;
		return n;
	}

	@Test
	public void weekDataComesBackAsTheShownWeekWithDatesForTheUpload() throws Exception {
		// The first date lies outside the shown week and the second lacks zero padding; the answer
		// shows both turned into plain yyyymmdd numbers.
		String[] date = { "2024-02-28", "2024-3-2", "2024-03-03", "2024-03-04", "2024-03-05", "2024-03-06", "2024-03-07" };
		int[][] dist = new int[7][24], steps = new int[7][24];
		for (int d = 0; d < 7; d++)
			for (int h = 0; h < 24; h++) {
				// Each day and hour holds a distinct value, for example 623 steps and 83 distance
				// at day 6 hour 23, so any shifted row would fail.
				steps[d][h] = d * 100 + h;
				dist[d][h] = d * 10 + h;
			}
		dm.setWeekDataToDB_Async(date, dist, steps);
		long[] days = (long[]) await(1041, 1);
		assertArrayEquals(new long[] { 20240228, 20240302, 20240303, 20240304, 20240305, 20240306, 20240307 }, days);

		dm.getWeekDataFromDB_Async();
		// The load fills static arrays indexed by position in the shown week, not by stored order.
		await(10423, 1);
		assertEquals("2024-03-01", MyAplication.dev_Data_AWeekData_date[0]);
		assertEquals("2024-03-07", MyAplication.dev_Data_AWeekData_date[6]);
		// 03-01 was never stored (02-28 lies outside the week): zeros, not null
		assertArrayEquals(new int[24], MyAplication.dev_Data_AWeek_Steps[0]);
		assertArrayEquals(steps[1], MyAplication.dev_Data_AWeek_Steps[1]);
		assertArrayEquals(steps[6], MyAplication.dev_Data_AWeek_Steps[6]);
		assertArrayEquals(dist[6], MyAplication.dev_Data_AWeek_Distance[6]);

		// A later read of the same day replaces it
		steps[6][23] = 9999;
		dm.setWeekDataToDB_Async(date, dist, steps);
		dm.getWeekDataFromDB_Async();
		// The second 10423 answer is the one posted after the rewrite.
		await(10423, 2);
		assertEquals(9999, MyAplication.dev_Data_AWeek_Steps[6][23]);
	}

	@Test
	public void x6DetailIsNullUntilStoredThenAlignedByDate() throws Exception {
		dm.getWeekDataFromDB_Async_X6();
		// Before anything is stored, the answer's object is null.
		assertNull(await(10102, 1));

		// The band's map is one day behind the shown week: its day k is shown at k-1
		int[][][][] detail = new int[7][24][30][2];
		// detail[d] is stored under the date in map[d], so detail[0] comes back at shown index 1
		// and detail[5] at index 6.
		int[][] map = new int[7][];
		for (int d = 0; d < 7; d++)
			map[d] = new int[] { d + 1, 2024, 3, d + 2 };
		detail[0][5][3] = new int[] { 1, 42 };
		detail[5][23][29] = new int[] { 2, 7 };
		dm.setWeekDataToDB_Async_X6(detail, map);
		dm.getWeekDataFromDB_Async_X6();
		int[][][][] all = (int[][][][]) await(10102, 2);
		assertEquals(7, all.length);
		assertArrayEquals(new int[] { 1, 42 }, all[1][5][3]);
		assertArrayEquals(new int[] { 2, 7 }, all[6][23][29]);
		// An unmarked slot in the same hour reads as zeros.
		assertArrayEquals(new int[] { 0, 0 }, all[6][23][0]);
		// 03-01 was not in the map: hours hold empty slots
		assertEquals(30, all[0][12].length);
		assertArrayEquals(new int[] { 0, 0 }, all[0][12][0]);
	}

	@Test
	public void alarmsRoundTripAndNothingIsSentBeforeAnyWasStored() throws Exception {
		// Read before anything is stored; count(10521) below proves this call posted no rows
		// answer.
		dm.getAlarmClockFromDB_Async();
		int[][] clocks = new int[8][5];
		String[] names = new String[8];
		for (int i = 0; i < 8; i++) {
			// Rows differ in their first and last fields, so both order and content are checked.
			clocks[i] = new int[] { i, 7, 30, 127, i % 2 };
			names[i] = "clock" + i;
		}
		dm.setAlarmClockToDB_Async(clocks, names);
		dm.getAlarmClockFromDB_Async();
		int[][] back = (int[][]) await(10521, 1);
		assertEquals(1, count(10521));
		assertEquals(8, back.length);
		for (int i = 0; i < 8; i++)
			assertArrayEquals(clocks[i], back[i]);
		// Names arrive as a separate answer with code 10522.
		assertArrayEquals(names, (String[]) await(10522, 1));

		// A band read without names keeps the rows
		dm.setAlarmClockToDB_Async(clocks, null);
		dm.getAlarmClockFromDB_Async();
		assertEquals(8, ((int[][]) await(10521, 2)).length);
		assertArrayEquals(new String[8], (String[]) await(10522, 2));
	}

	@Test
	public void trendAndSleepRoundTrip() throws Exception {
		dm.getTrendDataFromDB_Day_Async();
		// An empty store answers null for trend data but an empty SleepData for sleep.
		assertNull(await(1012, 1));
		dm.getTrendData_Sleep_FromDB_Async();
		SleepData none = (SleepData) await(1072, 1);
		assertNotNull(none);
		assertTrue(none.sleepList.isEmpty());

		TrendData trend = new TrendData();
		for (int i = 0; i < 3; i++) {
			TrendData.TrendDataItem t = trend.getTrendDataItem();
			t.setActtime("2024-03-0" + (i + 1));
			t.setStep("" + (1000 + i));
			t.setDistance("" + (700 + i));
			t.setCalorie("" + (30 + i));
			trend.trendDataList.add(t);
		}
		dm.setTrendDataToDB_Day_Async(trend);
		SleepData sleep = new SleepData();
		SleepData.SleepItem_Day s = sleep.getSleepItem(8);
		s.setDate_Start("2024-03-06 23:10:00");
		s.setDate_Stop("2024-03-07 07:05:00");
		s.setRolls(new int[] { 3, 0, 12, 5, 0, 0, 1, 9 });
		sleep.sleepList.add(s);
		dm.setTrendData_Sleep_ToDB_Async(sleep);

		dm.getTrendDataFromDB_Day_Async();
		dm.getTrendData_Sleep_FromDB_Async();
		// Answer 2 follows the stores, and the days keep their stored order.
		TrendData t2 = (TrendData) await(1012, 2);
		assertEquals(3, t2.trendDataList.size());
		assertEquals("2024-03-03", t2.trendDataList.get(2).getActtime());
		assertEquals("1002", t2.trendDataList.get(2).getStep());
		assertEquals("702", t2.trendDataList.get(2).getDistance());
		assertEquals("32", t2.trendDataList.get(2).getCalorie());
		SleepData s2 = (SleepData) await(1072, 2);
		assertEquals(1, s2.sleepList.size());
		assertEquals("2024-03-07 07:05:00", s2.sleepList.get(0).getDate_Stop());
		assertEquals("2024-03-06 23:10:00", s2.sleepList.get(0).getDate_Start());
		assertArrayEquals(s.getRolls(), s2.sleepList.get(0).getRolls());
	}

	@Test
	public void friendsAndPkListsReplaceTheStoredOnes() throws Exception {
		dm.getFriendsListDataFromDB_Async();
		dm.getPKDataFromDB_Async();
		assertNull(await(1082, 1));
		assertTrue(((PKData) await(1062, 1)).PKList.isEmpty());

		// Two rounds store three entries and then two; the second store replaces the first, which
		// leaves two entries with round-1 ids such as u11.
		for (int round = 0; round < 2; round++) {
			FriendsData friends = new FriendsData();
			PKData pk = new PKData();
			for (int i = 0; i < 3 - round; i++) {
				FriendsData.FriendInfo f = friends.getFriendInfo();
				f.setLoginID("u" + round + i);
				f.setNicname("name" + i);
				f.setStep("" + i * 10);
				friends.friendsList.add(f);
				PKData.PKItem p = pk.getPKItem();
				p.setPKID("pk" + round + i);
				p.setCompID("c" + i);
				p.setCompSteps("" + i * 5);
				p.setPKStatus("2");
				pk.PKList.add(p);
			}
			dm.setFriendsListToDB_Async(friends);
			dm.setPKDataToDB_Async(pk);
		}
		dm.getFriendsListDataFromDB_Async();
		dm.getPKDataFromDB_Async();
		FriendsData f2 = (FriendsData) await(1082, 2);
		assertEquals(2, f2.friendsList.size());
		assertEquals("u11", f2.friendsList.get(1).getLoginID());
		assertEquals("name1", f2.friendsList.get(1).getNicname());
		assertEquals("10", f2.friendsList.get(1).getStep());
		PKData p2 = (PKData) await(1062, 2);
		assertEquals(2, p2.PKList.size());
		assertEquals("pk11", p2.PKList.get(1).getPKID());
		assertEquals("c1", p2.PKList.get(1).getCompID());
		assertEquals("5", p2.PKList.get(1).getCompSteps());
		assertEquals("2", p2.PKList.get(1).getPKStatus());
	}

	@Test
	public void notifiedAppsAreSeenByMainServicesRawQuery() throws Exception {
		// The second list replaces the first instead of adding to it.
		dm.setAppPackage_NotifyToDB_Async(new ArrayList<String>(Arrays.asList("a.one", "b.two", "c.three")));
		dm.setAppPackage_NotifyToDB_Async(new ArrayList<String>(Arrays.asList("com.tencent.mm", "com.whatsapp")));
		dm.getAppPackageNotifyFromDB_Async();
		assertEquals(Arrays.asList("com.tencent.mm", "com.whatsapp"), await(1092, 1));

		// As MainService.getAppPackageNotifyFromDB reads it
		SQLiteDatabase db = new DBHelper(context).getReadableDatabase();
		Cursor c = db.rawQuery("select * from AppPackage_Notification", null);
		List<String> raw = new ArrayList<String>();
		while (c.moveToNext())
			raw.add(c.getString(c.getColumnIndex("APPPACKAGENAME")));
		c.close();
		db.close();
		assertEquals(Arrays.asList("com.tencent.mm", "com.whatsapp"), raw);
	}

	/**
	 * Builds a 122-int row with the date, hour and steps in fields 0 to 2, field 62 set to 2, and
	 * every other field 0.
	 */
	private static int[] sportRow(int date, int hour, int steps) {
		int[] row = new int[122];
		row[0] = date;
		row[1] = hour;
		row[2] = steps;
		row[62] = 2;
		return row;
	}

	@Test
	public void a6SegmentChainAsksForTheNextUntilTheLastThenLoadsAndFillsHeartRate() throws Exception {
		List<int[]> seg0 = new ArrayList<int[]>();
		// Each segment starts with a three-int header, and each store answers 10103 with the
		// header's second value: 1, then 2.
		seg0.add(new int[] { 0, 1, 2 });
		seg0.add(sportRow(20240307, 9, 50));
		// An 8-int row holds a date, an hour and six readings, and is kept apart from the 122-int
		// sport rows.
		seg0.add(new int[] { 20240307, 9, 0, 110, 130, 150, 90, 0 });
		List<int[]> seg1 = new ArrayList<int[]>();
		seg1.add(new int[] { 0, 2, 2 });
		seg1.add(sportRow(20240306, 23, 12));
		seg1.add(new int[] { 20240301, 0, 70, 70, 70, 70, 70, 70 });
		dm.setTempDataToDB_Async_A6(seg0);
		assertEquals(1, await(10103, 1));
		dm.setTempDataToDB_Async_A6(seg1);
		assertEquals(2, await(10103, 2));

		// Sport rows come back oldest first, headers and heart-rate rows left out
		dm.getTempDataFromDB_Async_A6();
		@SuppressWarnings("unchecked")
		List<int[]> sport = (List<int[]>) await(10104, 1);
		assertEquals(2, sport.size());
		assertArrayEquals(sportRow(20240306, 23, 12), sport.get(0));
		assertArrayEquals(sportRow(20240307, 9, 50), sport.get(1));

		dm.getTempHeartRateDataFromDB_Async_A6();
		@SuppressWarnings("unchecked")
		List<int[]> heart = (List<int[]>) await(10105, 1);
		// Row 0 is the header that the heart-rate upload skips
		assertEquals(3, heart.size());
		assertArrayEquals(new int[] { 20240301, 0, 70, 70, 70, 70, 70, 70 }, heart.get(1));
		assertArrayEquals(new int[] { 20240307, 9, 0, 110, 130, 150, 90, 0 }, heart.get(2));
		// The week is 7 days by 24 hours by 10 ints: a first slot of 1 where the hour has data,
		// three zone counts, then the six readings.
		int[][][] week = MyAplication.WeekData_HeartRate;
		assertEquals(7, week.length);
		assertEquals(24, week[6].length);
		// No birthday: age 20, zones 100-120, 120-140, over 140; one 10-minute reading in each
		assertArrayEquals(new int[] { 1, 10, 10, 10, 0, 110, 130, 150, 90, 0 }, week[6][9]);
		// Readings of 70 fall below every zone, so all three counts stay 0.
		assertArrayEquals(new int[] { 1, 0, 0, 0, 70, 70, 70, 70, 70, 70 }, week[0][0]);
		assertArrayEquals(new int[10], week[6][10]);

		// After the upload the sport rows go, the week's heart rate stays
		dm.deletTempDataToDB_Async_A6();
		dm.getTempDataFromDB_Async_A6();
		assertNull(await(10104, 2));
		dm.getTempHeartRateDataFromDB_Async_A6();
		assertEquals(3, ((List<?>) await(10105, 2)).size());
	}

	@Test
	public void serverHeartRateDayIsStoredAndFillsThatDay() throws Exception {
		MyAplication.userInfo = new com.sz.vidonn2.data.UserInfoData();
		MyAplication.userInfo.setBirthday("1984-03-01");
		// One reading a minute; the first ten-minute block has two zero gaps
		int[] row = new int[62];
		row[0] = 20240305;
		row[1] = 14;
		for (int j = 2; j < 62; j++)
			row[j] = 60 + (j - 2) / 10 * 20;
		row[2] = 0;
		row[3] = 0;
		List<int[]> rows = new ArrayList<int[]>();
		rows.add(row);
		dm.setTempDataToDB_Async_A6_Net(rows);
		// The answer carries the stored row's date.
		assertEquals(20240305, await(10108, 1));
		// Index 4 is the fifth day of the shown week.
		int[] hour = MyAplication.WeekData_HeartRate[4][14];
		// Age 40: zones 90-108, 108-126, over 126; 8+10 minutes of 60, 10 each of 80, 100, 120, 140, 160
		assertArrayEquals(new int[] { 1, 10, 10, 20, 60, 80, 100, 120, 140, 160 }, hour);
		// The hour before the stored one stays empty.
		assertEquals(0, MyAplication.WeekData_HeartRate[4][13][0]);

		dm.getTempHeartRateDataFromDB_Async_A6();
		// The header plus the single server row give 2.
		assertEquals(2, ((List<?>) await(10105, 1)).size());
		// Server rows are no band sport rows
		dm.getTempDataFromDB_Async_A6();
		assertNull(await(10104, 1));
	}

	@Test
	public void configIsTheSharedPrefsFileAndLogoutDropsTheAccount() {
		// Mode 0 is MODE_PRIVATE, the same file that DataManager reads and writes.
		SharedPreferences p = context.getSharedPreferences("Vidonn2.0_Config", 0);
		// What LoginActivity stores on login
		p.edit().putString("UserID", "a@b.c").putString("UserPW", "pw").putString("Uweight", "72")
				.putString("Uheight", "181").putString("UserCurrentSelcetDevAddr", "AA:BB").commit();
		// Weight and height are read back from the stored strings.
		assertEquals("72", dm.getUserInfoData().getWeight());
		assertEquals("181", dm.getUserInfoData().getHeight());

		dm.setLastSyncTime_WeekData_X6(20240307, 9);
		dm.setLastSyncTime_WeekData_A6(20240306, 22);
		dm.setData("lastSync_Net_Date", 20240307L);
		dm.setLastSyncTime_WeekData(new int[] { 2024, 3, 7, 9, 41, 5 });
		assertEquals(20240307, p.getInt("X6_dev_Data_LastSync_Date", 0));
		assertEquals(9, p.getInt("X6_dev_Data_LastSync_Hour", 0));
		assertEquals(20240306, p.getInt("A6_dev_Data_LastSync_Date_HeartRate", 0));
		assertEquals(22, p.getInt("A6_dev_Data_LastSync_Hour_HeartRate", 0));
		assertEquals(20240307L, p.getLong("lastSync_Net_Date", 0));
		// The six-int sync time comes back unchanged.
		assertArrayEquals(new int[] { 2024, 3, 7, 9, 41, 5 }, dm.getLastSyncTime_WeekData());

		com.sz.vidonn2.data.UserInfoData u = dm.getUserInfoData();
		u.setSedentary(45);
		u.setScoreTaget("8000");
		// Writing the user info changes the edited fields without dropping the stored weight.
		dm.setUserInfoData(u);
		assertEquals(45, dm.getUserInfoData().getSedentary());
		assertEquals("8000", dm.getUserInfoData().getScoreTaget());
		assertEquals("72", dm.getUserInfoData().getWeight());

		// cleanConfig empties the login fields and removes the weight, but keeps the selected
		// device address.
		dm.cleanConfig();
		assertEquals("", p.getString("UserID", ""));
		assertEquals("", p.getString("UserPW", ""));
		assertNull(p.getString("Uweight", null));
		assertEquals("AA:BB", p.getString("UserCurrentSelcetDevAddr", ""));
		assertNotNull(dm.getUserInfoData());
		assertFalse("72".equals(dm.getUserInfoData().getWeight()));

		// Resets every sync mark to the fixed start values spelled out below.
		dm.initDevLastSyncData();
		assertArrayEquals(new int[] { 2000, 1, 1, 1, 1, 1 }, dm.getLastSyncTime_WeekData());
		assertEquals(20001010, p.getInt("X6_dev_Data_LastSync_Date", 0));
		assertEquals(20001010L, p.getLong("lastSync_Net_Date", 0));
	}
}
