/*
 * Sends this app's server requests and routes the replies back to the UI. Each public request
 * method builds a parameter list, and for uploads an XML body, sets a numeric request code and
 * submits a NetAsyncThread to a cached thread pool. That thread calls the server through
 * NetService and passes the reply to doPostExecute, which parses it with MyXmlPullParser and posts
 * a Handler message whose what is usually the same code. Boolean isConnectting flags make a
 * request method return at once while a request of the same kind is pending; the matching reply
 * case or the failure branch clears them. Head icons come from a local cache directory or are
 * fetched one by one by DownNetImgeThread, which saves each icon and starts the next fetch in its
 * list. Several replies also write static fields of MyAplication and of the Bluetooth service.
 */
package com.sz.vidonn2.activity.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;

import com.sz.smartband.zx.R;
import com.sz.vidonn2.bluetooth.service.BluetoothLeService_Vidonn2;
import com.sz.vidonn2.data.FriendsData;
import com.sz.vidonn2.data.GoodOrBadData;
import com.sz.vidonn2.data.MsgData;
import com.sz.vidonn2.data.PKData;
import com.sz.vidonn2.data.RankingTop3;
import com.sz.vidonn2.data.RankingTop50;
import com.sz.vidonn2.data.SleepData;
import com.sz.vidonn2.data.TrendData;
import com.sz.vidonn2.data.UserInfoData;
import com.sz.vidonn2.data.X6DetailData;
import com.sz.vidonn2.net.AESXmlStr;
import com.sz.vidonn2.net.DownImag;
import com.sz.vidonn2.net.MyXmlPullParser;
import com.sz.vidonn2.net.NetService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * One instance owns the handler that receives every result, the icon cache directory and the
 * thread pool. Replies and icon callbacks run on pool threads and reach the UI only through
 * handler messages.
 */
public class NetManager {
	/**
	 * Static, so every instance, and the static readAvailableSize, see the storage choice made by
	 * the last constructor that ran.
	 */
	public static boolean isSDcard = true;
	/**
	 * Static guard for setDeviceID_Co. That method sets it, and only case 49 of doPostExecute
	 * clears it.
	 */
	public static boolean isConnectting_GetDeviceID = false;
	public static boolean isNeedDeleteImgFile = false;
	private Context context;
	private Handler handler;
	public boolean Enable = true;

	private String userID;
	private String userPW;

	private UserInfoData userinfo;
	/**
	 * Replaced by each friend-list reply in case 9. downloadFriendsImg(1) walks this list, so it
	 * must be non-null before that chain starts.
	 */
	public FriendsData friendsList;
	/**
	 * Set by the search reply in case 7. downloadFriendsImg(2) walks its list.
	 */
	private FriendsData friendSearchResult;
	private TrendData trendData_Day;
	private TrendData trendData_Week;
	private TrendData trendData_Month;
	private TrendData trendData_Hour;
	private RankingTop50 rankingTop50List;
	/**
	 * These three are cursors for the three icon chains. Each holds the index of the entry last
	 * started and is incremented before use, so it must be -1 before a chain begins if entry 0 is
	 * to be fetched first.
	 */
	public static int friendsListDownImgID;
	public static int searchfriendsListDownImgID;
	public static int rankingTop50ListDownImgID;

	/**
	 * Directory holding cached icons as .vdimg files, chosen in the constructor.
	 */
	public File dirFile;
	/**
	 * zoomBitmap scales every decoded or downloaded icon to exactly this width and height.
	 */
	private int iconWith = 100;
	private int iconHight = 100;

	/**
	 * Seven days by 24 hours, index 0 six days ago and index 6 today. x6SportDataSwith replaces
	 * these arrays with new ones on each hourly reply rather than filling them, so a reference
	 * taken earlier from a getter keeps the old data.
	 */
	private String[] dev_Data_AWeekData_date_Net = new String[7];
	private int[][] dev_Data_AWeek_Distance_Net = new int[7][24];
	private int[][] dev_Data_AWeek_Steps_Net = new int[7][24];



	/**
	 * Code of the request built most recently. Each public method sets it just before creating its
	 * NetAsyncThread, which keeps its own copy, and doPostExecute switches on that copy.
	 */
	private int RequestType = 0;

	/**
	 * Days still to send in the chained day-by-day upload. Case 44 counts it down.
	 */
	private int QQHealthCenter_Day = 0;

	/**
	 * The pool has no size limit, so several requests and icon downloads can be in flight at once,
	 * and doPostExecute can run on more than one thread at the same time.
	 */
	private ExecutorService executorService = Executors.newCachedThreadPool();

	/**
	 * While one of these flags is set, its request method returns without sending anything. A "-3"
	 * reply clears all of these through the failure branch, and the matching switch case also
	 * clears each one.
	 */
	private boolean isConnectting_r19_Request_GetSportData_Hour = false;
	private boolean isConnectting_r4_Request_GetSportData_Day = false;
	private boolean isConnectting_r13_Request_GetSportData_Week = false;
	private boolean isConnectting_r14_Request_GetSportData_Month = false;
	private boolean isConnectting_r1_Request_GetPersonInfo = false;
	private boolean isConnectting_r20_Request_GetSleepData = false;
	private boolean isConnectting_r28_Request_GetTop3 = false;
	private boolean isConnectting_r32_Request_GetRankingTop50 = false;
	private boolean isConnectting_r5_Request_SetAweekData = false;
	public boolean isConnectting_GetFriendList = false;
	public boolean isConnectting_GetPKList = false;
	public boolean isConnectting_GetFriendMessage = false;
	public boolean isConnectting_GetPKMessage = false;

	/**
	 * Guard for getHeartRateData_Detail. Case 57 clears it, and that case runs for failed replies
	 * too.
	 */
	private boolean isIngetHeartRateData_Detail = false;

	public NetManager(Context c, Handler handler) {
		context = c;
		this.handler = handler;

		// APPVersionCode 0 selects filePath_img and any other value selects filePath_img1. The
		// path goes under external storage when it is mounted, otherwise under the app cache
		// directory, and isSDcard records which one was used.
		if (MyAplication.APPVersionCode == 0) {
			if (hasSDCard()) {
				isSDcard = true;
				dirFile = new File(Environment.getExternalStorageDirectory() + MyAplication.filePath_img);
			} else {
				isSDcard = false;
				dirFile = new File(context.getCacheDir().getAbsolutePath() + MyAplication.filePath_img);
			}

		} else {
			if (hasSDCard()) {
				isSDcard = true;
				dirFile = new File(Environment.getExternalStorageDirectory() + MyAplication.filePath_img1);
			} else {
				isSDcard = false;
				dirFile = new File(context.getCacheDir().getAbsolutePath() + MyAplication.filePath_img1);
			}
		}
		// Created up front so saveImg can write into it without checking.
		if (!dirFile.exists())
		{
			dirFile.mkdirs();
		}
	}

	/**
	 * Each of the three getters returns the live array, so a caller sees changes until the next
	 * hourly reply replaces it.
	 */
	public String[] getDev_Data_AWeekData_date_Net() {
		return dev_Data_AWeekData_date_Net;
	}



	public int[][] getDev_Data_AWeek_Distance_Net() {
		return dev_Data_AWeek_Distance_Net;
	}

	public int[][] getDev_Data_AWeek_Steps_Net() {
		return dev_Data_AWeek_Steps_Net;
	}

	/**
	 * Empties and recreates the icon cache directory. Only plain files are deleted. If it holds a
	 * subdirectory with content, that delete fails, the directory stays, and the mkdirs step is
	 * skipped because the directory still exists.
	 */
	public void deleteImgCache() {
		if (dirFile.exists()) {
			String[] names = dirFile.list();

			for (int i = 0; i < names.length; i++) {

				File file = new File(dirFile, names[i]);

				file.delete();
			}
			dirFile.delete();
		}

		if (!dirFile.exists())
		{
			dirFile.mkdirs();
		}
	}

	/**
	 * Only MEDIA_MOUNTED counts as available. A card mounted read-only, or no card at all, gives
	 * false.
	 */
	public boolean hasSDCard() {
		String status = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(status)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Uploads hourly steps and distance for several days as one XML document. date, devDate,
	 * distance and steps are parallel by day index. The loop runs over date.length, so the other
	 * arrays must be at least that long. It returns without sending while a previous upload of
	 * this kind is still pending.
	 */
	public void set_Aweek_DATA(String userID, String devID, long[] devDate, long lastSyncDate, int lastSyncHour, int userWeight, int sleepStart, int sleepStop,
			String[] date, int[][] distance, int[][] steps) {

		if (isConnectting_r5_Request_SetAweekData) {
			return;
		} else {
			isConnectting_r5_Request_SetAweekData = true;
		}

		RequestType = 5;

		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append("<?xml version='1.0' encoding='utf-8'?><root>");

		for (int i = 0; i < date.length; i++) {


			// Days before lastSyncDate are skipped. On the lastSyncDate day itself, the next check
			// skips the hours below lastSyncHour, so only hours from the last sync onward are
			// sent.
			if (devDate[i] >= lastSyncDate) {
				for (int j = 0; j < distance[i].length; j++) {
					if (devDate[i] == lastSyncDate && j < lastSyncHour) {
						continue;
					}
					// Integer calorie estimate, rounded down. A distance of 1930 with weight 50
					// gives 96500 / 965 = 100.
					int calorie = distance[i][j]* userWeight / 965 ;
					xmlBuffer.append("<item>").append("<step>" + steps[i][j] + "</step>");
					xmlBuffer.append("<distance>" + distance[i][j] + "</distance>");
					xmlBuffer.append("<calorie>" + calorie + "</calorie>");
					xmlBuffer.append("<storey>0</storey>");
					// The sleep field carries either the hour's step count or 0, as
					// getSleepDataNew decides.
					xmlBuffer.append("<sleep>" + getSleepDataNew(j, steps[i][j], sleepStart, sleepStop) + "</sleep>");
					// The hour is written without padding, so hour 7 becomes "date 7:00:00".
					xmlBuffer.append("<acttime>" + date[i] + " " + j + ":00:00" + "</acttime>");
					xmlBuffer.append("</item>");
				}
			}
		}
		xmlBuffer.append("</root>");

		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("LoginID", userID));
		param.add(new BasicNameValuePair("DeviceID", devID));
		param.add(new BasicNameValuePair("DataXML", xmlBuffer.toString()));
		param.add(new BasicNameValuePair("verCode", "VD2013"));

		AESXmlStr xs = new AESXmlStr(context.getResources().getString(R.string.Url_SyncData), "", param);

		executorService.submit((new NetAsyncThread(xs, 5)));// not RequestType: built on the timer thread while the UI thread sets it
	}

	/**
	 * Returns 0 only when sleepStop < j < sleepStart, otherwise stepData. With start 22 and stop
	 * 7, hour 12 gives 0, while hours 23 and 3 give the step count. When sleepStart is no more
	 * than sleepStop + 1, no hour gives 0.
	 */
	private int getSleepDataNew(int j, int stepData, int sleepStart, int sleepStop) {
		if (j < sleepStart && j > sleepStop) {
			return 0;
		} else {
			return stepData;
		}
	}

	/**
	 * Fetches the profile. Reply case 1 posts it and also starts a download of the head icon.
	 */
	public void getUserInfo(String userid) {
		if (isConnectting_r1_Request_GetPersonInfo) {
			return;
		} else {
			isConnectting_r1_Request_GetPersonInfo = true;
		}
		String url = context.getResources().getString(R.string.Url_GetUserInfo);
		RequestType = 1;

		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("LoginID", userid));
		param.add(new BasicNameValuePair("verCode", "VD2013"));

		AESXmlStr xs = new AESXmlStr(url, "", param);

		executorService.submit((new NetAsyncThread(xs, RequestType)));
	}

	/**
	 * The reply is stored in friendsList and posted as message 9.
	 */
	public void getFriendsList(String userid) {
		if (isConnectting_GetFriendList) {
			return;
		} else {
			isConnectting_GetFriendList = true;
		}
		String url = context.getResources().getString(R.string.Url_FriendList);
		RequestType = 9;

		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("LoginID", userid));
		param.add(new BasicNameValuePair("verCode", "VD2013"));

		AESXmlStr xs = new AESXmlStr(url, "", param);

		executorService.submit((new NetAsyncThread(xs, RequestType)));
	}

	/**
	 * Reply case 28 posts the ranking and starts its icon fetches.
	 */
	public void getTop3Ranking(String userid) {
		if (isConnectting_r28_Request_GetTop3) {
			return;
		} else {
			isConnectting_r28_Request_GetTop3 = true;
		}

		String url = context.getResources().getString(R.string.Url_GetTop3Ranking);
		RequestType = 28;

		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("LoginID", userid));
		param.add(new BasicNameValuePair("verCode", "VD2013"));

		AESXmlStr xs = new AESXmlStr(url, "", param);

		executorService.submit((new NetAsyncThread(xs, RequestType)));
	}

	/**
	 * Reply case 32 stores the list and starts the one-at-a-time icon chain.
	 */
	public void getTop50Ranking(String userid) {
		if (isConnectting_r32_Request_GetRankingTop50) {
			return;
		} else {
			isConnectting_r32_Request_GetRankingTop50 = true;
		}
		RequestType = 32;
		String url = context.getResources().getString(R.string.Url_GetTop50Ranking);

		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("LoginID", userid));
		param.add(new BasicNameValuePair("verCode", "VD2013"));

		AESXmlStr xs = new AESXmlStr(url, "", param);

		executorService.submit((new NetAsyncThread(xs, RequestType)));
	}

	/**
	 * There is no guard flag here, so overlapping searches can all reply. Each reply replaces
	 * friendSearchResult and restarts its icon chain from entry 0.
	 */
	public void getFriendSearch(String SearchKey) {
		String url = context.getResources().getString(R.string.Url_FriendSearch);
		RequestType = 7;

		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("SearchKey", SearchKey));
		param.add(new BasicNameValuePair("verCode", "VD2013"));

		AESXmlStr xs = new AESXmlStr(url, "", param);

		executorService.submit((new NetAsyncThread(xs, RequestType)));
	}

	/**
	 * Requests sleep records from startTime up to today and returns at once while an earlier sleep
	 * request is pending.
	 */
	public void getSleepData(String userid, String startTime) {
		if (isConnectting_r20_Request_GetSleepData) {
			return;
		} else {
			isConnectting_r20_Request_GetSleepData = true;
		}
		String startDate;
		if (startTime == null) {
			// A null start time asks for the last month and clears MyAplication.sleepData, so case
			// 20 stores the reply as it is instead of merging it into older data.
			startDate = GetMonthtoDate_New(0, -1, 0);
			MyAplication.sleepData = null;
		} else {
			startDate = startTime;
		}
		String url = context.getResources().getString(R.string.Url_GetSleepData);

		RequestType = 20;

		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("LoginID", userid));
		param.add(new BasicNameValuePair("Starttime", startDate));
		// The end is always today as yyyy-MM-dd.
		param.add(new BasicNameValuePair("Endtime", GetMonthtoDate_New(0, 0, 0)));
		param.add(new BasicNameValuePair("verCode", "VD2013"));

		AESXmlStr xs = new AESXmlStr(url, "", param);

		executorService.submit((new NetAsyncThread(xs, RequestType)));
	}

	/**
	 * Sends a friend request. Reply case 8 posts true when the reply text contains "true", in any
	 * case.
	 */
	public void setFriendAdd(String userid, String friendid) {
		String url = context.getResources().getString(R.string.Url_FriendAdd);
		RequestType = 8;

		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("LoginID", userid));
		param.add(new BasicNameValuePair("FriendLoginID", friendid));
		param.add(new BasicNameValuePair("verCode", "VD2013"));

		AESXmlStr xs = new AESXmlStr(url, "", param);

		executorService.submit((new NetAsyncThread(xs, RequestType)));
	}

	/**
	 * Confirm and delete send the same fields with CType 1 and differ only in URL and code, 10 or
	 * 11. Both replies post a message with no object.
	 */
	public void setFriendConfirm(String userid, String friendid) {
		String url = context.getResources().getString(R.string.Url_FriendConfirm);
		RequestType = 10;

		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("LoginID", userid));
		param.add(new BasicNameValuePair("FriendUID", friendid));
		param.add(new BasicNameValuePair("CType", "1"));
		param.add(new BasicNameValuePair("verCode", "VD2013"));

		AESXmlStr xs = new AESXmlStr(url, "", param);

		executorService.submit((new NetAsyncThread(xs, RequestType)));
	}

	public void setFriendDelete(String userid, String friendid) {
		String url = context.getResources().getString(R.string.Url_FriendDelete);
		RequestType = 11;

		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("LoginID", userid));
		param.add(new BasicNameValuePair("FriendUID", friendid));
		param.add(new BasicNameValuePair("CType", "1"));
		param.add(new BasicNameValuePair("verCode", "VD2013"));

		AESXmlStr xs = new AESXmlStr(url, "", param);

		executorService.submit((new NetAsyncThread(xs, RequestType)));
	}

	/**
	 * isConfirm is sent unchanged as CType. Reply case 26 posts a true or false result.
	 */
	public void setPKConfirm(String userid, String PKID, String isConfirm) {
		String url = context.getResources().getString(R.string.Url_PkMessageConfirmNews);
		RequestType = 26;

		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("LoginID", userid));
		param.add(new BasicNameValuePair("PKID", PKID));
		param.add(new BasicNameValuePair("CType", isConfirm));
		param.add(new BasicNameValuePair("verCode", "VD2013"));

		AESXmlStr xs = new AESXmlStr(url, "", param);

		executorService.submit((new NetAsyncThread(xs, RequestType)));
	}

	/**
	 * Fetches pending friend applications. Reply case 12 clears the guard and posts the parsed
	 * MsgData.
	 */
	public void getFriendFriendApplyList(String userid) {
		if (isConnectting_GetFriendMessage) {
			return;
		} else {
			isConnectting_GetFriendMessage = true;
		}
		String url = context.getResources().getString(R.string.Url_FriendApplyList);
		RequestType = 12;

		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("LoginID", userid));
		param.add(new BasicNameValuePair("verCode", "VD2013"));

		AESXmlStr xs = new AESXmlStr(url, "", param);

		executorService.submit((new NetAsyncThread(xs, RequestType)));
	}


	/**
	 * Maps type to a request code: 1 gives 4 (day), 2 gives 13 (week), 3 gives 14 (month), 4 gives
	 * 19 and 5 gives 42. If the type is anything else, or its guard is set, getdata stays false
	 * and nothing is sent.
	 */
	public void getUserStepData(String userid, int type, String startDate) {
		boolean getdata = false;
		String url = context.getResources().getString(R.string.Url_UserSportsData);

		if (type == 1 && !isConnectting_r4_Request_GetSportData_Day) {
			RequestType = 4;
			isConnectting_r4_Request_GetSportData_Day = true;
			getdata = true;
		} else if (type == 2 && !isConnectting_r13_Request_GetSportData_Week) {
			RequestType = 13;
			isConnectting_r13_Request_GetSportData_Week = true;
			getdata = true;
		} else if (type == 3 && !isConnectting_r14_Request_GetSportData_Month) {
			RequestType = 14;
			isConnectting_r14_Request_GetSportData_Month = true;
			getdata = true;
		} else if (type == 4 && !isConnectting_r19_Request_GetSportData_Hour) {
			RequestType = 19;
			isConnectting_r19_Request_GetSportData_Hour = true;
			getdata = true;
		} else if (type == 5 && !isConnectting_r19_Request_GetSportData_Hour) {
			RequestType = 42;
			isConnectting_r19_Request_GetSportData_Hour = true;
			getdata = true;
		}

		if (getdata) {
			String date_Begin;
			// A missing start date defaults to one year back for week and month, six days back for
			// the hourly types (seven days including today) and one month back for day.
			if (startDate == null || startDate.equals("")) {
				if (type == 2 || type == 3) {
					date_Begin = GetMonthtoDate_New(-1, 0, 0);
				} else if (type == 4 || type == 5) {
					date_Begin = GetMonthtoDate_New(0, 0, -6);
				} else {
					date_Begin = GetMonthtoDate_New(0, -1, 0);
				}
			} else {
				date_Begin = startDate;
			}

			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("LoginID", userid));
			param.add(new BasicNameValuePair("StartDate", date_Begin));
			param.add(new BasicNameValuePair("EndDate", GetMonthtoDate_New(0, 0, 0)));
			// The raw type, 1 to 5, is sent as sType, not the request code.
			param.add(new BasicNameValuePair("sType", type + ""));
			param.add(new BasicNameValuePair("verCode", "VD2013"));

			AESXmlStr xs = new AESXmlStr(url, "", param);

			executorService.submit((new NetAsyncThread(xs, RequestType)));
		}
	}

	/**
	 * Has no guard flag. The default start is seven days back and the end is today at 23:00:00.
	 * Reply case 43 writes the result into the Bluetooth service's history array.
	 */
	public void getUserStepData_X6(String userid, String startDate) {
		String url = context.getResources().getString(R.string.Url_GetUserSportsData_X6);

		RequestType = 43;

		String date_Begin;
		if (startDate == null || startDate.equals("")) {
			date_Begin = GetMonthtoDate_New(0, 0, -7);
		} else {
			date_Begin = startDate;
		}

		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("LoginID", userid));
		param.add(new BasicNameValuePair("StartDate", date_Begin));
		param.add(new BasicNameValuePair("EndDate", GetMonthtoDate_New(0, 0, 0) + " 23:00:00"));
		param.add(new BasicNameValuePair("verCode", "VD2013"));

		AESXmlStr xs = new AESXmlStr(url, "", param);

		executorService.submit((new NetAsyncThread(xs, RequestType)));

	}

	/**
	 * Adds the year, month and day offsets to now, in that order, and formats the result as
	 * yyyy-MM-dd. Calendar clamps month steps, so a month back from the 31st lands on the last day
	 * of the previous month. (0, 0, 0) gives today.
	 */
	public static String GetMonthtoDate_New(int year, int month, int date) {
		Calendar calendar = Calendar.getInstance();
		if (year != 0) {
			calendar.add(Calendar.YEAR, year);
		}
		if (month != 0) {
			calendar.add(Calendar.MONTH, month);
		}
		if (date != 0) {
			calendar.add(Calendar.DATE, date);
		}
		String sDate = year + "-" + month + "-" + date;
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		sDate = sDateFormat.format(calendar.getTime());
		return sDate;
	}

	/**
	 * Same offsets as GetMonthtoDate_New but returns the Calendar itself, keeping the current time
	 * of day.
	 */
	public static Calendar GetMonthtoDate_Date(int year, int month, int date) {
		Calendar calendar = Calendar.getInstance();
		if (year != 0) {
			calendar.add(Calendar.YEAR, year);
		}
		if (month != 0) {
			calendar.add(Calendar.MONTH, month);
		}
		if (date != 0) {
			calendar.add(Calendar.DATE, date);
		}
		return calendar;
	}

	/**
	 * Reply case 2 splits the parsed text on "#" and posts a two-element array, or null when the
	 * shape differs.
	 */
	public void getUserSleepTime(String userid) {
		String url = context.getResources().getString(R.string.Url_GetUSleepTime);

		RequestType = 2;

		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("LoginID", userid));
		param.add(new BasicNameValuePair("verCode", "VD2013"));

		AESXmlStr xs = new AESXmlStr(url, "", param);

		executorService.submit((new NetAsyncThread(xs, RequestType)));
	}

	/**
	 * The start and end times are sent as given. Reply case 3 posts true or false.
	 */
	public void setUserSleepTime(String userid, String StartTime, String EndTime) {
		String url = context.getResources().getString(R.string.Url_SetUSleepTime);

		RequestType = 3;

		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("LoginID", userid));
		param.add(new BasicNameValuePair("StartTime", StartTime));
		param.add(new BasicNameValuePair("EndTime", EndTime));
		param.add(new BasicNameValuePair("verCode", "VD2013"));

		AESXmlStr xs = new AESXmlStr(url, "", param);

		executorService.submit((new NetAsyncThread(xs, RequestType)));
	}


	/**
	 * data must hold at least seven entries in the order read below. A shorter array throws
	 * ArrayIndexOutOfBoundsException before anything is sent.
	 */
	public void setPKAdd(String userid, String[] data) {
		String url = context.getResources().getString(R.string.Url_PKAdd);

		RequestType = 15;

		String ActScore = data[0];
		String StartTime = data[1];
		String EndTime = data[2];
		String InviteUser = data[3];
		String Passcode = data[4];
		String PKType = data[5];
		String PKName = data[6];

		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("LoginID", userid));
		param.add(new BasicNameValuePair("ActScore", ActScore));
		param.add(new BasicNameValuePair("StartTime", StartTime));
		param.add(new BasicNameValuePair("EndTime", EndTime));
		param.add(new BasicNameValuePair("InviteUser", InviteUser));
		param.add(new BasicNameValuePair("Passcode", Passcode));
		param.add(new BasicNameValuePair("PKType", PKType));
		param.add(new BasicNameValuePair("PKName", PKName));
		param.add(new BasicNameValuePair("verCode", "VD2013"));

		AESXmlStr xs = new AESXmlStr(url, "", param);

		executorService.submit((new NetAsyncThread(xs, RequestType)));
	}

	/**
	 * ListType 1 is fixed. Reply case 16 clears the guard and posts the parsed PKData.
	 */
	public void getPKItemList(String LoginID) {
		if (isConnectting_GetPKList) {
			return;
		} else {
			isConnectting_GetPKList = true;
		}
		String url = context.getResources().getString(R.string.Url_NewPKItemList);

		RequestType = 16;

		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("LoginID", LoginID));
		param.add(new BasicNameValuePair("ListType", "1"));
		param.add(new BasicNameValuePair("verCode", "VD2013"));

		AESXmlStr xs = new AESXmlStr(url, "", param);

		executorService.submit((new NetAsyncThread(xs, RequestType)));
	}

	/**
	 * Reply case 25 posts only when the parser returns a non-null MsgData, so the handler hears
	 * nothing for an unparseable reply.
	 */
	public void getPKMessage(String LoginID) {
		String url = context.getResources().getString(R.string.Url_PkMessage);

		RequestType = 25;

		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("LoginID", LoginID));
		param.add(new BasicNameValuePair("verCode", "VD2013"));

		AESXmlStr xs = new AESXmlStr(url, "", param);

		executorService.submit((new NetAsyncThread(xs, RequestType)));
	}

	/**
	 * Removes the user from one PK. Reply case 27 posts true or false.
	 */
	public void setPKUserDelete(String userID, String PKID) {
		String url = context.getResources().getString(R.string.Url_PKUserDelete);

		RequestType = 27;

		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("LoginID", userID));
		param.add(new BasicNameValuePair("PKID", PKID));
		param.add(new BasicNameValuePair("verCode", "VD2013"));

		AESXmlStr xs = new AESXmlStr(url, "", param);

		executorService.submit((new NetAsyncThread(xs, RequestType)));
	}

	/**
	 * Reply case 21 posts the alarm array as message 21 and the names as message 22, or message 23
	 * when parsing fails.
	 */
	public void getAlarmClockData(String userid) {
		String url = context.getResources().getString(R.string.Url_Get_Alarm_clock);

		RequestType = 21;

		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("LoginID", userid));
		param.add(new BasicNameValuePair("verCode", "VD2013"));

		AESXmlStr xs = new AESXmlStr(url, "", param);

		executorService.submit((new NetAsyncThread(xs, RequestType)));
	}

	/**
	 * Each alarm row holds [0] AType, [1] IsClose, [2] a weekday bit mask, [3] hour and [4]
	 * minute. The request code is set before the size check, so it changes even when nothing is
	 * sent.
	 */
	public void setAlarmClockData(String userID, int[][] dev_Data_AlarmClock, String[] clockName) {

		RequestType = 24;
		// Exactly eight alarms and eight names are required; any other count sends nothing and
		// posts nothing.
		if (dev_Data_AlarmClock.length != 8 || clockName.length != 8) {
			return;
		}
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append("<?xml version='1.0' encoding='utf-8'?><clock>");

		for (int i = 0; i < dev_Data_AlarmClock.length; i++) {
			// Expands the mask into seven flags so AWeek can be sent as a comma list ordered
			// Sunday to Saturday.
			int[] week = weekTransBackTo(dev_Data_AlarmClock[i][2]);

			xmlBuffer.append("<item>").append("<Userid>" + userID + "</Userid>");
			xmlBuffer.append("<Aname>" + clockName[i] + "</Aname>");
			xmlBuffer.append("<AType>" + dev_Data_AlarmClock[i][0] + "</AType>");
			xmlBuffer.append("<IsClose>" + dev_Data_AlarmClock[i][1] + "</IsClose>");
			xmlBuffer.append("<AWeek>" + week[0] + "," + week[1] + "," + week[2] + "," + week[3] + "," + week[4] + "," + week[5] + "," + week[6] + "</AWeek>");
			xmlBuffer.append("<Ahour>" + dev_Data_AlarmClock[i][3] + "</Ahour>");
			xmlBuffer.append("<AMinute>" + dev_Data_AlarmClock[i][4] + "</AMinute>");
			xmlBuffer.append("<Unumble>XX</Unumble>");
			xmlBuffer.append("</item>");
		}
		xmlBuffer.append("</clock>");

		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("LoginID", userID));
		param.add(new BasicNameValuePair("DataXML", xmlBuffer.toString()));
		param.add(new BasicNameValuePair("verCode", "VD2013"));

		AESXmlStr xs = new AESXmlStr(context.getResources().getString(R.string.Url_Set_Alarm_clock), "", param);

		executorService.submit((new NetAsyncThread(xs, RequestType)));
	}

	// Splits the 7-bit weekday mask (bit 6 = Sunday ... bit 0 = Saturday) into flags.
	public int[] weekTransBackTo(int week) {
		// With 65 (binary 1000001) only Sunday and Saturday are set, giving {1,0,0,0,0,0,1}. Bits
		// above bit 6 are ignored.
		int sun = (week >> 6) & 0x01;
		int mon = (week >> 5) & 0x01;
		int tue = (week >> 4) & 0x01;
		int wed = (week >> 3) & 0x01;
		int thu = (week >> 2) & 0x01;
		int fri = (week >> 1) & 0x01;
		int sat = week & 0x01;

		return new int[] { sun, mon, tue, wed, thu, fri, sat };
	}

	/**
	 * Returns without sending when the registration id is null or blank after trimming. PhoneType
	 * is fixed at 2.
	 */
	public void setJPushRegistrationId(String userid, String RegistrationId, String LanguageType) {
		if (RegistrationId == null || RegistrationId.trim().length() < 1) {
			return;
		}

		RequestType = 36;
		String url = context.getResources().getString(R.string.Url_SetRegistrationId);

		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("UserId", userid));
		param.add(new BasicNameValuePair("RegistrationId", RegistrationId));
		param.add(new BasicNameValuePair("PhoneType", "2"));
		param.add(new BasicNameValuePair("LanguageType", LanguageType));
		param.add(new BasicNameValuePair("verCode", "VD2013"));

		AESXmlStr xs = new AESXmlStr(url, "", param);

		executorService.submit((new NetAsyncThread(xs, RequestType)));
	}

	/**
	 * good 1 uses code 30 and anything else uses 31. Both go to the same URL with good sent as
	 * Type, and both replies post true or false.
	 */
	public void setGoodToFriend(String userid, String friendID, int good) {
		String url = context.getResources().getString(R.string.Url_SetGoodOrBad);

		if (good == 1) {
			RequestType = 30;
		} else {
			RequestType = 31;
		}

		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("SupportUserId", userid));
		param.add(new BasicNameValuePair("UserId", friendID));
		param.add(new BasicNameValuePair("RegistrationId", "xxx"));
		param.add(new BasicNameValuePair("PhoneType", "2"));
		param.add(new BasicNameValuePair("Type", good + ""));
		param.add(new BasicNameValuePair("verCode", "VD2013"));

		AESXmlStr xs = new AESXmlStr(url, "", param);

		executorService.submit((new NetAsyncThread(xs, RequestType)));
	}

	/**
	 * Reply case 34 posts the int array from parserHistoryBest.
	 */
	public void getHistoryBest(String userid) {
		String url = context.getResources().getString(R.string.Url_GetHistoryBest);
		RequestType = 34;

		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("LoginID", userid));
		param.add(new BasicNameValuePair("verCode", "VD2013"));

		AESXmlStr xs = new AESXmlStr(url, "", param);

		executorService.submit((new NetAsyncThread(xs, RequestType)));
	}

	/**
	 * Reply case 37 posts the parsed GoodOrBadData.
	 */
	public void getGoodOrBadList(String userid, int type) {
		String url = context.getResources().getString(R.string.Url_GetGoodOrBadList);
		RequestType = 37;

		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("UserId", userid));
		param.add(new BasicNameValuePair("verCode", "VD2013"));

		AESXmlStr xs = new AESXmlStr(url, "", param);

		executorService.submit((new NetAsyncThread(xs, RequestType)));
	}

	/**
	 * Sends Type 0 with the evaluation id in SupportUserId. Reply case 38 posts true or false.
	 */
	public void setGoodOrBadItemDelet(String userid, String evaluationID) {
		String url = context.getResources().getString(R.string.Url_SetGoodOrBadDeleListItem);
		RequestType = 38;

		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("LoginID", userid));
		param.add(new BasicNameValuePair("SupportUserId", evaluationID));
		param.add(new BasicNameValuePair("Type", "0"));
		param.add(new BasicNameValuePair("verCode", "VD2013"));

		AESXmlStr xs = new AESXmlStr(url, "", param);

		executorService.submit((new NetAsyncThread(xs, RequestType)));
	}

	/**
	 * Its reply has no case of its own, so the default branch posts message 39 with no object.
	 */
	public void getLastSyncTime_X6(String userid) {
		String url = context.getResources().getString(R.string.Url_GetLastSyncTime_X6);
		RequestType = 39;

		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("LoginID", userid));
		param.add(new BasicNameValuePair("verCode", "VD2013"));

		AESXmlStr xs = new AESXmlStr(url, "", param);

		executorService.submit((new NetAsyncThread(xs, RequestType)));
	}

	/**
	 * Uploads per-hour step detail. historyDetail_Steps_All is indexed [day][hour][slot][field],
	 * with field 0 the activity type and field 1 the step count. Row i of historyDate_Map
	 * describes day i, with elements 1 to 3 holding year, month and day.
	 */
	public void setSyncData_X6_New(String userid, String devName, long lastSyncDate, int lastSyncHour, int userHeight, int userWeight, int[][] historyDate_Map,
			int[][][][] historyDetail_Steps_All) {
		String url = context.getResources().getString(R.string.Url_SyncData_X6_New);
		RequestType = 40;

		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("LoginID", userid));
		param.add(new BasicNameValuePair("DeviceID", devName));


		StringBuffer xmlBuffer = new StringBuffer();
		StringBuffer xmlBuffer_Temp = new StringBuffer();
		StringBuffer timeBuffer = new StringBuffer();
		xmlBuffer.append("<?xml version='1.0' encoding='utf-8'?><root>");

		// Today packed as year*10000 + month*100 + day, so it compares numerically with packed
		// history dates and with lastSyncDate.
		int dateTemp_Current = MyAplication.currentTime[0] * 10000 + MyAplication.currentTime[1] * 100 + MyAplication.currentTime[2];
		int currentHour = MyAplication.currentTime[3];

		for (int i = 0; i < historyDetail_Steps_All.length; i++) {
			// Packs the day the same way, so a day compares with lastSyncDate as an integer.
			int dateTemp = historyDate_Map[i][1] * 10000 + historyDate_Map[i][2] * 100 + historyDate_Map[i][3];
			if (dateTemp < lastSyncDate) {
				System.out.println("早于最后同步日期=" + (dateTemp) + "拒绝");
				continue;
			}

			for (int j = 0; j < historyDetail_Steps_All[i].length; j++) {
				// On the last synced day, hours before the synced hour are already on the server
				// and are skipped.
				if (dateTemp == lastSyncDate && j < lastSyncHour) {
					System.out.println("早于最后同步时间 小时=" + (j) + "拒绝");
					continue;
				}
				// Hours later than now on today's date are skipped, since they hold no recorded
				// data yet.
				if (dateTemp == dateTemp_Current && j > currentHour) {
					System.out.println("大于当前时间=" + dateTemp + " " + j + "拒绝");
					continue;
				}
				timeBuffer.delete(0, timeBuffer.length());
				// The date is printed unpadded, for example "y-m-d 9:00:00".
				timeBuffer.append(historyDate_Map[i][1] + "-" + historyDate_Map[i][2] + "-" + historyDate_Map[i][3] + " " + j + ":00:00");
				int allStep = 0;
				// Only slots of type 1 get distance and calories and count toward the hour's
				// total. Other types are sent with their steps but with 0 distance and 0 calories.
				for (int j2 = 0; j2 < historyDetail_Steps_All[i][j].length; j2++) {
					int steps = historyDetail_Steps_All[i][j][j2][1];
					int type = historyDetail_Steps_All[i][j][j2][0];
					int distances = 0;
					int calories = 0;
					if (historyDetail_Steps_All[i][j][j2][0] == 1) {


						// Both steps are integer. 241 steps at height 170 give distance 170, and
						// weight 60 then gives 60 * 170 / 965 = 10.
						distances = steps * userHeight / 241;
						calories = userWeight * distances / 965;
					}
					// Each slot is written as "steps,distance,calories,type" and slots are joined
					// by "_".
					xmlBuffer_Temp.append(steps + "," + distances + "," + calories + "," + type);
					if (j2 != historyDetail_Steps_All[i][j].length - 1) {
						xmlBuffer_Temp.append("_");
					}
					if (type == 1) {
						allStep = allStep + steps;
					}
				}

				// The hour totals are recomputed from the summed steps, not from the per-slot
				// distances, so they can differ. Two type-1 slots of 100 steps at height 170 give
				// 70 each (140 in total), while the hour gives 200 * 170 / 241 = 141.
				int allDistance = allStep * userHeight / 241;
				int allCalorie = userWeight * allDistance / 965;

				xmlBuffer.append("<item>");
				xmlBuffer.append("<l>" + userid + "</l>");
				xmlBuffer.append("<s>" + allStep + "</s>");
				xmlBuffer.append("<d>" + allDistance + "</d>");
				xmlBuffer.append("<c>" + allCalorie + "</c>");
				xmlBuffer.append("<a>" + timeBuffer.toString() + "</a>");
				xmlBuffer.append("<de>");
				xmlBuffer.append(xmlBuffer_Temp.toString());
				xmlBuffer.append("</de></item>");
				// Cleared after use so the next hour's detail does not carry over this hour's
				// slots.
				xmlBuffer_Temp.delete(0, xmlBuffer_Temp.length());
			}
		}

		xmlBuffer.append("</root>");


		param.add(new BasicNameValuePair("DataXML", xmlBuffer.toString()));
		param.add(new BasicNameValuePair("verCode", "VD2013"));

		AESXmlStr xs = new AESXmlStr(url, "", param);

		executorService.submit((new NetAsyncThread(xs, 40)));// not RequestType: built on the timer thread while the UI thread sets it

	}

	/**
	 * Same XML shape and endpoint as setSyncData_X6_New, built from flat per-hour arrays. Entry
	 * [0] is a date packed as year*10000 + month*100 + day and entry [1] is the hour. Each array
	 * must reach index 121.
	 */
	public void setSyncData_A6(String userid, String devName, long lastSyncDate, int lastSyncHour, int userHeight, int userWeight, List<int[]> data) {
		if (data == null) {
			return;
		}
		String url = context.getResources().getString(R.string.Url_SyncData_X6_New);
		RequestType = 40;

		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("LoginID", userid));
		param.add(new BasicNameValuePair("DeviceID", devName));


		StringBuffer xmlBuffer = new StringBuffer();
		StringBuffer xmlBuffer_Temp = new StringBuffer();
		StringBuffer timeBuffer = new StringBuffer();
		xmlBuffer.append("<?xml version='1.0' encoding='utf-8'?><root>");

		int dateTemp_Current = MyAplication.currentTime[0] * 10000 + MyAplication.currentTime[1] * 100 + MyAplication.currentTime[2];
		int currentHour = MyAplication.currentTime[3];

		for (int i = 0; i < data.size(); i++) {
			int[] dataTemp = data.get(i);
			int date = dataTemp[0];
			int hour = dataTemp[1];

			// The filters are checked in this order: a day before the last sync, then an earlier
			// hour on the last synced day, then a future hour today.
			if (date < lastSyncDate) {
				System.out.println(date + "早于最后同步日期=" + date + "拒绝");
				continue;
			} else if (date == lastSyncDate && hour < lastSyncHour) {
				System.out.println(hour + "早于最后同步时间 小时=" + lastSyncHour + "拒绝");
				continue;
			} else if (date == dateTemp_Current && hour > currentHour) {
				System.out.println("大于当前时间=" + date + " " + hour + "拒绝");
				continue;
			}

			// Unpacks date = y*10000 + m*100 + d. date/10000 is y, date/100 - y*100 is m and the
			// rest is d. Month and day come out unpadded.
			int y = (date / 10000);
			int m = (date / 100 - y * 100);
			int d = (date - y * 10000 - m * 100);

			timeBuffer.delete(0, timeBuffer.length());
			timeBuffer.append(y + "-" + m + "-" + d + " " + hour + ":00:00");
			int allStep = 0;

			// Each entry merges two consecutive slots: steps at [2..61], types at [62..121]; type 2 marks walking.
			for (int j2 = 0; j2 < 30; j2++) {

				int allStep_Per_31s_1 = 0;
				int allStep_Per_31s_2 = 0;
				int result_step = 0;
				int result_type = 0;
				int _31s_1_step = dataTemp[j2 * 2 + 2];
				int _31s_1_type = dataTemp[j2 * 2 + 62];
				int _31s_2_step = dataTemp[j2 * 2 + 1 + 2];
				int _31s_2_type = dataTemp[j2 * 2 + 62 + 1];

				// Outcomes of the merge: if both slots are type 2, the entry is the sum of the two
				// with type 1; if only the first is type 2, the first's steps with type 1; if only
				// the second is type 2, the second's steps with type 1; if neither, the sum with
				// type 0, which carries no distance. For example, 30 steps of type 2 followed by
				// 12 steps of type 0 gives "30,d,c,1".
				if (_31s_1_type == 2) {
					result_type = 1;
					allStep_Per_31s_1 += _31s_1_step;
				}
				if (_31s_2_type == 2) {
					result_type = 1;
					allStep_Per_31s_2 += _31s_2_step;

				} else {

					if (_31s_1_type == 2) {
						allStep_Per_31s_2 = 0;
					} else {
						result_type = 0;
						allStep_Per_31s_2 = _31s_1_step + _31s_2_step;
					}

				}
				result_step = (allStep_Per_31s_1 + allStep_Per_31s_2);

				int steps = 0;
				int distances = 0;
				int calories = 0;
				int type = 0;

				steps = result_step;
				if (result_type == 1) {
					distances = steps * userHeight / 241;
					calories = userWeight * distances / 965;
					type = 1;
				} else {
					type = 0;
				}

				xmlBuffer_Temp.append(steps + "," + distances + "," + calories + "," + type);
				// Every entry but the last of the 30 is followed by "_".
				if (j2 != 30 - 1) {
					xmlBuffer_Temp.append("_");
				}
				if (type == 1) {
					allStep = allStep + steps;
				}
			}

			// As in the X6 upload, the totals come from the summed type-1 steps, with the same
			// integer rounding.
			int allDistance = allStep * userHeight / 241;
			int allCalorie = userWeight * allDistance / 965;

			xmlBuffer.append("<item>");
			xmlBuffer.append("<l>" + userid + "</l>");
			xmlBuffer.append("<s>" + allStep + "</s>");
			xmlBuffer.append("<d>" + allDistance + "</d>");
			xmlBuffer.append("<c>" + allCalorie + "</c>");
			xmlBuffer.append("<a>" + timeBuffer.toString() + "</a>");
			xmlBuffer.append("<de>");
			xmlBuffer.append(xmlBuffer_Temp.toString());
			xmlBuffer.append("</de></item>");
			// Cleared so the next hour starts with empty detail.
			xmlBuffer_Temp.delete(0, xmlBuffer_Temp.length());
		}

		xmlBuffer.append("</root>");



		param.add(new BasicNameValuePair("DataXML", xmlBuffer.toString()));
		param.add(new BasicNameValuePair("verCode", "VD2013"));

		AESXmlStr xs = new AESXmlStr(url, "", param);

		executorService.submit((new NetAsyncThread(xs, 40)));// not RequestType: built on the timer thread while the UI thread sets it

	}

	/**
	 * Uploads hourly heart-rate readings. Each array holds [0] a packed date, [1] the hour, and
	 * readings from index 2 to the end. The user id goes inside each item rather than as a request
	 * parameter.
	 */
	public void setSyncData_A6_HeartRate(String userid, int lastSyncDate, int lastSyncHour, List<int[]> dataHeartRate_A6) {
		if (dataHeartRate_A6 == null) {
			return;
		}

		String url = context.getResources().getString(R.string.Url_SyncData_A6_HeartRate);
		RequestType = 54;

		List<NameValuePair> param = new ArrayList<NameValuePair>();

		StringBuffer xmlBuffer = new StringBuffer();

		xmlBuffer.append("<root>");

		int dateTemp_Current = MyAplication.currentTime[0] * 10000 + MyAplication.currentTime[1] * 100 + MyAplication.currentTime[2];
		// One less than the current hour, so today's current hour is never sent. At hour 14, hours
		// up to 13 are sent.
		int currentHour = MyAplication.currentTime[3] - 1;

		// The loop starts at index 1, so entry 0 of the list is never sent.
		for (int i = 1; i < dataHeartRate_A6.size(); i++) {
			int[] temp = dataHeartRate_A6.get(i);
			int date = temp[0];

			int y = (date / 10000);
			int m = (date / 100 - y * 100);
			int d = (date - y * 10000 - m * 100);

			int hour = temp[1];

			if (date < lastSyncDate) {
				System.out.println("心率早于最后同步日期=" + temp[0] + "拒绝");
				continue;
			} else if (date == lastSyncDate && hour < lastSyncHour) {
				System.out.println("心率早于最后同步时间 小时=" + hour + "拒绝");
				continue;
			} else if (date == dateTemp_Current && hour > currentHour) {
				System.out.println("大于当前一小时时间=" + date + " " + hour + "拒绝");
				continue;
			}

			xmlBuffer.append("<item>");
			xmlBuffer.append("<id>" + userid + "</id><data>");

			int mean = 0;
			int meanCount = 0;

			// Readings are joined with commas, with the last one appended after the loop so there
			// is no trailing comma. Zero readings are written out but left out of the average.
			for (int j = 2; j < temp.length - 1; j++) {
				xmlBuffer.append(temp[j] + ",");

				if (temp[j] != 0) {
					mean += temp[j];
					meanCount++;
				}

			}
			if (temp[temp.length - 1] != 0) {
				mean += temp[temp.length - 1];
				meanCount++;
			}
			// Integer average of the nonzero readings. Readings 70, 0 and 80 give 150 / 2 = 75. If
			// every reading is zero, Avg stays 0.
			if (meanCount != 0) {
				mean = mean / meanCount;
			}

			xmlBuffer.append(temp[temp.length - 1]);
			xmlBuffer.append("</data><Avg>" + mean + "</Avg>");
			xmlBuffer.append("<time>" + y + "-" + m + "-" + d + " " + temp[1] + ":00:00</time></item>");
		}

		xmlBuffer.append("</root>");


		param.add(new BasicNameValuePair("DataXML", xmlBuffer.toString()));
		param.add(new BasicNameValuePair("verCode", "VD2013"));

		AESXmlStr xs = new AESXmlStr(url, "", param);

		executorService.submit((new NetAsyncThread(xs, 54)));// not RequestType: built on the timer thread while the UI thread sets it

	}

	/**
	 * Asks for today's heart-rate summary with HrType 3. It shares its URL with the detail
	 * request, which uses HrType 0. Reply case 56 posts only when parsing returns a non-null
	 * result.
	 */
	public void getHeartRateData_Day(String userid) {
		String url = context.getResources().getString(R.string.Url_SyncData_A6_HeartRate_Day);
		RequestType = 56;

		String Actime = GetMonthtoDate_New(0, 0, 0) + " 00:00:00";
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("Loginid", userid));
		param.add(new BasicNameValuePair("Acttime", Actime));
		param.add(new BasicNameValuePair("HrType", "3"));
		param.add(new BasicNameValuePair("verCode", "VD2013"));

		AESXmlStr xs = new AESXmlStr(url, "", param);

		executorService.submit((new NetAsyncThread(xs, RequestType)));
	}

	/**
	 * Requests one day's heart-rate detail. A null Actime means today; otherwise Actime must be
	 * yyyy-MM-dd, because a midnight time is appended to it.
	 */
	public void getHeartRateData_Detail(String userid, String Actime) {
		if (isIngetHeartRateData_Detail) {
			return;
		} else {
			String time2;
			if (Actime == null) {
				time2 = GetMonthtoDate_New(0, 0, 0) + " 00:00:00";
			} else {
				time2 = Actime + " 00:00:00";
			}

			isIngetHeartRateData_Detail = true;
			String url = context.getResources().getString(R.string.Url_SyncData_A6_HeartRate_Day);
			RequestType = 57;

			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("Loginid", userid));
			param.add(new BasicNameValuePair("Acttime", time2));
			param.add(new BasicNameValuePair("HrType", "0"));
			param.add(new BasicNameValuePair("verCode", "VD2013"));

			AESXmlStr xs = new AESXmlStr(url, "", param);

			executorService.submit((new NetAsyncThread(xs, RequestType)));
		}
	}

	/**
	 * Reply case 58 posts the trimmed text only when it is not empty.
	 */
	public void getServiceMsg() {
		String url = context.getResources().getString(R.string.Url_GetServiceMsg);
		RequestType = 58;

		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("PhoneType", "21"));
		param.add(new BasicNameValuePair("Language", MyAplication.LanguageType));
		param.add(new BasicNameValuePair("verCode", "VD2013"));

		AESXmlStr xs = new AESXmlStr(url, "", param);

		executorService.submit((new NetAsyncThread(xs, RequestType)));
	}

	/**
	 * Reply case 41 posts the version array, or a bare message 41 when the reply contains "10003"
	 * or no version was parsed.
	 */
	public void getFirmwareVersion(String userid, String devType) {
		System.out.println("============检查固件版本=" + devType);
		String url = context.getResources().getString(R.string.Url_GetFirmwareVersion);
		RequestType = 41;

		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("Loginid", userid));
		param.add(new BasicNameValuePair("BraceletType", devType));
		param.add(new BasicNameValuePair("verCode", "VD2013"));

		AESXmlStr xs = new AESXmlStr(url, "", param);

		executorService.submit((new NetAsyncThread(xs, RequestType)));

	}

	/**
	 * Its parameter list is null, so NetAsyncThread sends this one as a GET to the
	 * Url_UpdateSoft_smart address. Reply case 6 posts the parsed array.
	 */
	public void getServiceUpateData(String userid) {
		String addr = context.getResources().getString(R.string.Url_UpdateSoft);
		String addr_vd = context.getResources().getString(R.string.Url_UpdateSoft_smart);
		RequestType = 6;
		AESXmlStr xs = new AESXmlStr(addr_vd, "", null);
		executorService.submit((new NetAsyncThread(xs, RequestType)));
	}

	/**
	 * Sends one day index and stores it so case 44 can send the lower indexes one by one. Nothing
	 * is sent, and the chain stops, while the app's sync setting is off.
	 */
	public void setSportDataToQQHealthCenter(String userid, int IntDay) {

		System.out.println("同步数据到QQ健康中心=" + IntDay);
		if (!MyAplication.isSyncQQHealth) {
			return;
		}

		String url = context.getResources().getString(R.string.Url_QQ_Health_center);
		RequestType = 44;

		QQHealthCenter_Day = IntDay;

		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("LoginId", userid));
		param.add(new BasicNameValuePair("IntDay", "" + IntDay));

		AESXmlStr xs = new AESXmlStr(url, "", param);

		executorService.submit((new NetAsyncThread(xs, RequestType)));

	}

	/**
	 * Sends a third-party open id and access token with source 1. Its reply reaches the default
	 * branch as message 45.
	 */
	public void updateQQToken(String openID, String token) {

		RequestType = 45;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("ThirdId", openID));
		param.add(new BasicNameValuePair("ThridSource", "1"));
		param.add(new BasicNameValuePair("access_token", token));

		AESXmlStr xs = new AESXmlStr(context.getResources().getString(R.string.Url_SetQQ_Token), "", param);

		executorService.submit((new NetAsyncThread(xs, RequestType)));
	}

	/**
	 * Looks up a device identifier by the given serial. Its reply reaches the default branch as
	 * message 46.
	 */
	public void getAliCloudUUID(String addr) {
		RequestType = 46;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("sn", addr));
		param.add(new BasicNameValuePair("verCode", "VD2013"));

		AESXmlStr xs = new AESXmlStr(context.getResources().getString(R.string.Url_Get_AliCould_UUID), "", param);

		executorService.submit((new NetAsyncThread(xs, RequestType)));
	}


	/**
	 * data must hold steps, calories and distance at indexes 0 to 2. Duration is always sent as a
	 * single space.
	 */
	public void setDataToAliCloud(String battery, String Status_Sleep, String Times_TurnOver, String DateTime_Data, int[] data) {
		RequestType = 47;
		List<NameValuePair> param = new ArrayList<NameValuePair>();

		param.add(new BasicNameValuePair("Status_Battery_Capacity", battery));
		param.add(new BasicNameValuePair("Status_Sleep", Status_Sleep));
		param.add(new BasicNameValuePair("Times_TurnOver", Times_TurnOver));
		param.add(new BasicNameValuePair("DateTime_Data", DateTime_Data));
		param.add(new BasicNameValuePair("Exercise_Steps", data[0] + ""));
		param.add(new BasicNameValuePair("Exercise_Calories", data[1] + ""));
		param.add(new BasicNameValuePair("Exercise_Distance", data[2] + ""));
		param.add(new BasicNameValuePair("Exercise_Duration", " "));

		AESXmlStr xs = new AESXmlStr(context.getResources().getString(R.string.Url_Set_Data_AliCould), "", param);

		executorService.submit((new NetAsyncThread(xs, RequestType)));
	}





	/**
	 * Reply case 48 decides whether the server device or the locally selected device is used, and
	 * may call setDeviceID_Co.
	 */
	public void getDeviceID_Co(String userid) {
		String url = context.getResources().getString(R.string.Url_GetDeviceID);
		RequestType = 48;

		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("LoginID", userid));
		param.add(new BasicNameValuePair("verCode", "VD2013"));

		AESXmlStr xs = new AESXmlStr(url, "", param);

		executorService.submit((new NetAsyncThread(xs, RequestType)));

	}

	/**
	 * Returns at once while a previous set is pending. Case 49 clears the static guard whatever
	 * the reply says.
	 */
	public void setDeviceID_Co(String userid, String DeviceID) {
		if (isConnectting_GetDeviceID) {
			return;
		} else {
			isConnectting_GetDeviceID = true;
		}
		String url = context.getResources().getString(R.string.Url_SetDeviceID);
		RequestType = 49;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("LoginID", userid));
		param.add(new BasicNameValuePair("DeviceID", DeviceID));
		param.add(new BasicNameValuePair("verCode", "VD2013"));

		AESXmlStr xs = new AESXmlStr(url, "", param);
		executorService.submit((new NetAsyncThread(xs, RequestType)));
	}

	/**
	 * A cache hit sets MyAplication.myIcon at once and posts nothing. A miss downloads the icon as
	 * type 0, and the download thread sets myIcon when it finishes. Empty names, and names
	 * containing a newline, are ignored.
	 */
	public void downloadUserImg(String url) {
		if (url == null || url.equals("") || url.contains("\n")) {
			return;
		}

		DownImag dmg = new DownImag();
		dmg.setType(0);

		BitmapDrawable bitmap = getImgFromFile(url);
		dmg.setUrl(context.getResources().getString(R.string.Url_GetImg) + url);
		if (bitmap != null) {
			dmg.setImag(bitmap);
			MyAplication.myIcon = bitmap;

		} else {
			executorService.submit((new DownNetImgeThread(dmg)));
		}
	}

	/**
	 * Fetches one icon of the friend list (type 1) or the search list (type 2) and moves on to the
	 * next entry when this one is done. Entries are handled in order, one at a time.
	 */
	public void downloadFriendsImg(int type) {

		String url = null;
		String nicnameString = null;
		int id = 0;
		int size = 0;

		if (type == 1)
		{
			// The cursor is incremented before the bounds check, so after the last entry every
			// further call returns at once.
			friendsListDownImgID++;
			id = friendsListDownImgID;
			size = friendsList.friendsList.size();
			if (id >= size) {
				return;
			}
			url = friendsList.friendsList.get(id).getUheadImgUrl();
			nicnameString = friendsList.friendsList.get(id).getNicname();

		} else if (type == 2)
		{
			searchfriendsListDownImgID++;

			id = searchfriendsListDownImgID;
			size = friendSearchResult.friendsList.size();
			if (id >= size) {
				return;
			}
			url = friendSearchResult.friendsList.get(id).getUheadImgUrl();
			nicnameString = friendSearchResult.friendsList.get(id).getNicname();

		}

		// Only types 1 and 2 can get here with id < size. Any other type leaves both at 0, so the
		// method does nothing.
		if (id < size) {
			// An entry with no usable URL is skipped by moving straight to the next one.
			if (url == null || url.equals("") || url.contains("\n")) {

				if (type == 1)
				{
					downloadFriendsImg(1);
				} else if (type == 2)
				{
					downloadFriendsImg(2);

				}
				return;
			}

			DownImag dmg = new DownImag();
			// The cache is keyed by the bare image name, before the base URL is added.
			BitmapDrawable bitmap = getImgFromFile(url);
			dmg.setNicname(nicnameString);
			dmg.setIndex(id);
			dmg.setType(type);
			dmg.setImgName(url);

			url = context.getResources().getString(R.string.Url_GetImg) + url;

			dmg.setUrl(url);
			// A cache hit posts its icon and recurses at once on the calling thread, so a run of
			// cached entries is walked without any network use. A miss hands over to
			// DownNetImgeThread, which continues the chain after its download.
			if (bitmap != null) {
				dmg.setImag(bitmap);
				if (type == 1)
				{
					handler.obtainMessage(17, dmg).sendToTarget();
					downloadFriendsImg(1);
				} else if (type == 2)
				{
					handler.obtainMessage(18, dmg).sendToTarget();
					downloadFriendsImg(2);
				}

			} else {
				executorService.submit((new DownNetImgeThread(dmg)));
			}
		}
	}

	/**
	 * Starts a lookup for every ranked user at once, not one at a time as the other chains do.
	 * Entries with no usable URL are skipped and get no message.
	 */
	public void downloadTop3Img(RankingTop3 rankingTop3) {

		for (int i = 0; i < rankingTop3.getUserid().length; i++) {
			String url = rankingTop3.getIconUrl()[i];
			if (url == null || url.equals("") || url.contains("\n")) {
				continue;
			}

			DownImag dmg = new DownImag();
			BitmapDrawable bitmap = getImgFromFile(url);
			dmg.setNicname(rankingTop3.getName()[i]);
			dmg.setIndex(i);
			dmg.setType(3);
			dmg.setImgName(url);

			url = context.getResources().getString(R.string.Url_GetImg) + url;

			dmg.setUrl(url);
			if (bitmap != null) {
				dmg.setImag(bitmap);
				rankingTop3.setIcon(bitmap, i);

				final DownImag dmg1 = dmg;
				// Cached icons are posted 500 ms later, so they reach the handler after the
				// ranking message that case 28 posts right after this call.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						handler.obtainMessage(29, dmg1).sendToTarget();

					}
				}, 500);

			} else {
				executorService.submit((new DownNetImgeThread(dmg)));
			}
		}

	}

	/**
	 * Walks rankingTop50List one entry at a time, as the friend chain does. type is passed
	 * through, and case 32 uses 4, the type that DownNetImgeThread continues.
	 */
	public void downloadTop50Img(int type) {
		try {
			String url = null;

			rankingTop50ListDownImgID++;
			if (rankingTop50ListDownImgID < rankingTop50List.rankingList.size()) {

				url = rankingTop50List.rankingList.get(rankingTop50ListDownImgID).getUheadImgUrl();
				if (url == null || url.equals("") || url.contains("\n")) {
					downloadTop50Img(type);
					return;
				}

				DownImag dmg = new DownImag();
				BitmapDrawable bitmap = getImgFromFile(url);
				dmg.setNicname(rankingTop50List.rankingList.get(rankingTop50ListDownImgID).getName());
				dmg.setIndex(rankingTop50ListDownImgID);
				dmg.setType(type);
				dmg.setImgName(url);

				url = context.getResources().getString(R.string.Url_GetImg) + url;

				dmg.setUrl(url);
				if (bitmap != null) {
					dmg.setImag(bitmap);
					rankingTop50List.rankingList.get(rankingTop50ListDownImgID).setDrawableImg(bitmap);

					// For a cached icon, the rest of the chain runs before this entry's message is
					// posted, so messages for a cached run arrive in reverse order.
					downloadTop50Img(type);
					handler.obtainMessage(33, dmg).sendToTarget();

				} else {
					executorService.submit((new DownNetImgeThread(dmg)));
				}

			}
		} catch (Exception e) {

		}
	}

	/**
	 * Stretches to width by height without keeping the aspect ratio. A 200x400 bitmap to 100x100
	 * uses scales 0.5 and 0.25.
	 */
	public Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {

		int w = bitmap.getWidth();

		int h = bitmap.getHeight();

		Matrix matrix = new Matrix();

		float scaleWidth = (float) width / w;

		float scaleHeight = (float) height / h;
		matrix.reset();

		matrix.postScale(scaleWidth, scaleHeight);

		Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
		return newbmp;
	}

	/**
	 * Writes the icon as a JPEG at quality 100. Any error, including a name without a dot, is
	 * swallowed, so the icon is simply not cached.
	 */
	public void saveImg(Bitmap image, String imgName) {
		try {
			// Skip caching when less than 50 MB are free.
			if (readAvailableSize() < 50) {
				return;
			}
			// The cache file name is the image name with its extension swapped, the same key that
			// getImgFromFile reads.
			String s = changeImgName(imgName);
			File file = new File(dirFile, s);
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			image.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
			fileOutputStream.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Returns null when no cached file exists or it does not decode. A hit is scaled to the icon
	 * size.
	 */
	public BitmapDrawable getImgFromFile(String imgName) {
		String s, pathName;
		File f;
		Bitmap bitmap = null;
		BitmapDrawable bitmapDrawable = null;

		s = changeImgName(imgName);

		// Built the same way as saveImg's File(dirFile, s), so both point at the same file.
		pathName = dirFile + "/" + s;
		f = new File(pathName);
		if (f.exists())
		{
			try {
				bitmap = BitmapFactory.decodeFile(pathName, null);
			} catch (Exception e) {
				return bitmapDrawable;
			}
			if (bitmap == null) // a truncated or corrupt file
				return bitmapDrawable;
			bitmap = zoomBitmap(bitmap, iconWith, iconHight);
			bitmapDrawable = new BitmapDrawable(bitmap);
			return bitmapDrawable;
		}
		return bitmapDrawable;
	}

	/**
	 * Same lookup as getImgFromFile, but the result is posted as message 35. Nothing is sent when
	 * the file is absent or does not decode.
	 */
	public void getImgFromFileToHandler(String imgName) {
		String s, pathName;
		File f;
		Bitmap bitmap = null;

		s = changeImgName(imgName);

		pathName = dirFile + "/" + s;
		f = new File(pathName);
		if (f.exists())
		{
			try {
				bitmap = BitmapFactory.decodeFile(pathName, null);

			} catch (Exception e) {
				return;
			}
			if (bitmap == null)
				return;
			bitmap = zoomBitmap(bitmap, iconWith, iconHight);
			BitmapDrawable bd = new BitmapDrawable(bitmap);
			handler.obtainMessage(35, bd).sendToTarget();
			return;
		}
	}

	/**
	 * Replaces every occurrence of the last extension with ".vdimg", so "ab.png" becomes
	 * "ab.vdimg". A name with no dot makes substring(-1) throw StringIndexOutOfBoundsException.
	 */
	private String changeImgName(String fileName) {

		int offset = fileName.lastIndexOf(".");
		String fileType = fileName.substring(offset);
		String str = fileName.replace(fileType, ".vdimg");
		return str;
	}

	/**
	 * useCode is parallel to imgList and must be at least as long. Files whose code is 0 are
	 * deleted, and all others are kept.
	 */
	public void cleanUnUseImg(List<String> imgList, int[] useCode) {
		if (imgList == null) {
			return;
		}
		for (int i = 0; i < imgList.size(); i++) {
			File file = new File(imgList.get(i));
			if (useCode[i] == 0) {
				file.delete();
			}
		}
	}

	/**
	 * Lists full paths of the plain files in path. If path is not a readable directory, listFiles
	 * returns null and the loop throws.
	 */
	private List<String> buildListForSimpleAdapter(String path) {
		File[] files = new File(path).listFiles();
		List<String> list = new ArrayList<String>();
		for (File file : files) {
			if (!file.isDirectory()) {
				String fileName = file.toString();
				list.add(fileName);
			}
		}
		return list;
	}

	/**
	 * Runs on the pool thread that made the request. It parses the reply for the request code,
	 * updates any shared state and posts handler messages. Besides the request codes, it uses 50
	 * for a failed request and 52 for an exception raised while handling a reply.
	 */
	protected void doPostExecute(String result, int excuteType) {

		System.out.println("NetManager异步执行=" + excuteType);
		// "-3" means the request failed: release every pending-request flag.
		if (result.equals("-3")) {

			handler.obtainMessage(50).sendToTarget();

			isConnectting_r19_Request_GetSportData_Hour = false;
			isConnectting_r4_Request_GetSportData_Day = false;
			isConnectting_r13_Request_GetSportData_Week = false;
			isConnectting_r14_Request_GetSportData_Month = false;
			isConnectting_r1_Request_GetPersonInfo = false;
			isConnectting_r20_Request_GetSleepData = false;
			isConnectting_r28_Request_GetTop3 = false;
			isConnectting_r32_Request_GetRankingTop50 = false;
			isConnectting_r5_Request_SetAweekData = false;
			isConnectting_GetFriendList = false;
			isConnectting_GetPKList = false;
			isConnectting_GetFriendMessage = false;
			isConnectting_GetPKMessage = false;
		}

		// The switch still runs after a "-3" failure, with "-3" as its input, so each case clears
		// its own flag and passes that text to its parser or its "true" test.
		MyXmlPullParser parser = new MyXmlPullParser();
		try {
			switch (excuteType) {
				case 1:
					isConnectting_r1_Request_GetPersonInfo = false;
					userinfo = null;
					// Profile parsing. The message is posted even when the result is null.
					userinfo = parser.ParserUserIndo(result);

					handler.obtainMessage(excuteType, userinfo).sendToTarget();
					if (userinfo != null)
					{

						String url = userinfo.getHeadImgUrl();

						// With no usable head-icon URL, the current icon is cleared rather than
						// kept.
						if (url == null || url.equals("") || url.contains("\n")) {
							MyAplication.myIcon = null;
							return;
						}


						DownImag dmg = new DownImag();
						dmg.setNicname("");
						dmg.setIndex(0);
						dmg.setType(5);
						dmg.setImgName(url);

						url = context.getResources().getString(R.string.Url_GetImg) + url;

						dmg.setUrl(url);

						// Type 5 makes the download thread store the icon in MyAplication.myIcon.
						executorService.submit((new DownNetImgeThread(dmg)));

					}
					break;
				case 7:

					// Search results. A null parse posts message 7 with no object and starts no
					// icon chain.
					friendSearchResult = null;
					friendSearchResult = parser.ParserFriendSSsData(result);
					if (friendSearchResult == null) {
						handler.obtainMessage(excuteType, null).sendToTarget();
						return;
					}

					handler.obtainMessage(excuteType, friendSearchResult).sendToTarget();

					// Resets the search cursor so the chain starts at entry 0.
					searchfriendsListDownImgID = -1;
					downloadFriendsImg(2);
					break;
				case 8:
					// Any reply containing "true", in any case, counts as success; "-3" gives
					// false.
					if (result.toLowerCase().contains("true")) {
						handler.obtainMessage(excuteType, true).sendToTarget();
					} else {
						handler.obtainMessage(excuteType, false).sendToTarget();
					}
					break;
				case 28:
					isConnectting_r28_Request_GetTop3 = false;
					// Top-three ranking. Icons are started before the ranking message is posted.
					RankingTop3 rankingTop3 = parser.ParserTop3Ranking(result);
					downloadTop3Img(rankingTop3);
					handler.obtainMessage(excuteType, rankingTop3).sendToTarget();
					break;
				case 32:
					isConnectting_r32_Request_GetRankingTop50 = false;
					// The list is posted even when it is null, but the icon chain starts only for
					// a non-null list.
					rankingTop50List = parser.parserRankingTop50(result);

					handler.obtainMessage(excuteType, rankingTop50List).sendToTarget();

					if (rankingTop50List != null) {
						rankingTop50ListDownImgID = -1;
						downloadTop50Img(4);
					}

					break;
				case 34:
					int[] data = parser.parserHistoryBest(result);
					handler.obtainMessage(excuteType, data).sendToTarget();
					break;
				case 37:
					GoodOrBadData goodOrBadData = parser.parserGoodOrBadData(result);
					handler.obtainMessage(excuteType, goodOrBadData).sendToTarget();
					break;
				case 42:
				case 19:
					// Codes 42 and 19 share this handling. A parsed result is first reshaped into
					// the weekly arrays, and then posted.
					isConnectting_r19_Request_GetSportData_Hour = false;
					trendData_Hour = null;
					trendData_Hour = parser.ParserTrendData(result);
					if (trendData_Hour == null) {
						handler.obtainMessage(excuteType, null).sendToTarget();

					} else {
						x6SportDataSwith(trendData_Hour);
						handler.obtainMessage(excuteType, trendData_Hour).sendToTarget();
					}
					break;

				case 4:
					// Daily totals. The list always ends with today: an empty or failed reply gets
					// a single zero entry for today. The handler gets 1, and the data goes to
					// MyAplication.trendData_Day.
					isConnectting_r4_Request_GetSportData_Day = false;
					trendData_Day = null;
					trendData_Day = parser.ParserTrendData(result);
					if (trendData_Day == null || trendData_Day.trendDataList.size() == 0) {
						if (trendData_Day == null) {
							trendData_Day = new TrendData();
						}
						TrendData.TrendDataItem trendItem = trendData_Day.getTrendDataItem();
						trendItem.setActtime(GetMonthtoDate_New(0, 0, 0));
						trendItem.setCalorie("0");
						trendItem.setDistance("0");
						trendItem.setSleep("0");
						trendItem.setStep("0");
						trendItem.setStorey("0");
						trendData_Day.trendDataList.add(trendItem);
						MyAplication.trendData_Day = trendData_Day;
						handler.obtainMessage(excuteType, 1).sendToTarget();
					} else
					{
						int size = trendData_Day.trendDataList.size();
						TrendData.TrendDataItem trendItem1 = trendData_Day.trendDataList.get(size - 1);
						String today = GetMonthtoDate_New(0, 0, 0);

						// contains rather than equals, so an acttime that has a time after the
						// date still matches today.
						if (!trendItem1.getActtime().contains(today)) {
							TrendData.TrendDataItem trendItem2 = trendData_Day.getTrendDataItem();
							trendItem2.setActtime(today);
							trendItem2.setCalorie("0");
							trendItem2.setDistance("0");
							trendItem2.setSleep("0");
							trendItem2.setStep("0");
							trendItem2.setStorey("0");
							trendData_Day.trendDataList.add(trendItem2);
						}
						MyAplication.trendData_Day = trendData_Day;
						handler.obtainMessage(excuteType, 1).sendToTarget();
					}
					break;
				case 13:
					// Week and month results are posted even when they are null, and the guard is
					// cleared after the post.
					trendData_Week = null;
					trendData_Week = parser.ParserTrendData(result);


					handler.obtainMessage(excuteType, trendData_Week).sendToTarget();
					isConnectting_r13_Request_GetSportData_Week = false;
					break;
				case 14:
					trendData_Month = null;
					trendData_Month = parser.ParserTrendData(result);
					handler.obtainMessage(excuteType, trendData_Month).sendToTarget();

					isConnectting_r14_Request_GetSportData_Month = false;
					break;
				case 16:
					isConnectting_GetPKList = false;
					PKData pkData = parser.ParserPKData(result);
					handler.obtainMessage(16, pkData).sendToTarget();
					break;
				case 20:
					// Sleep records. An empty or failed parse posts 0 first, and message 1 still
					// follows at the end.
					isConnectting_r20_Request_GetSleepData = false;
					SleepData sleepData = parser.ParserSleepData(result);

					if (sleepData == null || sleepData.sleepList.size() < 1) {
						handler.obtainMessage(excuteType, 0).sendToTarget();
					}

					// An empty global store takes the reply as it is. Otherwise the reply's first
					// day overwrites the stored last day, which may have grown since the last
					// fetch, and the remaining days are appended.
					if (MyAplication.sleepData == null || MyAplication.sleepData.sleepList.size() == 0) {
						MyAplication.sleepData = sleepData;
					} else {
						// Any error during the merge, such as an empty reply, stops it partway and
						// is swallowed.
						try {
							SleepData.SleepItem_Day lastSleepItem = MyAplication.sleepData.sleepList.get(MyAplication.sleepData.sleepList.size() - 1);

							lastSleepItem.setSleepCout(sleepData.sleepList.get(0).getSleepCout());
							lastSleepItem.setDate_Start(sleepData.sleepList.get(0).getDate_Start());
							lastSleepItem.setDate_Stop(sleepData.sleepList.get(0).getDate_Stop());
							lastSleepItem.setDate(sleepData.sleepList.get(0).getDate());
							lastSleepItem.setHour(sleepData.sleepList.get(0).getHour());
							lastSleepItem.setRolls(sleepData.sleepList.get(0).getRolls());

							for (int i = 1; i < sleepData.sleepList.size(); i++) {
								MyAplication.sleepData.sleepList.add(sleepData.sleepList.get(i));
							}

							int size = MyAplication.sleepData.sleepList.size();
							if (size > 0) {
								String date = MyAplication.sleepData.sleepList.get(size - 1).getDate_Stop();


								// Adds a placeholder day for today when the last stored day does
								// not end today, so the list always reaches today.
								String date_sleepString = GetMonthtoDate_New(0, 0, 0);
								if (!date.contains(date_sleepString)) {
									SleepData.SleepItem_Day sleepItem = MyAplication.sleepData.getSleepItem(8);

									sleepItem.setDate_Start(date_sleepString);
									sleepItem.setDate_Stop(date_sleepString);
									MyAplication.sleepData.sleepList.add(sleepItem);
								}
							} else {
								String date_sleepString = GetMonthtoDate_New(0, 0, 0);
								SleepData.SleepItem_Day sleepItem = MyAplication.sleepData.getSleepItem(8);

								sleepItem.setDate_Start(date_sleepString);
								sleepItem.setDate_Stop(date_sleepString);
								MyAplication.sleepData.sleepList.add(sleepItem);
							}
						} catch (Exception e) {
						}
					}
					handler.obtainMessage(excuteType, 1).sendToTarget();
					break;
				case 2:
					try {
						// A reply without exactly one "#", or one that fails to parse, posts null.
						String[] sleepTime = parser.ParserSleepTime(result).split("#");
						if (sleepTime == null || sleepTime.length != 2) {
							handler.obtainMessage(excuteType, null).sendToTarget();

						} else {
							handler.obtainMessage(excuteType, sleepTime).sendToTarget();
						}
					} catch (Exception e) {
						handler.obtainMessage(excuteType, null).sendToTarget();
					}

					break;
				case 3:
					if (result.toLowerCase().contains("true")) {
						handler.obtainMessage(excuteType, true).sendToTarget();

					} else {
						handler.obtainMessage(excuteType, false).sendToTarget();

					}
					break;
				case 5:
					// Clears the upload guard, then reports success when the reply contains
					// "true".
					isConnectting_r5_Request_SetAweekData = false;
					if (result.toLowerCase().contains("true")) {
						handler.obtainMessage(excuteType, true).sendToTarget();
					} else {
						handler.obtainMessage(excuteType, false).sendToTarget();
					}
					break;
				case 6:
					String[] upData = parser.ParserUPSData(result);
					handler.obtainMessage(excuteType, upData).sendToTarget();
					break;
				case 9:
					isConnectting_GetFriendList = false;
					// Only stores and posts the list; it does not start its icon chain.
					friendsList = parser.ParserFriendsData(result);
					handler.obtainMessage(excuteType, friendsList).sendToTarget();

					break;
				case 18:
					handler.obtainMessage(excuteType).sendToTarget();
					break;
				case 10:
					handler.obtainMessage(excuteType).sendToTarget();
					break;
				case 11:
					handler.obtainMessage(excuteType).sendToTarget();
					break;
				case 26:
					if (result.toLowerCase().contains("true")) {
						handler.obtainMessage(excuteType, true).sendToTarget();
					} else {
						handler.obtainMessage(excuteType, false).sendToTarget();
					}
					break;
				case 12:
					isConnectting_GetFriendMessage = false;
					// Friend applications are posted even when parsing returns null.
					MsgData friendsApplyList = parser.ParserFriendApplyList(result);
					handler.obtainMessage(excuteType, friendsApplyList).sendToTarget();
					break;
				case 15:
					if (result.toLowerCase().contains("true")) {
						handler.obtainMessage(excuteType, true).sendToTarget();
					} else {
						handler.obtainMessage(excuteType, false).sendToTarget();
					}
					break;
				case 21:
					// Alarm data arrives as two messages, 21 for the values and 22 for the names,
					// read from the parser after a successful parse.
					boolean isDataOK = parser.ParserAlarmClockData(result);
					if (isDataOK) {
						int[][] dev_Data_AlarmClock = parser.getDev_Data_AlarmClock();
						String[] clockName = parser.getClockName();
						handler.obtainMessage(21, dev_Data_AlarmClock).sendToTarget();
						handler.obtainMessage(22, clockName).sendToTarget();
					} else {
						handler.obtainMessage(23).sendToTarget();
					}

					break;
				case 24:
					if (result.toLowerCase().contains("true")) {
						handler.obtainMessage(24, true).sendToTarget();
					} else {
						handler.obtainMessage(24, false).sendToTarget();
					}
					break;
				case 25:
					MsgData pkMsgData = parser.ParserPKMessage(result);
					if (pkMsgData != null) {
						handler.obtainMessage(excuteType, pkMsgData).sendToTarget();
					}
					break;
				case 27:
					if (result.toLowerCase().contains("true")) {
						handler.obtainMessage(excuteType, true).sendToTarget();
					} else {
						handler.obtainMessage(excuteType, false).sendToTarget();
					}
					break;
				case 30:
					if (result.toLowerCase().contains("true")) {
						handler.obtainMessage(excuteType, true).sendToTarget();
					} else {
						handler.obtainMessage(excuteType, false).sendToTarget();
					}
					break;
				case 31:
					if (result.toLowerCase().contains("true")) {
						handler.obtainMessage(excuteType, true).sendToTarget();
					} else {
						handler.obtainMessage(excuteType, false).sendToTarget();
					}
					break;
				case 38:
					if (result.toLowerCase().contains("true")) {
						handler.obtainMessage(excuteType, true).sendToTarget();
					} else {
						handler.obtainMessage(excuteType, false).sendToTarget();
					}
					break;
				case 44:
					System.out.println("同步数据到QQ健康中心返回=" + result);
					// Upload the remaining days one at a time.
					if (QQHealthCenter_Day > 0) {
						QQHealthCenter_Day--;
						// Starting from 3, the chain sends 3, 2, 1 and 0, four requests in all,
						// each reply triggering the next.
						setSportDataToQQHealthCenter(MyAplication.userID, QQHealthCenter_Day);
					}
					break;

				case 41:
					System.out.println("X6Firmware更新数据=" + result);
					// "10003" anywhere in the reply overrides any parsed version and posts a bare
					// message.
					String[] firmwareVersion = parser.parserFirmwareVersion_X6(result);
					if (result.contains("10003")) {
						handler.obtainMessage(excuteType).sendToTarget();
						return;
					}
					if (firmwareVersion != null) {
						String x6version = firmwareVersion[0];
						if (x6version == null) {
							handler.obtainMessage(excuteType).sendToTarget();
						} else {
							handler.obtainMessage(excuteType, firmwareVersion).sendToTarget();
						}
					} else {
						handler.obtainMessage(excuteType).sendToTarget();
					}
					break;
				case 40:
					System.out.println("X6更新数据=" + result);

					// Sync uploads report success only when the reply contains the code "10002".
					if (result.toLowerCase().contains("10002")) {
						handler.obtainMessage(excuteType, true).sendToTarget();
					} else {
						handler.obtainMessage(excuteType, false).sendToTarget();
					}

					break;
				case 43:
					// Writes each downloaded hour into the Bluetooth service's history at the row
					// whose historyDate_Map date matches. Hours with no matching row are dropped.
					X6DetailData x6DetailData = parser.ParserTrendDataDetail_X6(result);
					// A reply containing "false" returns before the availability flag below is
					// set.
					if (result.toLowerCase().contains("false")) {
						return;
					}

					if (x6DetailData != null) {
						for (int i = 0; i < x6DetailData.x6DetailList.size(); i++) {

							// Calendar months start at 0, hence the +1 to compare with the 1-based
							// month in historyDate_Map.
							int nYear = x6DetailData.x6DetailList.get(i).getDate().get(Calendar.YEAR);
							int nMon = x6DetailData.x6DetailList.get(i).getDate().get(Calendar.MONTH) + 1;
							int nDay = x6DetailData.x6DetailList.get(i).getDate().get(Calendar.DATE);
							int nHour = x6DetailData.x6DetailList.get(i).getDate().get(Calendar.HOUR_OF_DAY);


							for (int k = 0; k < MyAplication.historyDate_Map.length; k++) {
								int bYear = MyAplication.historyDate_Map[k][1];
								int bMon = MyAplication.historyDate_Map[k][2];
								int bDay = MyAplication.historyDate_Map[k][3];

								if (nYear == bYear && nMon == bMon && nDay == bDay) {


									BluetoothLeService_Vidonn2.historyDetail_Steps_All[k][nHour] = x6DetailData.x6DetailList.get(i).getHourData();
									break;
								}
							}
						}
						handler.obtainMessage(excuteType).sendToTarget();
					}
					// Set even when parsing returned null, so the history is marked available
					// after every reply that does not contain "false".
					BluetoothLeService_Vidonn2.isAble_historyDetail_Steps_All = true;

					break;
				case 48:
					// date_dev[0] is the server's device name and date_dev[1] is a flag. Flag "1"
					// sets co_DeviceFlag 1; anything else, or a parse error, sets 2 and posts 0.
					String[] date_dev = parser.ParserDeviceID(result);
					if (date_dev != null) {
						try {
							if (date_dev[1].equals("1")) {
								MyAplication.co_DeviceFlag = 1;

								// If the server device is not an X6, the locally selected device
								// replaces it, is sent back with setDeviceID_Co, and 2 is posted.
								// Otherwise the server name is kept and 1 is posted.
								if (!date_dev[0].trim().toLowerCase().contains("x6")) {
									MyAplication.co_ServiceDevName = MyAplication.UserCurrentSelcetDevName;
									setDeviceID_Co(MyAplication.userID, MyAplication.UserCurrentSelcetDevName);
									handler.obtainMessage(excuteType, 2).sendToTarget();
								} else {
									MyAplication.co_ServiceDevName = date_dev[0];
									handler.obtainMessage(excuteType, 1).sendToTarget();
								}

							} else {
								MyAplication.co_DeviceFlag = 2;
								handler.obtainMessage(excuteType, 0).sendToTarget();
							}
						} catch (Exception e) {
							MyAplication.co_DeviceFlag = 2;
							handler.obtainMessage(excuteType, 0).sendToTarget();
						}

					}
					break;

				case 49:
					// Only logs the reply. The guard is cleared whatever the outcome.
					isConnectting_GetDeviceID = false;
					System.out.println("设置后台DeviceID返回=" + result);
					result.contains("10002");
					break;

				case 50:
					System.out.println("设置后台DeviceID返回=" + result);
					result.toLowerCase().contains("true");
					break;

				case 54:
					System.out.println("A6更新心率数据=" + result);

					// Heart-rate upload success is detected by "10002", like the step sync.
					if (result.toLowerCase().contains("10002")) {
						handler.obtainMessage(excuteType, true).sendToTarget();
					} else {
						handler.obtainMessage(excuteType, false).sendToTarget();
					}
					break;
				case 56:
					TrendData hearRateData_Day = parser.ParserTrendData_HeartRate(result);
					if (hearRateData_Day != null) {
						handler.obtainMessage(excuteType, hearRateData_Day).sendToTarget();
					}
					break;
				case 57:
					try {
						isIngetHeartRateData_Detail = false;
						// The guard is cleared before parsing, so a parse exception still allows
						// the next request. An empty list posts nothing.
						List<int[]> lis = parser.ParserDetailData_HeartRate(result);
						if (lis != null && lis.size() > 0) {
							handler.obtainMessage(excuteType, lis).sendToTarget();
						}
					} catch (Exception e) {
						return;
					}
					break;
				case 58:
					String serviceMSG = parser.ParserServiceMSG(result).trim();
					if (serviceMSG != null && serviceMSG.length() > 0) {
						handler.obtainMessage(excuteType, serviceMSG).sendToTarget();
					}
					break;
				default:
					// Codes with no case of their own, such as 39, 45, 46 and 47, post a message
					// with no object.
					handler.obtainMessage(excuteType).sendToTarget();
					break;
			}
		} catch (Exception e) {
			// Any exception thrown while handling a reply posts 52, and the stack trace is
			// printed.
			handler.obtainMessage(52).sendToTarget();

			System.out.println("netmanager异常" + e.toString());
			e.printStackTrace();
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw, true));
			String str = sw.toString();
			System.out.println("==========");
			System.out.println(str);
		}
	}

	/**
	 * Spreads hourly results over seven days by 24 hours. It also rewrites each item's acttime to
	 * the bare date and records the hour in it.
	 */
	private void x6SportDataSwith(TrendData trendData_Hour) {
		dev_Data_AWeekData_date_Net = new String[7];
		dev_Data_AWeek_Distance_Net = new int[7][24];
		dev_Data_AWeek_Steps_Net = new int[7][24];


		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd H");
		SimpleDateFormat tDateFormat = new SimpleDateFormat("yyyy-MM-dd");

		
		
		// Every day slot gets its date even when no item falls on that day, so the day labels are
		// always complete.
		dev_Data_AWeekData_date_Net[0] = GetMonthtoDate_New(0, 0, -6);
		dev_Data_AWeekData_date_Net[1] = GetMonthtoDate_New(0, 0, -5);
		dev_Data_AWeekData_date_Net[2] = GetMonthtoDate_New(0, 0, -4);
		dev_Data_AWeekData_date_Net[3] = GetMonthtoDate_New(0, 0, -3);
		dev_Data_AWeekData_date_Net[4] = GetMonthtoDate_New(0, 0, -2);
		dev_Data_AWeekData_date_Net[5] = GetMonthtoDate_New(0, 0, -1);
		dev_Data_AWeekData_date_Net[6] = GetMonthtoDate_New(0, 0, 0);

		for (int i = 0; i < trendData_Hour.trendDataList.size(); i++) {
			try {
				// acttime must look like "yyyy-MM-dd H". An item that does not parse is printed
				// and skipped.
				Date myDate = sDateFormat.parse(trendData_Hour.trendDataList.get(i).getActtime());

				String dateString = tDateFormat.format(myDate);
				int hour = myDate.getHours();

				trendData_Hour.trendDataList.get(i).setActtime(dateString);
				trendData_Hour.trendDataList.get(i).setActHour(hour);

				// Today maps to 6 - 0 = 6 and six days ago to 0. A date older than that gives a
				// negative index, which throws outside the ParseException catch and ends in
				// message 52.
				int daysOfTwo = daysOfTwo(myDate);
				daysOfTwo = 6 - daysOfTwo;

				int distance;
				try {
					// A distance or step value that is missing or not a number is stored as 0.
					distance = Integer.parseInt(trendData_Hour.trendDataList.get(i).getDistance());
				} catch (Exception e) {
					distance = 0;
				}

				int step;
				try {
					step = Integer.parseInt(trendData_Hour.trendDataList.get(i).getStep().trim());
				} catch (Exception e) {
					step = 0;
				}

				dev_Data_AWeekData_date_Net[daysOfTwo] = dateString;

				dev_Data_AWeek_Distance_Net[daysOfTwo][hour] = distance;
				dev_Data_AWeek_Steps_Net[daysOfTwo][hour] = step;

			} catch (ParseException e1) {
				e1.printStackTrace();
			}
		}

	}

	/**
	 * Counts whole days back to today by day of year, a year end crossed at that year's length.
	 * Today day 40 and a date on day 35 gives 5; today day 3 and day 360 gives 3 + 365 - 360 = 8
	 * (9 when that year was a leap year).
	 */
	public static int daysOfTwo(Date fDate) {
		Calendar aCalendar = Calendar.getInstance();

		// Read before setTime, so day2 is today's day of year.
		int day2 = aCalendar.get(Calendar.DAY_OF_YEAR);

		aCalendar.setTime(fDate);

		int day1 = aCalendar.get(Calendar.DAY_OF_YEAR);

		// A later day-of-year than today means the date lies in the previous year.
		return day1 > day2 ? day2 + aCalendar.getActualMaximum(Calendar.DAY_OF_YEAR) - day1 : day2 - day1;

	}

	/**
	 * Free space in whole megabytes on the storage chosen by the constructor. saveImg refuses to
	 * cache below 50.
	 */
	public static float readAvailableSize() {
		return isSDcard ? readSDCard() : readSystem();
	}

	public static float readSDCard() {
		float availableSize = 0;
		try {
			String sdcard = Environment.getExternalStorageState();
			if (sdcard.equals(Environment.MEDIA_MOUNTED)) {
				File sdcardDir = Environment.getExternalStorageDirectory();
				StatFs sf = new StatFs(sdcardDir.getPath());
				long blockSize = sf.getBlockSize();

				long blockCount = sf.getBlockCount();

				long availCount = sf.getAvailableBlocks();

				// Whole megabytes, rounded down by integer division. 1000000 free blocks of 4096
				// bytes give 4096000000 / 1048576 = 3906. Any error, or a card that is not
				// mounted, gives 0.
				availableSize = availCount * blockSize / 1024 / 1024;
			}
		} catch (Exception e) {
		}

		return availableSize;
	}


	/**
	 * Same megabyte computation for the partition of Environment.getRootDirectory(). Any error
	 * gives 0.
	 */
	public static float readSystem() {
		float availableSize = 0;
		try {
			File root = Environment.getRootDirectory();
			StatFs sf = new StatFs(root.getPath());
			long blockSize = sf.getBlockSize();
			long blockCount = sf.getBlockCount();
			long availCount = sf.getAvailableBlocks();

			availableSize = availCount * blockSize / 1024 / 1024;
		} catch (Exception e) {
		}

		return availableSize;
	}


	/**
	 * Downloads one icon, scales it, caches it, then routes it by type. A failure (a bad URL, no
	 * connection, a body that is no image) leaves the icon unset, and doPostExecute still runs.
	 */
	private class DownNetImgeThread implements Runnable {
		/**
		 * Carries the URL, image name, list index and routing type in; the downloaded icon is
		 * stored back in it.
		 */
		DownImag userImg;

		protected DownNetImgeThread(DownImag img) {
			userImg = img;
		}

		@Override
		public void run() {
			try {
				URL url = new URL(userImg.getUrl());
				HttpURLConnection conn = null;

				try {
					conn = (HttpURLConnection) url.openConnection();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// If openConnection threw, conn is null here. This call then throws
				// NullPointerException, which the outer catch takes, and the icon stays unset.
				conn.setDoInput(true);
				try {
					conn.connect();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					// decodeStream returns null for a body that is not an image. zoomBitmap then
					// throws, and the outer catch skips the save.
					Bitmap image = BitmapFactory.decodeStream(conn.getInputStream());
					conn.disconnect();
					image = zoomBitmap(image, iconWith, iconHight);
					BitmapDrawable bd = new BitmapDrawable(image);


					userImg.setImag(bd);
					// Saves under the bare image name, the same key getImgFromFile looks up, so a
					// later request for this name is a cache hit.
					saveImg(image, userImg.getImgName());

				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Runs whether the download worked or not, so a chain moves past a failed icon. The
			// handler then gets a DownImag whose image is null.
			doPostExecute(userImg);
		}

		/**
		 * Routes by type. 0 and 5 set the user's own icon. 1 and 2 start the next friend or search
		 * icon, then post 17 or 18. 3 posts 29. 4 posts 33, then continues the top-50 chain.
		 */
		private void doPostExecute(DownImag img) {
			if (img.getType() == 0) {

				MyAplication.myIcon = img.getImag();
			} else if (img.getType() == 1)
			{
				downloadFriendsImg(1);
				handler.obtainMessage(17, img).sendToTarget();

			} else if (img.getType() == 2)
			{
				downloadFriendsImg(2);
				handler.obtainMessage(18, img).sendToTarget();

			} else if (img.getType() == 3) {
				handler.obtainMessage(29, img).sendToTarget();
			} else if (img.getType() == 4) {
				handler.obtainMessage(33, img).sendToTarget();
				downloadTop50Img(4);
			} else if (img.getType() == 5) {
				MyAplication.myIcon = img.getImag();
			}

		}
	}

	/**
	 * Runs one request on the pool and hands the reply text and its request code to doPostExecute.
	 */
	private class NetAsyncThread implements Runnable {
		private NetService ns;
		private AESXmlStr params;
		/**
		 * Fixed at construction, so a later change to RequestType cannot affect a request already
		 * submitted.
		 */
		private int ThreadRequest = -1;


		public NetAsyncThread(AESXmlStr p, int type) {
			super();
			this.params = p;
			this.ThreadRequest = type;
		}

		@Override
		public void run() {

			// A new NetService per run, built from the URL, XML string and parameters held in the
			// AESXmlStr.
			this.ns = new NetService(this.params.getUrl(), this.params.getXmlstr(), this.params.getParam());
			// Requests without parameters go out as GET.
			if (params.getParam() == null) {
				String str = this.ns.HttpToServiceGet();
				doPostExecute(str, ThreadRequest);

			} else {
				// Requests with parameters go through HttpToService. The reply is passed on as
				// returned, including the "-3" that doPostExecute treats as a failure.
				String str = this.ns.HttpToService();
				doPostExecute(str, ThreadRequest);
			}
		}
	}
}
