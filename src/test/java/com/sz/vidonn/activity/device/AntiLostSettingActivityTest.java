/*
 * Robolectric test that drives the anti-lost settings screen from start to finish. It seeds two
 * static flags on MyAplication, builds the activity, feeds it an RSSI broadcast, changes every
 * control and then presses back. One back press must produce three results: a start request to
 * MainService, values written to the shared config file, and the flags flipped with the activity
 * finishing. Only the RSSI label is checked before that click, because the click is what saves and
 * sends.
 */
package com.sz.vidonn.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sz.smartband.zx.R;
import com.sz.vidonn2.activity.main.MyAplication;
import com.sz.vidonn2.service.MainService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AntiLostSettingActivityTest {

	@Test
	public void settingsGoToPrefsAndToMainServiceWithOpCode5() {
		// Static flags outlive a single test in the same process, so both are set here; the back
		// press is expected to invert each of them.
		MyAplication.AntiLost_Setting = true;
		MyAplication.isBackAntiLost = false;
		AntiLostSettingActivity a = Robolectric.buildActivity(AntiLostSettingActivity.class).setup().get();

		// The band's RSSI, as MainActivity's reads broadcast it.
		a.sendBroadcast(new Intent("com.vidonn2.bluetooth.le.ACTION_READ_RSSI")
				.putExtra("com.vidonn2.bluetooth.le.EXTRA_DATA", -70));
		// The broadcast is delivered through the main looper, so the looper must be idled before
		// the label can show the value.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((TextView) a.findViewById(R.id.outline_listenlost_current_Rssi_textView)).getText().toString().contains("-70"));

		((CheckBox) a.findViewById(R.id.outline_listenlost_open_checkBox)).setChecked(true);
		((RadioButton) a.findViewById(R.id.outline_listenlost_ring_radio)).setChecked(true);
		((RadioButton) a.findViewById(R.id.outline_listenlost_alarm_lost_radio)).setChecked(true);
		((SeekBar) a.findViewById(R.id.outline_listenlost_rssi_seekBar)).setProgress(40);//-90 dBm
		// The back button commits the settings; no separate save button is pressed.
		a.findViewById(R.id.activity_AntiLost_back_button).performClick();

		// The shadow records started services in order; the first one must be the start request
		// caused by the back press.
		Intent service = shadowOf(a).getNextStartedService();
		assertEquals(MainService.class.getName(), service.getComponent().getClassName());
		Bundle b = service.getExtras();
		assertEquals(5, b.getInt("opCode"));
		assertTrue(b.getBoolean("AntiLost_ListenLost"));
		// The seek bar at 40 is shown as -90 dBm, but the threshold is sent as the magnitude 90.
		assertEquals(90, b.getInt("AntiLost_RssiStand"));
		// Neither count was touched on screen, so 3 and 3 are the values the screen starts with.
		assertEquals(3, b.getInt("AntiLost_HappenTimesStand"));
		assertEquals(3, b.getInt("AntiLost_ScanTimeSpaceStand"));
		// With the ring and alarm-on-lost radios chosen, the bundle carries alert type 2, trigger
		// type 0 and ring id 0.
		assertEquals(2, b.getInt("AntiLost_AlertType"));
		assertEquals(0, b.getInt("AntiLost_TriggerType"));
		assertEquals(0, b.getInt("AntiLost_RangID"));

		// MainService reads the same keys at start.
		SharedPreferences prefs = a.getSharedPreferences("Vidonn2.0_Config", 0);
		// Most defaults passed to these getters differ from the expected values, so each assertion
		// also proves that the key was written.
		assertTrue(prefs.getBoolean("AntiLost_ListenLost", false));
		assertEquals(90, prefs.getInt("AntiLost_RssiStand", 0));
		assertEquals(2, prefs.getInt("AntiLost_AlertType", 0));
		// The default 1 makes this check fail if the key is absent, since the expected value is 0.
		assertEquals(0, prefs.getInt("AntiLost_TriggerType", 1));

		assertTrue(MyAplication.isBackAntiLost);
		assertFalse(MyAplication.AntiLost_Setting);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}
}
