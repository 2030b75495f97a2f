/*
 * Draws one day's step count as a single rounded bar rising from the bottom of the view. setData
 * stores the value and its scale maximum, then picks a color by fixed step thresholds. drawData
 * turns their ratio into a bar height, using getHeight at draw time.
 */
package com.sz.vidonn.modle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.sz.smartband.zx.R;

public class SportTrendView_Pillar extends View {

	/** The width view */
	private  float width_View = 1280;
	/** The hight view */
	private  float hight_View = 75;
	/** The hight */
	private  float hight = 10;

	private float dataMax;
	private float data;
	private int color_low;
	private int color_mid;
	private int color_hight;

	/** The paint. */
	private Paint paint = new Paint();

	public SportTrendView_Pillar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.color_low=getResources().getColor(R.color.sport_low);
		this.color_mid=getResources().getColor(R.color.sport_mid);
		this.color_hight=getResources().getColor(R.color.sport_hight);
		paint.setColor(color_low);
		paint.setStrokeWidth(5);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
	}


	/**
	 * 设置数据
	 * @param dataMax 最大数据
	 * @param data 当前数据
	 */
	public void setData(float dataMax,float data){
		this.dataMax=dataMax;
		this.data=data;
		// Over 10000 steps uses color_hight, over 5000 up to 10000 uses color_mid, and anything
		// else uses color_low. Exactly 5000 stays low.
		if(data>10000f){
			paint.setColor(color_hight);
		}else if(data>5000f){
			paint.setColor(color_mid);
		}else{
			paint.setColor(color_low);
		}
		invalidate(); 
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawData(canvas);
	}

	/*
	 * drawData(canvas)
	 * drawData 绘制数据
	 * canvas 描述
	 * @param canvas 
	 */
	private void drawData(Canvas canvas) {
		hight_View = getHeight();
		// Example: data 4000 with dataMax 8000 on a 100-pixel view gives hight 50, so the bar
		// spans y 50 to 100. The step adapter always passes a maximum of at least 1.
		hight=data*hight_View/dataMax;
		if(hight_View!=0){
			// The right edge is width_View, which stays at 1280 because only the height is read
			// from the view.
			RectF oval3=new RectF(0f, hight_View-hight, width_View, hight_View);//设置个新的长方形 
			canvas.drawRoundRect(oval3, 5, 5, paint);//第二个参数是x半径，第三个参数是y半径
		}
	}
}
