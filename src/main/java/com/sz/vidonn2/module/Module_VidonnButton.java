package com.sz.vidonn2.module;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.sz.smartband.zx.R;

public class Module_VidonnButton extends Button {

	private int color_BeforeKeydown = 0xFF120052;

	public Module_VidonnButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		context.obtainStyledAttributes(attrs, R.styleable.vidonnButton).recycle();

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	protected void action() {
		this.setBackgroundColor(color_BeforeKeydown);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction()==MotionEvent.ACTION_DOWN)
		{
			// Dims the background to 100 of 255 while pressed. This needs a background drawable,
			// and ACTION_UP or ACTION_CANCEL restores full alpha.
			this.getBackground().setAlpha(100);//0~255透明度值
		}
		if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL)
		{
			this.getBackground().setAlpha(255);//0~255透明度值
		}
		// Delegating keeps the normal button press and click handling.
		return super.onTouchEvent(event);
	}

}
