/*
 * Drives the profile screen under Robolectric and checks what saveOK writes and which screen it
 * opens next. The test seeds the shared "Vidonn2.0_Config" preferences with an account and
 * nickname but no band. It sets sex and weight through the real widgets, then calls saveOK
 * directly. A second activity is built over the same preferences once a band address is saved. The
 * back-press test raises the static exitAPP flag and puts it back afterwards.
 */
package com.sz.vidonn2.activity.setpersoninfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.NumberPicker;
import android.widget.RadioButton;

import com.sz.smartband.zx.R;
import com.sz.vidonn2.activity.bind.SelectDevActivity;
import com.sz.vidonn2.activity.main.MainActivity;
import com.sz.vidonn2.activity.main.MyAplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SetPersonInfoActivityTest {

	@Test
	public void savedProfileGoesToPrefsThenToBandSelectionOrMain() {
		// Mode 0 is Context.MODE_PRIVATE. The activity has to read this same file name for the
		// seeded account and empty band address to reach it.
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Vidonn2.0_Config", 0);
		// As after registration: account and nickname saved, no band yet.
		prefs.edit().putString("UserID", "ann@example.com").putString("Nicname", "Ann")
				.putBoolean("IsSupportBluetooth4", true).putString("UserCurrentSelcetDevAddr", "").commit();
		SetPersonInfoActivity a = Robolectric.buildActivity(SetPersonInfoActivity.class).setup().get();
		((RadioButton) a.findViewById(R.id.nv_btns)).setChecked(true);
		a.findViewById(R.id.button_setpersoninfo_weight).performClick();
		// The weight button opens an AlertDialog whose custom view is the NumberPicker cast on the
		// next line.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((NumberPicker) shadowOf(dialog).getView()).setValue(72 - 20);//20..200 kg
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the click handling posted to the main looper, so the chosen weight is in place
		// before saveOK reads it.
		shadowOf(Looper.getMainLooper()).idle();

		// The server answered "true".
		a.saveOK();
		// Height, birthday and goal were never touched, so the values asserted for them are the
		// screen's defaults: userHeight, 1990-01-01 and 10000.
		assertEquals("72", prefs.getString("Uweight", null));
		assertEquals("" + MyAplication.userHeight, prefs.getString("Uheight", null));
		assertEquals("1", prefs.getString("Usex", null));
		assertEquals("1990-01-01", prefs.getString("Birthday", null));
		assertEquals("10000", prefs.getString("goal", null));
		assertEquals("Ann", prefs.getString("Nicname", null));
		// The saved band address is empty, so the next screen is band selection, and the activity
		// finishes itself.
		assertEquals(SelectDevActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());

		// With a band saved the main screen follows.
		prefs.edit().putString("UserCurrentSelcetDevAddr", "AA:BB:CC:DD:EE:FF").commit();
		// A fresh activity rereads the preferences, and saveOK alone now leads to MainActivity
		// because an address is stored.
		a = Robolectric.buildActivity(SetPersonInfoActivity.class).setup().get();
		a.saveOK();
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// A normal save leaves the exit flag down.
		assertFalse(SetPersonInfoActivity.exitAPP);
	}

	@Test
	public void backingOutAsksLoginToCloseTheApp() {
		SetPersonInfoActivity a = Robolectric.buildActivity(SetPersonInfoActivity.class).setup().get();
		// The test name frames exitAPP as the signal for the login screen to close the app.
		a.onBackPressed();
		assertTrue(SetPersonInfoActivity.exitAPP);
		assertTrue(a.isFinishing());
		// exitAPP is static and lives for the whole JVM, and the other test asserts it false, so
		// it is lowered here.
		SetPersonInfoActivity.exitAPP = false;
	}
}
