package com.sz.vidonn2.dbhelp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database. DataManager writes and reads every table; MainService reads
 * AppPackage_Notification directly. Int arrays are kept as text: values joined with ",", rows
 * joined with ";". Dates are yyyymmdd integers.
 */
public class DBHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "Vidonn2.db";
	private static final int DB_VERSION = 1;

	// Apps whose notifications go to the band
	public static final String T_APP = "AppPackage_Notification";
	// Hourly distance and steps of one day (24 values each)
	public static final String T_WEEK = "WeekData";
	// Per-hour slot rows {type, steps} of the X6 family
	public static final String T_DETAIL_X6 = "WeekDetail_X6";
	// Last current-sport reading of a day (DevType 0)
	public static final String T_CURRENT = "CurrentSport";
	// Eight alarm rows and their names
	public static final String T_ALARM = "AlarmClock";
	public static final String T_TREND_DAY = "TrendData_Day";
	public static final String T_SLEEP = "SleepData";
	public static final String T_FRIENDS = "FriendsList";
	public static final String T_PK = "PKList";
	// A6 rows from the band or the server; KIND 0 = sport row, 1 = heart-rate row
	public static final String T_A6 = "A6_Temp";

	public static final String[] TABLES = { T_APP, T_WEEK, T_DETAIL_X6, T_CURRENT, T_ALARM,
			T_TREND_DAY, T_SLEEP, T_FRIENDS, T_PK, T_A6 };

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + T_APP + " (APPPACKAGENAME TEXT)");
		db.execSQL("CREATE TABLE " + T_WEEK + " (DATE INTEGER PRIMARY KEY, DISTANCE TEXT, STEPS TEXT)");
		db.execSQL("CREATE TABLE " + T_DETAIL_X6 + " (DATE INTEGER, HOUR INTEGER, DATA TEXT, PRIMARY KEY (DATE, HOUR))");
		db.execSQL("CREATE TABLE " + T_CURRENT + " (DATE INTEGER PRIMARY KEY, HOUR INTEGER, MINUTE INTEGER,"
				+ " SECOND INTEGER, STEPS INTEGER, DISTANCE INTEGER, KCAL INTEGER)");
		db.execSQL("CREATE TABLE " + T_ALARM + " (ID INTEGER PRIMARY KEY, DATA TEXT, NAME TEXT)");
		db.execSQL("CREATE TABLE " + T_TREND_DAY + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, ACTTIME TEXT,"
				+ " ACTHOUR INTEGER, STEP TEXT, DISTANCE TEXT, CALORIE TEXT, SLEEP TEXT, STOREY TEXT)");
		db.execSQL("CREATE TABLE " + T_SLEEP + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, SLEEPCOUT TEXT,"
				+ " DATE_START TEXT, DATE_STOP TEXT, DATE TEXT, HOUR TEXT, ROLLS TEXT)");
		db.execSQL("CREATE TABLE " + T_FRIENDS + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, LOGINID TEXT,"
				+ " NICNAME TEXT, UHEADIMGURL TEXT, STEP TEXT, USERLEVELEN TEXT, USERSCORE TEXT)");
		db.execSQL("CREATE TABLE " + T_PK + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, PKID TEXT, PKNAME TEXT,"
				+ " MYNAME TEXT, MYSTEPS TEXT, COMPID TEXT, COMPNAME TEXT, COMPSTEPS TEXT, VSCORE TEXT,"
				+ " REMAININGTIME TEXT, PKSTATUS TEXT)");
		db.execSQL("CREATE TABLE " + T_A6 + " (KIND INTEGER, DATE INTEGER, HOUR INTEGER, DATA TEXT,"
				+ " PRIMARY KEY (KIND, DATE, HOUR))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (String t : TABLES)
			db.execSQL("DROP TABLE IF EXISTS " + t);
		onCreate(db);
	}
}
