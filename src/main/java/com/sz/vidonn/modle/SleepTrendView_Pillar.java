/*
 * Draws one night's sleep as three stacked rounded bands. setData sorts up to 18 roll values into
 * deep, mid and light counts using two thresholds, then asks for a redraw. drawData splits the
 * view height in proportion to those counts. Light is drawn at full height first, mid over it from
 * below light's share, and deep last over the bottom. Each band therefore shows only the part that
 * the next one does not cover.
 */
package com.sz.vidonn.modle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.sz.smartband.zx.R;

public class SleepTrendView_Pillar extends View {

	private  float width_View = 1280;
	private  float hight_View = 75;
	/**
	 * Hold each band's vertical range. They are created only in setData, which must run before the
	 * first draw.
	 */
	private float[] top;
	private float[] bottom;
	private int color_deep;
	private int color_mid;
	private int color_light;

	private int sleepDeep;
	private int sleepMid;
	private int sleepLight;
	/**
	 * Rolls above sleepMidStand (90) count as light, above 30 up to 90 as mid, and 30 or below as
	 * deep.
	 */
	private int sleepDeepStand = 30;
	private int sleepMidStand = 90;

	private Paint paint = new Paint();

	public SleepTrendView_Pillar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(getResources().getColor(R.color.trend_sport_column_step));
		paint.setStrokeWidth(5);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		
		this.color_deep = getResources().getColor(R.color.sleep_deep);
		this.color_mid = getResources().getColor(R.color.sleep_mid);
		this.color_light = getResources().getColor(R.color.sleep_light);
	}

	public void setData(int[] rolls) {
		top=new float[3];
		bottom=new float[3];
		sleepDeep=sleepMid=sleepLight=0;
		int size=rolls.length;
		// Only the first 18 rolls are counted, and longer arrays are cut off.
		if(size>18){
			size=18;
		}
		for(int j=0;j<size;j++){
			setSleep(rolls[j]);
		}
		invalidate();
	}

	private void setSleep(int rolls) {
		if(rolls>sleepMidStand){
			sleepLight++;
		}else if(rolls>sleepDeepStand){
			sleepMid++;
		}else{
			sleepDeep++;
		}
	}
	
	/**
	 * Returns the counts from the last setData, in the order deep, mid, light.
	 */
	public int[] getData_Sleep(){
		int[] datas=new int[3];
		datas[0]=sleepDeep;
		datas[1]=sleepMid;
		datas[2]=sleepLight;
		return datas;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawData(canvas);
	}

	private void drawData(Canvas canvas) {
		// Width and height are read at draw time, so the bands fill the view's current size.
		width_View = getWidth();
		hight_View = getHeight();
		if(hight_View!=0){
			float length_light=0,length_mid=0;
			int rx=20,ry=20;
			int all_sleep=sleepLight+sleepMid+sleepDeep;
				// Example: 6 light, 4 mid and 8 deep on a 90-pixel view give length_light 30 and
				// length_mid 20. The mid band then starts at y 30 and the deep band at y 50.
				length_light=hight_View*sleepLight/(float)all_sleep;
				length_mid=hight_View*sleepMid/(float)all_sleep;
			top[0]=0f;
			bottom[0]=hight_View;
			top[1]=length_light;
			bottom[1]=hight_View;
			top[2]=length_light+length_mid;
			bottom[2]=hight_View;

			paint.setColor(color_light);
			RectF oval1=new RectF(0f, top[0], width_View, bottom[0]);//设置个新的长方形
			canvas.drawRoundRect(oval1, rx, ry, paint);//第二个参数是x半径，第三个参数是y半径

			paint.setColor(color_mid);
			RectF oval2=new RectF(0f, top[1], width_View, bottom[1]);//设置个新的长方形
			canvas.drawRoundRect(oval2, rx, ry, paint);//第二个参数是x半径，第三个参数是y半径

			paint.setColor(color_deep);
			RectF oval3=new RectF(0f, top[2], width_View, bottom[2]);//设置个新的长方形
			canvas.drawRoundRect(oval3,rx,ry, paint);//第二个参数是x半径，第三个参数是y半径
		}
	}
}
