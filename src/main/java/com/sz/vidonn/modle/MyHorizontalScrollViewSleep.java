package com.sz.vidonn.modle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The sleep trend strip: MyHorizontalScrollView (same listeners, same rules) filled from a
 * HorizontalScrollViewSleepAdapter, one night per item.
 */
public class MyHorizontalScrollViewSleep extends MyHorizontalScrollView {

	private HorizontalScrollViewSleepAdapter mSleepAdapter;

	public MyHorizontalScrollViewSleep(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initDatas(HorizontalScrollViewSleepAdapter mAdapter) {
		this.mSleepAdapter = mAdapter;
		buildItems(mAdapter == null ? 0 : mAdapter.getCount());
	}

	@Override
	protected View getItemView(int i, ViewGroup parent) {
		return mSleepAdapter.getView(i, null, parent);
	}
}
