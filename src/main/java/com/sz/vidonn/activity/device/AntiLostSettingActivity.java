/*
 * Edits the anti-lost alarm settings: whether it is on, a signal threshold, how many checks are
 * made and the gap between them, the alert type, the trigger type and the ring. onCreate loads the
 * stored values into the widgets through showParams. Each seek bar is offset by a fixed origin, so
 * the value shown is its progress plus that origin. saveAndClose reads the widgets back, writes
 * the prefs, sets two MyAplication flags and starts MainService with the same keys. While the page
 * is resumed, a receiver shows the current RSSI carried by ACTION_READ_RSSI broadcasts; it is
 * registered in onResume and removed in onPause, so those two calls must stay paired.
 */
package com.sz.vidonn.activity.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sz.smartband.zx.R;
import com.sz.vidonn2.activity.main.MyAplication;
import com.sz.vidonn2.service.MainService;

/**
 * Anti-lost settings. They are kept in the prefs MainService reads at start and, when the page
 * closes, sent to the running MainService (opCode 5). While the page is open MainActivity reads the
 * band's RSSI (MyAplication.AntiLost_Setting), and the page shows it.
 */
public class AntiLostSettingActivity extends Activity implements OnClickListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Broadcast action whose int extra EXTRA_DATA carries the RSSI shown on this page; the filter
	 * registered in onResume matches only this action.
	 */
	public static final String ACTION_READ_RSSI = "com.vidonn2.bluetooth.le.ACTION_READ_RSSI";
	public static final String EXTRA_DATA = "com.vidonn2.bluetooth.le.EXTRA_DATA";

	// Seek bar origins: progress 0 is this value.
	private static final int RSSI_MIN = 50, TIMES_MIN = 1, TIMESPACE_MIN = 1;

	private SharedPreferences sharedprefernces_Config;
	private CheckBox openCheckBox;
	private RadioButton vAndRRadio, ringRadio, vibratorRadio, lostAndRssiRadio, alarmLostRadio;
	private SeekBar rssiSeekBar, timesSeekBar, timespaceSeekBar;
	private TextView rssiTextView, timesTextView, timespaceTextView, ringTextView, currentRssiTextView;
	/**
	 * Index of the chosen ring, counted from 0; ringName shows it as id + 1, so 0 is displayed as
	 * 1.
	 */
	private int rangID = 0;

	private final BroadcastReceiver rssiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action check ignores any other intent delivered here; a broadcast without the
			// extra shows 0.
			if (ACTION_READ_RSSI.equals(intent.getAction())) {
				int rssi = intent.getIntExtra(EXTRA_DATA, 0);
				currentRssiTextView.setText(getString(R.string.OutLine_ListenLost_Current_Rssi, rssi));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_antilost);
		TextView textView_TopSpace = (TextView) findViewById(R.id.textView_page_main_top_spacefor4);
		// Above API level 18 the status bar is made translucent and the spacer view is shown so
		// content is not drawn under it; otherwise the spacer is hidden.
		if (MyAplication.sdkVersion > 18) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			textView_TopSpace.setVisibility(View.VISIBLE);
		} else {
			textView_TopSpace.setVisibility(View.GONE);
		}
		sharedprefernces_Config = getSharedPreferences("Vidonn2.0_Config", MODE_PRIVATE);

		openCheckBox = (CheckBox) findViewById(R.id.outline_listenlost_open_checkBox);
		vAndRRadio = (RadioButton) findViewById(R.id.outline_listenlost_VandR_radio);
		ringRadio = (RadioButton) findViewById(R.id.outline_listenlost_ring_radio);
		vibratorRadio = (RadioButton) findViewById(R.id.outline_listenlost_vibrator_radio);
		lostAndRssiRadio = (RadioButton) findViewById(R.id.outline_listenlost_lostandrssi_radio);
		alarmLostRadio = (RadioButton) findViewById(R.id.outline_listenlost_alarm_lost_radio);
		rssiSeekBar = (SeekBar) findViewById(R.id.outline_listenlost_rssi_seekBar);
		timesSeekBar = (SeekBar) findViewById(R.id.outline_listenlost_times_seekBar);
		timespaceSeekBar = (SeekBar) findViewById(R.id.outline_listenlost_timespace_seekBar);
		rssiTextView = (TextView) findViewById(R.id.outline_listenlost_rssi_textView);
		timesTextView = (TextView) findViewById(R.id.outline_listenlost_times_textView);
		timespaceTextView = (TextView) findViewById(R.id.outline_listenlost_timespace_textView);
		ringTextView = (TextView) findViewById(R.id.outline_setting_rang_textView);
		currentRssiTextView = (TextView) findViewById(R.id.outline_listenlost_current_Rssi_textView);

		// All three bars report to onProgressChanged, which redraws every value label.
		rssiSeekBar.setOnSeekBarChangeListener(this);
		timesSeekBar.setOnSeekBarChangeListener(this);
		timespaceSeekBar.setOnSeekBarChangeListener(this);
		((ImageButton) findViewById(R.id.activity_AntiLost_back_button)).setOnClickListener(this);
		((Button) findViewById(R.id.outline_listenlost_reset_button)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.outline_setting_rang_LinearLayout)).setOnClickListener(this);

		// The same keys and defaults as MainService.initAntilostParams.
		openCheckBox.setChecked(sharedprefernces_Config.getBoolean("AntiLost_ListenLost", false));
		// With nothing stored, the threshold defaults to 85, so showParams sets the RSSI bar's
		// progress to 85 - 50 = 35.
		showParams(sharedprefernces_Config.getInt("AntiLost_RssiStand", 85),
				sharedprefernces_Config.getInt("AntiLost_HappenTimesStand", 3),
				sharedprefernces_Config.getInt("AntiLost_ScanTimeSpaceStand", 3),
				sharedprefernces_Config.getInt("AntiLost_AlertType", 1),
				sharedprefernces_Config.getInt("AntiLost_TriggerType", 1),
				sharedprefernces_Config.getInt("AntiLost_RangID", 0));
	}

	/**
	 * Pushes one set of values into the widgets, both when the page opens and when reset is
	 * pressed. An alertType other than 2 or 3 checks the vibrate-and-ring button, and a
	 * triggerType other than 0 checks the weak-signal button, so an unknown stored value still
	 * checks one button in each group.
	 */
	private void showParams(int rssiStand, int times, int timeSpace, int alertType, int triggerType, int ring) {
		rssiSeekBar.setProgress(rssiStand - RSSI_MIN);
		timesSeekBar.setProgress(times - TIMES_MIN);
		timespaceSeekBar.setProgress(timeSpace - TIMESPACE_MIN);
		// Called directly because setProgress fires onProgressChanged only when the progress
		// actually changes, and the labels must be drawn even when it does not.
		showSeekValues();
		// 1 vibrate and ring, 2 ring, 3 vibrate
		if (alertType == 2)
			ringRadio.setChecked(true);
		else if (alertType == 3)
			vibratorRadio.setChecked(true);
		else
			vAndRRadio.setChecked(true);
		// 0 on a lost link, 1 also on a weak signal
		if (triggerType == 0)
			alarmLostRadio.setChecked(true);
		else
			lostAndRssiRadio.setChecked(true);
		rangID = ring;
		ringTextView.setText(ringName(rangID));
	}

	/**
	 * Labels show progress plus origin, the same sum saveAndClose stores, so what is shown is what
	 * is saved; for example, RSSI progress 35 shows and saves 85.
	 */
	private void showSeekValues() {
		rssiTextView.setText(getString(R.string.OutLine_ListenLost_Rssi_Setting, rssiSeekBar.getProgress() + RSSI_MIN));
		timesTextView.setText(getString(R.string.OutLine_ListenLost_Scanning_Times, timesSeekBar.getProgress() + TIMES_MIN));
		timespaceTextView.setText(getString(R.string.OutLine_ListenLost_Scanning_Interval, timespaceSeekBar.getProgress() + TIMESPACE_MIN));
	}

	/**
	 * The ring label plus a 1-based index; for example, id 2 gives the label followed by " 3".
	 */
	private String ringName(int id) {
		return getString(R.string.OutLine_Setting_Ring) + " " + (id + 1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered only while the page is resumed, so RSSI updates never reach the views of a
		// paused page.
		registerReceiver(rssiReceiver, new IntentFilter(ACTION_READ_RSSI));
	}

	@Override
	protected void onPause() {
		// Balances the register call in onResume; unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		unregisterReceiver(rssiReceiver);
		super.onPause();
	}

	/** Saves the settings, hands them to MainService and closes the page. */
	private void saveAndClose() {
		// Each value is rebuilt from the widgets by reversing the mapping in showParams: the ring
		// radio gives alertType 2, the vibrate radio gives 3 and anything else gives 1, while the
		// lost-only radio gives triggerType 0.
		boolean listenLost = openCheckBox.isChecked();
		int rssiStand = rssiSeekBar.getProgress() + RSSI_MIN;
		int times = timesSeekBar.getProgress() + TIMES_MIN;
		int timeSpace = timespaceSeekBar.getProgress() + TIMESPACE_MIN;
		int alertType = ringRadio.isChecked() ? 2 : (vibratorRadio.isChecked() ? 3 : 1);
		int triggerType = alarmLostRadio.isChecked() ? 0 : 1;

		// commit writes synchronously, so the prefs hold the new values by the time MainService is
		// started.
		SharedPreferences.Editor edit_Config = sharedprefernces_Config.edit();
		edit_Config.putBoolean("AntiLost_ListenLost", listenLost);
		edit_Config.putInt("AntiLost_RssiStand", rssiStand);
		edit_Config.putInt("AntiLost_HappenTimesStand", times);
		edit_Config.putInt("AntiLost_ScanTimeSpaceStand", timeSpace);
		edit_Config.putInt("AntiLost_AlertType", alertType);
		edit_Config.putInt("AntiLost_TriggerType", triggerType);
		edit_Config.putInt("AntiLost_RangID", rangID);
		edit_Config.commit();

		// MainActivity keeps the service running on exit while this is on.
		MyAplication.isBackAntiLost = listenLost;

		// The bundle repeats the saved values under the same keys, with opCode 5 naming the
		// operation; startService delivers it to the running service or starts one.
		Bundle bundle = new Bundle();
		bundle.putInt("opCode", 5);//同步防丢设置
		bundle.putBoolean("AntiLost_ListenLost", listenLost);
		bundle.putInt("AntiLost_RssiStand", rssiStand);
		bundle.putInt("AntiLost_HappenTimesStand", times);
		bundle.putInt("AntiLost_ScanTimeSpaceStand", timeSpace);
		bundle.putInt("AntiLost_AlertType", alertType);
		bundle.putInt("AntiLost_TriggerType", triggerType);
		bundle.putInt("AntiLost_RangID", rangID);
		Intent intent = new Intent(this, MainService.class);
		intent.putExtras(bundle);
		startService(intent);

		// Stops MainActivity's RSSI reads.
		MyAplication.AntiLost_Setting = false;
		Toast.makeText(this, getString(R.string.OutLine_ListenLost_Save_Config_OK), Toast.LENGTH_SHORT).show();
		// setResult comes before finish so the caller receives RESULT_OK.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Both the back key and the back button save, so leaving by either keeps the edits.
		saveAndClose();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_AntiLost_back_button:
			saveAndClose();
			break;
		case R.id.outline_listenlost_reset_button:
			// The defaults of MainService; the on/off box stays as it is.
			showParams(85, 3, 3, 1, 1, 0);
			break;
		case R.id.outline_setting_rang_LinearLayout:
			String[] rings = new String[6];//R.raw.alarm1..6
			for (int i = 0; i < rings.length; i++)
				rings[i] = ringName(i);
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.OutLine_Setting_Ring))
					.setSingleChoiceItems(rings, rangID, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							rangID = which;
							ringTextView.setText(ringName(rangID));
							dialog.dismiss();
						}
					}).show();
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Which bar moved does not matter: all three labels are redrawn, which keeps them
		// consistent.
		showSeekValues();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
