/*
 * Covers MainActivity's page switching and left drawer, the More menu's version check, help and
 * suggestion screens, and the share screen, each test logging a fresh account in first. Views are
 * found by text in shown dialogs (press, alert), and the app's work runs until a condition holds
 * (until, shows, drawn). appUpdate changes the server's admin.properties for a while and always
 * puts it back. helpAndSuggestion takes the network away and restores it, waiting for the app's
 * static flag to follow each change.
 */
package com.sz.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sz.smartband.zx.R;
import com.sz.vidonn.activity.device.AlarmClickSettingActivity;
import com.sz.vidonn.activity.device.OtherSettinsActivity;
import com.sz.vidonn.activity.device.SilentSettingActivity;
import com.sz.vidonn.activity.device.SleepSettingActivity;
import com.sz.vidonn.activity.more.HelpActivity;
import com.sz.vidonn.activity.more.SuggestActivity;
import com.sz.vidonn2.activity.main.MainActivity;
import com.sz.vidonn2.activity.main.MyAplication;
import com.sz.vidonn2.activity.share.ShareActivity;

/** J38-J41: app update, share, help and suggestion pages, page navigation. */
public class OtherJobsTest extends AppJobTest {

	/** Runs until the condition holds, the screen drawing its frames (the drawer slides as it draws). */
	private boolean drawn(Activity a, final BooleanSupplier condition) {
		// The window must already be laid out: createBitmap rejects a zero width or height.
		final View root = a.getWindow().getDecorView();
		final Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		// Drawing the whole window on every poll moves drawer animations forward, which the wait
		// itself would not.
		return until(() -> {
			root.draw(canvas);
			return condition.getAsBoolean();
		});
	}

	/** Whether the page comes to be the one shown in MainActivity's content. */
	private boolean shows(final MainActivity main, final Fragment page) {
		// The main page is the base: another page counts as shown only once the main page is
		// hidden. Gives up after 5000 ms.
		return host.runUntil(() -> page.isVisible() && (page == main.fragmentContent_Main || !main.fragmentContent_Main.isVisible()), 5000);
	}

	/** The phone's back key, as the window hands it to the activity. */
	private void backKey(Activity a) {
		// Down then up, as a real key press sends them. The 300 ms run lets the page change or the
		// dialog appear.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		run(300);
	}

	/** Clicks the view with that text in the topmost dialog that has one; false when none has. */
	private boolean press(String text) {
		// Newest dialog first, skipping dismissed ones.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing() && press(shown.get(i).getWindow().getDecorView(), text))
				return true;
		return false;
	}

	private boolean press(View v, String text) {
		// Returns whether the click ran a listener. On false the caller goes on to the next
		// sibling, not deeper.
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString()))
			return v.performClick();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (press(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	/** The last alert dialog shown with that title. */
	private static AlertDialog alert(String title) {
		// Keeps overwriting, so the last matching dialog wins; null if none matches.
		AlertDialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
				found = (AlertDialog) d;
		return found;
	}

	/** Clicks the item of the main page's More menu, opening the menu when it is closed. */
	private void more(MainActivity main, int item) {
		// A menu item that is not shown means the More menu is closed, so open it and let it
		// settle.
		if (!main.findViewById(item).isShown()) {
			main.findViewById(R.id.RelativeLayout_Main_More).performClick();
			run(300);
		}
		assertTrue(main.findViewById(item).isShown());
		main.findViewById(item).performClick();
	}

	@Test
	public void pageNavigation() throws Exception {
		loggedIn(newUser("Nav"), "A6-N1", 10);
		final MainActivity main = startMain();
		assertTrue(shows(main, main.fragmentContent_Main));
		// the page buttons open Data, Sleep and Friends; their back buttons and the back key return
		int[] buttons = { R.id.RelativeLayout_Main_Data, R.id.RelativeLayout_Main_Sleep, R.id.RelativeLayout_Main_Friends };
		int[] backs = { R.id.Button_page_data_back, R.id.Button_page_sleep_back, R.id.Button_page_data_back };
		Fragment[] pages = { main.fragmentContent_Data, main.fragmentContent_Sleep, main.fragmentContent_Friends };
		for (int i = 0; i < 3; i++) {
			main.findViewById(buttons[i]).performClick();
			assertTrue(shows(main, pages[i]));
			pages[i].getView().findViewById(backs[i]).performClick();
			assertTrue(shows(main, main.fragmentContent_Main));
		}
		main.findViewById(R.id.RelativeLayout_Main_Sleep).performClick();
		assertTrue(shows(main, main.fragmentContent_Sleep));
		// The back key must also close a page, not only its back button.
		backKey(main);
		assertTrue(shows(main, main.fragmentContent_Main));
		// the ring's second pane (A6 band) leads to the heart-rate page
		main.fragmentContent_Main.viewPager_Data.setCurrentItem(1);
		run(300);
		main.findViewById(R.id.page_main_heart_rate_history).performClick();
		assertTrue(shows(main, main.fragmentContent_HeartRate));
		main.fragmentContent_HeartRate.getView().findViewById(R.id.Button_page_data_back).performClick();
		assertTrue(shows(main, main.fragmentContent_Main));
		// the upgrade page (2009 with 4, as the firmware check sends it); leaving it asks first
		main.mHandler.obtainMessage(2009, 4).sendToTarget();
		assertTrue(shows(main, main.fragmentContent_Upgrade));
		backKey(main);
		// Leaving the upgrade page asks first, and only Sure returns to the main page.
		assertTrue(press(main.getString(R.string.Comm_Btn_Sure)));
		assertTrue(shows(main, main.fragmentContent_Main));
		// the left drawer opens from the device button; its items start their screens
		main.findViewById(R.id.RelativeLayout_Main_Device).performClick();
		assertTrue(drawn(main, () -> main.mDrawerLayout.isDrawerOpen(Gravity.LEFT)));
		int[] items = { R.id.left_menu_AlarmClockSet_RelativeLayout, R.id.left_menu_Sleep_RelativeLayout, R.id.left_menu_Silent_RelativeLayout,
				R.id.left_menu_Other_Settings_RelativeLayout };
		Class<?>[] screens = { AlarmClickSettingActivity.class, SleepSettingActivity.class, SilentSettingActivity.class, OtherSettinsActivity.class };
		for (int i = 0; i < items.length; i++) {
			main.findViewById(items[i]).performClick();
			// Each drawer item starts its own activity; host.back must then land on main again.
			assertEquals(screens[i], host.runUntil((Class<? extends Activity>) screens[i], 5000).getClass());
			assertEquals(main, host.back());
		}
		main.mDrawerLayout.closeDrawer(Gravity.LEFT);
		assertTrue(drawn(main, () -> !main.mDrawerLayout.isDrawerOpen(Gravity.LEFT)));
	}

	@Test
	public void appUpdate() throws Exception {
		loggedIn(newUser("Upd"), "X6-U1", 1);
		final MainActivity main = startMain();
		// the server offers the version the app has: no update
		more(main, R.id.textView_Main_More_CheckVersion);
		assertTrue(until(() -> main.getString(R.string.Comm_Tip_Menu_NoUpdate).equals(ShadowToast.getTextOfLatestToast())));
		// the server's keeper raises the version: the menu says so, the next click asks, downloads, installs
		Path admin = Paths.get(System.getProperty("appserver.dir", "target/appserver-data"), "admin.properties");
		// The old content is kept, or null when the file was absent, so finally can restore or
		// delete it.
		byte[] kept = Files.exists(admin) ? Files.readAllBytes(admin) : null;
		try {
			Files.createDirectories(admin.getParent());
			// versionCode 2 must be above the app's own version for an update to be offered.
			Files.write(admin, "app.versionCode=2\napp.description.en=Faster sync\n".getBytes());
			more(main, R.id.textView_Main_More_CheckVersion);
			final TextView update = (TextView) main.findViewById(R.id.textView_Main_More_Click_Update);
			assertTrue(until(() -> main.getString(R.string.Friends_Msg_Tip_New_Version_Update).equals(update.getText().toString())));
			// With the menu now saying a new version exists, the next click asks, showing the
			// description.
			more(main, R.id.textView_Main_More_CheckVersion);
			run(300);
			AlertDialog ask = alert(main.getString(R.string.Friends_Msg_Tip_New_Version_Update_Description));
			assertEquals("Faster sync", shadowOf(ask).getMessage().toString());
			assertTrue(until(() -> MyAplication.netEnable));
			ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			assertTrue(until(() -> {
				// peek leaves the intent in place, so getNextStartedActivity after finally still
				// finds it.
				Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
				return started != null && Intent.ACTION_VIEW.equals(started.getAction());
			}));
			AlertDialog download = alert(main.getString(R.string.Friends_Msg_Tip_New_Version_Update_Title));
			// The download dialog closes when done, with its bar past 90.
			assertFalse(download.isShowing());
			assertTrue(((ProgressBar) download.findViewById(R.id.progress)).getProgress() > 90);
		} finally {
			if (kept == null)
				Files.delete(admin);
			else
				Files.write(admin, kept);
		}
		// Checked after the finally, so a failure here never leaves the raised version behind.
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("placeholder app package, version code 2\n", new String(Files.readAllBytes(Paths.get(install.getData().getPath()))));
		// kept in the app's own folder, where no other app can swap it before the installer reads it
		assertTrue(install.getData().getPath().startsWith(app.getApplicationInfo().dataDir + "/"));
	}

	@Test
	public void shareToday() throws Exception {
		loggedIn(newUser("Sha"), "X6-S1", 1);
		// The two band entries add up to the 2410 that the app must report for that day.
		band.steps[6][0][0] = 1200;
		band.steps[6][0][1] = 1210;
		final MainActivity main = startMain();
		assertTrue(until(() -> MyAplication.dev_Data_AWeek_Steps != null && MyAplication.dev_Data_AWeek_Steps[6][0] == 2410 && MyAplication.userWeight == 75));
		main.findViewById(R.id.page_main_right_share_button).performClick();
		final Activity share = host.runUntil(ShareActivity.class, 5000);
		// Same integer arithmetic as the screen, e.g. with a height of 170: 170*2410/241 = 1700,
		// and 75*1700/800 = 159 once the fraction is dropped.
		int distance = MyAplication.userHeight * 2410 / 241, kcal = 75 * distance / 800;
		assertEquals("2410", text(share, R.id.page_share_show_steps_textView));
		assertEquals("" + distance, text(share, R.id.page_share_show_distance_textView));
		assertEquals("" + kcal, text(share, R.id.page_share_show_calorie_textView));
		// the screenshot taken, the editor shows; Share hands picture and text to the system chooser
		assertTrue(until(() -> share.findViewById(R.id.activity_share_page_context_share_button) != null));
		share.findViewById(R.id.activity_share_page_context_share_button).performClick();
		// Share starts a chooser that wraps the ACTION_SEND intent.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		// The text must show the steps and calories as separate words.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).matches(".* 2410 .* " + kcal + " .*"));
		Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(BitmapFactory.decodeFile(picture.getPath()).getWidth() > 0);
		// The share screen closes itself after handing off, so MainActivity returns.
		assertEquals(main, host.runUntil(MainActivity.class, 5000));
	}

	/**
	 * Fetches the whole page as UTF-8 with Java's URL stream.
	 */
	private static String get(String url) throws Exception {
		return new String(new URL(url).openStream().readAllBytes(), "UTF-8");
	}

	@Test
	public void helpAndSuggestion() throws Exception {
		loggedIn(newUser("Hlp"), "X6-H1", 1);
		MainActivity main = startMain();
		assertTrue(until(() -> MyAplication.netEnable));
		more(main, R.id.textView_Main_More_Help);
		Activity help = host.runUntil(HelpActivity.class, 5000);
		WebView web = (WebView) help.findViewById(R.id.page_more_help_context_webView);
		View links = help.findViewById(R.id.activity_more_help_button_relativeLayout);
		int[] buttons = { R.id.activity_more_help_Explain_textView, R.id.activity_more_help_FAQ_textView, R.id.activity_more_help_Privacy_textView };
		// The English URLs, matching the default locale these tests use.
		int[] urls = { R.string.Url_Explain11_en, R.string.Url_Explain21_en, R.string.Url_Explain31_en };
		String[] titles = { "User guide", "FAQ", "Privacy" };
		// Each button opens its page in the web view, checked both by URL and by fetching the
		// page's heading. onBackPressed must show the links again.
		for (int i = 0; i < 3; i++) {
			assertTrue(links.isShown());
			help.findViewById(buttons[i]).performClick();
			assertTrue(web.isShown());
			assertEquals(help.getString(urls[i]), shadowOf(web).getLastLoadedUrl());
			assertTrue(get(shadowOf(web).getLastLoadedUrl()).contains("<h3>" + titles[i] + "</h3>"));
			help.onBackPressed();
		}
		assertTrue(links.isShown());
		assertEquals(main, host.back());
		more(main, R.id.textView_Main_More_Suggest);
		Activity suggest = host.runUntil(SuggestActivity.class, 5000);
		String form = shadowOf((WebView) suggest.findViewById(R.id.page_more_suggest_context_webView)).getLastLoadedUrl();
		assertEquals(suggest.getString(R.string.Url_Suggest_en), form);
		// The suggestion page must be a form that posts to /suggest/send.
		assertTrue(get(form).contains("<form method=\"post\" action=\"/suggest/send\">"));
		assertEquals(main, host.back());
		// without a network the help screen shows its own text instead of the links
		ConnectivityManager net = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the same network can be restored at the end.
		NetworkInfo online = net.getActiveNetworkInfo();
		shadowOf(net).setActiveNetworkInfo(null);
		// The app learns of the loss through MyAplication.netEnable, so the help screen is only
		// opened once that flag is false.
		assertTrue(until(() -> !MyAplication.netEnable));
		more(main, R.id.textView_Main_More_Help);
		help = host.runUntil(HelpActivity.class, 5000);
		assertFalse(help.findViewById(R.id.activity_more_help_button_relativeLayout).isShown());
		assertEquals(help.getString(R.string.Help_About) + help.getString(R.string.Help_About_Addr), text(help, R.id.page_more_help_context_textView));
		assertTrue(help.findViewById(R.id.page_more_help_context_textView).isShown());
		// the network comes back (and the app, which keeps that in a static, sees it)
		shadowOf(net).setActiveNetworkInfo(online);
		assertTrue(until(() -> MyAplication.netEnable));
	}
}
