/*
 * Checks RoundProgressBar's bounds. Progress above the default max of 100 is clamped to it, and
 * negative progress or max throws IllegalArgumentException.
 */
package com.sz.vidonn2.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RoundProgressBarTest {

	@Test
	public void progressStaysWithinZeroAndMax() {
		RoundProgressBar bar = new RoundProgressBar(RuntimeEnvironment.getApplication());
		bar.setProgress(42);
		assertEquals(42, bar.getProgress());
		bar.setProgress(150);
		// 150 is above the default max, so it is clamped to 100.
		assertEquals(100, bar.getProgress());
		try {
			bar.setProgress(-1);
			fail("negative progress accepted");
		} catch (IllegalArgumentException expected) {
		}
		// The rejected -1 left the stored progress unchanged.
		assertEquals(100, bar.getProgress());
		try {
			bar.setMax(-1);
			fail("negative max accepted");
		} catch (IllegalArgumentException expected) {
		}
	}
}
