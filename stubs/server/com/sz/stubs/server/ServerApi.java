/*
 * Replacement of the app's server: the state (accounts, uploaded sport/sleep/heart-rate hours,
 * friends, PK challenges, evaluations) and every /api/ endpoint the app calls. Part of the server
 * replacement (AppServer). State lives in memory; the admin settings (app and firmware versions,
 * announcement) are read from <data dir>/admin.properties, where only the server's keeper edits them.
 *
 * Replies: a result is <string>VALUE</string> (true, false, or a code: 10002 done, 10003 no
 * firmware, 10004 no such user, 10019 wrong password, 12202 not an e-mail, 12203 account used);
 * records are <root><item><Tag>value</Tag>...</item>...</root>.
 */
package com.sz.stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

class ServerApi {

	static final String VER_CODE = "VD2013";
	static final String DEFAULT_HEAD = "head_default.png";

	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	private static final DateTimeFormatter HOUR = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:00:00");
	private static final DateTimeFormatter SECOND = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	private static final Pattern ITEM = Pattern.compile("<item>(.*?)</item>", Pattern.DOTALL);
	private static final Pattern FIELD = Pattern.compile("<([A-Za-z_]\\w*)>(.*?)</\\1>", Pattern.DOTALL);

	static class User {
		int no;
		String key, loginId, password, nick, sex = "0", birthday = "", height = "", weight = "", goal = "10000";
		String email = "", deviceId = "", boundDevice = "", created, lastLogin = "", headName = "";
		String token = "", registrationId = "", resetCode, mail;
		int sedentary, loginCount, headVersion, sleepStart = 22, sleepStop = 8;
		LocalDateTime resetUntil;
		byte[] head;
		final TreeMap<LocalDateTime, Hour> hours = new TreeMap<>();
		final TreeMap<LocalDateTime, Heart> heart = new TreeMap<>();
		final Set<String> friends = new LinkedHashSet<>();
		final Set<String> requests = new LinkedHashSet<>(); // keys of users asking to be friends
		final List<String[]> evaluations = new ArrayList<>(); // {supporter key, type}, newest first
		final List<Map<String, String>> alarms = new ArrayList<>();
		final Map<LocalDate, Integer> healthPushed = new TreeMap<>();
	}

	/** One uploaded hour. sleep is null for per-slot (detail) uploads, which carry detail instead. */
	static class Hour {
		int step, distance, calorie, storey;
		Integer sleep;
		String detail;
	}

	static class Heart {
		String data;
		int avg;
	}

	static class Pk {
		int id;
		String name, creator, invitee, score;
		LocalDateTime start, end;
		boolean accepted;
	}

	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, User> thirdParty = new HashMap<>();
	private final Map<Integer, Pk> pks = new TreeMap<>();
	private final List<Map<String, String>> cloudData = new ArrayList<>();
	private final List<String> suggestions = new ArrayList<>();
	private final Random random = new SecureRandom();
	private int nextUser = 1, nextPk = 1;

	static Path dataDir() {
		return Paths.get(System.getProperty("appserver.dir", "target/appserver-data")).toAbsolutePath();
	}

	/** The reply to /api/name, or null when there is no such endpoint. */
	synchronized String handle(String name, Map<String, String> f, String base) {
		String verCode = f.get("verCode");
		if (verCode != null && !verCode.equals(VER_CODE)) {
			return value("false");
		}
		switch (name) {
		case "UserLogin": return login(f);
		case "UserRegister": return register(f);
		case "GetUserInfo": return userInfo(f);
		case "FinishUserInfo": return finishUserInfo(f);
		case "UploadHead": return uploadHead(f);
		case "OtherLogin": return otherLogin(f);
		case "SetQQToken": return setQQToken(f);
		case "ForgetPasswordSendEmail": return sendResetCode(f);
		case "ForgetPasswordUpdate": return resetPassword(f);
		case "SyncData": return syncData(f);
		case "SyncDataDetail": return syncDataDetail(f);
		case "SyncHeartRate": return syncHeartRate(f);
		case "GetHeartRate": return heartRate(f);
		case "UserSportsData": return sportsData(f);
		case "UserSportsDetail": return sportsDetail(f);
		case "GetSleepTime": return sleepTime(f);
		case "SetSleepTime": return setSleepTime(f);
		case "GetSleepData": return sleepData(f);
		case "GetHistoryBest": return historyBest(f);
		case "GetServiceMsg": return serviceMsg(f);
		case "AppVersion": return appVersion(base);
		case "FirmwareVersion": return firmwareVersion(f, base);
		case "FriendSearch": return friendSearch(f);
		case "FriendAdd": return friendAdd(f);
		case "FriendConfirm": return friendConfirm(f);
		case "FriendDelete": return friendDelete(f);
		case "FriendList": return friendList(f);
		case "FriendApplyList": return friendApplyList(f);
		case "Top3Ranking": return top3(f);
		case "Top50Ranking": return top50(f);
		case "PKAdd": return pkAdd(f);
		case "PKList": return pkList(f);
		case "PKMessage": return pkMessage(f);
		case "PKConfirm": return pkConfirm(f);
		case "PKDelete": return pkDelete(f);
		case "SetGoodOrBad": return setGoodOrBad(f);
		case "GoodOrBadList": return goodOrBadList(f);
		case "GoodOrBadDelete": return goodOrBadDelete(f);
		case "QQHealth": return qqHealth(f);
		case "GetAlarmClock": return alarmClock(f);
		case "SetAlarmClock": return setAlarmClock(f);
		case "LastSyncTime": return lastSyncTime(f);
		case "SetRegistrationId": return setRegistrationId(f);
		case "CloudUUID": return cloudUUID(f);
		case "CloudData": return cloudData(f);
		case "GetDeviceID": return deviceId(f);
		case "SetDeviceID": return setDeviceId(f);
		default: return null;
		}
	}

	// ---------------------------------------------------------------- accounts

	private String login(Map<String, String> f) {
		User u = user(f.get("LoginID"));
		if (u == null) {
			return value("10004");
		}
		if (!u.password.equals(f.getOrDefault("Password", ""))) {
			return value("10019");
		}
		loggedIn(u);
		return value("true");
	}

	private String register(Map<String, String> f) {
		String id = f.getOrDefault("LoginID", "").trim();
		String password = f.getOrDefault("Password", "");
		if (!EMAIL.matcher(id).matches()) {
			return value("12202");
		}
		if (user(id) != null) {
			return value("12203");
		}
		if (password.isEmpty()) {
			return value("false");
		}
		String nick = f.getOrDefault("Nicname", "").trim();
		User u = newUser(id, password, nick.isEmpty() ? id.substring(0, id.indexOf('@')) : nick);
		u.email = id;
		return value("true");
	}

	private String userInfo(Map<String, String> f) {
		User u = user(f.get("LoginID"));
		if (u == null) {
			return value("10004");
		}
		int score = score(u);
		return root(item("LoginID", u.loginId, "Email", u.email, "Mobile", "", "Nicname", u.nick, "UheadImg", headName(u),
				"UserScore", "" + score, "UserLevel", "" + level(score), "UserLevelEn", "Lv" + level(score), "Introduce", "",
				"Usex", u.sex, "Birthday", u.birthday, "Uheight", u.height, "Uweight", u.weight, "DeviceID", u.deviceId,
				"Createdate", u.created, "LastLogindate", u.lastLogin, "LoginCount", "" + u.loginCount, "GroupID", "-1",
				"ScoreTaget", u.goal, "Sedentary", "" + u.sedentary));
	}

	/** Saves the profile fields that are sent; one invalid field saves none. */
	private String finishUserInfo(Map<String, String> f) {
		User u = user(f.get("LoginID"));
		if (u == null) {
			return value("10004");
		}
		String nick = f.containsKey("Nicname") ? f.get("Nicname").trim() : u.nick;
		String sex = f.getOrDefault("Usex", u.sex).trim();
		String birthday = u.birthday;
		if (f.containsKey("Birthday")) {
			LocalDate day = dateOf(f.get("Birthday"));
			birthday = day == null || day.isAfter(LocalDate.now()) ? null : DAY.format(day);
		}
		int height = f.containsKey("Uheight") ? toInt(f.get("Uheight"), -1) : 1;
		int weight = f.containsKey("Uweight") ? toInt(f.get("Uweight"), -1) : 1;
		int goal = f.containsKey("ScoreTaget") ? toInt(f.get("ScoreTaget"), -1) : 1;
		int sedentary = f.containsKey("Sedentary") ? toInt(f.get("Sedentary"), -1) : u.sedentary;
		if (nick.isEmpty() || !(sex.equals("0") || sex.equals("1")) || birthday == null || height <= 0 || weight <= 0
				|| goal <= 0 || sedentary < 0) {
			return value("false");
		}
		u.nick = nick;
		u.sex = sex;
		u.birthday = birthday;
		if (f.containsKey("Uheight")) {
			u.height = "" + height;
		}
		if (f.containsKey("Uweight")) {
			u.weight = "" + weight;
		}
		if (f.containsKey("ScoreTaget")) {
			u.goal = "" + goal;
		}
		u.sedentary = sedentary;
		return value("true");
	}

	/** HeadImg: the picture (PNG or JPEG) in Base64. */
	private String uploadHead(Map<String, String> f) {
		User u = user(f.get("LoginID"));
		if (u == null) {
			return value("10004");
		}
		byte[] image;
		try {
			image = Base64.getMimeDecoder().decode(f.getOrDefault("HeadImg", ""));
		} catch (IllegalArgumentException e) {
			return value("false");
		}
		boolean png = image.length > 8 && (image[0] & 0xff) == 0x89 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G';
		boolean jpeg = image.length > 3 && (image[0] & 0xff) == 0xff && (image[1] & 0xff) == 0xd8;
		if (!png && !jpeg) {
			return value("false");
		}
		u.head = image;
		u.headVersion++;
		u.headName = "head_" + u.no + "_" + u.headVersion + (png ? ".png" : ".jpg");
		return value("true");
	}

	/** Signs in with a third-party id, making an account for it the first time. */
	private String otherLogin(Map<String, String> f) {
		String third = f.getOrDefault("ThirdId", "").trim();
		if (third.isEmpty()) {
			return value("false");
		}
		String key = f.getOrDefault("ThridSource", "1") + ":" + third;
		User u = thirdParty.get(key);
		if (u == null) {
			// The app splits the reply at the first '-', so the id has none.
			String id = "qq" + third.replaceAll("[^A-Za-z0-9]", "");
			if (id.equals("qq") || user(id) != null) {
				id = id + "n" + nextUser;
			}
			String nick = f.getOrDefault("ThirdName", "").trim();
			u = newUser(id, randomPassword(), nick.isEmpty() ? id : nick);
			u.sex = "1".equals(f.get("Thirdsex")) ? "1" : "0";
			thirdParty.put(key, u);
		}
		loggedIn(u);
		return root(item("LoginID", u.loginId, "Password", u.password));
	}

	private String setQQToken(Map<String, String> f) {
		User u = thirdParty.get(f.getOrDefault("ThridSource", "1") + ":" + f.getOrDefault("ThirdId", "").trim());
		if (u == null) {
			return value("false");
		}
		u.token = f.getOrDefault("access_token", "");
		return value("true");
	}

	/** No mail can be sent: the code is printed on the console and shown at /mail/<account>. */
	private String sendResetCode(Map<String, String> f) {
		User u = user(f.get("LoginId"));
		if (u == null) {
			return value("10004");
		}
		u.resetCode = String.format("%06d", random.nextInt(1000000));
		u.resetUntil = LocalDateTime.now().plusMinutes(30);
		u.mail = "To: " + u.loginId + "\nFrom: " + f.getOrDefault("SendPerson", "") + "\nSubject: "
				+ f.getOrDefault("SendTitle", "") + "\n\n" + f.getOrDefault("SendContent", "") + "\nCode: " + u.resetCode + "\n";
		System.out.println("[server replacement] mail (not sent):\n" + u.mail);
		return value("10002");
	}

	private String resetPassword(Map<String, String> f) {
		User u = user(f.get("LoginId"));
		if (u == null) {
			return value("10004");
		}
		String password = f.getOrDefault("Password", "");
		if (password.isEmpty() || u.resetCode == null || LocalDateTime.now().isAfter(u.resetUntil)
				|| !u.resetCode.equals(f.getOrDefault("EmailCode", "").trim())) {
			return value("false");
		}
		u.password = password;
		u.resetCode = null;
		return value("10002");
	}

	// ---------------------------------------------------------------- uploads

	/** Hourly data of the older bands: a re-sent hour replaces the stored one. */
	private String syncData(Map<String, String> f) {
		User u = user(f.get("LoginID"));
		if (u == null) {
			return value("10004");
		}
		List<Map<String, String>> items = items(f.get("DataXML"));
		if (items == null) {
			return value("false");
		}
		Map<LocalDateTime, Hour> hours = new TreeMap<>();
		for (Map<String, String> item : items) {
			LocalDateTime time = hourOf(item.get("acttime"));
			if (time == null) {
				return value("false");
			}
			Hour hour = new Hour();
			hour.step = toInt(item.get("step"), 0);
			hour.distance = toInt(item.get("distance"), 0);
			hour.calorie = toInt(item.get("calorie"), 0);
			hour.storey = toInt(item.get("storey"), 0);
			hour.sleep = toInt(item.get("sleep"), 0);
			hours.put(time, hour);
		}
		u.hours.putAll(hours);
		setDevice(u, f.get("DeviceID"));
		return value("true");
	}

	/** Hourly data with the band's slots, "steps,distance,calories,type" joined by '_'. */
	private String syncDataDetail(Map<String, String> f) {
		User u = user(f.get("LoginID"));
		if (u == null) {
			return value("10004");
		}
		List<Map<String, String>> items = items(f.get("DataXML"));
		if (items == null) {
			return value("false");
		}
		Map<LocalDateTime, Hour> hours = new TreeMap<>();
		for (Map<String, String> item : items) {
			LocalDateTime time = hourOf(item.get("a"));
			String detail = item.getOrDefault("de", "").trim();
			if (time == null || slotSteps(detail) < 0) {
				return value("false");
			}
			Hour hour = new Hour();
			hour.step = toInt(item.get("s"), 0);
			hour.distance = toInt(item.get("d"), 0);
			hour.calorie = toInt(item.get("c"), 0);
			hour.detail = detail;
			hours.put(time, hour);
		}
		u.hours.putAll(hours);
		setDevice(u, f.get("DeviceID"));
		return value("10002");
	}

	/** Heart-rate hours; each item names its user in <id>. */
	private String syncHeartRate(Map<String, String> f) {
		List<Map<String, String>> items = items(f.get("DataXML"));
		if (items == null) {
			return value("false");
		}
		List<Object[]> rows = new ArrayList<>();
		for (Map<String, String> item : items) {
			User u = user(item.get("id"));
			LocalDateTime time = hourOf(item.get("time"));
			int[] values = ints(item.getOrDefault("data", ""));
			if (u == null || time == null || values == null) {
				return value("false");
			}
			Heart heart = new Heart();
			heart.data = item.get("data").trim();
			int sum = 0, count = 0;
			for (int v : values) {
				if (v != 0) {
					sum += v;
					count++;
				}
			}
			heart.avg = count == 0 ? 0 : sum / count;
			rows.add(new Object[] { u, time, heart });
		}
		for (Object[] row : rows) {
			((User) row[0]).heart.put((LocalDateTime) row[1], (Heart) row[2]);
		}
		return value("10002");
	}

	/** The stored heart-rate hours of one day; HrType 3 gives only the hourly means. */
	private String heartRate(Map<String, String> f) {
		User u = user(f.get("Loginid"));
		LocalDate day = dateOf(f.get("Acttime"));
		if (u == null) {
			return value("10004");
		}
		if (day == null) {
			return value("false");
		}
		boolean meansOnly = "3".equals(f.get("HrType"));
		List<String> items = new ArrayList<>();
		for (Map.Entry<LocalDateTime, Heart> e : u.heart.subMap(day.atStartOfDay(), day.plusDays(1).atStartOfDay()).entrySet()) {
			items.add(meansOnly ? item("time", HOUR.format(e.getKey()), "Avg", "" + e.getValue().avg)
					: item("time", HOUR.format(e.getKey()), "data", e.getValue().data, "Avg", "" + e.getValue().avg));
		}
		return root(items);
	}

	// ---------------------------------------------------------------- downloads

	/** sType 1 days, 2 weeks (from Monday), 3 months, 4 and 5 hours (the last seven days at most). */
	private String sportsData(Map<String, String> f) {
		User u = user(f.get("LoginID"));
		if (u == null) {
			return value("10004");
		}
		LocalDate from = dateOf(f.get("StartDate")), to = dateOf(f.get("EndDate"));
		String type = f.getOrDefault("sType", "");
		if (from == null || to == null) {
			return value("false");
		}
		List<String> items = new ArrayList<>();
		if (type.equals("4") || type.equals("5")) {
			LocalDate weekStart = LocalDate.now().minusDays(6);
			if (from.isBefore(weekStart)) {
				from = weekStart;
			}
			for (Map.Entry<LocalDateTime, Hour> e : u.hours.subMap(from.atStartOfDay(), to.plusDays(1).atStartOfDay()).entrySet()) {
				Hour h = e.getValue();
				items.add(trendItem(HOUR.format(e.getKey()), new int[] { h.step, h.distance, h.calorie, sleepField(h), h.storey }));
			}
			return root(items);
		}
		if (!type.equals("1") && !type.equals("2") && !type.equals("3")) {
			return value("false");
		}
		TreeMap<String, int[]> groups = new TreeMap<>();
		for (Map.Entry<LocalDate, int[]> e : dayTotals(u).subMap(from, true, to, true).entrySet()) {
			LocalDate day = e.getKey();
			String key = type.equals("1") ? DAY.format(day)
					: type.equals("2") ? DAY.format(day.with(DayOfWeek.MONDAY)) : DAY.format(day).substring(0, 7);
			int[] sum = groups.computeIfAbsent(key, k -> new int[5]);
			for (int i = 0; i < 5; i++) {
				sum[i] += e.getValue()[i];
			}
		}
		for (Map.Entry<String, int[]> e : groups.entrySet()) {
			items.add(trendItem(e.getKey(), e.getValue()));
		}
		return root(items);
	}

	/** The per-slot hours between StartDate and EndDate ("yyyy-MM-dd HH:mm:ss" or a date). */
	private String sportsDetail(Map<String, String> f) {
		User u = user(f.get("LoginID"));
		if (u == null) {
			return value("10004");
		}
		LocalDate from = dateOf(f.get("StartDate"));
		LocalDateTime to = hourOf(f.get("EndDate"));
		if (to == null && dateOf(f.get("EndDate")) != null) {
			to = dateOf(f.get("EndDate")).atTime(23, 0);
		}
		if (from == null || to == null) {
			return value("false");
		}
		List<String> items = new ArrayList<>();
		for (Map.Entry<LocalDateTime, Hour> e : u.hours.subMap(from.atStartOfDay(), true, to, true).entrySet()) {
			Hour h = e.getValue();
			if (h.detail != null) {
				items.add(item("a", HOUR.format(e.getKey()), "s", "" + h.step, "d", "" + h.distance, "c", "" + h.calorie,
						"de", h.detail));
			}
		}
		return root(items);
	}

	private String sleepTime(Map<String, String> f) {
		User u = user(f.get("LoginID"));
		return u == null ? value("10004") : value(u.sleepStart + "#" + u.sleepStop);
	}

	private String setSleepTime(Map<String, String> f) {
		User u = user(f.get("LoginID"));
		if (u == null) {
			return value("10004");
		}
		int start = toInt(f.get("StartTime"), -1), stop = toInt(f.get("EndTime"), -1);
		if (start < 0 || start > 23 || stop < 0 || stop > 23 || start == stop) {
			return value("false");
		}
		u.sleepStart = start;
		u.sleepStop = stop;
		return value("true");
	}

	/**
	 * Nights ending on Starttime..Endtime, from the uploaded hours inside the user's sleep window.
	 * Rolls holds each recorded hour's movement: the hour's sleep field (older bands) or the steps
	 * of all its slots (detail uploads).
	 */
	private String sleepData(Map<String, String> f) {
		User u = user(f.get("LoginID"));
		if (u == null) {
			return value("10004");
		}
		LocalDate from = dateOf(f.get("Starttime")), to = dateOf(f.get("Endtime"));
		if (from == null || to == null) {
			return value("false");
		}
		int start = u.sleepStart, stop = u.sleepStop;
		TreeMap<LocalDate, List<Integer>> nights = new TreeMap<>();
		for (Map.Entry<LocalDateTime, Hour> e : u.hours.entrySet()) {
			int hour = e.getKey().getHour();
			LocalDate night;
			if (start > stop) {
				night = hour >= start ? e.getKey().toLocalDate().plusDays(1) : hour < stop ? e.getKey().toLocalDate() : null;
			} else {
				night = hour >= start && hour < stop ? e.getKey().toLocalDate() : null;
			}
			if (night != null && !night.isBefore(from) && !night.isAfter(to)) {
				Hour h = e.getValue();
				nights.computeIfAbsent(night, k -> new ArrayList<>()).add(h.sleep != null ? h.sleep : slotSteps(h.detail));
			}
		}
		List<String> items = new ArrayList<>();
		for (Map.Entry<LocalDate, List<Integer>> e : nights.entrySet()) {
			LocalDate night = e.getKey();
			LocalDateTime begin = (start > stop ? night.minusDays(1) : night).atTime(start, 0);
			StringBuilder rolls = new StringBuilder();
			for (int roll : e.getValue()) {
				rolls.append(rolls.length() == 0 ? "" : ",").append(roll);
			}
			items.add(item("Date_Start", SECOND.format(begin), "Date_Stop", SECOND.format(night.atTime(stop, 0)), "Date",
					DAY.format(night), "Hour", "" + Duration.between(begin, night.atTime(stop, 0)).toHours(), "SleepCout",
					"" + e.getValue().size(), "Rolls", rolls.toString()));
		}
		return root(items);
	}

	private String historyBest(Map<String, String> f) {
		User u = user(f.get("LoginID"));
		if (u == null) {
			return value("10004");
		}
		int[] best = new int[3];
		for (int[] day : dayTotals(u).values()) {
			for (int i = 0; i < 3; i++) {
				best[i] = Math.max(best[i], day[i]);
			}
		}
		return root(item("Step", "" + best[0], "Distance", "" + best[1], "Calorie", "" + best[2]));
	}

	// ---------------------------------------------------------------- admin settings

	private String serviceMsg(Map<String, String> f) {
		Properties admin = admin();
		String lang = f.getOrDefault("Language", "");
		return value(admin.getProperty("announcement." + lang, admin.getProperty("announcement", "")).trim());
	}

	private String appVersion(String base) {
		Properties admin = admin();
		String code = admin.getProperty("app.versionCode", "1").trim(), name = admin.getProperty("app.versionName", "1.0").trim();
		return root(item("VersionCode", code, "VersionName", name, "Url", base + "/files/app_" + code + ".apk", "Description_cn",
				admin.getProperty("app.description.cn", "版本 " + name), "Description_en",
				admin.getProperty("app.description.en", "Version " + name)));
	}

	private String firmwareVersion(Map<String, String> f, String base) {
		String type = f.getOrDefault("BraceletType", "").trim().toLowerCase();
		String version = firmware(type);
		if (version == null) {
			return value("10003");
		}
		return root(item("Version", version, "Url", base + "/files/firmware_" + type + ".bin"));
	}

	/** The band types with firmware and their versions, unless admin.properties sets firmware.<type>. */
	private String firmware(String type) {
		String preset = type.equals("x6") || type.equals("x6c") || type.equals("x6s") || type.equals("a6") ? "V1.0" : "";
		String version = admin().getProperty("firmware." + type, preset).trim();
		return version.isEmpty() ? null : version;
	}

	private Properties admin() {
		Properties admin = new Properties();
		Path file = dataDir().resolve("admin.properties");
		if (Files.isRegularFile(file)) {
			try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
				admin.load(in);
			} catch (IOException e) {
				System.out.println("[server replacement] admin.properties not read: " + e);
			}
		}
		return admin;
	}

	/** The app package and firmware files: plain placeholders of the versions on offer. */
	synchronized byte[] file(String name) {
		String code = admin().getProperty("app.versionCode", "1").trim();
		if (name.equals("app_" + code + ".apk")) {
			return ("placeholder app package, version code " + code + "\n").getBytes(StandardCharsets.UTF_8);
		}
		if (name.startsWith("firmware_") && name.endsWith(".bin")) {
			String type = name.substring(9, name.length() - 4);
			String version = firmware(type);
			if (version != null) {
				return ("placeholder firmware " + type + " " + version + "\n").getBytes(StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- friends and rankings

	private String friendSearch(Map<String, String> f) {
		String key = f.getOrDefault("SearchKey", "").trim().toLowerCase();
		if (key.isEmpty()) {
			return value("false");
		}
		Map<User, Integer> week = weekSteps();
		List<String> items = new ArrayList<>();
		for (User u : users.values()) {
			if (items.size() < 50 && (u.key.contains(key) || u.nick.toLowerCase().contains(key))) {
				items.add(friendItem(u, week.get(u)));
			}
		}
		return root(items);
	}

	/** Asks to be friends; if the other user asked first, they become friends. */
	private String friendAdd(Map<String, String> f) {
		User me = user(f.get("LoginID")), other = user(f.get("FriendLoginID"));
		if (me == null) {
			return value("10004");
		}
		if (other == null || other == me || me.friends.contains(other.key)) {
			return value("false");
		}
		if (me.requests.remove(other.key)) {
			befriend(me, other);
		} else {
			other.requests.add(me.key);
		}
		return value("true");
	}

	/** CType 1 accepts the request of FriendUID, anything else refuses it. */
	private String friendConfirm(Map<String, String> f) {
		User me = user(f.get("LoginID")), other = user(f.get("FriendUID"));
		if (me == null) {
			return value("10004");
		}
		if (other == null || !me.requests.remove(other.key)) {
			return value("false");
		}
		if ("1".equals(f.get("CType"))) {
			befriend(me, other);
		}
		return value("true");
	}

	/** Ends a friendship, or refuses a request, between the two users. */
	private String friendDelete(Map<String, String> f) {
		User me = user(f.get("LoginID")), other = user(f.get("FriendUID"));
		if (me == null) {
			return value("10004");
		}
		if (other == null) {
			return value("false");
		}
		boolean changed = me.friends.remove(other.key) | other.friends.remove(me.key);
		changed |= me.requests.remove(other.key) | other.requests.remove(me.key);
		return value(changed ? "true" : "false");
	}

	/** The user and the friends, best week first. */
	private String friendList(Map<String, String> f) {
		User me = user(f.get("LoginID"));
		if (me == null) {
			return value("10004");
		}
		Map<User, Integer> week = weekSteps();
		List<User> list = new ArrayList<>();
		list.add(me);
		for (String key : me.friends) {
			list.add(users.get(key));
		}
		List<String> items = new ArrayList<>();
		for (User u : ranked(list, week)) {
			items.add(friendItem(u, week.get(u)));
		}
		return root(items);
	}

	private String friendApplyList(Map<String, String> f) {
		User me = user(f.get("LoginID"));
		if (me == null) {
			return value("10004");
		}
		List<String> items = new ArrayList<>();
		for (String key : me.requests) {
			User u = users.get(key);
			items.add(item("LoginID", u.loginId, "Nicname", u.nick, "Type", "1"));
		}
		return root(items);
	}

	private String top3(Map<String, String> f) {
		User me = user(f.get("LoginID"));
		if (me == null) {
			return value("10004");
		}
		Map<User, Integer> week = weekSteps();
		List<String> items = new ArrayList<>();
		for (User u : ranked(users.values(), week)) {
			if (items.size() < 3) {
				items.add(item("Userid", u.loginId, "Name", u.nick, "IconUrl", headName(u), "IsFriend",
						u == me || me.friends.contains(u.key) ? "True" : "False"));
			}
		}
		return root(items);
	}

	private String top50(Map<String, String> f) {
		User me = user(f.get("LoginID"));
		if (me == null) {
			return value("10004");
		}
		Map<User, Integer> week = weekSteps();
		List<String> items = new ArrayList<>();
		for (User u : ranked(users.values(), week)) {
			if (items.size() < 50) {
				items.add(item("Num", "" + (items.size() + 1), "LoginID", u.loginId, "Name", u.nick, "Step", "" + week.get(u),
						"Usex", u.sex, "Friends", u == me || me.friends.contains(u.key) ? "True" : "False", "UheadImgUrl",
						headName(u)));
			}
		}
		return root(items);
	}

	// ---------------------------------------------------------------- PK challenges

	private String pkAdd(Map<String, String> f) {
		User me = user(f.get("LoginID")), other = user(f.get("InviteUser"));
		if (me == null) {
			return value("10004");
		}
		LocalDateTime start = minuteOf(f.get("StartTime")), end = minuteOf(f.get("EndTime"));
		int score = toInt(f.get("ActScore"), -1);
		if (other == null || other == me || start == null || end == null || !end.isAfter(start) || score < 0) {
			return value("false");
		}
		Pk pk = new Pk();
		pk.id = nextPk++;
		String name = f.getOrDefault("PKName", "").trim();
		pk.name = name.isEmpty() ? "PK" + pk.id : name;
		pk.creator = me.key;
		pk.invitee = other.key;
		pk.score = "" + score;
		pk.start = start;
		pk.end = end;
		pks.put(pk.id, pk);
		return value("true");
	}

	/**
	 * The user's challenges, newest first. PKStatus -1 waits for acceptance, 0 not started, 1
	 * running, 2 finished; RemainingTime is the hours left ("0" when over); steps count the
	 * uploaded hours from the start to the end.
	 */
	private String pkList(Map<String, String> f) {
		User me = user(f.get("LoginID"));
		if (me == null) {
			return value("10004");
		}
		LocalDateTime now = LocalDateTime.now();
		List<String> items = new ArrayList<>();
		for (Pk pk : pks.values()) {
			if (!pk.creator.equals(me.key) && !pk.invitee.equals(me.key)) {
				continue;
			}
			User comp = users.get(pk.creator.equals(me.key) ? pk.invitee : pk.creator);
			String status = !pk.accepted ? "-1" : now.isBefore(pk.start) ? "0" : now.isBefore(pk.end) ? "1" : "2";
			long minutes = Math.max(0, Duration.between(now, pk.end).toMinutes());
			items.add(0, item("PKID", "" + pk.id, "PKName", pk.name, "MyName", me.nick, "MySteps", "" + steps(me, pk), "CompID",
					comp.loginId, "CompName", comp.nick, "CompSteps", "" + steps(comp, pk), "vScore", pk.score, "RemainingTime",
					"" + (minutes + 59) / 60, "PKStatus", status));
		}
		return root(items);
	}

	private String pkMessage(Map<String, String> f) {
		User me = user(f.get("LoginID"));
		if (me == null) {
			return value("10004");
		}
		List<String> items = new ArrayList<>();
		for (Pk pk : pks.values()) {
			if (pk.invitee.equals(me.key) && !pk.accepted) {
				User from = users.get(pk.creator);
				items.add(item("PKID", "" + pk.id, "LoginID", from.loginId, "Nicname", from.nick, "Type", "2"));
			}
		}
		return root(items);
	}

	/** CType 1 accepts the invitation, 0 refuses (and removes) it. */
	private String pkConfirm(Map<String, String> f) {
		User me = user(f.get("LoginID"));
		if (me == null) {
			return value("10004");
		}
		Pk pk = pks.get(toInt(f.get("PKID"), -1));
		if (pk == null || !pk.invitee.equals(me.key) || pk.accepted) {
			return value("false");
		}
		if ("1".equals(f.get("CType"))) {
			pk.accepted = true;
		} else {
			pks.remove(pk.id);
		}
		return value("true");
	}

	private String pkDelete(Map<String, String> f) {
		User me = user(f.get("LoginID"));
		if (me == null) {
			return value("10004");
		}
		Pk pk = pks.get(toInt(f.get("PKID"), -1));
		if (pk == null || !(pk.creator.equals(me.key) || pk.invitee.equals(me.key))) {
			return value("false");
		}
		pks.remove(pk.id);
		return value("true");
	}

	// ---------------------------------------------------------------- encourage / provoke

	/** Type 1 encourages, 0 provokes UserId, on behalf of SupportUserId. */
	private String setGoodOrBad(Map<String, String> f) {
		User from = user(f.get("SupportUserId")), to = user(f.get("UserId"));
		String type = f.getOrDefault("Type", "");
		if (from == null) {
			return value("10004");
		}
		if (to == null || to == from || !(type.equals("1") || type.equals("0"))) {
			return value("false");
		}
		to.evaluations.add(0, new String[] { from.key, type });
		return value("true");
	}

	private String goodOrBadList(Map<String, String> f) {
		User me = user(f.get("UserId"));
		if (me == null) {
			return value("10004");
		}
		List<String> items = new ArrayList<>();
		for (String[] e : me.evaluations) {
			User from = users.get(e[0]);
			items.add(item("GoodSupportUserId", from.loginId, "GoodNicname", from.nick, "GoodType", e[1]));
		}
		return root(items);
	}

	/** Removes the evaluations SupportUserId sent to the user. */
	private String goodOrBadDelete(Map<String, String> f) {
		User me = user(f.get("LoginID"));
		if (me == null) {
			return value("10004");
		}
		String from = f.getOrDefault("SupportUserId", "").trim().toLowerCase();
		boolean removed = false;
		for (Iterator<String[]> i = me.evaluations.iterator(); i.hasNext();) {
			if (i.next()[0].equals(from)) {
				i.remove();
				removed = true;
			}
		}
		return value(removed ? "true" : "false");
	}

	// ---------------------------------------------------------------- requests of code that nothing calls now

	/** Records the day's steps (IntDay days ago) as pushed to the health centre. */
	private String qqHealth(Map<String, String> f) {
		User u = user(f.get("LoginId"));
		int back = toInt(f.get("IntDay"), -1);
		if (u == null) {
			return value("10004");
		}
		if (back < 0 || back > 30) {
			return value("false");
		}
		LocalDate day = LocalDate.now().minusDays(back);
		int[] total = dayTotals(u).get(day);
		u.healthPushed.put(day, total == null ? 0 : total[0]);
		return value("true");
	}

	private String alarmClock(Map<String, String> f) {
		User u = user(f.get("LoginID"));
		if (u == null) {
			return value("10004");
		}
		List<String> items = new ArrayList<>();
		for (Map<String, String> a : u.alarms) {
			items.add(item("Aname", a.get("Aname"), "AType", a.get("AType"), "IsClose", a.get("IsClose"), "AWeek",
					a.get("AWeek"), "Ahour", a.get("Ahour"), "AMinute", a.get("AMinute")));
		}
		return root(items);
	}

	private String setAlarmClock(Map<String, String> f) {
		User u = user(f.get("LoginID"));
		if (u == null) {
			return value("10004");
		}
		List<Map<String, String>> items = items(f.get("DataXML"));
		if (items == null) {
			return value("false");
		}
		for (Map<String, String> a : items) {
			if (toInt(a.get("Ahour"), -1) < 0 || toInt(a.get("AMinute"), -1) < 0 || ints(a.getOrDefault("AWeek", "")) == null) {
				return value("false");
			}
			a.putIfAbsent("Aname", "");
		}
		u.alarms.clear();
		u.alarms.addAll(items);
		return value("true");
	}

	private String lastSyncTime(Map<String, String> f) {
		User u = user(f.get("LoginID"));
		if (u == null) {
			return value("10004");
		}
		String last = "";
		for (Map.Entry<LocalDateTime, Hour> e : u.hours.entrySet()) {
			if (e.getValue().detail != null) {
				last = HOUR.format(e.getKey());
			}
		}
		return value(last);
	}

	private String setRegistrationId(Map<String, String> f) {
		User u = user(f.get("UserId"));
		if (u == null) {
			return value("10004");
		}
		u.registrationId = f.getOrDefault("RegistrationId", "");
		return value("true");
	}

	private String cloudUUID(Map<String, String> f) {
		String sn = f.getOrDefault("sn", "").trim();
		return sn.isEmpty() ? value("false")
				: value(UUID.nameUUIDFromBytes(("device:" + sn).getBytes(StandardCharsets.UTF_8)).toString());
	}

	private String cloudData(Map<String, String> f) {
		if (ints(f.getOrDefault("Exercise_Steps", "")) == null) {
			return value("false");
		}
		cloudData.add(new LinkedHashMap<>(f));
		return value("true");
	}

	private String deviceId(Map<String, String> f) {
		User u = user(f.get("LoginID"));
		if (u == null) {
			return value("10004");
		}
		return root(item("DeviceID", u.boundDevice, "Flag", u.boundDevice.isEmpty() ? "0" : "1"));
	}

	private String setDeviceId(Map<String, String> f) {
		User u = user(f.get("LoginID"));
		String device = f.getOrDefault("DeviceID", "").trim();
		if (u == null) {
			return value("10004");
		}
		if (device.isEmpty()) {
			return value("false");
		}
		u.boundDevice = device;
		return value("10002");
	}

	// ---------------------------------------------------------------- images and suggestions

	/** A head image by name: an uploaded one, or the placeholder for users without one. */
	synchronized byte[] image(String name) {
		if (name.equals(DEFAULT_HEAD)) {
			return solidPng(64, 0x8fa9c4);
		}
		for (User u : users.values()) {
			if (u.head != null && u.headName.equals(name)) {
				return u.head;
			}
		}
		return null;
	}

	/** The last mail the server would have sent to the account (the user's inbox), or null. */
	synchronized String mail(String account) {
		User u = user(account);
		return u == null ? null : u.mail;
	}

	synchronized int addSuggestion(String contact, String text) {
		suggestions.add(text);
		System.out.println("[server replacement] suggestion " + suggestions.size() + " from '" + contact + "': " + text);
		return suggestions.size();
	}

	/** A size x size PNG of one RGB colour. */
	static byte[] solidPng(int size, int rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
				for (int y = 0; y < size; y++) {
					z.write(0); // no filter
					for (int x = 0; x < size; x++) {
						z.write(rgb >> 16);
						z.write(rgb >> 8);
						z.write(rgb);
					}
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
			byte[] header = { 0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0 }; // 8-bit RGB
			header[2] = (byte) (size >> 8);
			header[3] = (byte) size;
			header[6] = (byte) (size >> 8);
			header[7] = (byte) size;
			chunk(png, "IHDR", header);
			chunk(png, "IDAT", raw.toByteArray());
			chunk(png, "IEND", new byte[0]);
			return png.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
		byte[] name = type.getBytes(StandardCharsets.US_ASCII);
		writeInt(png, data.length);
		png.write(name);
		png.write(data);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		writeInt(png, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}

	// ---------------------------------------------------------------- helpers

	private User user(String loginId) {
		return loginId == null ? null : users.get(loginId.trim().toLowerCase());
	}

	private User newUser(String loginId, String password, String nick) {
		User u = new User();
		u.no = nextUser++;
		u.key = loginId.toLowerCase();
		u.loginId = loginId;
		u.password = password;
		u.nick = nick;
		u.created = SECOND.format(LocalDateTime.now());
		users.put(u.key, u);
		return u;
	}

	private static void loggedIn(User u) {
		u.loginCount++;
		u.lastLogin = SECOND.format(LocalDateTime.now());
	}

	private String randomPassword() {
		String chars = "abcdefghijkmnpqrstuvwxyz23456789";
		StringBuilder pw = new StringBuilder();
		for (int i = 0; i < 10; i++) {
			pw.append(chars.charAt(random.nextInt(chars.length())));
		}
		return pw.toString();
	}

	private static void setDevice(User u, String device) {
		if (device != null && !device.trim().isEmpty()) {
			u.deviceId = device.trim();
		}
	}

	private static void befriend(User a, User b) {
		a.friends.add(b.key);
		b.friends.add(a.key);
		b.requests.remove(a.key);
	}

	private static String headName(User u) {
		return u.head != null ? u.headName : DEFAULT_HEAD;
	}

	/** One point per 1000 uploaded steps; a level per 100 points. */
	private static int score(User u) {
		long steps = 0;
		for (Hour h : u.hours.values()) {
			steps += h.step;
		}
		return (int) (steps / 1000);
	}

	private static int level(int score) {
		return 1 + score / 100;
	}

	/** Steps of each user over the last seven days, today included. */
	private Map<User, Integer> weekSteps() {
		LocalDateTime from = LocalDate.now().minusDays(6).atStartOfDay(), to = LocalDate.now().plusDays(1).atStartOfDay();
		Map<User, Integer> week = new HashMap<>();
		for (User u : users.values()) {
			int sum = 0;
			for (Hour h : u.hours.subMap(from, to).values()) {
				sum += h.step;
			}
			week.put(u, sum);
		}
		return week;
	}

	private static List<User> ranked(Iterable<User> list, Map<User, Integer> week) {
		List<User> out = new ArrayList<>();
		list.forEach(out::add);
		out.sort(Comparator.comparing((User u) -> -week.get(u)).thenComparingInt(u -> u.no));
		return out;
	}

	private String friendItem(User u, int week) {
		int score = score(u);
		return item("LoginID", u.loginId, "Nicname", u.nick, "UheadImgUrl", headName(u), "Step", "" + week, "UserLevelEn",
				"Lv" + level(score), "UserScore", "" + score);
	}

	private static int steps(User u, Pk pk) {
		int sum = 0;
		for (Hour h : u.hours.subMap(pk.start.truncatedTo(ChronoUnit.HOURS), pk.end).values()) {
			sum += h.step;
		}
		return sum;
	}

	/** Per day: {steps, distance, calories, sleep, storey}. */
	private static TreeMap<LocalDate, int[]> dayTotals(User u) {
		TreeMap<LocalDate, int[]> days = new TreeMap<>();
		for (Map.Entry<LocalDateTime, Hour> e : u.hours.entrySet()) {
			Hour h = e.getValue();
			int[] day = days.computeIfAbsent(e.getKey().toLocalDate(), k -> new int[5]);
			day[0] += h.step;
			day[1] += h.distance;
			day[2] += h.calorie;
			day[3] += sleepField(h);
			day[4] += h.storey;
		}
		return days;
	}

	private static int sleepField(Hour h) {
		return h.sleep != null ? h.sleep : 0;
	}

	/** The steps of all slots of a detail ("s,d,c,t_s,d,c,t..."), or -1 when it is malformed. */
	private static int slotSteps(String detail) {
		if (detail == null || detail.isEmpty()) {
			return 0;
		}
		int sum = 0;
		for (String slot : detail.split("_")) {
			int[] parts = ints(slot);
			if (parts == null || parts.length != 4) {
				return -1;
			}
			sum += parts[0];
		}
		return sum;
	}

	private static String trendItem(String time, int[] v) {
		return item("acttime", time, "step", "" + v[0], "distance", "" + v[1], "calorie", "" + v[2], "sleep", "" + v[3],
				"storey", "" + v[4]);
	}

	/** The items of an uploaded DataXML (lenient: tags are read by pattern), or null without a root. */
	private static List<Map<String, String>> items(String xml) {
		if (xml == null || !(xml.contains("<root>") || xml.contains("<clock>"))) {
			return null;
		}
		List<Map<String, String>> items = new ArrayList<>();
		Matcher item = ITEM.matcher(xml);
		while (item.find()) {
			Map<String, String> fields = new HashMap<>();
			Matcher field = FIELD.matcher(item.group(1));
			while (field.find()) {
				fields.put(field.group(1), unescape(field.group(2)));
			}
			items.add(fields);
		}
		return items;
	}

	/** Comma-separated integers, or null when one is not a number. */
	private static int[] ints(String text) {
		String[] parts = text.trim().split("\\s*,\\s*");
		int[] out = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			try {
				out[i] = Integer.parseInt(parts[i]);
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return out;
	}

	private static int toInt(String text, int fallback) {
		try {
			return Integer.parseInt(text.trim());
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	/** The numbers of a date-time text; the app does not always zero-pad ("2015-3-7 9:00:00"). */
	private static int[] numbers(String text) {
		if (text == null) {
			return new int[0];
		}
		List<Integer> list = new ArrayList<>();
		for (String part : text.trim().split("[^0-9]+")) {
			if (!part.isEmpty() && part.length() < 6) {
				list.add(Integer.parseInt(part));
			}
		}
		return list.stream().mapToInt(Integer::intValue).toArray();
	}

	private static LocalDate dateOf(String text) {
		int[] n = numbers(text);
		try {
			return n.length >= 3 ? LocalDate.of(n[0], n[1], n[2]) : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static LocalDateTime hourOf(String text) {
		int[] n = numbers(text);
		try {
			return n.length >= 4 ? LocalDateTime.of(n[0], n[1], n[2], n[3], 0) : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static LocalDateTime minuteOf(String text) {
		int[] n = numbers(text);
		try {
			return n.length >= 5 ? LocalDateTime.of(n[0], n[1], n[2], n[3], n[4]) : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static final String HEAD = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";

	static String value(String v) {
		return HEAD + "<string>" + escape(v) + "</string>";
	}

	static String root(String... items) {
		return root(List.of(items));
	}

	static String root(List<String> items) {
		return HEAD + "<root>" + String.join("", items) + "</root>";
	}

	/** An item of tag/value pairs. */
	static String item(String... pairs) {
		StringBuilder b = new StringBuilder("<item>");
		for (int i = 0; i < pairs.length; i += 2) {
			b.append('<').append(pairs[i]).append('>').append(escape(pairs[i + 1])).append("</").append(pairs[i]).append('>');
		}
		return b.append("</item>").toString();
	}

	private static String escape(String v) {
		return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String unescape(String v) {
		return v.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}
}
