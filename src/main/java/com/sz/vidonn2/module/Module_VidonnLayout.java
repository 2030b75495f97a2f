/*
 * Gives a white RelativeLayout a pressed look: the background switches to the keydown colour on
 * ACTION_DOWN and back to white on move or release. onTouchEvent never calls super and always
 * returns true, so this layout consumes every touch that reaches it. Touches therefore do not
 * invoke a click listener set on it.
 */
package com.sz.vidonn2.module;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.sz.smartband.zx.R;

public class Module_VidonnLayout extends RelativeLayout {

	private int color_BeforeKeydown = 0xFF120052;

	public Module_VidonnLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.setBackgroundColor(Color.WHITE);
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
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The colour is looked up from resources on each press.
			this.setBackgroundColor(getResources().getColor(R.color.personal_layout_keydown));
			break;
		case MotionEvent.ACTION_MOVE:
			// The first move event clears the pressed look, so even a slight drag ends the
			// highlight before release.
			this.setBackgroundColor(Color.WHITE);
			break;
		case MotionEvent.ACTION_UP:
			this.setBackgroundColor(Color.WHITE);
			break;
		}
		// Returning true on ACTION_DOWN is what makes the framework deliver the later MOVE and UP
		// events to this view.
		return true;
	}
}
