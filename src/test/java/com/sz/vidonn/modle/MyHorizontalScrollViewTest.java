/*
 * Tests the step trend strip and the sleep strip, each built from its adapter. Each test registers
 * listeners that record current-item callbacks and item clicks, then calls initDatas twice to show
 * that a rebuild replaces the items instead of appending to them. The items are read from the
 * strip's single child ViewGroup. The tests check that the newest item is reported as current
 * after each build and that a click reports the tapped view and its position. For the sleep strip
 * they also check that the bar counts come from the newest night only.
 */
package com.sz.vidonn.modle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.sz.smartband.zx.R;
import com.sz.vidonn2.data.SleepData;
import com.sz.vidonn2.data.TrendData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyHorizontalScrollViewTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Each entry is {position, indicator view}, one per current-item callback, in arrival order.
	 */
	private final List<Object[]> current = new ArrayList<Object[]>();
	/**
	 * Each entry is {position, clicked view}, one per item click.
	 */
	private final List<Object[]> clicks = new ArrayList<Object[]>();

	private void listen(MyHorizontalScrollView strip) {
		// The current-item listener paints the reported view, so the test can later see the paint
		// removed.
		strip.setCurrentImageChangeListener(new MyHorizontalScrollView.CurrentImageChangeListener() {
			@Override
			public void onCurrentImgChanged(int position, View viewIndicator) {
				viewIndicator.setBackgroundColor(Color.RED); // as the pages paint the selection
				current.add(new Object[] { position, viewIndicator });
			}
		});
		strip.setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener() {
			@Override
			public void onClick(View view, int position) {
				clicks.add(new Object[] { position, view });
			}
		});
	}

	/**
	 * Items sit inside the strip's first child, not directly under the strip.
	 */
	private static ViewGroup items(MyHorizontalScrollView strip) {
		return (ViewGroup) strip.getChildAt(0);
	}

	@Test
	public void dayStrip_rebuildsReportsNewestAndClicksClearOldSelection() {
		TrendData trend = new TrendData();
		for (String steps : new String[] { "3000", "12000", "7000" }) {
			TrendData.TrendDataItem item = trend.getTrendDataItem();
			item.setStep(steps);
			trend.trendDataList.add(item);
		}
		HorizontalScrollViewAdapter adapter = new HorizontalScrollViewAdapter(context, trend);
		adapter.setData(trend);
		MyHorizontalScrollView strip = new MyHorizontalScrollView(context, null);
		listen(strip);

		strip.initDatas(adapter);
		// A second build on the same adapter; 3 items rather than 6 shows the old ones were
		// dropped.
		strip.initDatas(adapter);
		assertEquals(1, strip.getChildCount());
		assertEquals(3, items(strip).getChildCount());
		// There is one current callback per build, and the second one points at position 2, the
		// last of three days.
		assertEquals(2, current.size());
		assertEquals(2, current.get(1)[0]);
		View newest = items(strip).getChildAt(2);
		assertSame(newest, current.get(1)[1]);
		// The step item's first child carries the same id that the sleep test looks up for its
		// bar.
		assertEquals(R.id.listitem_trend_sleep_TextView,
				((ViewGroup) newest).getChildAt(0).getId());

		View first = items(strip).getChildAt(0);
		// Clicking the oldest item must report position 0 with that exact view.
		first.performClick();
		assertEquals(1, clicks.size());
		assertEquals(0, clicks.get(0)[0]);
		assertSame(first, clicks.get(0)[1]);
		// The selection painted before is taken off when another item is chosen.
		assertNull(newest.getBackground());
	}

	@Test
	public void sleepStrip_reportsNewestNightWithFreshBarCounts() {
		SleepData sleep = new SleepData();
		SleepData.SleepItem_Day night1 = sleep.getSleepItem(0);
		// Night one has a single roll value and night two has four, so counts that mix the two
		// nights would add up to more than four.
		night1.setRolls(new int[] { 100 });
		SleepData.SleepItem_Day night2 = sleep.getSleepItem(0);
		night2.setRolls(new int[] { 10, 50, 100, 20 });
		sleep.sleepList.add(night1);
		sleep.sleepList.add(night2);
		HorizontalScrollViewSleepAdapter adapter = new HorizontalScrollViewSleepAdapter(context, sleep);
		MyHorizontalScrollViewSleep strip = new MyHorizontalScrollViewSleep(context, null);
		listen(strip);

		strip.initDatas(adapter);
		strip.initDatas(adapter);
		// Two nights give two items even after two builds.
		assertEquals(2, items(strip).getChildCount());
		Object[] last = current.get(current.size() - 1);
		assertEquals(1, last[0]);
		// The bar is looked up by id inside the view reported as current, which is night two's
		// item.
		SleepTrendView_Pillar bar = (SleepTrendView_Pillar) ((View) last[1]).findViewById(R.id.listitem_trend_sleep_TextView);
		// {deep, mid, light} of night 2 alone, not added up over the two builds.
		assertArrayEquals(new int[] { 2, 1, 1 }, bar.getData_Sleep());

		// A click on the first item reports position 0 here too.
		items(strip).getChildAt(0).performClick();
		assertEquals(0, clicks.get(0)[0]);
	}
}
