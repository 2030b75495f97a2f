/*
 * Robolectric tests drive the app's settings screens, its notification forwarding and its
 * background service, then read the results back from the band object, the server (through post)
 * and the shared preferences. Each test logs a user in and waits in connected() until the link,
 * the model check and the profile are ready. It then opens a screen from the main menu with
 * open(), sets its views directly, and polls with until() for the band's alarms, personal items,
 * notification fields or stored preferences. Notifications go straight to the NotificationMonitor
 * listener, while calls and messages arrive as broadcasts. restart() and closeApp() let a test
 * check what survives a new process or a closed app.
 */
package com.sz.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Process;
import android.os.Vibrator;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.sz.smartband.zx.R;
import com.sz.vidonn.activity.device.AlarmClickSettingActivity;
import com.sz.vidonn.activity.device.AntiLostSettingActivity;
import com.sz.vidonn.activity.device.OtherSettinsActivity;
import com.sz.vidonn.activity.device.SelectNotificationApp_Activity;
import com.sz.vidonn.activity.device.SilentSettingActivity;
import com.sz.vidonn.activity.device.SleepSettingActivity;
import com.sz.vidonn2.activity.main.MainActivity;
import com.sz.vidonn2.activity.main.MyAplication;
import com.sz.vidonn2.bluetooth.service.BluetoothLeService_Vidonn2;
import com.sz.vidonn2.dbhelp.DBHelper;
import com.sz.vidonn2.service.MainService;
import com.sz.vidonn2.service.NotificationMonitor;

/** J18-J25: the band's settings, forwarded notifications and the background service. */
public class SettingsJobsTest extends AppJobTest {

	/** The app's process ends; the next start is a fresh one. */
	private void restart() {
		// The host is closed before freshApp, so the next start begins from a new process;
		// alarms() relies on this to show that clock names come from the local store.
		host.close();
		freshApp();
	}

	/** Starts the app and waits until the band is linked and ready and the profile is loaded. */
	private MainActivity connected() throws Exception {
		// When DevType is 0 the isX6DevOK flag is not consulted, so for that model the wait ends
		// on the link state and the profile alone.
		MainActivity main = startMain();
		assertTrue(until(() -> BluetoothLeService_Vidonn2.mConnectionState == 2 && (MyAplication.DevType == 0 || MyAplication.isX6DevOK)
				&& MyAplication.userInfo != null));
		return main;
	}

	/**
	 * Clicks a menu item on the given activity and returns whatever screen host.runUntil reports
	 * within 5000 ms; callers cast it, or compare it by identity as antiLost does.
	 */
	private Activity open(Activity from, int item, Class<? extends Activity> screen) {
		from.findViewById(item).performClick();
		return host.runUntil(screen, 5000);
	}

	private void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// run(100) lets the click's follow-up work, such as a toast or a dialog, happen before the
		// caller asserts on it.
		run(100);
	}

	/** The values of a personal item as the band holds them, unsigned. */
	private String personal(int item) {
		// band.personal maps an item number to the raw bytes last written; null means the item was
		// never written, and the polls treat that as not yet done.
		byte[] v = band.personal.get(item);
		if (v == null)
			return null;
		List<Integer> out = new ArrayList<Integer>();
		for (byte b : v)
			out.add(b & 0xFF);
		return out.toString();
	}

	/** The user gives the app notification access in the system settings. */
	private void grantNotificationAccess() {
		// Writes the listener's component, in package/class form, into the secure setting where
		// the system lists granted notification listeners.
		Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
				app.getPackageName() + "/" + NotificationMonitor.class.getName());
	}

	/** An earlier run of the user's chose one app to forward and left forwarding on or off. */
	private void forwarding(String user, String bandName, boolean on) {
		// The forwarding list lives in AppPackage_Notification, one package name per row; the
		// insert below puts exactly one row there.
		loggedIn(user, bandName, 1);
		grantNotificationAccess();
		// commit() writes synchronously, so both values are in place before the app starts and
		// reads them.
		prefs().edit().putBoolean("isBackNotification", on).putString("dataOwner", user).commit();
		new DBHelper(app).getWritableDatabase().execSQL("insert into AppPackage_Notification values(?)", new Object[] { "com.facebook.katana" });
	}

	/** The system hands a posted notification to the app's listener. */
	private void notify(String pkg, String ticker, long postTime) {
		// The ticker is the text expected on the band, as forwardToBand reads back from
		// band.notification[1]; "c" only serves as the builder's channel id.
		Notification n = new Notification.Builder(app, "c").setTicker(ticker).build();
		// Calling onNotificationPosted on the running listener skips the system's delivery, and
		// the explicit postTime lets quietHoursAndSiesta place a notification inside or outside
		// the siesta.
		host.service(NotificationMonitor.class).onNotificationPosted(
				new StatusBarNotification(pkg, pkg, 1, null, 0, 0, n, Process.myUserHandle(), null, postTime));
	}

	/** "hello" from 5550100, as the radio hands it over. */
	private static Intent sms() {
		// The PDU is kept as hex and converted two characters per byte, so a string of 2n hex
		// digits yields n bytes.
		String hex = "00040781550501F000002101011200000005E8329BFD06";
		byte[] pdu = new byte[hex.length() / 2];
		for (int i = 0; i < pdu.length; i++)
			pdu[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		// A receiver of SMS_RECEIVED rebuilds the message from the pdus and format extras; "3gpp"
		// names the GSM PDU layout.
		return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { pdu }).putExtra("format", "3gpp");
	}

	/**
	 * Only hour and minute are set; the date stays today, and seconds and milliseconds keep the
	 * current clock's values, so 13:00 still falls within a 12:00-14:00 window.
	 */
	private static long today(int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		return c.getTimeInMillis();
	}

	/**
	 * Clicking the time text opens a TimePickerDialog; updateTime followed by the positive button
	 * mirrors a user picking a time, so the activity's own listener fills the text view, as the
	 * 06:30 check shows.
	 */
	private void setTime(int id, Activity a, int h, int m) {
		click(a, id);
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		d.updateTime(h, m);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Alarm clocks: values the band already holds, the app's defaults for clocks never set, edits
	 * kept only after saving, and names that survive a restart. In each alarm array, indexes 3 and
	 * 4 hold the hour and minute, as the waits and the 06/30 row texts show.
	 */
	@Test
	public void alarms() throws Exception {
		loggedIn(newUser("Al"), "X6-A1", 1);
		// Row 2 is seeded on the band before start, so the app has to read it back; the wait below
		// checks that the reading reached MyAplication.dev_Data_AlarmClock.
		band.alarms[2] = new int[] { 1, 1, 65, 6, 30 };
		MainActivity main = connected();
		assertTrue(until(() -> MyAplication.dev_Data_AlarmClock != null && MyAplication.dev_Data_AlarmClock[2][3] == 6));
		Activity a = open(main, R.id.left_menu_AlarmClockSet_RelativeLayout, AlarmClickSettingActivity.class);
		ListView list = (ListView) a.findViewById(R.id.page_more_mybracelet_alarmclock_listView);
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("06", text(row, R.id.listitem_alarmclock_hour_textView));
		assertEquals("30", text(row, R.id.listitem_alarmclock_minute_textView));
		// an edit left with back, not saved, is not kept
		list.performItemClick(null, 2, 0);
		((TimePicker) a.findViewById(R.id.page_more_mybracelet_alarmclock_set_timePicker)).setCurrentHour(9);
		// The first back leaves the edit pane and the second leaves the screen without saving, so
		// after reopening, row 2 must still show 06.
		a.onBackPressed();
		a.onBackPressed();
		host.runUntil(MainActivity.class, 5000);
		a = open(main, R.id.left_menu_AlarmClockSet_RelativeLayout, AlarmClickSettingActivity.class);
		list = (ListView) a.findViewById(R.id.page_more_mybracelet_alarmclock_listView);
		assertEquals("06", text(list.getAdapter().getView(2, null, list), R.id.listitem_alarmclock_hour_textView));
		// a clock the band was never given is the app's default: type 1, 07:00, off; edited, it keeps type 1
		row = list.getAdapter().getView(0, null, list);
		assertEquals(a.getString(R.string.MyBracelet_AlarmClock_Tip_Type1), text(row, R.id.listitem_alarmclock_type_textView));
		assertEquals("07", text(row, R.id.listitem_alarmclock_hour_textView));
		assertFalse(((CompoundButton) row.findViewById(R.id.listitem_alarmclock_enable_switch)).isChecked());
		list.performItemClick(null, 0, 0);
		// run(200) gives the edit pane time to appear before its TimePicker is set.
		run(200);
		TimePicker time = (TimePicker) a.findViewById(R.id.page_more_mybracelet_alarmclock_set_timePicker);
		time.setCurrentHour(6);
		time.setCurrentMinute(15);
		// Back from the edit pane keeps the change in the screen's list, but it reaches the band
		// only when save is pressed later, as row 0's [1, 0, 0, 6, 15] shows.
		a.onBackPressed();
		// clock 6: name, type 2, first and last day, 21:45, switched on
		list.performItemClick(null, 5, 0);
		((EditText) a.findViewById(R.id.page_more_mybracelet_alarmclock_set_name_editText)).setText("Gym");
		((Spinner) a.findViewById(R.id.page_more_mybracelet_alarmclock_set_spinner)).setSelection(1);
		// run(200) lets the spinner's selection callback run before the day buttons are toggled.
		run(200);
		click(a, R.id.page_more_mybracelet_alarmclock_set_0_button);
		click(a, R.id.page_more_mybracelet_alarmclock_set_6_button);
		time.setCurrentHour(21);
		time.setCurrentMinute(45);
		a.onBackPressed();
		row = list.getAdapter().getView(5, null, list);
		assertEquals("Gym", text(row, R.id.listitem_alarmclock_Name_textView));
		// The switch is clicked on the view the adapter just built; after saving, row 5 holds 1 at
		// index 1, while row 0, never switched, holds 0.
		row.findViewById(R.id.listitem_alarmclock_enable_switch).performClick();
		click(a, R.id.page_more_mybracelet_main_Title_save_Button);
		assertTrue(ShadowToast.showedToast(a.getString(R.string.MyBracelet_OtherSettings_Task_Process)));
		// The save reaches the band asynchronously, so the test polls for row 5's hour of 21
		// before comparing whole arrays; row 2 keeps 6 because the unsaved edit to 9 was dropped.
		assertTrue(until(() -> band.alarms[5][3] == 21));
		assertEquals("[2, 1, 65, 21, 45]", Arrays.toString(band.alarms[5]));
		assertEquals("[1, 0, 0, 6, 15]", Arrays.toString(band.alarms[0]));
		assertEquals(6, band.alarms[2][3]);
		// the local store keeps the names: the next start shows them
		restart();
		main = startMain();
		assertTrue(until(() -> MyAplication.clockName != null));
		a = open(main, R.id.left_menu_AlarmClockSet_RelativeLayout, AlarmClickSettingActivity.class);
		list = (ListView) a.findViewById(R.id.page_more_mybracelet_alarmclock_listView);
		assertEquals("Gym", text(list.getAdapter().getView(5, null, list), R.id.listitem_alarmclock_Name_textView));
	}

	/**
	 * Sleep window: the server's hours land in the preferences, an empty window is refused, and a
	 * valid one reaches band item 2, the server and the preferences.
	 */
	@Test
	public void sleepWindow() throws Exception {
		String user = newUser("Sl");
		// The window is put on the server before login, so the app has to fetch it during start.
		post(R.string.Url_SetUSleepTime, "LoginID", user, "StartTime", "23", "EndTime", "6");
		loggedIn(user, "X6-S1", 1);
		MainActivity main = connected();
		// the window set on the server is kept under the keys the next start restores
		assertTrue(until(() -> prefs().getInt("sleepStartH", 0) == 23 && prefs().getInt("sleepStopH", 0) == 6));
		Activity s = open(main, R.id.left_menu_Sleep_RelativeLayout, SleepSettingActivity.class);
		TimePicker start = (TimePicker) s.findViewById(R.id.activity_sleep_setting_start_timePicker);
		TimePicker stop = (TimePicker) s.findViewById(R.id.activity_sleep_setting_end_timePicker);
		assertEquals(23, (int) start.getCurrentHour());
		assertEquals(6, (int) stop.getCurrentHour());
		// A start hour of 6 equals the stop hour of 6 with the minutes unchanged, which makes the
		// window empty; the screen shows the error toast and stays open.
		start.setCurrentHour(6);
		click(s, R.id.activity_sleep_setting_save_Button);
		assertTrue(ShadowToast.showedToast(s.getString(R.string.MyBracelet_Sleep_Silent_Tip_Set_Error)));
		assertFalse(s.isFinishing());
		start.setCurrentHour(21);
		start.setCurrentMinute(30);
		stop.setCurrentHour(7);
		stop.setCurrentMinute(15);
		click(s, R.id.activity_sleep_setting_save_Button);
		assertTrue(s.isFinishing());
		// Item 2 begins with start hour, start minute, stop hour and stop minute, so 21:30 to 7:15
		// gives "[21, 30, 7, 15".
		assertTrue(until(() -> personal(2) != null && personal(2).startsWith("[21, 30, 7, 15")));
		// The server keeps hours only, as start#stop, so 21:30-7:15 is stored as 21#7; the minutes
		// are checked in the preferences below.
		assertTrue(until(() -> post(R.string.Url_GetUSleepTime, "LoginID", user).contains("21#7")));
		assertEquals(30, prefs().getInt("sleepStartM", 0));
		assertEquals(7, prefs().getInt("sleepStopH", 0));
	}

	/**
	 * Quiet hours and siesta share one screen. An empty quiet window is refused, the saved quiet
	 * window reaches band item 2, and the siesta goes to the preferences as minutes since
	 * midnight, where it decides whether a notification is forwarded.
	 */
	@Test
	public void quietHoursAndSiesta() throws Exception {
		forwarding(newUser("Si"), "X6-Q1", true);
		MainActivity main = connected();
		Activity s = open(main, R.id.left_menu_Silent_RelativeLayout, SilentSettingActivity.class);
		click(s, R.id.activity_Silent_switch);
		setTime(R.id.activity_Silent_start_textView, s, 22, 0);
		// Start and end both at 22:00 give an empty quiet window, refused with the same error
		// toast as the sleep screen.
		setTime(R.id.activity_Silent_end_textView, s, 22, 0);
		click(s, R.id.activity_Silent_main_Title_save_Button);
		assertTrue(ShadowToast.showedToast(s.getString(R.string.MyBracelet_Sleep_Silent_Tip_Set_Error)));
		setTime(R.id.activity_Silent_end_textView, s, 6, 30);
		assertEquals("06:30", text(s.getWindow().getDecorView(), R.id.activity_Silent_end_textView));
		click(s, R.id.activity_Siesta_switch);
		setTime(R.id.activity_Siesta_start_textView, s, 12, 0);
		setTime(R.id.activity_Siesta_end_textView, s, 14, 0);
		click(s, R.id.activity_Silent_main_Title_save_Button);
		assertTrue(s.isFinishing());
		// Item 2 ends with the switch followed by the quiet window: 1, then 22:00 to 06:30.
		assertTrue(until(() -> personal(2) != null && personal(2).endsWith("1, 22, 0, 6, 30]")));
		// Minutes since midnight: 12:00 gives 12 * 60 = 720.
		assertEquals(720, prefs().getInt("siestaStart", 0));
		assertTrue(prefs().getBoolean("siestaEnable", false));
		// a notification posted during the siesta stays on the phone, one after it goes to the band
		notify("com.facebook.katana", "nap", today(13, 0));
		// After three seconds band.notification must still be null, showing that the 13:00
		// notification, inside 12:00-14:00, was held back.
		run(3000);
		assertEquals(null, band.notification);
		// 14:30 is after the siesta ends at 14:00, so this notification must reach the band with
		// its ticker as the text.
		notify("com.facebook.katana", "awake", today(14, 30));
		assertTrue(until(() -> band.notification != null));
		assertEquals("awake", band.notification[1]);
	}

	/**
	 * Every toggle on the other-settings screen: each change must reach band items 3 and 7 to 11,
	 * and the preferences, without any save button.
	 */
	@Test
	public void otherBandOptions() throws Exception {
		loggedIn(newUser("Ot"), "X6C-O1", 2);
		MainActivity main = connected();
		Activity o = open(main, R.id.left_menu_Other_Settings_RelativeLayout, OtherSettinsActivity.class);
		assertEquals("X6C-O1", text(o.getWindow().getDecorView(), R.id.page_more_mybracelet_devinfo_devName_textView));
		click(o, R.id.activity_more_Dev_Disconnect_Notification_Switch);		// alert off
		click(o, R.id.activity_more_Dev_Set_Bracelet_Time_Type_Switch);		// 12 h
		click(o, R.id.activity_more_Dev_Set_Bracelet_Time_Content_Switch);	// date on the dial
		((Spinner) o.findViewById(R.id.activity_more_Dev_Set_Bracelet_UI_Spinner)).setSelection(3);
		((Spinner) o.findViewById(R.id.activity_more_Dev_Language_Code__Spinner)).setSelection(2);
		click(o, R.id.activity_more_Dev_ScreenTurnOver_Switch);
		click(o, R.id.activity_more_Dev_HandUpLight_Switch);				// light on
		click(o, R.id.activity_more_Dev_HandUpLight_Vertical_Switch);		// vertical off
		click(o, R.id.activity_more_Dev_Set_Bracelet_TemporaryMode_Switch);
		click(o, R.id.activity_more_personal_Sedentary_TextView);
		// Item 6 of the sedentary list is the 60-minute choice, which shows up as the 60 in band
		// item 10.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);	// 60 minutes
		click(o, R.id.activity_more_Dev_Set_Bracelet_Recode_Log_Switch);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(o, R.id.activity_more_Dev_Set_Background_Status_Bar_Switch);
		click(o, R.id.activity_more_Dev_Set_QQ_Health_Switch);
		assertEquals("12h", text(o.getWindow().getDecorView(), R.id.activity_more_Dev_Set_Bracelet_Time_Type_textView));
		// Each switch writes on its own, so all six items are polled together; the 195 in item 3
		// is the unsigned reading of the stored byte, the same number kept under
		// X6_Personal_NumberType.
		assertTrue(until(() -> "[0, 1, 195]".equals(personal(3)) && "[2]".equals(personal(7)) && "[1]".equals(personal(8))
				&& "[3]".equals(personal(9)) && "[0, 60]".equals(personal(10)) && "[1]".equals(personal(11))));
		assertEquals(195, prefs().getInt("X6_Personal_NumberType", 0));
		assertTrue(prefs().getBoolean("X6_LogCollection", false));
		// Both keys are read with a default of true, so false proves the switch wrote false rather
		// than the key being absent.
		assertFalse(prefs().getBoolean("X6_OpenStatusBar", true));
		assertFalse(prefs().getBoolean("X6_SyncQQHealth", true));
	}

	/**
	 * Anti-lost: the screen shows the live signal and stores a threshold. After the app closes,
	 * the service keeps comparing the band's signal against that threshold and vibrates on a weak
	 * signal or a lost link.
	 */
	@Test
	public void antiLost() throws Exception {
		loggedIn(newUser("An"), "X6-L1", 1);
		MainActivity main = connected();
		Activity o = open(main, R.id.left_menu_Other_Settings_RelativeLayout, OtherSettinsActivity.class);
		Activity a = open(o, R.id.activity_more_Dev_Set_AntiLost_RelativeLayout, AntiLostSettingActivity.class);
		// The -60 shown comes from band.rssi; the reading arrives asynchronously, so the text is
		// polled.
		assertTrue(until(() -> text(a.getWindow().getDecorView(), R.id.outline_listenlost_current_Rssi_textView).contains("-60")));
		((CheckBox) a.findViewById(R.id.outline_listenlost_open_checkBox)).setChecked(true);
		((SeekBar) a.findViewById(R.id.outline_listenlost_rssi_seekBar)).setProgress(30);	// below -80 dBm
		((SeekBar) a.findViewById(R.id.outline_listenlost_times_seekBar)).setProgress(0);	// once
		((SeekBar) a.findViewById(R.id.outline_listenlost_timespace_seekBar)).setProgress(0);
		// Leaving with back is what stores the values, and the screen returned must be the same
		// OtherSettinsActivity instance, not a new one.
		a.onBackPressed();
		assertTrue(host.runUntil(OtherSettinsActivity.class, 5000) == o);
		assertEquals(80, prefs().getInt("AntiLost_RssiStand", 0));
		assertTrue(prefs().getBoolean("AntiLost_ListenLost", false));
		o.finish();
		host.runUntil(MainActivity.class, 5000);
		// the app closes; the service watches the band
		closeApp(main);
		// host.exited staying false shows that closing the main screen does not end the process,
		// so the service can keep watching.
		assertFalse(host.exited);
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		band.rssi = -83;	// weaker than the chosen -80, not than the default -85
		// -83 is below the chosen -80 but above the default -85, so vibration proves the stored
		// threshold is the one in use.
		assertTrue(until(() -> shadowOf(vibrator).isVibrating()));
		// Back at -60 the signal is strong again, so the vibration has to stop.
		band.rssi = -60;
		assertTrue(until(() -> !shadowOf(vibrator).isVibrating()));
		// A lost link must raise the alarm too, whatever the last signal level was.
		band.dropLink();
		assertTrue(until(() -> shadowOf(vibrator).isVibrating()));
	}

	/**
	 * Choosing forwarded apps: a launcher app registered with the shadow package manager appears
	 * in the list, and picking it stores exactly its package name in AppPackage_Notification.
	 */
	@Test
	public void notifiedApps() throws Exception {
		ResolveInfo r = new ResolveInfo();
		r.activityInfo = new ActivityInfo();
		r.activityInfo.packageName = r.activityInfo.name = "org.example.chat";
		r.activityInfo.applicationInfo = new ApplicationInfo();
		r.activityInfo.applicationInfo.packageName = "org.example.chat";
		r.activityInfo.applicationInfo.nonLocalizedLabel = "Chat";
		// The resolve info is registered for the main/launcher intent, the query the app's list is
		// expected to make; without it "Chat" would not appear.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), r);
		loggedIn(newUser("Na"), "X6-N1", 1);
		grantNotificationAccess();
		MainActivity main = connected();
		Activity o = open(main, R.id.left_menu_Other_Settings_RelativeLayout, OtherSettinsActivity.class);
		Activity s = open(o, R.id.activity_more_Dev_Set_Notification_RelativeLayout, SelectNotificationApp_Activity.class);
		ListView list = (ListView) s.findViewById(R.id.activity_selectnotificationapp_listView);
		// The list fills in the background, so a count above zero marks it as loaded.
		assertTrue(until(() -> list.getAdapter().getCount() > 0));
		// Rows are matched by label, because the position of "Chat" among other apps is not fixed.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if ("Chat".equals(text(list.getAdapter().getView(i, null, list), R.id.listitem_app_package_appName)))
				list.performItemClick(null, i, i);
		assertEquals(s.getString(R.string.MyBracelet_OtherSettings_Notify_Seleted_Count, 1),
				text(s.getWindow().getDecorView(), R.id.activity_selectnotificationapp_selected_count_textView));
		click(s, R.id.activity_selectnotificationapp_sure_button);
		assertTrue(host.runUntil(OtherSettinsActivity.class, 5000) == o);
		// The write follows the sure button asynchronously, so the table is polled; a count of 1
		// shows no other package was stored alongside.
		assertTrue(until(() -> {
			// Each poll opens the database afresh and closes its cursor, so no cursor stays open
			// between polls.
			Cursor c = new DBHelper(app).getReadableDatabase().rawQuery("select APPPACKAGENAME from AppPackage_Notification", null);
			boolean stored = c.moveToFirst() && c.getCount() == 1 && "org.example.chat".equals(c.getString(0));
			c.close();
			return stored;
		}));
	}

	/**
	 * Forwarding to the band: an app notification, an incoming call and an SMS for the newer band,
	 * then a reopened app, then the older band's notices, one per call and one per SMS.
	 */
	@Test
	public void forwardToBand() throws Exception {
		String user = newUser("Fw");
		forwarding(user, "X6-F1", true);
		MainActivity main = connected();
		notify("com.facebook.katana", "See you at 8", System.currentTimeMillis());
		assertTrue(until(() -> band.notification != null));
		// band.notification[0] is the heading, here the app's generic message label, and [1] is
		// the ticker text.
		assertEquals(app.getString(R.string.MyBracelet_OtherSettings_Notify_Source_Msg), band.notification[0]);
		assertEquals("See you at 8", band.notification[1]);
		// a ringing phone: the caller's number, category call
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE,
				TelephonyManager.EXTRA_STATE_RINGING).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5550100"));
		assertTrue(until(() -> "5550100".equals(band.notification[0])));
		// notificationHead[1] carries the category: 2 for the call here and 1 for the SMS below.
		assertEquals(2, band.notificationHead[1]);
		app.sendBroadcast(sms());
		assertTrue(until(() -> "hello".equals(band.notification[1])));
		assertEquals(1, band.notificationHead[1]);
		// closed and opened again: a message still reaches the band whole, not followed by an empty one
		closeApp(main);
		// connected() starts MainActivity again in the same process, so any state left from the
		// first session is still present.
		connected();
		notify("com.facebook.katana", "Back again", System.currentTimeMillis());
		assertTrue(until(() -> "Back again".equals(band.notification[1])));
		// After three more seconds the text must still be the message, proving no empty
		// notification followed and overwrote it.
		run(3000);
		assertEquals("Back again", band.notification[1]);
		// the old band gets notices for calls and SMS, one each also after the user was on another screen
		restart();
		loggedIn(user, "X5-F2", 0);
		main = startMain();
		// The sleep screen is opened and finished first; assertSame then checks that the same
		// MainActivity is back in front, not a recreated one.
		open(main, R.id.left_menu_Sleep_RelativeLayout, SleepSettingActivity.class).finish();
		assertSame(main, host.runUntil(MainActivity.class, 5000));
		assertTrue(until(() -> BluetoothLeService_Vidonn2.mConnectionState == 2 && MyAplication.userInfo != null));
		// This time the call comes as a ringing state set on the shadow TelephonyManager plus a
		// bare PHONE_STATE broadcast with no extras.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
		app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
		app.sendBroadcast(sms());
		assertTrue(until(() -> band.notices.contains(1) && band.notices.contains(2)));
		// One more second lets any duplicate notice arrive before the list must equal exactly [1,
		// 2].
		run(1000);
		assertEquals(Arrays.asList(1, 2), band.notices);
	}

	/**
	 * Background service and its status notification: after the app closes, forwarding still uses
	 * the band's existing GATT link, the status text follows a dropped and returning link, and the
	 * service relinks after the system kills it.
	 */
	@Test
	public void backgroundService() throws Exception {
		forwarding(newUser("Bg"), "X6-B1", false);
		// Stored before start, so the value is already in place when the app first reads its
		// preferences.
		prefs().edit().putInt("AntiLost_ScanTimeSpaceStand", 1).commit();
		MainActivity main = connected();
		Activity o = open(main, R.id.left_menu_Other_Settings_RelativeLayout, OtherSettinsActivity.class);
		click(o, R.id.activity_more_Dev_Back_Notification_Switch);
		assertTrue(prefs().getBoolean("isBackNotification", false));
		o.finish();
		host.runUntil(MainActivity.class, 5000);
		// The GATT object is read by reflection before closing, so assertSame can later show that
		// the closed app reused this link rather than opening another.
		Object link = ReflectionHelpers.getField(host.service(BluetoothLeService_Vidonn2.class), "mBluetoothGatt");
		closeApp(main);
		assertFalse(host.exited);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// status() returns null unless exactly one notification is shown, so this also checks that
		// the service posts a single status notification.
		assertTrue(until(() -> app.getString(R.string.MyBracelet_OtherSettings_Bluetooth_Connected).equals(status(nm))));
		// The closed app's message reaches the band whole, on the link the band had.
		notify("com.facebook.katana", "Still here", System.currentTimeMillis());
		assertTrue(until(() -> band.notification != null && "Still here".equals(band.notification[1])));
		assertSame(link, ReflectionHelpers.getField(host.service(BluetoothLeService_Vidonn2.class), "mBluetoothGatt"));
		band.dropLink();
		assertTrue(until(() -> app.getString(R.string.MyBracelet_OtherSettings_Bluetooth_NoConnect).equals(status(nm))));
		band.comeBack();
		assertTrue(until(() -> app.getString(R.string.MyBracelet_OtherSettings_Bluetooth_Connected).equals(status(nm))));
		// The status text alone does not prove the link is up again, so the service's connection
		// state is checked too.
		assertEquals(2, BluetoothLeService_Vidonn2.mConnectionState);
		// The system ends the service: it asks to be started again, and links the band again.
		host.kill(MainService.class);
		band.dropLink();
		assertTrue(until(() -> app.getString(R.string.MyBracelet_OtherSettings_Bluetooth_NoConnect).equals(status(nm))));
		band.comeBack();
		assertTrue(until(() -> app.getString(R.string.MyBracelet_OtherSettings_Bluetooth_Connected).equals(status(nm))));
		assertFalse(host.exited);
	}

	/**
	 * Any count other than one returns null, which never equals a status string, so the caller's
	 * until() keeps polling.
	 */
	private String status(NotificationManager nm) {
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		if (shown.size() != 1)
			return null;
		Notification n = shown.get(0);
		// The notification holds its text only in RemoteViews, so apply() inflates them into views
		// and the status text view is read from those.
		return text(n.contentView.apply(app, null), R.id.notification_bluetooth_status_textView);
	}
}
