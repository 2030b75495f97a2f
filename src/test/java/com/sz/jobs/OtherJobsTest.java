package com.sz.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sz.smartband.zx.R;
import com.sz.vidonn.activity.device.AlarmClickSettingActivity;
import com.sz.vidonn.activity.device.OtherSettinsActivity;
import com.sz.vidonn.activity.device.SilentSettingActivity;
import com.sz.vidonn.activity.device.SleepSettingActivity;
import com.sz.vidonn2.activity.main.MainActivity;

/** J38-J41: app update, share, help and suggestion pages, page navigation. */
public class OtherJobsTest extends AppJobTest {

	private boolean until(BooleanSupplier condition) {
		return host.runUntil(condition, 20000);
	}

	/** Runs until the condition holds, the screen drawing its frames (the drawer slides as it draws). */
	private boolean drawn(Activity a, final BooleanSupplier condition) {
		final View root = a.getWindow().getDecorView();
		final Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		return until(() -> {
			root.draw(canvas);
			return condition.getAsBoolean();
		});
	}

	/** Whether the page is the one shown in MainActivity's content. */
	private boolean shows(MainActivity main, Fragment page) {
		run(300);
		return page.isVisible() && (page == main.fragmentContent_Main || !main.fragmentContent_Main.isVisible());
	}

	/** The phone's back key, as the window hands it to the activity. */
	private void backKey(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		run(300);
	}

	/** Clicks the shown view with that text in the tree; false when there is none. */
	private boolean press(View v, String text) {
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString()))
			return v.performClick();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (press(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	@Test
	public void pageNavigation() throws Exception {
		loggedIn(newUser("Nav"), "A6-N1", 10);
		band.battery = 30;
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
		backKey(main);
		assertTrue(shows(main, main.fragmentContent_Main));
		// the ring's second pane (A6 band) leads to the heart-rate page
		main.fragmentContent_Main.viewPager_Data.setCurrentItem(1);
		run(300);
		main.findViewById(R.id.page_main_heart_rate_history).performClick();
		assertTrue(shows(main, main.fragmentContent_HeartRate));
		main.fragmentContent_HeartRate.getView().findViewById(R.id.Button_page_data_back).performClick();
		assertTrue(shows(main, main.fragmentContent_Main));
		// the upgrade page (2009 with 4, as the firmware check sends it) is refused on a low battery
		assertTrue(until(() -> "30".equals(main.fragmentContent_Main.textView_Battery.getText().toString())));
		main.mHandler.obtainMessage(2009, 4).sendToTarget();
		run(300);
		assertEquals(main.getString(R.string.page_FirmwareUpdate_Context), ShadowToast.getTextOfLatestToast());
		assertTrue(shows(main, main.fragmentContent_Main));
		band.battery = 90;
		assertTrue(until(() -> "90".equals(main.fragmentContent_Main.textView_Battery.getText().toString())));
		main.mHandler.obtainMessage(2009, 4).sendToTarget();
		assertTrue(shows(main, main.fragmentContent_Upgrade));
		backKey(main);
		assertTrue(press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.Comm_Btn_Sure)));
		assertTrue(shows(main, main.fragmentContent_Main));
		// the left drawer opens from the device button; its items start their screens
		main.findViewById(R.id.RelativeLayout_Main_Device).performClick();
		assertTrue(drawn(main, () -> main.mDrawerLayout.isDrawerOpen(Gravity.LEFT)));
		int[] items = { R.id.left_menu_AlarmClockSet_RelativeLayout, R.id.left_menu_Sleep_RelativeLayout, R.id.left_menu_Silent_RelativeLayout,
				R.id.left_menu_Other_Settings_RelativeLayout };
		Class<?>[] screens = { AlarmClickSettingActivity.class, SleepSettingActivity.class, SilentSettingActivity.class, OtherSettinsActivity.class };
		for (int i = 0; i < items.length; i++) {
			main.findViewById(items[i]).performClick();
			assertEquals(screens[i], host.runUntil((Class<? extends Activity>) screens[i], 5000).getClass());
			assertEquals(main, host.back());
		}
		main.mDrawerLayout.closeDrawer(Gravity.LEFT);
		assertTrue(drawn(main, () -> !main.mDrawerLayout.isDrawerOpen(Gravity.LEFT)));
	}
}
