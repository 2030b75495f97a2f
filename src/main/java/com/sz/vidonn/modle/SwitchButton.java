package com.sz.vidonn.modle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An on/off switch: a rounded track with a round knob, knob right and track coloured when on.
 * CompoundButton gives the rules the callers rely on: a tap toggles it, and setChecked calls the
 * OnCheckedChangeListener at once and only when the state really changes.
 */
public class SwitchButton extends CompoundButton {

	private static final int COLOR_TRACK_ON = 0xFF4CAF50;
	private static final int COLOR_TRACK_OFF = 0xFFBDBDBD;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();
	private float density;

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		setClickable(true);
		// Not focusable, so a list row that holds a switch still gets its item clicks.
		setFocusable(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// wrap_content gives 50dp x 28dp.
		int w = resolveSize((int) (50 * density), widthMeasureSpec);
		int h = resolveSize((int) (28 * density), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		float r = h / 2;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(isChecked() ? COLOR_TRACK_ON : COLOR_TRACK_OFF);
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, r, r, paint);
		// The knob sits at the right end when on, at the left end when off.
		float knobX = isChecked() ? w - r : r;
		paint.setColor(Color.WHITE);
		canvas.drawCircle(knobX, r, r - 2 * density, paint);
	}
}
