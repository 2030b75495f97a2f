/*
 * Draws the bgmainstep bitmap stretched to fill the view, inset by 13 pixels on every side. The
 * bitmap is decoded once per instance, when the fields are initialised. The centre and radius are
 * recalculated only during the first four draws.
 */
package com.sz.vidonn2.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.sz.smartband.zx.R;

public class MainStepBgView extends View {

	public static final int STROKE = 0;
	public static final int FILL = 1;

	private int centre;

	/**
	 * Counts onDraw calls. Once it reaches 5 it is pinned at 10, so it cannot overflow and centre
	 * and radius keep their last values.
	 */
	private int drawTimes = 0;
	// 进度条半径
	private int radius;

	// 画笔
	private Paint paint = new Paint();

	// 底图
	private Bitmap mBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.bgmainstep);

	/**
	 * 圆环厚度
	 */
	private float roundWidth = 40;

	/**
	 * Worked out once from the initial 40, giving 20. setRoundWidth does not update it.
	 */
	private float roundWidth_Half = roundWidth / 2;

	public MainStepBgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MainStepBgView(Context context) {
		this(context, null);
	}

	public MainStepBgView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 中心点位置
		drawTimes++;
		if (drawTimes < 5) {
			centre = getWidth() / 2;
			radius = (int) (centre - roundWidth_Half);
		} else {
			drawTimes = 10;
		}

		// Example: a 300x300 view gives a destination of 13..287 on both axes, so the whole bitmap
		// (null source) is scaled to 274x274.
		RectF dst = new RectF(13, 13, getWidth() - 13, getHeight() - 13);
		canvas.drawBitmap(mBitmap, null, dst, paint);
	}

	public float getRoundWidth() {
		return roundWidth;
	}

	/**
	 * Only stores the value. No redraw is requested.
	 */
	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;

	}
}
