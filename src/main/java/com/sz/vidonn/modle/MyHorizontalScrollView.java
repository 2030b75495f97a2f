package com.sz.vidonn.modle;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal strip of trend bars, one item per entry of a HorizontalScrollViewAdapter. Each
 * initDatas rebuilds the strip, scrolls to its end and reports the newest (last) item as the current
 * one. Tapping an item reports it through the OnItemClickListener. Before either call the other items
 * get their own background back, so only the item the page paints looks selected.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	public interface CurrentImageChangeListener {
		void onCurrentImgChanged(int position, View viewIndicator);
	}

	public interface OnItemClickListener {
		void onClick(View view, int position);
	}

	private HorizontalScrollViewAdapter mAdapter;
	private CurrentImageChangeListener mListener;
	private OnItemClickListener mOnClickListener;
	private LinearLayout mContainer;
	// The background each item came with, by position.
	private List<Drawable> itemBackgrounds = new ArrayList<Drawable>();

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
	}

	public void setCurrentImageChangeListener(CurrentImageChangeListener mListener) {
		this.mListener = mListener;
	}

	public void setOnItemClickListener(OnItemClickListener mOnClickListener) {
		this.mOnClickListener = mOnClickListener;
	}

	public void initDatas(HorizontalScrollViewAdapter mAdapter) {
		this.mAdapter = mAdapter;
		buildItems(mAdapter == null ? 0 : mAdapter.getCount());
	}

	/** The view of item i, made fresh (no convertView: the bars add up what they are given). */
	protected View getItemView(int i, ViewGroup parent) {
		return mAdapter.getView(i, null, parent);
	}

	protected void buildItems(int count) {
		// The strip is the child given in XML if there is one, else a row made here.
		if (mContainer == null) {
			if (getChildCount() > 0 && getChildAt(0) instanceof LinearLayout) {
				mContainer = (LinearLayout) getChildAt(0);
			} else {
				mContainer = new LinearLayout(getContext());
				mContainer.setOrientation(LinearLayout.HORIZONTAL);
				addView(mContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
		}
		mContainer.removeAllViews();
		itemBackgrounds.clear();
		for (int i = 0; i < count; i++) {
			final int position = i;
			View item = getItemView(i, mContainer);
			itemBackgrounds.add(item.getBackground());
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					resetBackgrounds();
					if (mOnClickListener != null) {
						mOnClickListener.onClick(v, position);
					}
				}
			});
			mContainer.addView(item);
		}
		if (count > 0) {
			post(new Runnable() {
				@Override
				public void run() {
					fullScroll(FOCUS_RIGHT);
				}
			});
			resetBackgrounds();
			if (mListener != null) {
				mListener.onCurrentImgChanged(count - 1, mContainer.getChildAt(count - 1));
			}
		}
	}

	private void resetBackgrounds() {
		for (int i = 0; i < mContainer.getChildCount(); i++) {
			mContainer.getChildAt(i).setBackground(itemBackgrounds.get(i));
		}
	}
}
