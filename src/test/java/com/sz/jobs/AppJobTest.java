package com.sz.jobs;


import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.sz.smartband.zx.R;
import com.sz.stubs.band.BandStandIn;
import com.sz.stubs.band.ShadowBandScan;
import com.sz.stubs.host.Host;
import com.sz.stubs.host.ShadowLegacyToast;
import com.sz.stubs.server.AppServer;
import com.sz.vidonn2.activity.main.MainActivity;
import com.sz.vidonn2.activity.main.MyAplication;
import com.sz.vidonn2.bluetooth.service.BluetoothLeService_Vidonn2;
import com.sz.vidonn2.net.NetService;
import com.sz.vidonn2.net.Updateversion;

/**
 * Base of the job tests: the app runs in its host with the server replacement and, where a test
 * installs one, the band stand-in. Each test starts as a fresh app process would (statics the app
 * keeps between starts are put back), and the host closes the app after it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = { ShadowBandScan.class, ShadowLegacyToast.class })
public abstract class AppJobTest {

	protected final Context app = RuntimeEnvironment.getApplication();
	protected Host host;
	protected BandStandIn band;

	/**
	 * A job test does not run across midnight, where its dates and the band's days would part: one
	 * begun in the day's last two minutes waits for the next day.
	 */
	protected AppJobTest() {
		while (LocalTime.now().isAfter(LocalTime.of(23, 58)))
			LockSupport.parkNanos(1000000000L);
	}

	@Before
	public void freshApp() {
		AppServer.ensureRunning();
		host = new Host();
		MyAplication.isAppStart = false;
		MyAplication.DevType = 0;
		MyAplication.userID = "";
		MyAplication.UserCurrentSelcetDevAddr = "";
		MyAplication.UserCurrentSelcetDevName = "";
		MyAplication.isQQOpenAPP = false;
		MyAplication.isInSelectDev = false;
		MyAplication.isInFirmwareUpdate = false;
		MyAplication.isBackNotification = false;
		MyAplication.isBackAntiLost = false;
		MyAplication.historyDate_Map = null;
		MyAplication.userHeight = 175;
		MyAplication.userWeight = 60;
		MyAplication.isX6DevOK = false;
		MyAplication.devFirmwareVersion = MyAplication.devFirmwareVersion_Net_New = MyAplication.devFirmwareVersion_Net_NewAddress = "";
		MyAplication.X6_dev_Data_LastSync_Date = MyAplication.A6_dev_Data_LastSync_Date_HeartRate = 20001010;
		MyAplication.X6_dev_Data_LastSync_Hour = MyAplication.A6_dev_Data_LastSync_Hour_HeartRate = 0;
		MyAplication.dev_Data_AWeek_Steps = MyAplication.dev_Data_AWeek_Distance = null;
		MyAplication.historyData_A6_Temp = MyAplication.historyData_HeartRate_Temp = null;
		MyAplication.personalData_A6_HeartRate_Config = 0;
		MainActivity.dev_Data_CurrentSport = null;
		BluetoothLeService_Vidonn2.historyDataReadMode_Normal = true;
		BluetoothLeService_Vidonn2.historyDate_Map = null;
		BluetoothLeService_Vidonn2.historyDetail_Steps_All = new int[7][24][30][2];
		MyAplication.userInfo = null;
		MyAplication.dev_Data_AWeekData_date = null;
		MyAplication.WeekData_HeartRate = null;
		MyAplication.trendData_Day = null;
		MyAplication.sleepData = null;
		MyAplication.appNotificationPackageName = null;
		MyAplication.dev_Data_AlarmClock = null;
		MyAplication.clockName = null;
		MyAplication.siesta_Enable = false;
		MyAplication.startTime_AllMinutes_Siesta = 750;
		MyAplication.endTime_AllMinutes_Siesta = 810;
		MyAplication.silentEnable = MyAplication.silentStartH = MyAplication.silentStartM = MyAplication.silentStopH = MyAplication.silentStopM = 0;
		MainActivity.historyBest_Step = MainActivity.historyBest_Distance = MainActivity.historyBest_calorie = 0;
		BluetoothLeService_Vidonn2.isAble_historyDetail_Steps_All = false;
		BluetoothLeService_Vidonn2.mConnectionState = 0;
		Updateversion.isDownload = false;
	}

	@After
	public void closeApp() {
		host.close();
	}

	/** Back twice on the main screen closes the app: no other activity is left under it. */
	protected void closeApp(MainActivity main) {
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(host.runUntil(() -> host.current() == null, 5000));
	}

	protected SharedPreferences prefs() {
		return app.getSharedPreferences("Vidonn2.0_Config", Context.MODE_PRIVATE);
	}

	/** A new account on the server replacement with a full profile; returns its login id. */
	protected String newUser(String nickname) {
		String email = "u" + System.nanoTime() + "@test.example";
		post(R.string.Url_UseReguserUrl, "Nicname", nickname, "LoginID", email, "Password", "pw");
		post(R.string.Url_FinishUserInfo, "LoginID", email, "Nicname", nickname, "Usex", "1", "Birthday", "1990-05-01", "Uheight", "180", "Uweight", "75", "ScoreTaget", "8000", "Sedentary", "0");
		return email;
	}

	/** The prefs a finished login and band binding leave, so the next start goes to MainActivity. */
	protected void loggedIn(String email, String bandName, int devType) {
		if (bandName != null)
			band = BandStandIn.install(bandName);
		prefs().edit().putString("UserID", email).putString("UserPW", "pw").putString("Uweight", "75").putString("Uheight", "180")
				.putString("UserCurrentSelcetDevAddr", band == null ? "" : band.address)
				.putString("UserCurrentSelcetDevName", bandName == null ? "" : bandName).putInt("DevType", devType)
				.putBoolean("IsSupportBluetooth4", true).commit();
	}

	/** Starts the app from its launcher and runs it until MainActivity shows, its timer sped up. */
	protected MainActivity startMain() throws Exception {
		host.launch(BluetoothLeService_Vidonn2.class);
		MainActivity main = (MainActivity) host.runUntil(MainActivity.class, 30000);
		Field timer = MainActivity.class.getDeclaredField("space_TimerTask");
		timer.setAccessible(true);
		timer.setInt(main, 200);
		return main;
	}

	/** Posts the fields (and verCode) to the server replacement as the app does; returns the reply. */
	protected String post(int url, String... kv) {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		for (int i = 0; i < kv.length; i += 2)
			param.add(new BasicNameValuePair(kv[i], kv[i + 1]));
		param.add(new BasicNameValuePair("verCode", "VD2013"));
		return new NetService(app.getString(url), "", param).HttpToService();
	}

	protected Activity run(long millis) {
		return host.run(millis);
	}

	/** Runs the app until the condition holds (true), or for 30 s (false). */
	protected boolean until(BooleanSupplier condition) {
		return host.runUntil(condition, 30000);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
