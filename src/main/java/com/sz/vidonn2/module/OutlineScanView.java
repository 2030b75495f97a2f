/*
 * Places and draws a scanner-style picture of nearby devices. setData turns each item's RSSI into
 * a vertical position, spreads the items across fixed horizontal slots, and writes the result back
 * into the items. onDraw paints three nested ovals rising from the bottom edge, then a labelled
 * circle at each stored position. Positions depend on the view size, so setData places nothing
 * until layout has given a width, and onSizeChanged reruns it with the kept list.
 */
package com.sz.vidonn2.module;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.sz.smartband.zx.R;
import com.sz.vidonn2.data.OutlineScanDevData;

import java.util.List;

/**
 * 指定点外圆,扫描仪
 */
public class OutlineScanView extends View {

	private List<OutlineScanDevData> devDatas;
	private int viewWith = 0;
	private int viewHight = 0;
	private int center_X = 100;
	private int center_Y = 100;
	private int maxRssi = 0;  //rssi最大值
	private int minRssi = -100;  //rssi最小值
	private int devCircleRadius = 30;  //圆点半径
	private int scale=1;  //显示缩放比例,基准是-30
	/**
	 * Ten horizontal slots at tenths of the width, filled by initXY; for a width of 500 they are
	 * 0, 50, ... 450, and setData only ever picks slots 1 to 8.
	 */
	private int[] data_X=new int[10];
	private Paint paint;
	

//	-----------------------------方法-----------------------------
	public OutlineScanView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setColor(Color.BLUE);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(2);
	}

	/** 接收新数据
	 * @param devDatas
	 */
	public void setData(List<OutlineScanDevData> devDatas) {
		this.devDatas = devDatas;
		initXY();
		if (viewWith==0) {  //避免view没有初始化完成(未执行onDraw方法)就用该方法是设置坐标值,导致错误
			return;
		}
		OutlineScanDevData data;
		int rssi;
		int x;
		int y;
		int arrayIndexX1=0;  //一级区间坐标
		int arrayIndexX2=2;  //二级区间坐标
		int arrayIndexX3=3;  //三级区间坐标
		for (int i=0;i<devDatas.size();i++) {  //按信号强度区间轮流分配横坐标
			data=devDatas.get(i);
			rssi=data.getRssi();
			
			// y is measured down from the top: with height 700 the scale is 10, so RSSI -60 gives
			// 700+10*(-30)=400, RSSI -30 lands on the bottom edge, and stronger signals sit lower.
			y=viewHight+scale*(30+rssi);
			// The default slot cycles through data_X[1] to data_X[8] by item count; the counter
			// advances for every item, even when a band below replaces the slot.
			if (arrayIndexX1==8) {
				arrayIndexX1=0;
			}
			x=data_X[arrayIndexX1+1];
			// Signals strictly between -45 and 0 rotate through slots 3 to 5; exactly -45 or -70
			// matches neither band and keeps the default slot.
			if (rssi >-45 && rssi <0) {
				x=data_X[arrayIndexX3];
				arrayIndexX3=arrayIndexX3+1;
				if (arrayIndexX3==6) {
					arrayIndexX3=3;
				}
			}
			// Signals strictly between -70 and -45 rotate through slots 2 to 6.
			if (rssi >-70 && rssi <-45) {
				x=data_X[arrayIndexX2];
				arrayIndexX2=arrayIndexX2+1;
				if (arrayIndexX2==7) {
					arrayIndexX2=2;
				}
			}
			
			data.setX(x);
			data.setY(y);
			arrayIndexX1=arrayIndexX1+1;
		}
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (devDatas != null) {  //positions that setData skipped before layout are worked out now
			setData(devDatas);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		initXY();
		drawBackground(canvas);
		// 画设备列表
		if (devDatas != null) {
			for (int i = 0; i < devDatas.size(); i++) {
				drawCircle(canvas, devDatas.get(i));
			}
		}
		super.onDraw(canvas);
	}

	/**
	 * Each oval spans the full width with its bottom at twice the height, so only its upper half
	 * shows; tops at a quarter, half and three quarters of the height give nested bands, each
	 * later, smaller one painted over the previous.
	 */
	private void drawBackground(Canvas canvas) {
		paint.setStyle(Style.FILL);
		paint.setStrokeWidth(5);
		paint.setColor(Color.LTGRAY);
		RectF rectF1 = new RectF(0, viewHight/4, viewWith, viewHight+viewHight);   
		canvas.drawOval(rectF1, paint);
		paint.setColor(getResources().getColor(R.color.trend_sport_column_calorie_new1));
		RectF rectF2 = new RectF(0, viewHight/2, viewWith, viewHight+viewHight);   
		canvas.drawOval(rectF2, paint);
		paint.setColor(Color.RED);
		RectF rectF3 = new RectF(0, viewHight*3/4, viewWith, viewHight+viewHight);   
		canvas.drawOval(rectF3, paint);
	}

	private void drawCircle(Canvas canvas, OutlineScanDevData data) {
		// The paint is shared with drawBackground, so style, colour and width are set again before
		// each use.
		paint.setStyle(Style.STROKE);
		paint.setColor(Color.GREEN);
		paint.setStrokeWidth(5);		
		int x = data.getX();
		int y = data.getY();

		canvas.drawCircle(x, y, devCircleRadius, paint);
		paint.setColor(Color.BLUE);
		paint.setStrokeWidth(2);
		paint.setTextSize(20);
		canvas.drawText("" + data.getRssi(), x - devCircleRadius, y + 10, paint);
		canvas.drawText(data.getDevName() + "", x - devCircleRadius, y - 20,
				paint);
	}
	
	private void initXY() {
		viewWith=getWidth();
		viewHight=getHeight();
		center_X=viewWith/2;
		center_Y=viewHight;
		// Integer division: one RSSI unit spans height/70 pixels, and a view under 70 pixels tall
		// gets a scale of 0, putting every item on the bottom edge.
		scale=viewHight/70;
		for (int i=0;i<data_X.length;i++) {
			data_X[i]=viewWith*i/10;
		}
	}
}
