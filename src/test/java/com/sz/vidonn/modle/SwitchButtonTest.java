/*
 * Checks that SwitchButton calls its OnCheckedChangeListener only when the checked state really
 * changes, and that a click toggles it. Setting false on a fresh button and repeating true add no
 * calls. The three recorded calls come from false to true, true to false, and the tap.
 */
package com.sz.vidonn.modle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SwitchButtonTest {

	@Test
	public void listenerFiresOnlyOnRealChange_andTapToggles() {
		SwitchButton button = new SwitchButton(RuntimeEnvironment.getApplication(), null);
		final List<Boolean> calls = new ArrayList<Boolean>();
		button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				calls.add(isChecked);
			}
		});
		// A new button starts unchecked, so setting false is not a change.
		button.setChecked(false);
		assertEquals(0, calls.size());
		button.setChecked(true);
		// Setting the same value again must not call the listener a second time.
		button.setChecked(true);
		assertEquals(1, calls.size());
		assertTrue(calls.get(0));
		button.setChecked(false);
		assertEquals(2, calls.size());
		// A tap flips the state and reports it.
		button.performClick();
		assertTrue(button.isChecked());
		assertEquals(3, calls.size());
		assertTrue(calls.get(2));
	}
}
