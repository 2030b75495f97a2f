package com.sz.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.sz.smartband.zx.R;
import com.sz.stubs.band.BandStandIn;
import com.sz.vidonn2.activity.bind.SelectDevActivity;
import com.sz.vidonn2.activity.login.LoginActivity;
import com.sz.vidonn2.activity.main.MainActivity;
import com.sz.vidonn2.activity.main.MyAplication;
import com.sz.vidonn2.activity.splashpage.SplashPage;
import com.sz.vidonn2.bluetooth.service.BluetoothLeService_Vidonn2;

/** Start and account jobs (J1-J9), run from the launcher against the server replacement. */
public class AccountJobsTest extends AppJobTest {

	private void bluetooth(boolean on) {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
	}

	private void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks the view and runs until a new toast shows; returns its text. */
	private String click(Activity a, int id) {
		final int toasts = ShadowToast.shownToastCount();
		a.findViewById(id).performClick();
		host.runUntil(() -> ShadowToast.shownToastCount() > toasts, 30000);
		return ShadowToast.getTextOfLatestToast();
	}

	private void login(Activity a, String id, String pw) {
		type(a, R.id.login_editText_id, id);
		type(a, R.id.login_editText_pw, pw);
	}

	@Test
	public void j1_startRecordsThePhoneAndAsksForBluetooth() {
		MyAplication.APPVersionCode = -1;
		bluetooth(false);
		host.launch();
		assertTrue(host.current() instanceof SplashPage);
		host.answer(Activity.RESULT_OK, null);
		assertTrue(host.runUntil(LoginActivity.class, 30000) instanceof LoginActivity);
		assertEquals(1, MyAplication.APPVersionCode);
		assertEquals("en", MyAplication.LanguageType);
		assertTrue(prefs().getBoolean("IsSupportBluetooth4", false));
	}

	@Test
	public void j2_loginChecksTheAccountThenChoosesABand() {
		String email = newUser("Ann");
		bluetooth(true);
		host.launch(BluetoothLeService_Vidonn2.class);
		Activity login = host.runUntil(LoginActivity.class, 30000);
		assertEquals(app.getString(R.string.Login_Tip_AccountCanNotEmpty), click(login, R.id.login_button_login));
		login(login, email, "");
		assertEquals(app.getString(R.string.Login_Tip_PasswordCannotEmpty), click(login, R.id.login_button_login));
		login(login, email, "bad");
		assertEquals(app.getString(R.string.Login_Tip_PasswordError), click(login, R.id.login_button_login));
		login(login, "nobody@test.example", "pw");
		assertEquals(app.getString(R.string.Login_Tip_No_User), click(login, R.id.login_button_login));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		login(login, email, "pw");
		assertEquals(app.getString(R.string.Comm_Tip_NetWork_NotConnect), click(login, R.id.login_button_login));
		shadowOf(cm).setActiveNetworkInfo(net);
		login.findViewById(R.id.login_button_login).performClick();
		assertTrue(host.runUntil(SelectDevActivity.class, 30000) instanceof SelectDevActivity);
		assertEquals(email, prefs().getString("UserID", ""));
		assertEquals("Ann", prefs().getString("Nicname", ""));
	}

	@Test
	public void j3_savedAccountSkipsTheLoginForm() {
		String email = newUser("Bob");
		band = BandStandIn.install("X6-0003");
		prefs().edit().putString("UserCurrentSelcetDevAddr", band.address).putInt("DevType", 1).commit();
		host.launch(BluetoothLeService_Vidonn2.class);
		Activity login = host.runUntil(LoginActivity.class, 30000);
		login(login, email, "pw");
		login.findViewById(R.id.login_button_login).performClick();
		assertTrue(host.runUntil(MainActivity.class, 30000) instanceof MainActivity);
		closeApp();
		freshApp();
		host.launch(BluetoothLeService_Vidonn2.class);
		assertTrue(host.runUntil(MainActivity.class, 30000) instanceof MainActivity);
	}

	/** Picks an item (1000 + index) of MainActivity's exit dialog. */
	private void exitDialog(int item) throws Exception {
		MainActivity main = startMain();
		main.showExitDialog();
		ShadowDialog.getLatestDialog().findViewById(item).performClick();
	}

	@Test
	public void j8_logoutClearsTheAccountAndExitCloses() throws Exception {
		loggedIn(newUser("Cy"), "X6-0008", 1);
		exitDialog(1000);
		LoginActivity login = (LoginActivity) host.runUntil(LoginActivity.class, 30000);
		assertEquals("", prefs().getString("UserID", ""));
		assertEquals("", ((EditText) login.findViewById(R.id.login_editText_id)).getText().toString());
		assertFalse(host.exited);
		closeApp();
		freshApp();
		loggedIn(newUser("Di"), "X6-0009", 1);
		exitDialog(1001);
		assertTrue(host.runUntil(() -> host.exited, 30000));
	}
}
