/*
 * Edits two daily windows with an on/off switch for each: a do-not-disturb span held as separate
 * hours and minutes, and a siesta span held as minutes of the day. onCreate copies the
 * MyAplication values into fields, and each time label opens a picker that rewrites one field and
 * redraws the labels. saveConfig checks both windows, writes the fields back, raises
 * isUserUpdate_SleepTime and sends 211 through the static handler. The back key and the back
 * button leave without writing anything.
 */
package com.sz.vidonn.activity.device;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.sz.smartband.zx.R;
import com.sz.vidonn2.activity.main.MyAplication;
import com.sz.vidonn2.activity.main.function.MainHandler;

/**
 * Screen for the do-not-disturb and siesta windows, kept in MyAplication statics. MainHandler saves
 * them on message 211.
 */
public class SilentSettingActivity extends Activity implements OnClickListener{
	private CompoundButton silentSwitch, siestaSwitch;
	private TextView silentStartTextView, silentEndTextView, siestaStartTextView, siestaEndTextView;
	private ImageButton backButton;
	private TextView saveTextView;
	// Edited copies; MyAplication is only written by a valid save. Siesta is in minutes of the day.
	private int silentStartH, silentStartM, silentStopH, silentStopM;
	/**
	 * Minutes since midnight; for example, 13:30 is stored as 13 * 60 + 30 = 810.
	 */
	private int siestaStart, siestaStop;
	/**
	 * Static, so it is shared by every instance and holds whatever setHandler last passed in.
	 */
	private static Handler mHandler;
	/**
	 * Must be set before the save button is used, since saveConfig sends message 211 through this
	 * handler.
	 */
	public static void setHandler(Handler handler){
		mHandler = handler;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_silent);

		TextView textView_TopSpace = (TextView) findViewById(R.id.textView_page_main_top_spacefor4);
		if(MyAplication.sdkVersion > 18){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			textView_TopSpace.setVisibility(View.VISIBLE);
		}else{
			textView_TopSpace.setVisibility(View.GONE);
		}

		silentSwitch = (CompoundButton) findViewById(R.id.activity_Silent_switch);
		silentStartTextView = (TextView) findViewById(R.id.activity_Silent_start_textView);
		silentEndTextView = (TextView) findViewById(R.id.activity_Silent_end_textView);
		siestaSwitch = (CompoundButton) findViewById(R.id.activity_Siesta_switch);
		siestaStartTextView = (TextView) findViewById(R.id.activity_Siesta_start_textView);
		siestaEndTextView = (TextView) findViewById(R.id.activity_Siesta_end_textView);
		backButton = (ImageButton) findViewById(R.id.activity_Silent_back_button);
		saveTextView = (TextView) findViewById(R.id.activity_Silent_main_Title_save_Button);

		silentStartH = MyAplication.silentStartH;
		silentStartM = MyAplication.silentStartM;
		silentStopH = MyAplication.silentStopH;
		silentStopM = MyAplication.silentStopM;
		siestaStart = MyAplication.startTime_AllMinutes_Siesta;
		siestaStop = MyAplication.endTime_AllMinutes_Siesta;
		// silentEnable is an int in which 1 means on, while siesta_Enable is a boolean.
		silentSwitch.setChecked(MyAplication.silentEnable == 1);
		siestaSwitch.setChecked(MyAplication.siesta_Enable);
		showTimes();

		silentStartTextView.setOnClickListener(this);
		silentEndTextView.setOnClickListener(this);
		siestaStartTextView.setOnClickListener(this);
		siestaEndTextView.setOnClickListener(this);
		backButton.setOnClickListener(this);
		saveTextView.setOnClickListener(this);
	}
	/**
	 * Siesta minutes are split back into hours and minutes, so 810 shows as 13:30.
	 */
	private void showTimes() {
		silentStartTextView.setText(timeText(silentStartH, silentStartM));
		silentEndTextView.setText(timeText(silentStopH, silentStopM));
		siestaStartTextView.setText(timeText(siestaStart / 60, siestaStart % 60));
		siestaEndTextView.setText(timeText(siestaStop / 60, siestaStop % 60));
	}
	private static String timeText(int h, int m) {
		// Both parts are zero-padded to two digits; for example, 7 and 5 give "07:05".
		return String.format("%02d:%02d", h, m);
	}
	/** Opens a 24 h picker; which is 0 silent start, 1 silent stop, 2 siesta start, 3 siesta stop. */
	private void pickTime(final int which, int h, int m) {
		// The final true selects 24-hour mode, and the picker opens on the h and m passed in.
		new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				switch(which){
				// Only the field chosen by which changes; the other edits stay as they are.
				case 0: silentStartH = hourOfDay; silentStartM = minute; break;
				case 1: silentStopH = hourOfDay; silentStopM = minute; break;
				case 2: siestaStart = hourOfDay * 60 + minute; break;
				case 3: siestaStop = hourOfDay * 60 + minute; break;
				}
				showTimes();
			}
		}, h, m, true).show();
	}
	@Override
	public void onBackPressed() {
		this.finish();
		overridePendingTransition(R.anim.exitanim_none, R.anim.exitanim_l_r);
		super.onBackPressed();
	}
	/**
	 * Only start and stop are compared, so a window that crosses midnight, such as 22:00 to 07:00,
	 * passes the check.
	 */
	private void saveConfig() {
		// A switched-on window must not start where it ends; a switched-off one is kept as it is.
		if((silentSwitch.isChecked() && silentStartH == silentStopH && silentStartM == silentStopM)
				|| (siestaSwitch.isChecked() && siestaStart == siestaStop)){
			Toast.makeText(this,getResources().getString(R.string.MyBracelet_Sleep_Silent_Tip_Set_Error), Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(this, getResources().getString(R.string.MyBracelet_OtherSettings_Task_Process), Toast.LENGTH_SHORT).show();
			// Each flag is written back in its own form: silent as 1 or 0, siesta as a boolean.
			MyAplication.silentEnable = silentSwitch.isChecked() ? 1 : 0;
			MyAplication.silentStartH = silentStartH;
			MyAplication.silentStartM = silentStartM;
			MyAplication.silentStopH = silentStopH;
			MyAplication.silentStopM = silentStopM;
			MyAplication.siesta_Enable = siestaSwitch.isChecked();
			MyAplication.startTime_AllMinutes_Siesta = siestaStart;
			MyAplication.endTime_AllMinutes_Siesta = siestaStop;

			// Set before 211 is sent: MainHandler saves only when the flag is up.
			MyAplication.isUserUpdate_SleepTime = true;
			mHandler.obtainMessage(MainHandler.u211_Set_Sleep).sendToTarget();//请求更新

			// The page closes only when the times pass the check; after the error toast it stays
			// open so the times can be changed.
			this.finish();
			overridePendingTransition(R.anim.exitanim_none, R.anim.exitanim_l_r);
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.activity_Silent_back_button:
			this.finish();
			overridePendingTransition(R.anim.exitanim_none, R.anim.exitanim_l_r);
			break;
		case R.id.activity_Silent_main_Title_save_Button:
			saveConfig();
			break;
		case R.id.activity_Silent_start_textView:
			pickTime(0, silentStartH, silentStartM);
			break;
		case R.id.activity_Silent_end_textView:
			pickTime(1, silentStopH, silentStopM);
			break;
		case R.id.activity_Siesta_start_textView:
			pickTime(2, siestaStart / 60, siestaStart % 60);
			break;
		case R.id.activity_Siesta_end_textView:
			pickTime(3, siestaStop / 60, siestaStop % 60);
			break;
		}
	}

}
