/*
 * Declares no methods: every member is a public static field, so any class in the process reads
 * and writes this state directly and it outlives any one screen. Fields with no initializer start
 * as 0, false or null, so arrays, lists and objects such as userInfo, historyDate_Map and the
 * trend data must be assigned before use.
 */
package com.sz.vidonn2.activity.main;

import java.util.ArrayList;
import java.util.List;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;

import com.sz.vidonn2.data.SleepData;
import com.sz.vidonn2.data.TrendData;
import com.sz.vidonn2.data.UserInfoData;

/**
 * The application. It holds the state that the screens, the services and the net layer share,
 * all as static fields.
 */
public class MyAplication extends Application {

	public static final String ACTION_Finish_MainActivity = "com.sz.vidonn2.ACTION_Finish_MainActivity";

	// 版本与系统
	public static int APPVersionCode = 1;
	public static int APPLanguageCode = 0;
	public static String LanguageType = "en";
	/**
	 * Read once when the class is initialized; SetPersonInfoActivity turns on a translucent status
	 * bar when this is above 18.
	 */
	public static int sdkVersion = android.os.Build.VERSION.SDK_INT;
	public static String currentVersionName = "";
	public static int screenWidth, screenHight;
	public static int[] currentTime;
	public static boolean isAppStart = false;
	public static boolean isAppOnFront = false;
	public static boolean isScreenOn = true;
	public static boolean netEnable = false;
	public static boolean isQQOpenAPP = false;
	public static String qqInputOpenID = "";

	// 账号
	public static String userID = "";
	public static String userPW = "";
	public static String dataOwner = "";
	public static int OtherloginID = 0;
	/**
	 * Null until assigned, yet the band service's writePersonalData_Sedentary calls getSedentary
	 * on it.
	 */
	public static UserInfoData userInfo;
	/**
	 * Copied into SetPersonInfoActivity's picker fields when that screen is created; userHeight
	 * also turns hourly steps into distance in the band service as height * steps / 241, so 175
	 * and 1000 steps give 726.
	 */
	public static int userWeight = 60;
	public static int userHeight = 175;
	public static BitmapDrawable myIcon;
	public static boolean isUnitMetric = true;
	public static boolean isUnitChange = false;

	// 手环
	public static boolean IsSupportBluetooth4 = false;
	/**
	 * In the band service 0 takes the old-band path (answers switched on at service discovery,
	 * week read in 56 parts), and 10 keeps finishWeek from sending ACTION_READ_HISTORY_SPORT.
	 */
	public static int DevType = 0;
	public static String UserCurrentSelcetDevAddr = "";
	public static String UserCurrentSelcetDevName = "";
	public static boolean isInSelectDev = false;
	public static boolean isInFirmwareUpdate = false;
	public static boolean isX6DevOK = false;
	public static String devFirmwareVersion = "";
	public static String devHardwareVersion = "";
	public static String devFirmwareVersion_Net_New = "";
	public static String devFirmwareVersion_Net_NewAddress = "";
	public static int Firmware_Update_Process = 0;
	public static int co_DeviceFlag = 2;
	public static String co_ServiceDevName = "";

	// 设置
	public static int personalData_A6_HeartRate_Config = 0;
	public static boolean isRecodeNotificationLog = false;
	public static boolean isOpenStatusBar = true;
	public static boolean isSyncQQHealth = true;
	public static boolean isBackNotification = false;
	public static boolean isBackAntiLost = false;
	public static boolean AntiLost_Setting = false;
	public static ArrayList<String> appNotificationPackageName;
	public static int sleepStartH, sleepStartM, sleepStopH, sleepStopM;
	public static int silentEnable, silentStartH, silentStartM, silentStopH, silentStopM;
	public static boolean siesta_Enable = false;
	public static int startTime_AllMinutes_Siesta = 750;
	public static int endTime_AllMinutes_Siesta = 810;
	public static boolean isUserUpdate_SleepTime = false;
	public static int[][] dev_Data_AlarmClock;
	public static String[] clockName;
	public static boolean isUserUpdate_dev_Data_AlarmClock = false;
	public static boolean isMessageCome = false;
	public static boolean isTelephoneCome = false;

	// 数据
	public static int X6_dev_Data_LastSync_Date = 20001010;
	public static int X6_dev_Data_LastSync_Hour = 0;
	public static int A6_dev_Data_LastSync_Date_HeartRate = 20001010;
	public static int A6_dev_Data_LastSync_Hour_HeartRate = 0;
	/**
	 * The band service falls back to this map when its own is null, and switchHistoryDataToX5_X6
	 * takes its days from it.
	 */
	public static int[][] historyDate_Map;
	public static int[] standyDate;
	public static String[] dev_Data_AWeekData_date;
	public static int[][] dev_Data_AWeek_Steps;
	public static int[][] dev_Data_AWeek_Distance;
	public static int[][][] WeekData_HeartRate;
	public static List<int[]> historyData_HeartRate_Temp;
	/**
	 * switchHistoryDataToX5_X6 skips any row shorter than 122 ints.
	 */
	public static List<int[]> historyData_A6_Temp;
	public static String lastDate_Day, lastDate_Hour, lastDate_Week, lastDate_Month;
	public static TrendData trendData_Day, trendData_Week, trendData_Month, trendData_Hour;
	public static SleepData sleepData;

	// 文件路径
	public static String filePath_log = "/vidonn/log";
	public static String filePath_log1 = "/smartband/log";
	public static String filePath_img = "/vidonn/img";
	public static String filePath_img1 = "/smartband/img";
	public static String filePath_newapp = "/vidonn/app";
	public static String filePath_newapp1 = "/smartband/app";
	public static String filePath_firmware = "/vidonn/firmware";
	public static String filePath_firmware1 = "/smartband/firmware";
}
