package com.sz.vidonn2.net;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

import android.util.Xml;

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

/**
 * Reads the server's replies. The server answers in one of two shapes:
 * <ul>
 * <li>a result: {@code <string>VALUE</string>}, VALUE being "true", "false" or a code
 * (10002 done, 10003 no data, 10004 no such user, 10019 wrong password, 12202 not an e-mail,
 * 12203 account used), or a text such as "22#8";</li>
 * <li>records: {@code <root><item><Tag>value</Tag>...</item>...</root>}.</li>
 * </ul>
 * Every method also takes "-3" (the network failure reply of NetService) and any other text
 * without throwing: lists then come back null, strings as noted.
 */
public class MyXmlPullParser {

	private int[][] dev_Data_AlarmClock;
	private String[] clockName;

	/** The VALUE of a result reply, or the trimmed reply itself ("-3" stays "-3"). Never null. */
	public String ParserUserLogin(String result) {
		String value = parseValue(result);
		if (value != null) {
			return value;
		}
		return result == null ? "" : result.trim();
	}

	/** "LoginID-Password" of the third-party account, or null. */
	public String ParserOtherLogin(String result) {
		Map<String, String> item = firstItem(result);
		if (item == null || get(item, "LoginID").length() == 0) {
			return null;
		}
		return get(item, "LoginID") + "-" + get(item, "Password");
	}

	public UserInfoData ParserUserIndo(String result) {
		Map<String, String> item = firstItem(result);
		if (item == null) {
			return null;
		}
		UserInfoData info = new UserInfoData();
		info.setEmail(get(item, "Email"));
		info.setMobile(get(item, "Mobile"));
		info.setName(get(item, "Nicname"));
		info.setHeadImgUrl(get(item, "UheadImg"));
		info.setScore(get(item, "UserScore"));
		info.setLevel(get(item, "UserLevel"));
		info.setLevelEn(get(item, "UserLevelEn"));
		info.setIntroduce(get(item, "Introduce"));
		info.setSex(get(item, "Usex"));
		info.setBirthday(get(item, "Birthday"));
		info.setHeight(get(item, "Uheight"));
		info.setWeight(get(item, "Uweight"));
		info.setDeviceID(get(item, "DeviceID"));
		info.setCreateDate(get(item, "Createdate"));
		info.setLastLoginDate(get(item, "LastLogindate"));
		info.setLoginCount(get(item, "LoginCount"));
		info.setGroupID(get(item, "GroupID"));
		info.setScoreTaget(get(item, "ScoreTaget"));
		info.setSedentary(toInt(get(item, "Sedentary")));
		return info;
	}

	/** The friends ranking, the user included, best first. */
	public FriendsData ParserFriendsData(String result) {
		return parseFriends(result);
	}

	/** The users matching a search. */
	public FriendsData ParserFriendSSsData(String result) {
		return parseFriends(result);
	}

	/** Never null: a failed reply gives empty arrays. */
	public RankingTop3 ParserTop3Ranking(String result) {
		RankingTop3 top3 = new RankingTop3();
		List<Map<String, String>> items = parseItems(result);
		if (items != null) {
			int n = items.size();
			String[] userid = new String[n], name = new String[n], iconUrl = new String[n], isFriend = new String[n];
			for (int i = 0; i < n; i++) {
				userid[i] = get(items.get(i), "Userid");
				name[i] = get(items.get(i), "Name");
				iconUrl[i] = get(items.get(i), "IconUrl");
				isFriend[i] = get(items.get(i), "IsFriend");
			}
			top3.setData(userid, name, iconUrl, isFriend);
		}
		return top3;
	}

	public RankingTop50 parserRankingTop50(String result) {
		List<Map<String, String>> items = parseItems(result);
		if (items == null) {
			return null;
		}
		RankingTop50 top50 = new RankingTop50();
		for (Map<String, String> item : items) {
			RankingTop50.RankingInfo info = top50.getRankingInfo();
			info.setNum(get(item, "Num"));
			info.setLoginID(get(item, "LoginID"));
			info.setName(get(item, "Name"));
			info.setStep(get(item, "Step"));
			info.setUsex(get(item, "Usex"));
			info.setFriends(get(item, "Friends").equalsIgnoreCase("true"));
			info.setUheadImgUrl(get(item, "UheadImgUrl"));
			top50.rankingList.add(info);
		}
		return top50;
	}

	/** {best day steps, distance, calorie}; an empty array when the reply holds none. */
	public int[] parserHistoryBest(String result) {
		Map<String, String> item = firstItem(result);
		if (item == null) {
			return new int[0];
		}
		return new int[] { toInt(get(item, "Step")), toInt(get(item, "Distance")), toInt(get(item, "Calorie")) };
	}

	public GoodOrBadData parserGoodOrBadData(String result) {
		List<Map<String, String>> items = parseItems(result);
		if (items == null) {
			return null;
		}
		GoodOrBadData data = new GoodOrBadData();
		for (Map<String, String> item : items) {
			GoodOrBadData.GoodOrBadInfo info = data.getGoodOrBadInfo();
			info.setGoodSupportUserId(get(item, "GoodSupportUserId"));
			info.setGoodNicname(get(item, "GoodNicname"));
			info.setGoodType(get(item, "GoodType"));
			data.goodOrBadInfoList.add(info);
		}
		return data;
	}

	/** Day, week, month or hour totals, oldest first. */
	public TrendData ParserTrendData(String result) {
		List<Map<String, String>> items = parseItems(result);
		if (items == null) {
			return null;
		}
		TrendData data = new TrendData();
		for (Map<String, String> item : items) {
			TrendData.TrendDataItem trend = data.getTrendDataItem();
			trend.setActtime(get(item, "acttime"));
			trend.setStep(number(get(item, "step")));
			trend.setDistance(number(get(item, "distance")));
			trend.setCalorie(number(get(item, "calorie")));
			trend.setSleep(number(get(item, "sleep")));
			trend.setStorey(number(get(item, "storey")));
			data.trendDataList.add(trend);
		}
		return data;
	}

	public PKData ParserPKData(String result) {
		List<Map<String, String>> items = parseItems(result);
		if (items == null) {
			return null;
		}
		PKData data = new PKData();
		for (Map<String, String> item : items) {
			PKData.PKItem pk = data.getPKItem();
			pk.setPKID(get(item, "PKID"));
			pk.setPKName(get(item, "PKName"));
			pk.setMyName(get(item, "MyName"));
			pk.setMySteps(number(get(item, "MySteps")));
			pk.setCompID(get(item, "CompID"));
			pk.setCompName(get(item, "CompName"));
			pk.setCompSteps(number(get(item, "CompSteps")));
			pk.setvScore(number(get(item, "vScore")));
			pk.setRemainingTime(number(get(item, "RemainingTime")));
			pk.setPKStatus(get(item, "PKStatus"));
			data.PKList.add(pk);
		}
		return data;
	}

	/** Nights, oldest first; Rolls is the movement count of each hour of the night. */
	public SleepData ParserSleepData(String result) {
		List<Map<String, String>> items = parseItems(result);
		if (items == null) {
			return null;
		}
		SleepData data = new SleepData();
		for (Map<String, String> item : items) {
			int[] rolls = toInts(get(item, "Rolls"), ",");
			SleepData.SleepItem_Day night = data.getSleepItem(rolls.length);
			night.setRolls(rolls);
			night.setDate_Start(get(item, "Date_Start"));
			night.setDate_Stop(get(item, "Date_Stop"));
			night.setDate(get(item, "Date"));
			night.setHour(get(item, "Hour"));
			night.setSleepCout(get(item, "SleepCout"));
			data.sleepList.add(night);
		}
		return data;
	}

	/** "startHour#stopHour", or null. */
	public String ParserSleepTime(String result) {
		return parseValue(result);
	}

	/** {versionCode, versionName, apk URL, description zh, description en}; empty on failure. */
	public String[] ParserUPSData(String result) {
		Map<String, String> item = firstItem(result);
		if (item == null) {
			return new String[0];
		}
		return new String[] { get(item, "VersionCode"), get(item, "VersionName"), get(item, "Url"),
				get(item, "Description_cn"), get(item, "Description_en") };
	}

	/** Friend requests to the user (type 1). */
	public MsgData ParserFriendApplyList(String result) {
		return parseMsg(result);
	}

	/** PK invitations to the user. */
	public MsgData ParserPKMessage(String result) {
		return parseMsg(result);
	}

	/**
	 * Reads up to 8 alarms: rows of {AType, IsClose, week mask (bit 6 Sunday .. bit 0 Saturday),
	 * hour, minute} and their names. True when at least one alarm was read.
	 */
	public boolean ParserAlarmClockData(String result) {
		List<Map<String, String>> items = parseItems(result);
		if (items == null || items.size() == 0) {
			return false;
		}
		dev_Data_AlarmClock = new int[8][5];
		clockName = new String[8];
		for (int i = 0; i < 8; i++) {
			clockName[i] = "";
			if (i >= items.size()) {
				continue;
			}
			Map<String, String> item = items.get(i);
			int[] week = toInts(get(item, "AWeek"), ",");
			int mask = 0;
			for (int d = 0; d < week.length && d < 7; d++) {
				if (week[d] != 0) {
					mask |= 1 << (6 - d);
				}
			}
			dev_Data_AlarmClock[i][0] = toInt(get(item, "AType"));
			dev_Data_AlarmClock[i][1] = toInt(get(item, "IsClose"));
			dev_Data_AlarmClock[i][2] = mask;
			dev_Data_AlarmClock[i][3] = toInt(get(item, "Ahour"));
			dev_Data_AlarmClock[i][4] = toInt(get(item, "AMinute"));
			clockName[i] = get(item, "Aname");
		}
		return true;
	}

	public int[][] getDev_Data_AlarmClock() {
		return dev_Data_AlarmClock;
	}

	public String[] getClockName() {
		return clockName;
	}

	/** {version, download URL}, or null when the server has no firmware for the band. */
	public String[] parserFirmwareVersion_X6(String result) {
		Map<String, String> item = firstItem(result);
		if (item == null) {
			return null;
		}
		return new String[] { item.get("Version"), item.get("Url") };
	}

	/** Per-slot detail of each uploaded hour: slot rows of {type, steps}. */
	public X6DetailData ParserTrendDataDetail_X6(String result) {
		List<Map<String, String>> items = parseItems(result);
		if (items == null) {
			return null;
		}
		X6DetailData data = new X6DetailData();
		for (Map<String, String> item : items) {
			int[] time = toInts(get(item, "a"), "[^0-9]+");
			if (time.length < 4) {
				continue;
			}
			Calendar date = Calendar.getInstance();
			date.clear();
			date.set(time[0], time[1] - 1, time[2], time[3], 0, 0);
			String detail = get(item, "de");
			String[] slots = detail.length() == 0 ? new String[0] : detail.split("_");
			int[][] hourData = new int[slots.length][2];
			for (int j = 0; j < slots.length; j++) {
				// A slot is "steps,distance,calories,type".
				int[] slot = toInts(slots[j], ",");
				hourData[j][0] = slot.length > 3 ? slot[3] : 0;
				hourData[j][1] = slot.length > 0 ? slot[0] : 0;
			}
			X6DetailData.X6DetailItem x6 = data.getX6DetailItem();
			x6.setDate(date);
			x6.setHourData(hourData);
			data.x6DetailList.add(x6);
		}
		return data;
	}

	/** {device name, flag}; flag "1" means the server holds a bound device. */
	public String[] ParserDeviceID(String result) {
		Map<String, String> item = firstItem(result);
		if (item == null) {
			return null;
		}
		return new String[] { get(item, "DeviceID"), get(item, "Flag") };
	}

	/** Hourly heart-rate means of a day: Acttime is the hour, Step holds the mean. */
	public TrendData ParserTrendData_HeartRate(String result) {
		List<Map<String, String>> items = parseItems(result);
		if (items == null) {
			return null;
		}
		TrendData data = new TrendData();
		for (Map<String, String> item : items) {
			TrendData.TrendDataItem trend = data.getTrendDataItem();
			trend.setActtime(get(item, "time"));
			trend.setStep(number(get(item, "Avg")));
			data.trendDataList.add(trend);
		}
		return data;
	}

	/** Heart-rate rows as uploaded: {yyyymmdd, hour, reading, reading, ...}. */
	public List<int[]> ParserDetailData_HeartRate(String result) {
		List<Map<String, String>> items = parseItems(result);
		if (items == null) {
			return null;
		}
		List<int[]> rows = new ArrayList<int[]>();
		for (Map<String, String> item : items) {
			int[] time = toInts(get(item, "time"), "[^0-9]+");
			if (time.length < 4) {
				continue;
			}
			int[] values = toInts(get(item, "data"), ",");
			int[] row = new int[values.length + 2];
			row[0] = time[0] * 10000 + time[1] * 100 + time[2];
			row[1] = time[3];
			System.arraycopy(values, 0, row, 2, values.length);
			rows.add(row);
		}
		return rows;
	}

	/** The announcement text; "" when there is none. */
	public String ParserServiceMSG(String result) {
		String value = parseValue(result);
		return value == null ? "" : value;
	}

	private FriendsData parseFriends(String result) {
		List<Map<String, String>> items = parseItems(result);
		if (items == null) {
			return null;
		}
		FriendsData data = new FriendsData();
		for (Map<String, String> item : items) {
			FriendsData.FriendInfo info = data.getFriendInfo();
			info.setLoginID(get(item, "LoginID"));
			info.setNicname(get(item, "Nicname"));
			info.setUheadImgUrl(get(item, "UheadImgUrl"));
			info.setStep(number(get(item, "Step")));
			info.setUserLevelEn(get(item, "UserLevelEn"));
			info.setUserScore(number(get(item, "UserScore")));
			data.friendsList.add(info);
		}
		return data;
	}

	private MsgData parseMsg(String result) {
		List<Map<String, String>> items = parseItems(result);
		if (items == null) {
			return null;
		}
		MsgData data = new MsgData();
		for (Map<String, String> item : items) {
			MsgData.MsgDataInfo info = data.getMsgDataInfo();
			info.setLoginID(get(item, "LoginID"));
			info.setNicname(get(item, "Nicname"));
			info.setPKID(get(item, "PKID"));
			info.setType(toInt(get(item, "Type")));
			data.msgList.add(info);
		}
		return data;
	}

	/** The text of a {@code <string>} reply, or null for anything else. */
	private String parseValue(String result) {
		if (result == null) {
			return null;
		}
		try {
			XmlPullParser parser = newParser(result);
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					if (!parser.getName().equals("string")) {
						return null;
					}
					return parser.nextText();
				}
				event = parser.next();
			}
		} catch (Exception e) {
		}
		return null;
	}

	/** The records of a {@code <root>} reply (possibly none), or null for anything else. */
	private List<Map<String, String>> parseItems(String result) {
		if (result == null) {
			return null;
		}
		try {
			XmlPullParser parser = newParser(result);
			List<Map<String, String>> items = null;
			Map<String, String> item = null;
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if (items == null) {
						if (!name.equals("root")) {
							return null;
						}
						items = new ArrayList<Map<String, String>>();
					} else if (name.equals("item") && item == null) {
						item = new HashMap<String, String>();
						items.add(item);
					} else if (item != null) {
						item.put(name, parser.nextText());
					}
				} else if (event == XmlPullParser.END_TAG && parser.getName().equals("item")) {
					item = null;
				}
				event = parser.next();
			}
			return items;
		} catch (Exception e) {
			return null;
		}
	}

	private Map<String, String> firstItem(String result) {
		List<Map<String, String>> items = parseItems(result);
		if (items == null || items.size() == 0) {
			return null;
		}
		return items.get(0);
	}

	private XmlPullParser newParser(String result) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(result));
		return parser;
	}

	private static String get(Map<String, String> item, String tag) {
		String value = item.get(tag);
		return value == null ? "" : value.trim();
	}

	/** Numbers shown or parsed by the app; a missing one reads as "0". */
	private static String number(String value) {
		return value.length() == 0 ? "0" : value;
	}

	private static int toInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** The numbers of a text split by the given pattern; empty parts are skipped. */
	private static int[] toInts(String value, String separator) {
		List<Integer> list = new ArrayList<Integer>();
		for (String part : value.split(separator)) {
			if (part.trim().length() > 0) {
				list.add(toInt(part));
			}
		}
		int[] out = new int[list.size()];
		for (int i = 0; i < out.length; i++) {
			out[i] = list.get(i);
		}
		return out;
	}
}
