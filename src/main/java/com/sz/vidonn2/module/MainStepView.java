/*
 * Draws a step summary inside a circle: the step count in the middle, distance to the left and
 * calories to the right below it, the date above, and a dot on a circle placed at the fraction of
 * the step goal. The caller sets values through the setters. setProgressSteps and setProgress post
 * an invalidate, while the other setters take effect on the next redraw. Text sizes are chosen
 * once, in the constructor, from MyAplication.screenWidth. centre is half the width and serves as
 * both the x and the y coordinate.
 */
package com.sz.vidonn2.module;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.sz.smartband.zx.R;
import com.sz.vidonn2.activity.main.MyAplication;

public class MainStepView extends View {
	
	private int centre;

	/**
	 * Counts draws. centre and radius are recomputed only during the first four draws, after which
	 * the counter is pinned at 10.
	 */
	private int drawTimes = 0;
	// 进度条半径
	private int radius;

	private int max = 100;

	private int progress = 80;

	/**
	 * The step goal for one full turn of the dot around the circle.
	 */
	private int maxSteps = 10000;

	private int progressSteps = 0;

	private float progressDistance = 0;

	private int progressCalories = 0;

	private String dateString = "0/0/0";

	private int angle_Start = 0;

	private int angle_End = 360;

	// 画笔
	private Paint paint = new Paint();

	// 圆环背景颜色
	private int roundColor = getResources().getColor(R.color.white);

	// 完成进度条颜色
	private int roundProgressColor = getResources().getColor(R.color.white);

	private int textColor = getResources().getColor(R.color.white);
	private int color_Steps = getResources().getColor(R.color.white);
	private int color_Date_Distance_Clories = getResources().getColor(R.color.white);

	// steps 文字大小
	private float textSize_Steps = 120f;
	// 日期、距离、卡路里 大小
	private float textSize_Distance_Calories = 30f;

	/**
	 * 圆环厚度
	 */
	private float roundWidth = 40;

	private float roundWidth_Half;

	// 文本是否显示
	private boolean textIsDisplayable;

	private int style;

	public static final int STROKE = 0;
	public static final int FILL = 1;
	private String distanceString;
	private String caloriesString;

	public MainStepView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// 根据屏幕宽度设置文字大小
		if (MyAplication.screenWidth > 1000) {
			textSize_Steps = 150f;
			textSize_Distance_Calories = 40f;
		} else if (MyAplication.screenWidth > 700) {
			textSize_Steps = 120f;
			textSize_Distance_Calories = 30f;
		} else if (MyAplication.screenWidth > 450) {
			textSize_Steps = 100f;
			textSize_Distance_Calories = 20f;
		} else {
			textSize_Steps = 70f;
			textSize_Distance_Calories = 15f;
		}
		roundWidth = 40;

		max = 100;

		textIsDisplayable = true;

		style = STROKE;

		// Equals 20 here. The dot's centre sits on a circle this much inside the view's half
		// width.
		roundWidth_Half = roundWidth / 2;

		distanceString = getResources().getString(R.string.Trend_View_Tip_Distance_KM);
		caloriesString = getResources().getString(R.string.Trend_View_Tip_Calorie);
	}

	public MainStepView(Context context) {
		this(context, null);
	}

	public MainStepView(Context context, AttributeSet attrs) {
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

		// 设置圆环画笔
		paint.setColor(roundColor); // 设置圆环的颜色
		paint.setStyle(Paint.Style.STROKE); // 设置空心
		paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
		paint.setAntiAlias(true); // 消除锯齿

		Log.e("log", centre + "");
		paint.setStrokeWidth(0);
		paint.setColor(color_Steps);
		paint.setTextSize(textSize_Steps);
		paint.setTypeface(Typeface.DEFAULT_BOLD); // 设置字体
		// The text is centred by shifting its start left by half of its measured width.
		float textWidth = paint.measureText(progressSteps + "");// 测量字体宽度，我们需要根据字体的宽度设置在圆环中间

		// 画步数
		canvas.drawText(progressSteps + "", centre - textWidth / 2, centre + textSize_Steps / 4, paint);

		// 画公里、卡路里
		paint.setColor(color_Date_Distance_Clories);
		paint.setTextSize(textSize_Distance_Calories);

		float textWidth_Distance = paint.measureText(progressDistance + distanceString);
		// Distance ends 10 pixels left of centre and calories start 10 pixels right of it, both on
		// a baseline of centre + 3/5 of the steps size (+72 at size 120).
		canvas.drawText(progressDistance + distanceString, centre - textWidth_Distance - 10, centre + textSize_Steps * 3 / 5, paint);
		canvas.drawText(progressCalories + caloriesString, centre + 10, centre + textSize_Steps * 3 / 5, paint);

		// 画运动数据上面的日期
		float textWidth_Date = paint.measureText(dateString + "");
		// The date sits centred above the steps, on a baseline of centre − 2/3 of the steps size
		// (−80 at size 120).
		canvas.drawText(dateString + "", centre - textWidth_Date / 2, centre - textSize_Steps * 2 / 3, paint);

		// 计算进度小圆点的角度
		float endAngle = progressSteps * 360 / maxSteps;
		if (endAngle > angle_End) {
			endAngle = endAngle - angle_End;
		}

		paint.setStyle(Paint.Style.FILL); // 设置进度颜色
		paint.setStrokeWidth(roundWidth);
		// The dot turns green once the goal is reached.
		if (progressSteps < maxSteps) {
			paint.setColor(roundProgressColor);
		} else {
			paint.setColor(Color.GREEN);
		}

		float radius_Temp = radius;// 大画圆半径
		float centre_X;
		float centre_Y;
		// The angle runs clockwise from twelve o'clock, and screen y grows downward. Each branch
		// folds the angle into 0..90 and picks the signs for its quadrant. Example: with centre
		// 150 and radius 130, 0 gives (150, 20) and 90 gives (280, 150).
		if (endAngle < 90) {
			centre_X = (float) (centre + Math.sin(Math.PI * endAngle / 180) * radius_Temp);
			centre_Y = (float) (centre - Math.cos(Math.PI * endAngle / 180) * radius_Temp);
		} else if (endAngle < 180) {
			endAngle = 180 - endAngle;
			centre_X = (float) (centre + Math.sin((Math.PI * endAngle / 180)) * radius_Temp);
			centre_Y = (float) (centre + Math.cos((Math.PI * endAngle / 180)) * radius_Temp);
		} else if (endAngle < 270) {
			endAngle = endAngle - 180;
			centre_X = (float) (centre - Math.sin(Math.PI * endAngle / 180) * radius_Temp);
			centre_Y = (float) (centre + Math.cos(Math.PI * endAngle / 180) * radius_Temp);
		} else {
			endAngle = 360 - endAngle;
			centre_X = (float) (centre - Math.sin(Math.PI * endAngle / 180) * radius_Temp);
			centre_Y = (float) (centre - Math.cos(Math.PI * endAngle / 180) * radius_Temp);
		}
		// 画小圆点
		canvas.drawCircle(centre_X, centre_Y, roundWidth / 2, paint);
		if (progressSteps >= maxSteps) {
			paint.setColor(Color.WHITE);
			paint.setTextSize(textSize_Distance_Calories);
			// Integer division by 10000 labels the dot with the number of completed ten-thousands,
			// e.g. 23000 steps shows "2". The text is drawn centred on the dot, 12 pixels below
			// its centre.
			String flag = progressSteps / 10000 + "";
			canvas.drawText(flag, centre_X - paint.measureText(flag) / 2, centre_Y + 12, paint);
		}
	}

	/**
	 * 设置进度的最大值
	 * 
	 * @param max
	 */
	public synchronized void setMax(int max) {
		if (max < 0) {
			throw new IllegalArgumentException("max not less than 0");
		}
		this.max = max;
	}

	/**
	 * 获取进度.需要同步
	 * 
	 * @return
	 */
	public synchronized int getProgress() {
		return progress;
	}

	/**
	 * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步 刷新界面调用postInvalidate()能在非UI线程刷新
	 * 
	 * @param progress
	 */
	public synchronized void setProgress(int progress) {
		// Negative values throw. Values above max are ignored without an exception and without a
		// redraw.
		if (progress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		if (progress <= max) {
			this.progress = progress;
			postInvalidate();
		}
	}

	public synchronized void setProgressSteps(int vaule) {
		if (vaule < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		progressSteps = vaule;
		postInvalidate();
	}

	public float getProgressDistance() {
		return progressDistance;
	}

	/**
	 * The argument is taken in metres. Metric example: 5432 becomes 543.2 after scaling, rounds to
	 * 543, and is stored as 5.43 km. Imperial example: 5432 × 0.6213712 ≈ 3375.3, which rounds to
	 * 338 and is stored as 3.38 miles. The unit label is picked from the same flag at call time.
	 */
	public void setProgressDistance(float progressDistance) {
		if (MyAplication.isUnitMetric) {
			distanceString = getResources().getString(R.string.Trend_View_Tip_Distance_KM);
		} else {
			distanceString = getResources().getString(R.string.Trend_View_Tip_Distance_Miles);
		}
		if (!MyAplication.isUnitMetric) {
			progressDistance = (float) (progressDistance * 0.6213712);
		}
		progressDistance = Math.round(progressDistance / 1000 * 100) * 1.0f / 100;
		this.progressDistance = progressDistance;
	}

	public int getProgressCalories() {
		return progressCalories;
	}

	public void setProgressCalories(int progressCalories) {
		this.progressCalories = progressCalories;
	}

	public String getDateString() {
		return dateString;
	}

	public void setDateString(String dateString) {
		this.dateString = dateString;
	}

	public int getCricleColor() {
		return roundColor;
	}

	public void setCricleColor(int cricleColor) {
		this.roundColor = cricleColor;
	}

	public int getCricleProgressColor() {
		return roundProgressColor;
	}

	public void setCricleProgressColor(int cricleProgressColor) {
		this.roundProgressColor = cricleProgressColor;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public float getTextSize() {
		return textSize_Steps;
	}

	/**
	 * Changes only the step-count size. The distance, calories and date size is unaffected.
	 */
	public void setTextSize(float textSize) {
		this.textSize_Steps = textSize;
	}

	public float getRoundWidth() {
		return roundWidth;
	}

	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;

	}
}
