package com.sz.jobs;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sz.smartband.zx.R;
import com.sz.stubs.band.BandStandIn;
import com.sz.vidonn.activity.device.OtherSettinsActivity;
import com.sz.vidonn.modle.SwitchButton;
import com.sz.vidonn2.activity.bind.SelectDevActivity;
import com.sz.vidonn2.activity.main.MainActivity;
import com.sz.vidonn2.activity.main.MyAplication;
import com.sz.vidonn2.bluetooth.service.BluetoothLeService_Vidonn2;

public class BandJobsTest extends AppJobTest {

	/** Waits for the scan screen to list n bands, taps the one at the position and waits for its link. */
	private SelectDevActivity pick(int n, int position) {
		final SelectDevActivity sel = (SelectDevActivity) host.runUntil(SelectDevActivity.class, 5000);
		final ListView list = (ListView) sel.findViewById(R.id.listView_scandev_item);
		assertTrue(host.runUntil(() -> list.getAdapter().getCount() == n, 5000));
		list.performItemClick(null, position, position);
		assertTrue(host.runUntil(() -> text(sel, R.id.textView_scandev_status).equals(app.getString(R.string.Scan_Tip_ConnectSuccess)), 5000));
		return sel;
	}

	private MainActivity newMain(final Activity old) throws Exception {
		assertTrue(host.runUntil(() -> host.current() instanceof MainActivity && host.current() != old, 5000));
		MainActivity main = (MainActivity) host.current();
		Field timer = MainActivity.class.getDeclaredField("space_TimerTask");
		timer.setAccessible(true);
		timer.setInt(main, 200);
		return main;
	}

	/** Presses the dialog's button with that text. */
	private static boolean press(View v, String label) {
		if (v instanceof Button && label.equals(((Button) v).getText().toString()))
			return v.performClick();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (press(((ViewGroup) v).getChildAt(i), label))
					return true;
		return false;
	}

	private static void confirm() {
		assertTrue(press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK"));
	}

	@Test
	public void scanAndBind() throws Exception {
		loggedIn(newUser("Bo"), null, 0);
		BandStandIn x6 = BandStandIn.install("X6-0001");
		x6.rssi = -70;
		BandStandIn a6 = BandStandIn.install("A6-0002");
		host.launch(BluetoothLeService_Vidonn2.class);
		// Strongest first; tapping the X6 then skipping binds no band.
		SelectDevActivity sel = pick(2, 1);
		assertEquals(a6.device, ((ListView) sel.findViewById(R.id.listView_scandev_item)).getAdapter().getItem(0));
		sel.findViewById(R.id.button_scandev_Skip).performClick();
		newMain(sel);
		assertEquals(0, prefs().getInt("DevType", -1));
		assertEquals("", prefs().getString("UserCurrentSelcetDevAddr", null));
		// The next start scans again; the A6 picked and confirmed is bound.
		host.close();
		freshApp();
		host.launch(BluetoothLeService_Vidonn2.class);
		sel = pick(2, 0);
		sel.findViewById(R.id.button_scandev_selectDev).performClick();
		MainActivity main = newMain(sel);
		assertEquals(10, prefs().getInt("DevType", -1));
		assertEquals(a6.address, prefs().getString("UserCurrentSelcetDevAddr", null));
		assertEquals("A6-0002", main.fragmentContent_Main.textView_DevName.getText().toString());
	}

	@Test
	public void searchAgainScansItsFullTime() throws Exception {
		loggedIn(newUser("Ed"), null, 0);
		BandStandIn.install("X6-0001");
		host.launch(BluetoothLeService_Vidonn2.class);
		final SelectDevActivity sel = (SelectDevActivity) host.runUntil(SelectDevActivity.class, 30000);
		// Stopped and started again 5 s into the first scan: the new one still runs 7 s later.
		final long start = SystemClock.uptimeMillis();
		assertTrue(host.runUntil(() -> SystemClock.uptimeMillis() >= start + 5000, 60000));
		sel.findViewById(R.id.button_scandev_page3_search).performClick();
		sel.findViewById(R.id.button_scandev_page3_search).performClick();
		assertTrue(host.runUntil(() -> SystemClock.uptimeMillis() >= start + 12000, 60000));
		assertEquals(app.getString(R.string.Scan_Tip_Scaning), text(sel, R.id.textView_scandev_status));
	}

	@Test
	public void onlyBandBoundByItsTypeInTheSecondVariant() throws Exception {
		loggedIn(newUser("Fi"), null, 0);
		BandStandIn.install("X6-0001");
		host.launch(BluetoothLeService_Vidonn2.class);
		host.runUntil(SelectDevActivity.class, 30000);
		MyAplication.APPVersionCode = 2;
		// The one band found is chosen when the scan ends and bound as the X6 it is.
		boolean bound = host.runUntil(MainActivity.class, 60000) instanceof MainActivity;
		MyAplication.APPVersionCode = 1;
		assertTrue(bound);
		assertEquals(1, prefs().getInt("DevType", -1));
	}

	@Test
	public void changeBand() throws Exception {
		loggedIn(newUser("Cy"), "X6-0001", 1);
		band.battery = 90;
		BandStandIn other = BandStandIn.install("X6S-0003");
		other.battery = 30;
		other.rssi = -50;
		final MainActivity main = startMain();
		assertTrue(shows(main.fragmentContent_Main.textView_Battery, "90", 10000));
		main.findViewById(R.id.left_menu_Dev_Select_Bracelet_RelativeLayout).performClick();
		confirm();
		SelectDevActivity sel = pick(2, 0);
		assertEquals("", prefs().getString("UserCurrentSelcetDevAddr", null));
		sel.findViewById(R.id.button_scandev_selectDev).performClick();
		// The one MainActivity shows the new band, and still reads it after 70 timer turns (what
		// ends a MainActivity left under another).
		assertTrue(host.runUntil(() -> host.current() == main, 5000));
		assertEquals(3, prefs().getInt("DevType", -1));
		assertEquals("X6S-0003", main.fragmentContent_Main.textView_DevName.getText().toString());
		assertTrue(shows(main.fragmentContent_Main.textView_Battery, "30", 30000));
		host.run(16000);
		other.battery = 20;
		assertTrue(shows(main.fragmentContent_Main.textView_Battery, "20", 30000));
		assertFalse(host.exited);
		closeApp(main);
	}

	private boolean shows(final TextView v, final String text, long ms) {
		return host.runUntil(() -> text.equals(v.getText().toString()), ms);
	}

	@Test
	public void keepConnected() throws Exception {
		loggedIn(newUser("Di"), "X6-0001", 1);
		band.clockOffset = -3600000;
		final MainActivity main = startMain();
		assertTrue(shows(main.fragmentContent_Main.textView_Battery, "80", 10000));
		assertTrue(host.runUntil(() -> Math.abs(band.clockOffset) < 60000, 10000));
		// The link drops; once the band is back the timer reconnects and reads the battery again.
		band.dropLink();
		band.battery = 40;
		host.run(1000);
		band.comeBack();
		assertTrue(shows(main.fragmentContent_Main.textView_Battery, "40", 20000));
		// The service's "go to Bluetooth settings": the dialog opens the settings screen; back from it, the flag is clear.
		app.sendBroadcast(new Intent("com.vidonn2.bluetooth.le.ACTION_GATT_GO_SETTING_BLUTOOTH"));
		host.run(200);
		confirm();
		assertTrue(main.IsGoSetBluetooth);
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(main).peekNextStartedActivityForResult().intent.getAction());
		host.answer(Activity.RESULT_CANCELED, null);
		assertFalse(main.IsGoSetBluetooth);
	}

	@Test
	public void todaysSteps() throws Exception {
		loggedIn(newUser("Ed"), "X6-0001", 1);
		band.steps[6][8][3] = 1234;
		band.steps[6][9][0] = 766;
		band.steps[5][9][0] = 500;
		final MainActivity main = startMain();
		// 2000 steps of a 180 cm, 75 kg user: 1493 m, 116 kcal.
		final String km = "1.49" + app.getString(R.string.Trend_View_Tip_Distance_KM), kcal = "116" + app.getString(R.string.Trend_View_Tip_Calorie);
		assertTrue(host.runUntil(() -> drawn(main.findViewById(R.id.page_main_Step_roundProgressBar)).containsAll(Arrays.asList("2000", km, kcal)), 15000));
	}

	/** The texts a view draws. */
	private static List<String> drawn(View v) {
		final List<String> texts = new ArrayList<String>();
		v.draw(new Canvas(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts;
	}

	/**
	 * The band's week is read and uploaded (the server's total of three days ago); for the X6 and
	 * A6 the Data page charts today's slots, its top label the busiest ten minutes.
	 */
	private void history(String bandName, int devType) throws Exception {
		final String me = newUser("Fa");
		loggedIn(me, bandName, devType);
		band.steps[6][8][3] = 432;
		band.steps[3][10][0] = 321;
		final MainActivity main = startMain();
		final String day = java.time.LocalDate.now().minusDays(3).toString();
		assertTrue(host.runUntil(() -> ShadowToast.showedToast(app.getString(R.string.Main_Tip_Update_SportData_OK)), 25000));
		assertTrue(post(R.string.Url_UserSportsData, "LoginID", me, "StartDate", day, "EndDate", day, "sType", "1").contains("<step>321</step>"));
		if (devType == 0)
			return;
		main.findViewById(R.id.RelativeLayout_Main_Data).performClick();
		host.run(300);
		assertTrue(drawn(main.fragmentContent_Data.getView()).contains("432"));
	}

	@Test
	public void historyOldBand() throws Exception {
		history("Band-0009", 0);
	}

	@Test
	public void historyX6() throws Exception {
		history("X6-0001", 1);
	}

	@Test
	public void historyA6() throws Exception {
		history("A6-0002", 10);
	}

	@Test
	public void heartRate() throws Exception {
		loggedIn(newUser("Gi"), "A6-0002", 10);
		final MainActivity main = startMain();
		final com.sz.page.FragmentContent_Main page = main.fragmentContent_Main;
		assertTrue(host.runUntil(() -> MyAplication.isX6DevOK, 10000));
		// Two one-shot tests on the heart page; the history lists the newest first.
		main.findViewById(R.id.imageView1_frament_main_heart).performClick();
		final TextView rate = page.imageView_Heart;
		final View chart = page.mainHeartView.findViewById(R.id.RelativeLayout_frament_main_heart_Achart);
		// A tap while the band is busy only gets a toast; the user taps again.
		assertTrue(host.runUntil(() -> rate.getText().toString().equals("72") || !rate.getText().toString().equals("-/-") && !chart.performClick(), 20000));
		// The test area and its reading show, between the title and the history list.
		assertTrue(main.findViewById(R.id.page_main_data_ViewPager).getHeight() > 0 && rate.isShown() && rate.getWidth() > 0 && rate.getHeight() > 0);
		band.heartRate = 80;
		assertTrue(host.runUntil(() -> rate.getText().toString().equals("80") || !rate.getText().toString().equals("-/-") && !chart.performClick(), 20000));
		ListView history = (ListView) main.findViewById(R.id.listView_Main_HeartRate);
		assertEquals(2, history.getAdapter().getCount());
		// Deleting the newest leaves the other, in the list and in the saved history.
		history.getOnItemLongClickListener().onItemLongClick(history, null, 0, 0);
		assertTrue(press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.Comm_Btn_Sure)));
		assertEquals(1, history.getAdapter().getCount());
		assertTrue(prefs().getString("HeartRateValue", "").endsWith("=72"));
		// A new reading, then deleting the oldest row: the saved history is that reading alone.
		band.heartRate = 90;
		assertTrue(host.runUntil(() -> rate.getText().toString().equals("90") || !rate.getText().toString().equals("-/-") && !chart.performClick(), 20000));
		history.getOnItemLongClickListener().onItemLongClick(history, null, 1, 1);
		assertTrue(press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.Comm_Btn_Sure)));
		assertEquals(1, history.getAdapter().getCount());
		assertTrue(prefs().getString("HeartRateValue", "").matches("[^,]*=90"));
		// Sport mode, then smart mode (which turns sport off), reach the band.
		SwitchButton sport = (SwitchButton) page.mainHeartView.findViewById(R.id.page_heartRate_Sport_Switch);
		sport.performClick();
		assertTrue(host.runUntil(() -> band.personal.containsKey(16) && band.personal.get(16)[0] == 1, 10000));
		page.mainHeartView.findViewById(R.id.page_heartRate_Smart_Switch).performClick();
		assertTrue(host.runUntil(() -> band.personal.get(16)[0] == 2, 10000));
		assertFalse(sport.isChecked());

		// An X6 changed for an A6 while the app runs: the heart page it gets records a reading too.
		BandStandIn a6 = band;
		host.close();
		freshApp();
		loggedIn(newUser("Gu"), "X6-0001", 1);
		a6.rssi = -50;
		a6.heartRate = 66;
		final MainActivity changed = startMain();
		changed.findViewById(R.id.left_menu_Dev_Select_Bracelet_RelativeLayout).performClick();
		confirm();
		pick(2, 0).findViewById(R.id.button_scandev_selectDev).performClick();
		assertTrue(host.runUntil(() -> host.current() == changed, 5000));
		final TextView rate2 = changed.fragmentContent_Main.imageView_Heart;
		final View chart2 = changed.fragmentContent_Main.mainHeartView.findViewById(R.id.RelativeLayout_frament_main_heart_Achart);
		assertTrue(host.runUntil(() -> rate2.getText().toString().equals("66") || !rate2.getText().toString().equals("-/-") && !chart2.performClick(), 30000));
		assertTrue(prefs().getString("HeartRateValue", "").endsWith("=66"));
		assertEquals(1, ((ListView) changed.findViewById(R.id.listView_Main_HeartRate)).getAdapter().getCount());
	}

	@Test
	public void findAndRestartBand() throws Exception {
		loggedIn(newUser("Ho"), "X6-0001", 1);
		final MainActivity main = startMain();
		assertTrue(host.runUntil(() -> MyAplication.isX6DevOK, 10000));
		main.findViewById(R.id.left_menu_Other_Settings_RelativeLayout).performClick();
		Activity other = host.runUntil(OtherSettinsActivity.class, 5000);
		// Out of range: only a toast.
		band.dropLink();
		host.run(300);
		other.findViewById(R.id.activity_more_Dev_Set_seachDev_RelativeLayout).performClick();
		assertEquals(app.getString(R.string.Main_Tip_Dev_Not_Connect), ShadowToast.getTextOfLatestToast());
		band.comeBack();
		assertTrue(host.runUntil(() -> MyAplication.isX6DevOK, 15000));
		other.findViewById(R.id.activity_more_Dev_Set_seachDev_RelativeLayout).performClick();
		assertTrue(host.runUntil(() -> band.notices.contains(3), 10000));
		other.findViewById(R.id.activity_more_Dev_Set_Bracelet_Reset_RelativeLayout).performClick();
		assertTrue(press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.Comm_Btn_Sure)));
		assertTrue(host.runUntil(() -> band.restarts == 1, 10000));
		assertSame(main, host.current());
		assertFalse(band.upgradeMode);
	}

	/**
	 * The server offers V2800 for the X6S (admin.properties); the band runs V2710. Below 60 %
	 * battery the upgrade page is refused; then the firmware is downloaded, the band restarts into
	 * its upgrade mode and the bundled upgrade tool goes to the installer as the app exits.
	 */
	@Test
	public void firmware() throws Exception {
		Path admin = Paths.get("target/appserver-data/admin.properties");
		Files.createDirectories(admin.getParent());
		byte[] kept = Files.exists(admin) ? Files.readAllBytes(admin) : null;
		Files.write(admin, ((kept == null ? "" : new String(kept) + "\n") + "firmware.x6s=V2800\n").getBytes());
		try {
			loggedIn(newUser("Io"), "X6S-0003", 3);
			band.battery = 50;
			final MainActivity main = startMain();
			assertTrue(host.runUntil(() -> "V2710".equals(MyAplication.devFirmwareVersion) && "V2800".equals(MyAplication.devFirmwareVersion_Net_New), 15000));
			assertTrue(shows(main.fragmentContent_Main.textView_Battery, "50", 10000));
			Activity other = checkUpdate(main);
			assertEquals("V2710", text(other, R.id.page_more_mybracelet_devinfo_firmware_version_textView));
			assertEquals("V2800", text(other, R.id.page_more_mybracelet_devinfo_firmware_version_new_textView));
			assertTrue(ShadowToast.showedToast(app.getString(R.string.page_FirmwareUpdate_Context)));
			band.battery = 80;
			assertTrue(shows(main.fragmentContent_Main.textView_Battery, "80", 15000));
			checkUpdate(main);
			final TextView status = main.fragmentContent_Upgrade.statusTextView;
			assertTrue(host.runUntil(() -> status.getText().toString().contains(app.getString(R.string.page_FirmwareUpdate_DownloadOK)), 15000));
			assertEquals("placeholder firmware x6s V2800\n", new String(Files.readAllBytes(Paths.get(Environment.getExternalStorageDirectory() + MyAplication.filePath_firmware1, "firmware.bin"))));
			assertTrue(host.runUntil(() -> band.upgradeMode, 15000));
			main.fragmentContent_Upgrade.button_Pupport.performClick();
			confirm();
			Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertEquals(new String(Files.readAllBytes(Paths.get(install.getData().getPath()))), new String(Files.readAllBytes(Paths.get("src/main/assets/tool.reapk"))));
			host.run(100);
			assertTrue(host.exited);

			// A band in its upgrade mode opens the upgrade page by itself; closed at once, the app (kept
			// running by the anti-lost watch) stays up: the page's delayed tool dialog is not opened.
			host.close();
			freshApp();
			String iu = newUser("Iu");
			loggedIn(iu, "DfuTarg-0005", 20);
			prefs().edit().putBoolean("AntiLost_ListenLost", true).putString("dataOwner", iu).commit();
			startMain();
			host.back();
			host.run(1500);
			assertFalse(host.exited);
		} finally {
			if (kept == null)
				Files.delete(admin);
			else
				Files.write(admin, kept);
		}
	}

	/** Other settings > check for an update; the screen closes. */
	private Activity checkUpdate(MainActivity main) {
		main.findViewById(R.id.left_menu_Other_Settings_RelativeLayout).performClick();
		Activity other = host.runUntil(OtherSettinsActivity.class, 5000);
		other.findViewById(R.id.page_more_mybracelet_devinfo_check_update_button).performClick();
		assertSame(main, host.runUntil(MainActivity.class, 5000));
		return other;
	}
}
