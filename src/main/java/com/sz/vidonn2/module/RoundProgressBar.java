/*
 * Reads colours, sizes, max, the text flag and the style from the RoundProgressBar attributes
 * once, at construction, then draws everything in onDraw with one shared Paint, so each drawing
 * step sets colour, style and stroke width again before use. setProgress clamps the value and asks
 * for a redraw through postInvalidate; onDraw reads max and progress to compute both the percent
 * text and the arc sweep.
 */
package com.sz.vidonn2.module;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.sz.smartband.zx.R;

/**
 * A ring progress bar: a ring in roundColor, an arc of progress/max x 360 degrees in
 * roundProgressColor from 12 o'clock, and "NN%" in the centre. Its looks come from the
 * RoundProgressBar attrs; setProgress may be called from any thread.
 */
public class RoundProgressBar extends View {

	public static final int STROKE = 0;
	public static final int FILL = 1;

	private Paint paint = new Paint();
	private RectF oval = new RectF();

	// 圆环背景颜色
	private int roundColor;
	// 完成进度条颜色
	private int roundProgressColor;
	private int textColor;
	private float textSize;
	// 圆环厚度
	private float roundWidth;
	private int max;
	private int progress;
	// 文本是否显示
	private boolean textIsDisplayable;
	private int style;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// With the one-argument constructor attrs is null, so each getter below returns the
		// default passed to it.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.WHITE);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.WHITE);
		// The defaults 15 and 5 are used as raw pixels; only values given in XML go through
		// dimension conversion.
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15);
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		a.recycle();
		paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Drawing is laid out in a square at the top-left: for a 200x100 view centre is 50, so the
		// ring sits at (50,50).
		int centre = Math.min(getWidth(), getHeight()) / 2;
		// Inset by half the stroke so the ring's outer edge touches the square: centre 50 and
		// roundWidth 5 give radius 47.5.
		float radius = centre - roundWidth / 2;

		// 画圆环
		paint.setColor(roundColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		canvas.drawCircle(centre, centre, radius, paint);

		// 画进度百分比
		int percent = max == 0 ? 0 : (int) (progress * 100f / max);
		// FILL style never shows the text, even when textIsDisplayable is set.
		if (textIsDisplayable && style == STROKE) {
			// Text is drawn filled with no stroke, so the ring's stroke width must be cleared
			// first.
			paint.setStrokeWidth(0);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			String text = percent + "%";
			float textWidth = paint.measureText(text);
			// A baseline at centre plus half the text size puts the glyphs roughly mid-ring; x is
			// shifted left by half the measured width.
			canvas.drawText(text, centre - textWidth / 2, centre + textSize / 2, paint);
		}

		// 画进度弧
		if (max != 0) {
			paint.setColor(roundProgressColor);
			paint.setStrokeWidth(roundWidth);
			oval.set(centre - radius, centre - radius, centre + radius, centre + radius);
			// The sweep starts at 12 o'clock (-90) and runs clockwise: progress 25 of max 100
			// gives 90 degrees, ending at 3 o'clock. The text above truncates instead, so 37 of 80
			// reads 46%.
			float sweep = 360f * progress / max;
			if (style == FILL) {
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				// With useCenter true a zero sweep is skipped, so FILL style draws nothing for
				// zero progress.
				if (progress != 0) {
					canvas.drawArc(oval, -90, sweep, true, paint);
				}
			} else {
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawArc(oval, -90, sweep, false, paint);
			}
		}
	}

	/**
	 * 设置进度的最大值; negative values are refused.
	 */
	public synchronized void setMax(int max) {
		// Zero is accepted: onDraw then draws only the ring and, in STROKE style, "0%".
		if (max < 0) {
			throw new IllegalArgumentException("max not less than 0");
		}
		this.max = max;
	}

	public synchronized int getProgress() {
		return progress;
	}

	/**
	 * 设置进度: a negative value is refused, a value above max shows as max. postInvalidate lets
	 * this run off the UI thread.
	 */
	public synchronized void setProgress(int progress) {
		if (progress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		if (progress > max) {
			progress = max;
		}
		this.progress = progress;
		postInvalidate();
	}
}
