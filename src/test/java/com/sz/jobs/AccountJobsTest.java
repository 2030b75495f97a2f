/*
 * Drives the app through its start and account flows under Robolectric. Each test launches the app
 * through host, acts on views, and waits with host.runUntil for an activity, a toast or a
 * condition, each with a 30 s limit. It then checks shared preferences and the server's replies
 * fetched with post. Small helpers fill fields, click and capture the next toast, and set number
 * and date dialogs. Tests that reopen the app call closeApp and then freshApp between runs, so the
 * second launch sees only what the first one saved.
 */
package com.sz.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.sz.smartband.zx.R;
import com.sz.stubs.band.BandStandIn;
import com.sz.stubs.server.AppServer;
import com.sz.vidonn.activity.more.PersonalInfoActivity;
import com.sz.vidonn2.activity.bind.SelectDevActivity;
import com.sz.vidonn2.activity.login.GetPasswordActivity;
import com.sz.vidonn2.activity.login.LoginActivity;
import com.sz.vidonn2.activity.main.MainActivity;
import com.sz.vidonn2.activity.main.MyAplication;
import com.sz.vidonn2.activity.regist.RegistActivity;
import com.sz.vidonn2.activity.setpersoninfo.SetPersonInfoActivity;
import com.sz.vidonn2.activity.splashpage.SplashPage;
import com.sz.vidonn2.bluetooth.service.BluetoothLeService_Vidonn2;

/** Start and account jobs (J1-J9), run from the launcher against the server replacement. */
public class AccountJobsTest extends AppJobTest {

	/**
	 * Sets the shadowed default adapter's enabled state, which the app reads at start.
	 */
	private void bluetooth(boolean on) {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
	}

	private void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks the view and runs until a new toast shows; returns its text. */
	private String click(Activity a, int id) {
		// The toast count is taken before the click, so a tip equal to one already shown is still
		// seen as new.
		final int toasts = ShadowToast.shownToastCount();
		a.findViewById(id).performClick();
		host.runUntil(() -> ShadowToast.shownToastCount() > toasts, 30000);
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Only fills the two fields; callers click the login button themselves.
	 */
	private void login(Activity a, String id, String pw) {
		type(a, R.id.login_editText_id, id);
		type(a, R.id.login_editText_pw, pw);
	}

	@Test
	public void j1_startRecordsThePhoneAndAsksForBluetooth() {
		// Set to -1 so that the later check for 1 proves the start wrote the version code.
		MyAplication.APPVersionCode = -1;
		bluetooth(false);
		host.launch();
		assertTrue(host.current() instanceof SplashPage);
		// Gives RESULT_OK to the activity the splash started for a result, letting the start go on
		// to LoginActivity.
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
		// The checks run in this order: empty account, empty password, wrong password, unknown
		// user, no network, then success. Each one must raise a new toast.
		assertEquals(app.getString(R.string.Login_Tip_AccountCanNotEmpty), click(login, R.id.login_button_login));
		login(login, email, "");
		assertEquals(app.getString(R.string.Login_Tip_PasswordCannotEmpty), click(login, R.id.login_button_login));
		login(login, email, "bad");
		assertEquals(app.getString(R.string.Login_Tip_PasswordError), click(login, R.id.login_button_login));
		login(login, "nobody@test.example", "pw");
		assertEquals(app.getString(R.string.Login_Tip_No_User), click(login, R.id.login_button_login));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// With no active network the app reports no connection before asking the server; the saved
		// network is put back before the real login.
		shadowOf(cm).setActiveNetworkInfo(null);
		login(login, email, "pw");
		assertEquals(app.getString(R.string.Comm_Tip_NetWork_NotConnect), click(login, R.id.login_button_login));
		shadowOf(cm).setActiveNetworkInfo(net);
		// Success shows no toast to wait for, so the button is clicked directly and the next
		// screen is awaited instead.
		login.findViewById(R.id.login_button_login).performClick();
		assertTrue(host.runUntil(SelectDevActivity.class, 30000) instanceof SelectDevActivity);
		assertEquals(email, prefs().getString("UserID", ""));
		assertEquals("Ann", prefs().getString("Nicname", ""));
	}

	@Test
	public void j3_savedAccountSkipsTheLoginForm() throws Exception {
		String email = newUser("Bob");
		// A stored band address with DevType 1 makes the login land on MainActivity, where j2
		// without them lands on SelectDevActivity.
		band = BandStandIn.install("X6-0003");
		prefs().edit().putString("UserCurrentSelcetDevAddr", band.address).putInt("DevType", 1).commit();
		host.launch(BluetoothLeService_Vidonn2.class);
		Activity login = host.runUntil(LoginActivity.class, 30000);
		login(login, email, "pw");
		login.findViewById(R.id.login_button_login).performClick();
		assertTrue(host.runUntil(MainActivity.class, 30000) instanceof MainActivity);
		closeApp();
		freshApp();
		// the avatar the last run cached was left empty (storage full): the start goes on without it
		ShadowBitmapFactory.setAllowInvalidImageData(false);	// as on a phone: no image decodes to null
		// Sets dataOwner to this account before the empty icon file is written.
		prefs().edit().putString("dataOwner", email).commit();
		// A zero-byte myIcon.vdimg under the external storage path; the restart must still reach
		// MainActivity.
		Files.write(Paths.get(Environment.getExternalStorageDirectory() + MyAplication.filePath_img1, "myIcon.vdimg"), new byte[0]);
		host.launch(BluetoothLeService_Vidonn2.class);
		assertTrue(host.runUntil(MainActivity.class, 30000) instanceof MainActivity);
	}

	/** Picks an item (1000 + index) of MainActivity's exit dialog. */
	private void exitDialog(int item) throws Exception {
		// startMain must run first so there is a MainActivity to show the dialog; item 1000 logs
		// out and 1001 exits.
		MainActivity main = startMain();
		main.showExitDialog();
		ShadowDialog.getLatestDialog().findViewById(item).performClick();
	}

	@Test
	public void j8_logoutClearsTheAccountAndExitCloses() throws Exception {
		loggedIn(newUser("Cy"), "X6-0008", 1);
		exitDialog(1000);
		assertTrue(host.runUntil(LoginActivity.class, 30000) instanceof LoginActivity);
		// The two values are joined, so the assertion holds only when both UserID and UserPW are
		// empty.
		assertEquals("", prefs().getString("UserID", "") + prefs().getString("UserPW", ""));
		// Logging out returns to the login page without exiting the host.
		assertFalse(host.exited);
		closeApp();
		freshApp();
		// The exit case runs with a new user and band, after a fresh start.
		loggedIn(newUser("Di"), "X6-0009", 1);
		exitDialog(1001);
		assertTrue(host.runUntil(() -> host.exited, 30000));
	}

	private Activity loginPage() {
		// Bluetooth is on so the start goes straight to LoginActivity.
		bluetooth(true);
		host.launch(BluetoothLeService_Vidonn2.class);
		return host.runUntil(LoginActivity.class, 30000);
	}

	@Test
	public void j4_registerChecksTheFormThenAsksForTheProfile() {
		String used = newUser("Fay");
		Activity reg = loginPage();
		reg.findViewById(R.id.login_textView_regist).performClick();
		reg = host.runUntil(RegistActivity.class, 30000);
		// The checks run in this order: empty form, passwords differing, account not an e-mail
		// ("gus"), e-mail already used, then success.
		assertEquals(app.getString(R.string.Reg_Tip_CompleteInfo), click(reg, R.id.reg_Button_Register));
		type(reg, R.id.reg_editText_UserID, "Gus");
		type(reg, R.id.reg_editText_UserEmail, "gus");
		type(reg, R.id.reg_editText_UserPW, "pw1");
		type(reg, R.id.reg_editText_UserPW_Repeat, "pw2");
		assertEquals(app.getString(R.string.Reg_Tip_PasswordNotSame), click(reg, R.id.reg_Button_Register));
		type(reg, R.id.reg_editText_UserPW_Repeat, "pw1");
		assertEquals(app.getString(R.string.Reg_Tip_Account_MustBeEmail), click(reg, R.id.reg_Button_Register));
		type(reg, R.id.reg_editText_UserEmail, used);
		assertEquals(app.getString(R.string.Reg_Tip_Account_IsUsed), click(reg, R.id.reg_Button_Register));
		// nanoTime gives a new address on each run, so the server never refuses it as already
		// used.
		String email = "gus" + System.nanoTime() + "@test.example";
		type(reg, R.id.reg_editText_UserEmail, email);
		assertEquals(app.getString(R.string.Reg_Tip_Regist_OK), click(reg, R.id.reg_Button_Register));
		assertTrue(host.runUntil(SetPersonInfoActivity.class, 30000) instanceof SetPersonInfoActivity);
		assertEquals("Gus", prefs().getString("Nicname", ""));
		assertEquals(email, prefs().getString("UserID", ""));
		// The new account must log in on the server with the typed password; the reply holds
		// "true".
		assertTrue(post(R.string.Url_UserLoginUrl, "LoginID", email, "Password", "pw1").contains("true"));
	}

	@Test
	public void j5_emailedCodeSetsANewPassword() throws Exception {
		String email = newUser("Hal");
		Activity page = loginPage();
		page.findViewById(R.id.login_textView_forgetpassword).performClick();
		page = host.runUntil(GetPasswordActivity.class, 30000);
		type(page, R.id.activity_getpassword_editText_id, email);
		assertEquals(app.getString(R.string.Password_GetEmailCode), click(page, R.id.activity_getpassword_save_Button));
		// Fetches the mail sent to this address from AppServer on localhost; the \A delimiter
		// makes Scanner return the whole body as one token.
		String mail = new Scanner(new URL("http://127.0.0.1:" + AppServer.port() + "/mail/" + email).openStream(), "UTF-8").useDelimiter("\\A").next();
		// The code is the run of digits after "Code: ".
		Matcher code = Pattern.compile("Code: (\\d+)").matcher(mail);
		assertTrue(code.find());
		type(page, R.id.activity_setpassword_editText_newpassword, "new");
		type(page, R.id.activity_setpassword_editText_repassword, "new");
		// A prefixed "x" makes the code wrong, so the first save must fail and the exact code must
		// then succeed.
		type(page, R.id.activity_setpassword_editText_emailcode, "x" + code.group(1));
		assertEquals(app.getString(R.string.Password_SetError), click(page, R.id.activity_getpassword_save_Button));
		type(page, R.id.activity_setpassword_editText_emailcode, code.group(1));
		assertEquals(app.getString(R.string.Password_SetOK), click(page, R.id.activity_getpassword_save_Button));
		// After a successful change the app returns to login, where the new password must reach
		// SelectDevActivity.
		Activity login = host.runUntil(LoginActivity.class, 30000);
		login(login, email, "new");
		login.findViewById(R.id.login_button_login).performClick();
		assertTrue(host.runUntil(SelectDevActivity.class, 30000) instanceof SelectDevActivity);
	}

	/** Sets the number dialog the click opened to the entry at index and confirms it. */
	private void pick(Activity a, int id, int index) {
		a.findViewById(id).performClick();
		// The click must open an AlertDialog whose view is a NumberPicker; index is its value, not
		// a label.
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((NumberPicker) shadowOf(d).getView()).setValue(index);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(0);
	}

	private void date(Activity a, int id, int y, int m, int d) {
		a.findViewById(id).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months count from 0, so March (3) is passed as 2.
		dialog.updateDate(y, m - 1, d);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(0);
	}

	@Test
	public void j6_firstProfileGoesToTheServerThenToBandChoice() {
		String email = "ivy" + System.nanoTime() + "@test.example";
		// The account is registered directly through the server and has no profile, so logging in
		// leads to SetPersonInfoActivity.
		post(R.string.Url_UseReguserUrl, "Nicname", "Ivy", "LoginID", email, "Password", "pw");
		Activity login = loginPage();
		login(login, email, "pw");
		login.findViewById(R.id.login_button_login).performClick();
		Activity set = host.runUntil(SetPersonInfoActivity.class, 30000);
		// The index is the value minus the first entry: 165 - 80 = 85 for the height and 58 - 20 =
		// 38 for the weight. The goal index 6 is checked below as ScoreTaget 7000.
		pick(set, R.id.button_setpersoninfo_height, 165 - 80);
		pick(set, R.id.button_setpersoninfo_weight, 58 - 20);
		pick(set, R.id.button_setpersoninfo_goal, 6);
		date(set, R.id.button_setpersoninfo_age, 1985, 3, 9);
		// After this click the checks below expect Usex 1.
		set.findViewById(R.id.nv_btns).performClick();
		set.findViewById(R.id.button_setpersoninfo_save).performClick();
		assertTrue(host.runUntil(SelectDevActivity.class, 30000) instanceof SelectDevActivity);
		String info = post(R.string.Url_GetUserInfo, "LoginID", email);
		// Each field is matched with its closing "<", so 165 cannot match a longer number such as
		// 1650.
		for (String field : new String[] { "<Nicname>Ivy<", "<Uheight>165<", "<Uweight>58<", "<Usex>1<", "<Birthday>1985-03-09<", "<ScoreTaget>7000<" })
			assertTrue(info, info.contains(field));
		assertEquals("58", prefs().getString("Uweight", ""));
		assertEquals("7000", prefs().getString("goal", ""));
	}

	@Test
	public void j7_personalInfoReachesServerAndBand() throws Exception {
		loggedIn(newUser("Jo"), "X6-0007", 1);
		MainActivity main = startMain();
		// Waits for the user info to load before opening the personal screen.
		host.runUntil(() -> MyAplication.userInfo != null, 30000);
		main.findViewById(R.id.RelativeLayout_Main_More).performClick();
		main.findViewById(R.id.textView_Main_More_Personal).performClick();
		Activity p = host.runUntil(PersonalInfoActivity.class, 30000);
		// These switches change units and language; the checks below expect isUnitMetric false and
		// APPLanguageCode 1.
		p.findViewById(R.id.activity_more_personal_unit_switch).performClick();
		p.findViewById(R.id.activity_more_personal_App_Language_switch).performClick();
		// With imperial units the shown height is 70 in. The band and server are expected to hold
		// metric values: 70 x 2.54 = 177.8, rounded to 178, and 80 for the weight.
		pick(p, R.id.activity_more_personal_Hight_relativeLayout, 70);
		pick(p, R.id.activity_more_personal_weight_relativeLayout, 176);
		assertEquals("70", text(p, R.id.activity_more_personal_hight_TextView));
		assertEquals(app.getString(R.string.More_Personal_Tip_En_Unit_Hight), text(p, R.id.activity_more_personal_hight_unit_TextView));
		Uri photo = Uri.parse("content://photos/1");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An 8x8 PNG is registered as the content of the URI, so the picked photo decodes.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
		p.findViewById(R.id.activity_more_personal_head_ImageView).performClick();
		// Answers the photo pick with that URI.
		host.answer(Activity.RESULT_OK, new Intent().setData(photo));
		p.findViewById(R.id.activity_more_personal_save_Button).performClick();
		assertTrue(host.runUntil(() -> {
			byte[] profile = band.personal.get(1);
			// The first byte is masked because 178 does not fit a signed byte and would read as
			// -78.
			return profile != null && (profile[0] & 0xFF) == 178 && profile[1] == 80;
		}, 30000));
		String info = post(R.string.Url_GetUserInfo, "LoginID", MyAplication.userID);
		assertTrue(info, info.contains("<Uheight>178<") && info.contains("<Uweight>80<"));
		assertFalse(prefs().getBoolean("isUnitMetric", true));
		assertEquals(1, prefs().getInt("APPLanguageCode", 0));
		// The picked photo must be saved where the app reads it as myIcon.jpg.
		assertTrue(main.netManager.getImgFromFile("myIcon.jpg") != null);
	}

	private void openFromQQ(String openid) {
		host.bindable(BluetoothLeService_Vidonn2.class);
		// Starts the launcher intent with an openid extra, the way an opening from QQ arrives.
		host.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).putExtra("openid", openid), -1);
	}

	@Test
	public void j9_openedFromQQSignsInWithTheOpenid() throws Exception {
		String openid = "Q" + System.nanoTime();
		bluetooth(true);
		openFromQQ(openid);
		Activity set = host.runUntil(SetPersonInfoActivity.class, 30000);
		String qq = prefs().getString("UserID", "");
		// The server's third-party login for this openid (source 1) must answer with the account
		// now saved as UserID.
		assertTrue(post(R.string.Url_OtherLogin, "ThirdId", openid, "ThridSource", "1").contains(">" + qq + "<"));
		// The sign-in's answer is kept: its openid, and a token that lasts.
		assertEquals(openid, prefs().getString("otherLogin_QQ_Openid", ""));
		// The saved expiry must lie more than a day ahead: 86400000 ms is 24 hours.
		assertTrue(prefs().getLong("otherLogin_QQ_Axpires_long", 0) > System.currentTimeMillis() + 86400000L);
		set.findViewById(R.id.button_setpersoninfo_save).performClick();
		assertTrue(host.runUntil(SelectDevActivity.class, 30000) instanceof SelectDevActivity);
		// Opened from QQ again with the same openid: straight in, no switch dialog.
		closeApp();
		freshApp();
		band = BandStandIn.install("X6-0001");
		prefs().edit().putString("UserCurrentSelcetDevAddr", band.address).putString("UserCurrentSelcetDevName", "X6-0001").putInt("DevType", 1).commit();
		// Cleared so that a null latest dialog after the relaunch proves no dialog was shown.
		ShadowAlertDialog.reset();
		openFromQQ(openid);
		assertTrue(host.runUntil(MainActivity.class, 30000) instanceof MainActivity);
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(qq, prefs().getString("UserID", ""));
		// With another openid the app offers to switch; switching signs in that account.
		closeApp();
		freshApp();
		String other = "Q" + System.nanoTime();
		openFromQQ(other);
		host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 30000);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits until the openid is replaced and UserID differs from the first account; the
		// default of qq makes a missing UserID count as unchanged.
		assertTrue(until(() -> other.equals(prefs().getString("otherLogin_QQ_Openid", "")) && !qq.equals(prefs().getString("UserID", qq))));
		// The server must map the new openid to the account now saved as UserID.
		assertTrue(post(R.string.Url_OtherLogin, "ThirdId", other, "ThridSource", "1").contains(">" + prefs().getString("UserID", "") + "<"));
	}
}
