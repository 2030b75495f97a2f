/*
 * Tests the do-not-disturb and siesta settings screen through its time pickers and save button.
 * Each case seeds the static window fields on MyAplication, installs a recording Handler with
 * setHandler, and then opens the activity. The pick helper clicks a time label, sets the latest
 * TimePickerDialog and confirms it. A refused save must show the error toast, keep the screen
 * open, leave the statics and the update flag unchanged, and send nothing. An accepted save writes
 * the fields back, sets the flag, sends message 211 and finishes the screen.
 */
package com.sz.vidonn.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sz.smartband.zx.R;
import com.sz.vidonn2.activity.main.MyAplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SilentSettingActivityTest {

	/**
	 * Holds the what of every message given to the handler, in order, across every open within one
	 * test.
	 */
	private final List<Integer> sent = new ArrayList<Integer>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
			sent.add(msg.what);
			return true;
		}
	};

	/**
	 * Siesta times are minutes since midnight, so 750 is 12:30. The silent window takes whole
	 * hours only, with minutes forced to 0.
	 */
	private SilentSettingActivity open(int silentEnable, int startH, int stopH, boolean siesta, int siestaStart, int siestaStop) {
		MyAplication.silentEnable = silentEnable;
		MyAplication.silentStartH = startH;
		MyAplication.silentStartM = 0;
		MyAplication.silentStopH = stopH;
		MyAplication.silentStopM = 0;
		MyAplication.siesta_Enable = siesta;
		MyAplication.startTime_AllMinutes_Siesta = siestaStart;
		MyAplication.endTime_AllMinutes_Siesta = siestaStop;
		// Cleared so that a later true can only come from the save under test.
		MyAplication.isUserUpdate_SleepTime = false;
		// Installed before the activity is built, so the save click in every case reaches the
		// recording handler.
		SilentSettingActivity.setHandler(handler);
		return Robolectric.buildActivity(SilentSettingActivity.class).setup().get();
	}

	private void pick(SilentSettingActivity a, int viewId, int h, int m) {
		a.findViewById(viewId).performClick();
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(h, m);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets any work posted by the dialog's confirm run before the caller presses save.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void windowStartingWhereItEndsIsRefused() {
		// Do-not-disturb on, 22:00 to 07:00, the end then picked as 22:00.
		SilentSettingActivity a = open(1, 22, 7, false, 750, 810);
		String error = a.getString(R.string.MyBracelet_Sleep_Silent_Tip_Set_Error);
		// Picking 22:00 as the end equals the 22:00 start, which gives a zero-length window.
		pick(a, R.id.activity_Silent_end_textView, 22, 0);
		a.findViewById(R.id.activity_Silent_main_Title_save_Button).performClick();
		assertEquals(error, ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// The refused save keeps the seeded stop hour 7 rather than the picked 22.
		assertEquals(7, MyAplication.silentStopH);

		// Siesta on, 13:00 to 13:00.
		a = open(0, 0, 0, true, 780, 780);
		a.findViewById(R.id.activity_Silent_main_Title_save_Button).performClick();
		assertEquals(error, ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		// Neither refused save sent any message.
		assertTrue(sent.isEmpty());
		assertFalse(MyAplication.isUserUpdate_SleepTime);
	}

	@Test
	public void validWindowsAreKeptAndSentWith211() {
		// A switched-off window left at 0:00 to 0:00 (the stored default) does not block the siesta.
		SilentSettingActivity a = open(0, 0, 0, true, 750, 810);
		// 14:15 is 855 minutes, which falls after the 750-minute start.
		pick(a, R.id.activity_Siesta_end_textView, 14, 15);
		a.findViewById(R.id.activity_Silent_main_Title_save_Button).performClick();

		assertEquals(0, MyAplication.silentEnable);
		assertTrue(MyAplication.siesta_Enable);
		assertEquals(750, MyAplication.startTime_AllMinutes_Siesta);
		assertEquals(14 * 60 + 15, MyAplication.endTime_AllMinutes_Siesta);
		assertTrue(MyAplication.isUserUpdate_SleepTime);
		// Exactly one message, so one accepted save sends one update.
		assertEquals(Arrays.asList(211), sent);
		assertTrue(a.isFinishing());
	}
}
