package com.sz.vidonn2.activity.main;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.sz.vidonn2.activity.main.function.MainHandler;
import com.sz.vidonn2.data.FriendsData;
import com.sz.vidonn2.data.PKData;
import com.sz.vidonn2.data.SleepData;
import com.sz.vidonn2.data.TrendData;
import com.sz.vidonn2.data.UserInfoData;
import com.sz.vidonn2.dbhelp.DBHelper;

/**
 * The local store. Settings go to the prefs file "Vidonn2.0_Config" (MainService and the screens
 * open it by name), data to DBHelper's tables. The *_Async calls run on one worker thread, in
 * call order, and answer on the handler with the codes MainHandler switches on.
 */
public class DataManager {

	public static final String CONFIG_NAME = "Vidonn2.0_Config";

	public SharedPreferences sharedprefernces_Config;
	public SharedPreferences.Editor edit_Config;

	private Handler handler;
	private DBHelper dbHelper;

	// One worker for every instance, so a read always sees the writes asked for before it
	private static final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "DataManager");
			t.setDaemon(true);
			return t;
		}
	});

	// Account and profile keys (the profile keys are the ones LoginActivity writes)
	private static final String[] ACCOUNT_KEYS = { "UserID", "UserPW", "OtherloginID", "otherLogin_QQ_Openid", "DevType" };
	private static final String[] PROFILE_KEYS = { "Email", "Mobile", "Nicname", "UheadImg", "UserScore", "UserLevel",
			"UserLevelEn", "Introduce", "Usex", "Birthday", "Uheight", "Uweight", "DeviceID", "Createdate",
			"LastLogindate", "LoginCount", "goal", "GroupID", "Sedentary" };

	private static final int KIND_SPORT = 0, KIND_HEART = 1;

	public DataManager(Context context, Handler handler) {
		this.handler = handler;
		sharedprefernces_Config = context.getSharedPreferences(CONFIG_NAME, 0);
		edit_Config = sharedprefernces_Config.edit();
		dbHelper = new DBHelper(context);
	}

	//=============================配置 (prefs)===========================
	public void setData(String key, int value) {
		sharedprefernces_Config.edit().putInt(key, value).commit();
	}

	public void setData(String key, long value) {
		sharedprefernces_Config.edit().putLong(key, value).commit();
	}

	public void setData(String key, boolean value) {
		sharedprefernces_Config.edit().putBoolean(key, value).commit();
	}

	public void setData(String key, String value) {
		sharedprefernces_Config.edit().putString(key, value).commit();
	}

	public void setConfig(String key, String value) {
		setData(key, value);
	}

	public void setConfig(String key, int value) {
		setData(key, value);
	}

	// Logout: without UserID/UserPW LoginActivity no longer logs in by itself, and without
	// Uweight it fetches the next user's profile
	public void cleanConfig() {
		SharedPreferences.Editor e = sharedprefernces_Config.edit();
		for (String k : ACCOUNT_KEYS)
			e.remove(k);
		for (String k : PROFILE_KEYS)
			e.remove(k);
		e.commit();
	}

	// Another user owns the data now: every last-sync mark starts over
	public void initDevLastSyncData() {
		sharedprefernces_Config.edit()
				.putString("LastSyncTime_WeekData", "2000,1,1,1,1,1")
				.putLong("lastSync_Net_Date", 20001010).putInt("lastSync_Net_Hour", 0)
				.putInt("X6_dev_Data_LastSync_Date", 20001010).putInt("X6_dev_Data_LastSync_Hour", 0)
				.putInt("A6_dev_Data_LastSync_Date_HeartRate", 20001010).putInt("A6_dev_Data_LastSync_Hour_HeartRate", 0)
				.remove("LastSyncDate").remove("LastSyncHour").remove("lastSleepData_Date")
				.commit();
	}

	// {year, month, day, hour, minute, second} of the last band history read
	public int[] getLastSyncTime_WeekData() {
		int[] t = toInts(sharedprefernces_Config.getString("LastSyncTime_WeekData", null));
		return t.length >= 6 ? t : new int[] { 2000, 1, 1, 1, 1, 1 };
	}

	public void setLastSyncTime_WeekData(int[] time) {
		setData("LastSyncTime_WeekData", join(time));
	}

	public void setLastSyncTime_WeekData_X6(int date, int hour) {
		sharedprefernces_Config.edit().putInt("X6_dev_Data_LastSync_Date", date)
				.putInt("X6_dev_Data_LastSync_Hour", hour).commit();
	}

	public void setLastSyncTime_WeekData_A6(int date, int hour) {
		sharedprefernces_Config.edit().putInt("A6_dev_Data_LastSync_Date_HeartRate", date)
				.putInt("A6_dev_Data_LastSync_Hour_HeartRate", hour).commit();
	}

	// The profile, under the keys LoginActivity stores it with; never null
	public UserInfoData getUserInfoData() {
		SharedPreferences p = sharedprefernces_Config;
		UserInfoData u = new UserInfoData();
		u.setEmail(p.getString("Email", u.getEmail()));
		u.setMobile(p.getString("Mobile", u.getMobile()));
		u.setName(p.getString("Nicname", u.getName()));
		u.setHeadImgUrl(p.getString("UheadImg", u.getHeadImgUrl()));
		u.setScore(p.getString("UserScore", u.getScore()));
		u.setLevel(p.getString("UserLevel", u.getLevel()));
		u.setLevelEn(p.getString("UserLevelEn", u.getLevelEn()));
		u.setIntroduce(p.getString("Introduce", u.getIntroduce()));
		u.setSex(p.getString("Usex", u.getSex()));
		u.setBirthday(p.getString("Birthday", u.getBirthday()));
		u.setHeight(p.getString("Uheight", u.getHeight()));
		u.setWeight(p.getString("Uweight", u.getWeight()));
		u.setDeviceID(p.getString("DeviceID", u.getDeviceID()));
		u.setCreateDate(p.getString("Createdate", u.getCreateDate()));
		u.setLastLoginDate(p.getString("LastLogindate", u.getLastLoginDate()));
		u.setLoginCount(p.getString("LoginCount", u.getLoginCount()));
		u.setScoreTaget(p.getString("goal", u.getScoreTaget()));
		u.setGroupID(p.getString("GroupID", u.getGroupID()));
		u.setSedentary(p.getInt("Sedentary", u.getSedentary()));
		return u;
	}

	public void setUserInfoData(UserInfoData u) {
		if (u == null)
			return;
		sharedprefernces_Config.edit()
				.putString("Email", u.getEmail()).putString("Mobile", u.getMobile())
				.putString("Nicname", u.getName()).putString("UheadImg", u.getHeadImgUrl())
				.putString("UserScore", u.getScore()).putString("UserLevel", u.getLevel())
				.putString("UserLevelEn", u.getLevelEn()).putString("Introduce", u.getIntroduce())
				.putString("Usex", u.getSex()).putString("Birthday", u.getBirthday())
				.putString("Uheight", u.getHeight()).putString("Uweight", u.getWeight())
				.putString("DeviceID", u.getDeviceID()).putString("Createdate", u.getCreateDate())
				.putString("LastLogindate", u.getLastLoginDate()).putString("LoginCount", u.getLoginCount())
				.putString("goal", u.getScoreTaget()).putString("GroupID", u.getGroupID())
				.putInt("Sedentary", u.getSedentary())
				.commit();
	}

	// {y, m, d, h, min, s, steps, distance, kcal} read from the band now
	public void setCurrentDateData(int[] d) {
		if (d == null || d.length < 9)
			return;
		ContentValues v = new ContentValues();
		v.put("DATE", d[0] * 10000 + d[1] * 100 + d[2]);
		v.put("HOUR", d[3]);
		v.put("MINUTE", d[4]);
		v.put("SECOND", d[5]);
		v.put("STEPS", d[6]);
		v.put("DISTANCE", d[7]);
		v.put("KCAL", d[8]);
		dbHelper.getWritableDatabase().insertWithOnConflict(DBHelper.T_CURRENT, null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	//=============================数据库 (async)===========================
	// Old owner's data: wipe every table
	public void deletAllData_Async() {
		sharedprefernces_Config.edit().remove("HeartRateValue").commit();
		worker.execute(new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				for (String t : DBHelper.TABLES)
					db.delete(t, null, null);
			}
		});
	}

	public void getAppPackageNotifyFromDB_Async() {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				ArrayList<String> list = new ArrayList<String>();
				Cursor c = query(DBHelper.T_APP, null, null, "rowid");
				while (c.moveToNext())
					list.add(c.getString(c.getColumnIndex("APPPACKAGENAME")));
				c.close();
				answer(MainHandler.a1092_AsyncGetNotifyAppPackage, list);
			}
		});
	}

	public void setAppPackage_NotifyToDB_Async(ArrayList<String> packages) {
		if (packages == null)
			return;
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (String p : packages) {
			ContentValues v = new ContentValues();
			v.put("APPPACKAGENAME", p);
			rows.add(v);
		}
		write(DBHelper.T_APP, true, rows, null);
	}

	public void setAlarmClockToDB_Async(int[][] clocks, String[] names) {
		if (clocks == null)
			return;
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (int i = 0; i < clocks.length; i++) {
			ContentValues v = new ContentValues();
			v.put("ID", i);
			v.put("DATA", join(clocks[i]));
			v.put("NAME", names != null && i < names.length ? names[i] : null);
			rows.add(v);
		}
		write(DBHelper.T_ALARM, true, rows, null);
	}

	// 10521 the alarm rows, 10522 their names; nothing when no alarm was stored
	public void getAlarmClockFromDB_Async() {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				Cursor c = query(DBHelper.T_ALARM, null, null, "ID");
				int[][] clocks = new int[c.getCount()][];
				String[] names = new String[c.getCount()];
				for (int i = 0; c.moveToNext(); i++) {
					clocks[i] = toInts(c.getString(c.getColumnIndex("DATA")));
					names[i] = c.getString(c.getColumnIndex("NAME"));
				}
				c.close();
				if (clocks.length > 0) {
					answer(MainHandler.a10521_AsyncGetAlarmClockData, clocks);
					answer(MainHandler.a10522_AsyncGetAlarmClockName, names);
				}
			}
		});
	}

	// Answers 1041 with the days as yyyymmdd, aligned with date (0 where a date can't be read)
	public void setWeekDataToDB_Async(String[] date, int[][] distance, int[][] steps) {
		if (date == null || distance == null || steps == null)
			return;
		long[] days = new long[date.length];
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (int i = 0; i < date.length; i++) {
			days[i] = parseDate(date[i]);
			if (days[i] == 0 || i >= distance.length || i >= steps.length)
				continue;
			ContentValues v = new ContentValues();
			v.put("DATE", days[i]);
			v.put("DISTANCE", join(distance[i]));
			v.put("STEPS", join(steps[i]));
			rows.add(v);
		}
		write(DBHelper.T_WEEK, false, rows, reply(MainHandler.a1041_AsyncSetAweekSportData, days));
	}

	// Sets MyAplication.dev_Data_AWeek* to the last 7 days ([6] = today), then answers 10423
	public void getWeekDataFromDB_Async() {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				int[] days = weekDates();
				final String[] date = new String[7];
				final int[][] distance = new int[7][24];
				final int[][] steps = new int[7][24];
				for (int i = 0; i < 7; i++)
					date[i] = String.format(Locale.US, "%04d-%02d-%02d", days[i] / 10000, days[i] / 100 % 100, days[i] % 100);
				Cursor c = query(DBHelper.T_WEEK, "DATE>=? AND DATE<=?", new String[] { "" + days[0], "" + days[6] }, null);
				while (c.moveToNext()) {
					int i = indexOf(days, c.getInt(c.getColumnIndex("DATE")));
					if (i < 0)
						continue;
					distance[i] = hours(c.getString(c.getColumnIndex("DISTANCE")));
					steps[i] = hours(c.getString(c.getColumnIndex("STEPS")));
				}
				c.close();
				handler.post(new Runnable() {
					@Override
					public void run() {
						MyAplication.dev_Data_AWeekData_date = date;
						MyAplication.dev_Data_AWeek_Distance = distance;
						MyAplication.dev_Data_AWeek_Steps = steps;
						answer(MainHandler.a10423_AsyncGetAweekSportData_Steps, steps);
					}
				});
			}
		});
	}

	// detail[day][hour][slot] = {type, steps}; dateMap[day] = {seq, year, month, day}
	public void setWeekDataToDB_Async_X6(int[][][][] detail, int[][] dateMap) {
		if (detail == null || dateMap == null)
			return;
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (int d = 0; d < detail.length && d < dateMap.length; d++) {
			if (detail[d] == null || dateMap[d] == null)
				continue;
			int date = dateMap[d][1] * 10000 + dateMap[d][2] * 100 + dateMap[d][3];
			for (int h = 0; h < detail[d].length; h++) {
				if (detail[d][h] == null)
					continue;
				ContentValues v = new ContentValues();
				v.put("DATE", date);
				v.put("HOUR", h);
				v.put("DATA", join2(detail[d][h]));
				rows.add(v);
			}
		}
		write(DBHelper.T_DETAIL_X6, false, rows, null);
	}

	// 10102: [day][hour][slot][{type, steps}] for the last 7 days ([6] = today); hours not stored
	// get 30 empty slots. null when none of these days is stored.
	public void getWeekDataFromDB_Async_X6() {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				int[] days = weekDates();
				int[][][][] all = new int[7][24][][];
				boolean found = false;
				Cursor c = query(DBHelper.T_DETAIL_X6, "DATE>=? AND DATE<=?", new String[] { "" + days[0], "" + days[6] }, null);
				while (c.moveToNext()) {
					int i = indexOf(days, c.getInt(c.getColumnIndex("DATE")));
					int h = c.getInt(c.getColumnIndex("HOUR"));
					if (i < 0 || h < 0 || h > 23)
						continue;
					all[i][h] = toInts2(c.getString(c.getColumnIndex("DATA")));
					found = true;
				}
				c.close();
				for (int i = 0; i < 7; i++)
					for (int h = 0; h < 24; h++)
						if (all[i][h] == null)
							all[i][h] = new int[30][2];
				answer(MainHandler.a10102_AsyncGetAweekSportData_X6, found ? all : null);
			}
		});
	}

	public void setTrendDataToDB_Day_Async(TrendData trend) {
		if (trend == null)
			return;
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (TrendData.TrendDataItem t : trend.trendDataList) {
			ContentValues v = new ContentValues();
			v.put("ACTTIME", t.getActtime());
			v.put("ACTHOUR", t.getActHour());
			v.put("STEP", t.getStep());
			v.put("DISTANCE", t.getDistance());
			v.put("CALORIE", t.getCalorie());
			v.put("SLEEP", t.getSleep());
			v.put("STOREY", t.getStorey());
			rows.add(v);
		}
		write(DBHelper.T_TREND_DAY, true, rows, null);
	}

	// 1012: the stored day trend, or null when there is none
	public void getTrendDataFromDB_Day_Async() {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				TrendData trend = new TrendData();
				Cursor c = query(DBHelper.T_TREND_DAY, null, null, "ID");
				while (c.moveToNext()) {
					TrendData.TrendDataItem t = trend.getTrendDataItem();
					t.setActtime(c.getString(c.getColumnIndex("ACTTIME")));
					t.setActHour(c.getInt(c.getColumnIndex("ACTHOUR")));
					t.setStep(c.getString(c.getColumnIndex("STEP")));
					t.setDistance(c.getString(c.getColumnIndex("DISTANCE")));
					t.setCalorie(c.getString(c.getColumnIndex("CALORIE")));
					t.setSleep(c.getString(c.getColumnIndex("SLEEP")));
					t.setStorey(c.getString(c.getColumnIndex("STOREY")));
					trend.trendDataList.add(t);
				}
				c.close();
				answer(MainHandler.a1012_AsyncGetSportData_Day, trend.trendDataList.isEmpty() ? null : trend);
			}
		});
	}

	public void setTrendData_Sleep_ToDB_Async(SleepData sleep) {
		if (sleep == null)
			return;
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (SleepData.SleepItem_Day s : sleep.sleepList) {
			ContentValues v = new ContentValues();
			v.put("SLEEPCOUT", s.getSleepCout());
			v.put("DATE_START", s.getDate_Start());
			v.put("DATE_STOP", s.getDate_Stop());
			v.put("DATE", s.getDate());
			v.put("HOUR", s.getHour());
			v.put("ROLLS", join(s.getRolls()));
			rows.add(v);
		}
		write(DBHelper.T_SLEEP, true, rows, null);
	}

	// 1072: the stored nights; never null, the list may be empty
	public void getTrendData_Sleep_FromDB_Async() {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				SleepData sleep = new SleepData();
				Cursor c = query(DBHelper.T_SLEEP, null, null, "ID");
				while (c.moveToNext()) {
					SleepData.SleepItem_Day s = sleep.getSleepItem(0);
					s.setSleepCout(c.getString(c.getColumnIndex("SLEEPCOUT")));
					s.setDate_Start(c.getString(c.getColumnIndex("DATE_START")));
					s.setDate_Stop(c.getString(c.getColumnIndex("DATE_STOP")));
					s.setDate(c.getString(c.getColumnIndex("DATE")));
					s.setHour(c.getString(c.getColumnIndex("HOUR")));
					s.setRolls(toInts(c.getString(c.getColumnIndex("ROLLS"))));
					sleep.sleepList.add(s);
				}
				c.close();
				answer(MainHandler.a1072_AsyncGetSleepData, sleep);
			}
		});
	}

	public void setFriendsListToDB_Async(FriendsData friends) {
		if (friends == null)
			return;
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (FriendsData.FriendInfo f : friends.friendsList) {
			ContentValues v = new ContentValues();
			v.put("LOGINID", f.getLoginID());
			v.put("NICNAME", f.getNicname());
			v.put("UHEADIMGURL", f.getUheadImgUrl());
			v.put("STEP", f.getStep());
			v.put("USERLEVELEN", f.getUserLevelEn());
			v.put("USERSCORE", f.getUserScore());
			rows.add(v);
		}
		write(DBHelper.T_FRIENDS, true, rows, null);
	}

	// 1082: the stored friends (pictures are downloaded again), or null when none is stored, so
	// that MainHandler asks the server
	public void getFriendsListDataFromDB_Async() {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				FriendsData friends = new FriendsData();
				Cursor c = query(DBHelper.T_FRIENDS, null, null, "ID");
				while (c.moveToNext()) {
					FriendsData.FriendInfo f = friends.getFriendInfo();
					f.setLoginID(c.getString(c.getColumnIndex("LOGINID")));
					f.setNicname(c.getString(c.getColumnIndex("NICNAME")));
					f.setUheadImgUrl(c.getString(c.getColumnIndex("UHEADIMGURL")));
					f.setStep(c.getString(c.getColumnIndex("STEP")));
					f.setUserLevelEn(c.getString(c.getColumnIndex("USERLEVELEN")));
					f.setUserScore(c.getString(c.getColumnIndex("USERSCORE")));
					friends.friendsList.add(f);
				}
				c.close();
				answer(MainHandler.a1082_AsyncGetFriendsData, friends.friendsList.isEmpty() ? null : friends);
			}
		});
	}

	public void setPKDataToDB_Async(PKData pk) {
		if (pk == null)
			return;
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (PKData.PKItem p : pk.PKList) {
			ContentValues v = new ContentValues();
			v.put("PKID", p.getPKID());
			v.put("PKNAME", p.getPKName());
			v.put("MYNAME", p.getMyName());
			v.put("MYSTEPS", p.getMySteps());
			v.put("COMPID", p.getCompID());
			v.put("COMPNAME", p.getCompName());
			v.put("COMPSTEPS", p.getCompSteps());
			v.put("VSCORE", p.getvScore());
			v.put("REMAININGTIME", p.getRemainingTime());
			v.put("PKSTATUS", p.getPKStatus());
			rows.add(v);
		}
		write(DBHelper.T_PK, true, rows, null);
	}

	// 1062: the stored PK list; never null, the list may be empty
	public void getPKDataFromDB_Async() {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				PKData pk = new PKData();
				Cursor c = query(DBHelper.T_PK, null, null, "ID");
				while (c.moveToNext()) {
					PKData.PKItem p = pk.getPKItem();
					p.setPKID(c.getString(c.getColumnIndex("PKID")));
					p.setPKName(c.getString(c.getColumnIndex("PKNAME")));
					p.setMyName(c.getString(c.getColumnIndex("MYNAME")));
					p.setMySteps(c.getString(c.getColumnIndex("MYSTEPS")));
					p.setCompID(c.getString(c.getColumnIndex("COMPID")));
					p.setCompName(c.getString(c.getColumnIndex("COMPNAME")));
					p.setCompSteps(c.getString(c.getColumnIndex("COMPSTEPS")));
					p.setvScore(c.getString(c.getColumnIndex("VSCORE")));
					p.setRemainingTime(c.getString(c.getColumnIndex("REMAININGTIME")));
					p.setPKStatus(c.getString(c.getColumnIndex("PKSTATUS")));
					pk.PKList.add(p);
				}
				c.close();
				answer(MainHandler.a1062_AsyncGetPKData, pk);
			}
		});
	}

	//=============================A6===========================
	// The A6 history comes from the band in segments (message 2011). DataManager ends that chain:
	// after storing a segment it answers 10103 with 1 ("ask the band for the next segment") while
	// it was not the last one, and with 2 ("all stored, load them") after the last one.
	// Row 0 of a segment is the band service's header {0, n, count} (n from 1 to count), the other
	// rows are data rows.
	static boolean isLastSegment(List<int[]> segment) {
		if (segment == null || segment.isEmpty() || segment.get(0).length < 3)
			return true;
		return segment.get(0)[1] >= segment.get(0)[2];
	}

	// Sport row {yyyymmdd, hour, 60 step values, 60 type values}; a shorter row with readings is a
	// heart-rate row {yyyymmdd, hour, v...}; anything else is skipped
	static int rowKind(int[] row) {
		if (row == null || row.length <= 2)
			return -1;
		return row.length >= 122 ? KIND_SPORT : KIND_HEART;
	}

	public void setTempDataToDB_Async_A6(List<int[]> segment) {
		int next = isLastSegment(segment) ? 2 : 1;
		write(DBHelper.T_A6, false, a6Rows(segment, 1, -1), reply(MainHandler.a10103_AsyncSetAweekSportData_A6, next));
	}

	// 10104: the stored sport rows, oldest first, or null when there are none
	public void getTempDataFromDB_Async_A6() {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				List<int[]> rows = readA6(KIND_SPORT);
				answer(MainHandler.a10104_AsyncGetAweekSportData_A6, rows.isEmpty() ? null : rows);
			}
		});
	}

	// Fills MyAplication.WeekData_HeartRate, then answers 10105 with the heart-rate rows (null
	// when there are none). NetManager.setSyncData_A6_HeartRate skips row 0, so the list starts
	// with a header row {0, 1, 1}, like one complete band segment.
	public void getTempHeartRateDataFromDB_Async_A6() {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				List<int[]> rows = readA6(KIND_HEART);
				List<int[]> list = null;
				if (!rows.isEmpty()) {
					list = new ArrayList<int[]>();
					list.add(new int[] { 0, 1, 1 });
					list.addAll(rows);
				}
				postHeartRate(rows, MainHandler.a10105_AsyncGetAweekHeartRateData_A6, list);
			}
		});
	}

	// Heart-rate rows of one day from the server: stores them, refills
	// MyAplication.WeekData_HeartRate and answers 10108 with the day (yyyymmdd)
	public void setTempDataToDB_Async_A6_Net(List<int[]> rows) {
		final List<ContentValues> values = a6Rows(rows, 0, KIND_HEART);
		if (values.isEmpty())
			return;
		final int date = values.get(0).getAsInteger("DATE");
		write(DBHelper.T_A6, false, values, new Runnable() {
			@Override
			public void run() {
				postHeartRate(readA6(KIND_HEART), MainHandler.a10108_AsyncSetAweekSportData_A6_Net, date);
			}
		});
	}

	// After the sport rows are uploaded: drops them, and heart-rate rows older than the week shown
	public void deletTempDataToDB_Async_A6() {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				db.delete(DBHelper.T_A6, "KIND=?", new String[] { "" + KIND_SPORT });
				db.delete(DBHelper.T_A6, "KIND=? AND DATE<?", new String[] { "" + KIND_HEART, "" + weekDates()[0] });
			}
		});
	}

	// kind -1 takes each row's kind from rowKind
	private static List<ContentValues> a6Rows(List<int[]> rows, int from, int kind) {
		List<ContentValues> values = new ArrayList<ContentValues>();
		if (rows == null)
			return values;
		for (int i = from; i < rows.size(); i++) {
			int[] row = rows.get(i);
			int k = rowKind(row);
			if (k < 0)
				continue;
			ContentValues v = new ContentValues();
			v.put("KIND", kind < 0 ? k : kind);
			v.put("DATE", row[0]);
			v.put("HOUR", row[1]);
			v.put("DATA", join(row));
			values.add(v);
		}
		return values;
	}

	private List<int[]> readA6(int kind) {
		List<int[]> rows = new ArrayList<int[]>();
		Cursor c = query(DBHelper.T_A6, "KIND=?", new String[] { "" + kind }, "DATE, HOUR");
		while (c.moveToNext())
			rows.add(toInts(c.getString(c.getColumnIndex("DATA"))));
		c.close();
		return rows;
	}

	// Builds [day][hour][10] for the last 7 days ([6] = today), sets it on the UI thread and answers.
	// Per hour: [0] 1 when the hour has a reading, [1..3] minutes in the three zones the heart-rate
	// page shows (50-60 %, 60-70 %, over 70 % of 220 - age), [4..9] the mean of each sixth of the
	// hour's readings (zeros left out).
	private void postHeartRate(List<int[]> rows, final int what, final Object obj) {
		int[] days = weekDates();
		int age = 20;
		try {
			age = (days[6] - Integer.parseInt(MyAplication.userInfo.getBirthday().replace("-", ""))) / 10000;
		} catch (Exception e) {
		}
		int max = 220 - age;
		int[] zone = { max * 5 / 10, max * 6 / 10, max * 7 / 10 };
		final int[][][] week = new int[7][24][10];
		for (int[] row : rows) {
			int d = indexOf(days, row[0]);
			int h = row[1];
			if (d < 0 || h < 0 || h > 23)
				continue;
			int[] slot = week[d][h];
			int n = row.length - 2;
			for (int b = 0; b < 6; b++) {
				int sum = 0, count = 0;
				for (int j = b * n / 6; j < (b + 1) * n / 6; j++) {
					if (row[j + 2] != 0) {
						sum += row[j + 2];
						count++;
					}
				}
				slot[4 + b] = count == 0 ? 0 : sum / count;
			}
			int[] inZone = new int[4];
			for (int j = 2; j < row.length; j++) {
				int v = row[j];
				if (v == 0)
					continue;
				slot[0] = 1;
				if (v > zone[2])
					inZone[3]++;
				else if (v >= zone[1])
					inZone[2]++;
				else if (v >= zone[0])
					inZone[1]++;
			}
			for (int z = 1; z <= 3; z++)
				slot[z] = inZone[z] * 60 / n;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				MyAplication.WeekData_HeartRate = week;
				answer(what, obj);
			}
		});
	}

	//=============================工具===========================
	private void answer(int what, Object obj) {
		handler.obtainMessage(what, obj).sendToTarget();
	}

	private Runnable reply(final int what, final Object obj) {
		return new Runnable() {
			@Override
			public void run() {
				answer(what, obj);
			}
		};
	}

	private Cursor query(String table, String selection, String[] args, String orderBy) {
		return dbHelper.getReadableDatabase().query(table, null, selection, args, null, null, orderBy);
	}

	// On the worker: clear (if asked) and insert or replace the rows in one transaction, then run then
	private void write(final String table, final boolean clear, final List<ContentValues> rows, final Runnable then) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				db.beginTransaction();
				try {
					if (clear)
						db.delete(table, null, null);
					for (ContentValues v : rows)
						db.insertWithOnConflict(table, null, v, SQLiteDatabase.CONFLICT_REPLACE);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				if (then != null)
					then.run();
			}
		});
	}

	// The 7 days the pages show, as yyyymmdd, [6] = today (MyAplication.standyDate once MainActivity set it)
	private static int[] weekDates() {
		if (MyAplication.standyDate != null && MyAplication.standyDate.length == 7)
			return MyAplication.standyDate.clone();
		int[] days = new int[7];
		for (int i = 0; i < 7; i++) {
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DATE, i - 6);
			days[i] = c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
		}
		return days;
	}

	private static int indexOf(int[] days, int date) {
		for (int i = 0; i < days.length; i++)
			if (days[i] == date)
				return i;
		return -1;
	}

	// "2015-3-7", "2015-03-07 ..." or "2015/3/7" -> 20150307; 0 when unreadable
	private static long parseDate(String date) {
		if (date == null)
			return 0;
		String[] p = date.trim().split("\\D+");
		try {
			return Long.parseLong(p[0]) * 10000 + Long.parseLong(p[1]) * 100 + Long.parseLong(p[2]);
		} catch (Exception e) {
			return 0;
		}
	}

	// 24 hourly values (more if more were stored)
	private static int[] hours(String text) {
		int[] v = toInts(text);
		int[] h = new int[Math.max(24, v.length)];
		System.arraycopy(v, 0, h, 0, v.length);
		return h;
	}

	private static String join(int[] values) {
		if (values == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0)
				sb.append(',');
			sb.append(values[i]);
		}
		return sb.toString();
	}

	private static int[] toInts(String text) {
		if (text == null || text.length() == 0)
			return new int[0];
		String[] p = text.split(",");
		int[] v = new int[p.length];
		for (int i = 0; i < p.length; i++)
			v[i] = Integer.parseInt(p[i]);
		return v;
	}

	private static String join2(int[][] rows) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rows.length; i++) {
			if (i > 0)
				sb.append(';');
			sb.append(join(rows[i]));
		}
		return sb.toString();
	}

	private static int[][] toInts2(String text) {
		if (text == null || text.length() == 0)
			return new int[0][];
		String[] p = text.split(";", -1);
		int[][] v = new int[p.length][];
		for (int i = 0; i < p.length; i++)
			v[i] = toInts(p[i]);
		return v;
	}
}
