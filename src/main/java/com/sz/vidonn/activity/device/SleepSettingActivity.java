/*
 * Shows two 24-hour time pickers for the sleep window, filled from the sleep start and stop fields
 * in MyAplication. Saving writes the picked hours and minutes back into those shared static fields
 * and sets isUserUpdate_SleepTime. It then posts u211_Set_Sleep to the static handler injected
 * through setHandler. Each way out clears MainActivity.isOpenMoreChild, so another child screen
 * can be opened.
 */
package com.sz.vidonn.activity.device;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.sz.smartband.zx.R;
import com.sz.vidonn2.activity.main.MainActivity;
import com.sz.vidonn2.activity.main.MyAplication;
import com.sz.vidonn2.activity.main.function.MainHandler;

public class SleepSettingActivity extends Activity implements OnClickListener{
	private TimePicker sleep_start_TimePicker;
	private TimePicker sleep_end_TimePicker;
	private ImageButton backButton;
	private TextView saveTextView;
	/**
	 * Static, so it is shared by every instance and outlives any one of them; setHandler must have
	 * been called before the save button is pressed, because saveConfig posts to it directly.
	 */
	private static Handler mHandler;
    public static void setHandler(Handler handler){
    	mHandler = handler;
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sleep);
		
		// Any exception while binding views finishes the activity at once, rather than leaving a
		// half-wired screen.
		try{
            //特殊界面手机兼容，对于4.4以上的用
            TextView textView_TopSpace = (TextView) findViewById(R.id.textView_page_main_top_spacefor4);
            // Above SDK 18 the status bar is made translucent and the spacer view is shown so
            // content starts below it; otherwise the spacer is removed from layout.
            if(MyAplication.sdkVersion > 18){
            	getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            	textView_TopSpace.setVisibility(View.VISIBLE);
            }else{
            	textView_TopSpace.setVisibility(View.GONE);
            }
            
			sleep_start_TimePicker = (TimePicker) findViewById(R.id.activity_sleep_setting_start_timePicker);
			sleep_end_TimePicker= (TimePicker) findViewById(R.id.activity_sleep_setting_end_timePicker);
			
			sleep_start_TimePicker.setIs24HourView(true);
			
			sleep_end_TimePicker.setIs24HourView(true);
			
			// Seeding from the shared fields makes the pickers open on the last saved window.
			sleep_start_TimePicker.setCurrentHour(MyAplication.sleepStartH);
			sleep_start_TimePicker.setCurrentMinute(MyAplication.sleepStartM);
			sleep_end_TimePicker.setCurrentHour(MyAplication.sleepStopH);
			sleep_end_TimePicker.setCurrentMinute(MyAplication.sleepStopM);

			backButton =(ImageButton) findViewById(R.id.activity_sleep_setting_back_button);
			saveTextView = (TextView) findViewById(R.id.activity_sleep_setting_save_Button);

			backButton.setOnClickListener(this);
			saveTextView.setOnClickListener(this);
			
		}catch(Exception e){
			this.finish();
		}
	}
	@Override
	public void onBackPressed() {
		MainActivity.isOpenMoreChild = false;
		this.finish();
		overridePendingTransition(R.anim.exitanim_none, R.anim.exitanim_l_r);
		super.onBackPressed();
	}
	@Override
	protected void onDestroy() {
		MainActivity.isOpenMoreChild = false;
		super.onDestroy();
	}
	private void saveConfig() {
		int sleepS = sleep_start_TimePicker.getCurrentHour();
		int sleepE = sleep_end_TimePicker.getCurrentHour();

		// Only hours are compared. For example, 22:00 to 22:30 has equal hours and is rejected
		// with the error toast, while 22:00 to 06:00 passes; an end hour below the start hour is
		// accepted.
		if(sleepS ==  sleepE ){
			Toast.makeText(this,getResources().getString(R.string.MyBracelet_Sleep_Silent_Tip_Set_Error), Toast.LENGTH_SHORT).show();	
		}else{
			Toast.makeText(this, getResources().getString(R.string.MyBracelet_OtherSettings_Task_Process), Toast.LENGTH_SHORT).show();
			// All four shared fields and the update flag are written before the message is posted,
			// so whatever handles u211_Set_Sleep reads the new values.
			MyAplication.sleepStartH = sleep_start_TimePicker.getCurrentHour();
			MyAplication.sleepStopH = sleep_end_TimePicker.getCurrentHour();
			MyAplication.sleepStartM = sleep_start_TimePicker.getCurrentMinute();
			MyAplication.sleepStopM = sleep_end_TimePicker.getCurrentMinute();
			
			MyAplication.isUserUpdate_SleepTime = true;
			mHandler.obtainMessage(MainHandler.u211_Set_Sleep).sendToTarget();//请求更新
			
			MainActivity.isOpenMoreChild = false;
			this.finish();
			overridePendingTransition(R.anim.exitanim_none, R.anim.exitanim_l_r);
		}
	}
	@Override
	public void onClick(View v) {
		// The back button leaves without saving; only the save button reaches saveConfig.
		switch(v.getId()){
		case R.id.activity_sleep_setting_back_button:
			MainActivity.isOpenMoreChild = false;
			this.finish();
			overridePendingTransition(R.anim.exitanim_none, R.anim.exitanim_l_r);
			break;			
		case R.id.activity_sleep_setting_save_Button:
			saveConfig();
			break;
		}
	}

}
