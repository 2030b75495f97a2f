/*
 * Robolectric tests of band history moving to the server, of the Data, Sleep and HeartRate pages
 * that chart it, and of the start-up announcement and the best day on the Share page. Tests seed
 * the band's arrays, indexed [day][hour][slot] with day 5 read as yesterday and day 6 as today by
 * the asserts, and seed the server through post. They then start MainActivity and wait for the
 * sync toast before reading texts and chart points. series() takes the AChartEngine dataset out of
 * the page's single chart by reflection, and points() turns it into a sorted "HH:mm=y" string, the
 * form most expected values are written in.
 */
package com.sz.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.achartengine.GraphicalView;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sz.smartband.zx.R;
import com.sz.vidonn2.activity.main.MainActivity;
import com.sz.vidonn2.activity.main.MyAplication;
import com.sz.vidonn2.activity.share.ShareActivity;

/** J26-J30: band history to the server, the Data, Sleep and HeartRate pages, announcement and best record. */
public class SyncJobsTest extends AppJobTest {

	/**
	 * Captured once per test object, so every date a test builds and compares refers to the same
	 * day.
	 */
	private final LocalDate today = LocalDate.now();


	@Test
	public void uploadsBandHistory() throws Exception {
		// day is yesterday's ISO date, matching band.steps[5], so the uploaded 09:00 hour is the
		// one carrying slots 3 and 29.
		String me = newUser("Ann"), day = "" + today.minusDays(1);
		loggedIn(me, "A6-0001", 10);
		band.steps[5][9][3] = 33;
		band.steps[5][9][29] = 44;
		band.heart[5][9][1] = 81;
		startMain();
		// The success toast marks the upload as finished; the queries below read what it sent.
		toast(R.string.Main_Tip_Update_SportData_OK);
		// A6: each hour with its 30 slots, and the heart rate
		String detail = post(R.string.Url_GetUserSportsData_X6, "LoginID", me, "StartDate", day, "EndDate", day + " 23:00:00");
		// Hour 09:00 totals 33 + 44 = 77, and the <de> group after it holds the hour's slots
		// separated by underscores.
		Matcher m = Pattern.compile("<a>" + day + " 09:00:00</a><s>77</s>.*?<de>([^<]*)</de>").matcher(detail);
		assertTrue(detail, m.find());
		String[] slots = m.group(1).split("_");
		assertEquals(30, slots.length);
		// Each slot begins with its step count and a comma: slot 3 holds 33, slot 29 holds 44, and
		// an unset slot such as 4 holds 0.
		assertTrue(slots[3].startsWith("33,") && slots[29].startsWith("44,") && slots[4].startsWith("0,"));
		// band.heart[5][9][1] = 81 appears as the second of six comma-separated values for 09:00.
		assertTrue(post(R.string.Url_SyncData_A6_HeartRate_Day, "Loginid", me, "Acttime", day + " 00:00:00", "HrType", "0")
				.contains("<time>" + day + " 09:00:00</time><data>0,81,0,0,0,0</data>"));

		// The old band, for an account the server doesn't know yet: refused, then sent again once it exists
		closeApp();
		freshApp();
		ShadowToast.reset();
		// The nanoTime suffix gives an account no earlier run registered, so the first upload is
		// refused.
		String late = "late" + System.nanoTime() + "@test.example";
		loggedIn(late, "B5-0001", 0);
		band.steps[5][9][3] = 33;
		band.steps[5][9][29] = 44;
		startMain();
		toast(R.string.Main_Tip_Update_SportData_Failed);
		// The account is registered without touching the app; the app's retry must then succeed on
		// its own, as the OK toast shows.
		post(R.string.Url_UseReguserUrl, "Nicname", "Bo", "LoginID", late, "Password", "pw");
		toast(R.string.Main_Tip_Update_SportData_OK);
		assertTrue(post(R.string.Url_UserSportsData, "LoginID", late, "StartDate", day, "EndDate", day, "sType", "4")
				.contains("<acttime>" + day + " 09:00:00</acttime><step>77</step>"));
	}

	@Test
	public void dataPage() throws Exception {
		String me = newUser("Ann");
		// A server-only day ten days back, its hour written as 9:00:00 without a leading zero.
		post(R.string.Url_SyncData, "LoginID", me, "DeviceID", "X6-0001", "DataXML", "<root><item><step>5000</step><distance>3500</distance>"
				+ "<calorie>270</calorie><storey>0</storey><sleep>0</sleep><acttime>" + today.minusDays(10) + " 9:00:00</acttime></item></root>");
		loggedIn(me, "X6-0001", 1);
		band.steps[6][0][0] = 7;
		// Four slots of hour 9, two days ago (index 4); at 30 slots an hour, each slot is two
		// minutes, so slots 0 and 4 fall in 09:00-09:10, slot 5 in 09:10-09:20 and slot 29 in
		// 09:50-10:00.
		int[] slots = { 0, 4, 5, 29 }, steps = { 11, 22, 33, 44 };
		for (int i = 0; i < 4; i++)
			band.steps[4][9][slots[i]] = steps[i];
		MainActivity main = startMain();
		main.findViewById(R.id.RelativeLayout_Main_Data).performClick();
		run(300);
		View page = main.fragmentContent_Data.getView();
		// the band's history arrives after the page was built: today's chart shows it
		toast(R.string.Main_Tip_Update_SportData_OK);
		// Today's slot 0 at 00:00 is summed into the 10-minute bin labelled by its end, 00:10.
		assertEquals("00:10=7.0", points(page, 0));
		final ViewGroup strip = (ViewGroup) ((ViewGroup) page.findViewById(R.id.page_frament_data_trend_view_sport_horizontalScrollView)).getChildAt(0);
		assertEquals(2, strip.getChildCount());	// the server's day and today

		// refresh brings the uploaded days; two days ago: its totals and its 10-minute sums
		page.findViewById(R.id.button_Data_reflesh).performClick();
		// After refresh the strip grows to 8 entries; the wait allows 10 s because it crosses the
		// network.
		assertTrue(host.runUntil(() -> strip.getChildCount() == 8, 10000));
		strip.getChildAt(5).performClick();
		assertEquals("" + today.minusDays(2), text(page, R.id.textView_Data_Date));
		assertEquals("110", text(page, R.id.textView_Data_Steps));
		// 11 + 22 = 33 at 09:10, 33 at 09:20 and 44 at 10:00, and the day's total is 11 + 22 + 33
		// + 44 = 110.
		assertEquals("09:10=33.0 09:20=33.0 10:00=44.0", points(page, 0));
		// 24 hours of six 10-minute bins give 144 points, zeros included.
		assertEquals(144, series(page).get(0).getItemCount());

		// Entry 0 is the oldest, the server-only day, whose uploaded totals are shown as they were
		// sent, 3500 m as 3.5km.
		strip.getChildAt(0).performClick();
		assertEquals("5000 3.5km 270kcal", text(page, R.id.textView_Data_Steps) + " " + text(page, R.id.textView_Data_Distance) + " "
				+ text(page, R.id.textView_Data_Calories));
		assertEquals(View.VISIBLE, page.findViewById(R.id.textView_page_data_Context_Achart).getVisibility());
	}

	@Test
	public void sleepPage() throws Exception {
		String me = newUser("Ann");
		// One server night ending ten days ago, posted before the login.
		postNight(me, 10);
		loggedIn(me, "X6-0001", 1);
		for (int h = 0; h < 24; h++)
			for (int k = 0; k < 30; k++) {
				// Yesterday from 22:00 has 1 step per slot; today before 08:00 has 1, except 2 at
				// 03:00 and 5 at 05:00; every other slot has 50.
				band.steps[5][h][k] = h >= 22 ? 1 : 50;
				band.steps[6][h][k] = h == 3 ? 2 : h == 5 ? 5 : h < 8 ? 1 : 50;
			}
		final MainActivity main = startMain();
		toast(R.string.Main_Tip_Update_SportData_OK);
		// the server's nights; the last one is worked out from the band's slots
		main.findViewById(R.id.RelativeLayout_Main_Sleep).performClick();
		run(300);
		final View page = main.fragmentContent_Sleep.getView();
		// Waits until the latest night is the one ending today, which is worked out from the
		// band's slots, not taken from the server.
		assertTrue(host.runUntil(() -> text(page, R.id.textView_sleep_date_stop).equals("" + today), 10000));
		assertEquals(today.minusDays(1) + " 8.0h 1.0h 1.0h", text(page, R.id.textView_sleep_date_start) + " "
				+ text(page, R.id.textView_sleep_deep) + " " + text(page, R.id.textView_sleep_mid) + " " + text(page, R.id.textView_sleep_light));
		TimeSeries night = series(page).get(0);
		// 22:00 to 09:00 is 11 hours of 30 two-minute slots, 330 points, the last at 08:58.
		assertEquals(330, night.getItemCount());	// 22:00 to 08:58
		// Index 0 is 22:00 with 1; 150 is five hours later, 03:00 with 2; 210 is 05:00 with 5; 300
		// is 08:00 with 50.
		assertEquals("1 2 5 50", (int) night.getY(0) + " " + (int) night.getY(150) + " " + (int) night.getY(210) + " " + (int) night.getY(300));

		// an older night: the server's hourly rolls (deep <= 30 < mid <= 90 < light)
		final ViewGroup strip = nights(page);
		final int nights = strip.getChildCount();
		strip.getChildAt(0).performClick();
		// Of the server night's ten hours, 03:00 has 60 rolls (mid), 05:00 has 120 (light) and the
		// other eight have 10 (deep), giving 8h 1h 1h.
		assertEquals(today.minusDays(10) + " 8h 1h 1h", text(page, R.id.textView_sleep_date_stop) + " " + text(page, R.id.textView_sleep_deep) + " "
				+ text(page, R.id.textView_sleep_mid) + " " + text(page, R.id.textView_sleep_light));
		assertEquals(View.VISIBLE, page.findViewById(R.id.textView_page_sleep_Context_Achart).getVisibility());

		postNight(me, 20);
		page.findViewById(R.id.button_Sleep_reflesh).performClick();
		// The night posted after start appears only after refresh, as one more entry.
		assertTrue(host.runUntil(() -> strip.getChildCount() == nights + 1, 10000));

		// another user's night of 20 hours (window 12-8): 10 deep hours, then 10 light ones; its bar counts the first 18
		closeApp();
		freshApp();
		ShadowToast.reset();
		String you = newUser("Bea");
		post(R.string.Url_SetUSleepTime, "LoginID", you, "StartTime", "12", "EndTime", "8");
		StringBuilder x = new StringBuilder("<root>");
		// Hours 12 to 31 run from noon sixteen days back to 07:00 fifteen days back, with h % 24
		// as the clock hour; the first ten have 10 rolls and the last ten 100.
		for (int h = 12; h < 32; h++)
			x.append("<item><step>0</step><distance>0</distance><calorie>0</calorie><storey>0</storey><sleep>" + (h < 22 ? 10 : 100)
					+ "</sleep><acttime>" + today.minusDays(h < 24 ? 16 : 15) + " " + h % 24 + ":00:00</acttime></item>");
		post(R.string.Url_SyncData, "LoginID", you, "DeviceID", "B5-0001", "DataXML", x + "</root>");
		loggedIn(you, "X6-0002", 1);
		final MainActivity next = startMain();
		toast(R.string.Main_Tip_Update_SportData_OK);
		next.findViewById(R.id.RelativeLayout_Main_Sleep).performClick();
		run(300);
		final View later = next.fragmentContent_Sleep.getView();
		final ViewGroup longer = nights(later);
		assertTrue(until(() -> longer.getChildCount() > 1));
		longer.getChildAt(0).performClick();
		// The 10 deep hours plus 8 of the light ones make up the 18 hours counted.
		assertEquals(today.minusDays(15) + " 10h 0h 8h", text(later, R.id.textView_sleep_date_stop) + " " + text(later, R.id.textView_sleep_deep) + " "
				+ text(later, R.id.textView_sleep_mid) + " " + text(later, R.id.textView_sleep_light));

		// a night within one day (1:00 to 8:00) is worked out from 1:00 on; the still hour before it is no sleep
		// (the band's previous day, a night that is over at any hour, chosen on the strip)
		closeApp();
		freshApp();
		ShadowToast.reset();
		// The preferences are cleared so no sleep window or owner from the earlier sessions in
		// this test carries over.
		prefs().edit().clear().commit();
		String early = newUser("Bo");
		post(R.string.Url_SetUSleepTime, "LoginID", early, "StartTime", "1", "EndTime", "8");
		loggedIn(early, "X6-0001", 1);
		for (int h = 0; h < 24; h++)
			for (int k = 0; k < 30; k++)
				band.steps[5][h][k] = h < 8 ? 1 : 50;
		final MainActivity second = startMain();
		toast(R.string.Main_Tip_Update_SportData_OK);
		// isGetSleepDataNetSync turning true marks the server's nights as fetched before the page
		// is opened.
		assertTrue(host.runUntil(() -> second.isGetSleepDataNetSync, 10000));
		second.findViewById(R.id.RelativeLayout_Main_Sleep).performClick();
		run(300);
		final View early1To8 = second.fragmentContent_Sleep.getView();
		final ViewGroup days = nights(early1To8);
		// yesterday's night is the one before today's once the server's nights are on the strip
		assertTrue(host.runUntil(() -> {
			// The click is repeated on every poll because the strip may still be growing; the
			// second-to-last entry is clicked, or entry 0 while there is only one.
			days.getChildAt(Math.max(0, days.getChildCount() - 2)).performClick();
			return text(early1To8, R.id.textView_sleep_date_stop).equals("" + today.minusDays(1));
		}, 10000));
		assertEquals("1:10 7.0h", text(early1To8, R.id.textView_sleep_time_start) + " " + text(early1To8, R.id.textView_sleep_deep));
	}

	@Test
	public void heartRatePage() throws Exception {
		String me = newUser("Ann");
		// Server heart data has six comma-separated values per hour, one per 10 minutes, so index
		// 1 of hour 0 is the 00:20 point.
		postHeart(me, today, 0, "0,70,0,0,0,0");
		postHeart(me, today.minusDays(3), 10, "0,90,0,100,0,0");
		loggedIn(me, "A6-0001", 10);
		// Days 4 to 6 get the same samples at hour 1: 60, 120 and 150, shown at 01:10, 01:20 and
		// 01:30.
		for (int d = 4; d < 7; d++) {
			band.heart[d][1][0] = 60;
			band.heart[d][1][1] = 120;
			band.heart[d][1][2] = 150;
		}
		final MainActivity main = startMain();
		toast(R.string.Main_Tip_Update_SportData_OK);
		assertTrue(host.runUntil(() -> MyAplication.userInfo != null, 10000));
		main.findViewById(R.id.page_main_heart_rate_history).performClick();
		run(300);
		final View page = main.fragmentContent_HeartRate.getView();
		// zones from the age (born 1990-05-01): 50, 60 and 70 % of 220 - age
		int max = 220 - (today.getYear() * 10000 + today.getMonthValue() * 100 + today.getDayOfMonth() - 19900501) / 10000;
		assertEquals(max * 5 / 10 + "-" + max * 6 / 10 + ")bmp " + max * 6 / 10 + "-" + max * 7 / 10 + ")bmp >" + max * 7 / 10 + ")bmp",
				text(page, R.id.textView_Tip_HeartRate_area1) + " " + text(page, R.id.textView_Tip_HeartRate_area2) + " "
						+ text(page, R.id.textView_Tip_HeartRate_area3));
		// today: the band's samples, and the hour only the server has (its gap filled from 60)
		assertTrue(host.runUntil(() -> points(page, 3).equals("00:10=65.0 00:20=70.0 01:10=60.0 01:20=120.0 01:30=150.0"), 10000));
		// minutes in the zones: 120 in the second, 150 in the third
		assertEquals("0 10 10", text(page, R.id.textView_Data_HeartRate_Distance) + " " + text(page, R.id.textView_Data_HeartRate_Calories) + " "
				+ text(page, R.id.textView_Data_HeartRate_Top));

		// three days back the band has nothing: the day comes from the server (a one-sample gap filled)
		for (int i = 0; i < 3; i++)
			page.findViewById(R.id.Button_page_date_back).performClick();
		// Three clicks of the back button step the page three days back.
		assertEquals("" + today.minusDays(3), text(page, R.id.textView_Data_Date));
		// 90 and 100 with a zero between them: the gap is filled with their mean, 95, at 10:30.
		assertTrue(host.runUntil(() -> points(page, 3).equals("10:20=90.0 10:30=95.0 10:40=100.0"), 10000));
	}

	@Test
	public void announcementAndBestRecord() throws Exception {
		// The old content of admin.properties is kept, so finally can put it back, or delete the
		// file if the test created it.
		Path admin = Paths.get(System.getProperty("appserver.dir", "target/appserver-data"), "admin.properties");
		byte[] kept = Files.exists(admin) ? Files.readAllBytes(admin) : null;
		Files.createDirectories(admin.getParent());
		Files.write(admin, "announcement=Service pause tonight 2:00-3:00\n".getBytes("UTF-8"));
		try {
			String me = newUser("Ann");
			post(R.string.Url_SyncData, "LoginID", me, "DeviceID", "X6-0001", "DataXML", "<root>" + hour(3, 10, 7000, 4900, 300) + hour(3, 11, 500, 350, 20)
					+ hour(2, 10, 6000, 4200, 260) + "</root>");
			loggedIn(me, "X6-0001", 1);
			prefs().edit().putString("dataOwner", me).commit();	// a returning user: profile and best are asked for together
			MainActivity main = startMain();
			// The dialog that shows the announcement is polled for up to 15 s.
			assertTrue(host.runUntil(() -> dialog() != null, 15000));
			Dialog dialog = dialog();
			List<TextView> texts = new ArrayList<TextView>();
			views(dialog.getWindow().getDecorView(), texts);
			String shown = "";
			for (TextView t : texts)
				shown += t.getText() + "|";
			// The visible text views in view order, joined by "|"; the last one, OK, is clicked to
			// close the dialog.
			assertEquals("Notice|Service pause tonight 2:00-3:00|OK|", shown);
			texts.get(texts.size() - 1).performClick();
			assertTrue(!dialog.isShowing());

			// the best day (by steps) on the Share page
			assertTrue(host.runUntil(() -> MainActivity.historyBest_Step > 0, 15000));
			main.findViewById(R.id.page_main_right_share_button).performClick();
			ShareActivity share = (ShareActivity) host.runUntil(ShareActivity.class, 5000);
			// The best day by steps is three days ago: 7000 + 500 = 7500 steps, 4900 + 350 = 5250
			// and 300 + 20 = 320, beating two days ago's 6000.
			assertEquals("7500 5250 320", text(share.getWindow().getDecorView(), R.id.page_share_show_history_steps_textView) + " "
					+ text(share.getWindow().getDecorView(), R.id.page_share_show_history_distance_textView) + " "
					+ text(share.getWindow().getDecorView(), R.id.page_share_show_history_calorie_textView));
		} finally {
			// This runs even when an assert fails, so later tests see the file as it was.
			if (kept == null)
				Files.delete(admin);
			else
				Files.write(admin, kept);
		}
	}

	// ---- helpers

	private void toast(int text) {
		// Waits up to 60 s because a toast may follow a network round trip; the message text is
		// included in the failure.
		final String s = app.getString(text);
		assertTrue(s, host.runUntil(() -> ShadowToast.showedToast(s), 60000));
	}

	/**
	 * Builds one hourly item for the sync XML; the hour is written unpadded, as in 10:00:00.
	 */
	private String hour(int daysAgo, int hour, int steps, int distance, int calorie) {
		return "<item><step>" + steps + "</step><distance>" + distance + "</distance><calorie>" + calorie + "</calorie><storey>0</storey><sleep>0</sleep><acttime>"
				+ today.minusDays(daysAgo) + " " + hour + ":00:00</acttime></item>";
	}

	/** A night 22-8 ending daysAgo, as an old band uploads it: the sleep field of each hour holds its rolls. */
	private void postNight(String me, int daysAgo) {
		// Hours 22 and 23 are dated the day before daysAgo and hours 0 to 7 fall on daysAgo
		// itself, since h > 12 picks the earlier date.
		StringBuilder x = new StringBuilder("<root>");
		for (int h : new int[] { 22, 23, 0, 1, 2, 3, 4, 5, 6, 7 })
			x.append("<item><step>0</step><distance>0</distance><calorie>0</calorie><storey>0</storey><sleep>" + (h == 3 ? 60 : h == 5 ? 120 : 10)
					+ "</sleep><acttime>" + today.minusDays(h > 12 ? daysAgo + 1 : daysAgo) + " " + h + ":00:00</acttime></item>");
		post(R.string.Url_SyncData, "LoginID", me, "DeviceID", "B5-0001", "DataXML", x + "</root>");
	}

	private void postHeart(String me, LocalDate day, int hour, String data) {
		post(R.string.Url_SyncData_A6_HeartRate, "DataXML", "<root><item><id>" + me + "</id><data>" + data + "</data><time>" + day + " " + hour
				+ ":00:00</time></item></root>");
	}

	/** The Sleep page's strip of nights (the views inside its scroll view). */
	private static ViewGroup nights(View page) {
		// The strip is the first child of the horizontal scroll view.
		return (ViewGroup) ((ViewGroup) page.findViewById(R.id.page_frament_sleep_trend__horizontalScrollView)).getChildAt(0);
	}

	private static Dialog dialog() {
		// Dialogs are matched by the announcement text rather than taking the latest one, and only
		// a dialog still showing counts.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			List<TextView> texts = new ArrayList<TextView>();
			views(d.getWindow().getDecorView(), texts);
			for (TextView t : texts)
				if (d.isShowing() && t.getText().toString().equals("Service pause tonight 2:00-3:00"))
					return d;
		}
		return null;
	}

	private static void views(View v, List<TextView> texts) {
		// Depth-first, parent before children, so the texts come out in layout order; hidden text
		// views are left out.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE)
			texts.add((TextView) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				views(((ViewGroup) v).getChildAt(i), texts);
	}

	/** The series of the chart shown in the page (the chart view found in the page's views). */
	private static List<TimeSeries> series(View page) {
		// Exactly one chart must be on the page, otherwise the series would be ambiguous.
		List<GraphicalView> charts = new ArrayList<GraphicalView>();
		collect(page, charts);
		assertEquals(1, charts.size());
		try {
			// GraphicalView keeps its dataset in a private field named dataset, read by
			// reflection; a missing field becomes an assertion failure.
			Field f = GraphicalView.class.getDeclaredField("dataset");
			f.setAccessible(true);
			XYMultipleSeriesDataset d = (XYMultipleSeriesDataset) f.get(charts.get(0));
			List<TimeSeries> all = new ArrayList<TimeSeries>();
			for (int i = 0; i < d.getSeriesCount(); i++)
				all.add(d.getSeriesAt(i));
			return all;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Stops at a chart view and does not descend into it.
	 */
	private static void collect(View v, List<GraphicalView> charts) {
		if (v instanceof GraphicalView)
			charts.add((GraphicalView) v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), charts);
	}

	/** The non-zero points "HH:mm=y" of the series from the first-th on, in time order. */
	private static String points(View page, int first) {
		List<TimeSeries> all = series(page);
		// Keyed by x, so points come out in time order, and a later series at the same time
		// replaces an earlier one.
		java.util.TreeMap<Long, String> p = new java.util.TreeMap<Long, String>();
		for (TimeSeries s : all.subList(first, all.size()))
			for (int k = 0; k < s.getItemCount(); k++)
				if (s.getY(k) != 0)
					p.put((long) s.getX(k), String.format("%tR=%s", (long) s.getX(k), s.getY(k)));
		return String.join(" ", p.values());
	}
}
