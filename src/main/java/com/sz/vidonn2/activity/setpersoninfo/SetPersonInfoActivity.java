/*
 * Each button opens a dialog that writes one of the fields birthday, height, weight or goal and
 * then refreshes every label through showValues; sex is read straight from the radio buttons.
 * Saving first posts these values through SaveInfoNetAsyncTask, and nothing is written locally
 * until the reply parses to "true". Only then does saveOK store them in the config prefs, start
 * the next screen and finish; any other reply leaves the screen as it was, so the user can press
 * save again.
 */
package com.sz.vidonn2.activity.setpersoninfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sz.smartband.zx.R;
import com.sz.vidonn2.activity.bind.SelectDevActivity;
import com.sz.vidonn2.activity.main.MainActivity;
import com.sz.vidonn2.activity.main.MyAplication;
import com.sz.vidonn2.net.AESXmlStr;
import com.sz.vidonn2.net.MyXmlPullParser;
import com.sz.vidonn2.net.NetAsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * First profile, after registration or when the server profile has no weight: sex, birthday,
 * height, weight and step goal go to the server, then to the prefs LoginActivity reads, and the app
 * goes on as LoginActivity.loginOK_Next does. LoginActivity stays underneath.
 */
public class SetPersonInfoActivity extends Activity implements View.OnClickListener {

	/** Set when the user backs out; LoginActivity.onResume then closes the app. */
	public static boolean exitAPP = false;

	private SharedPreferences sharedprefernces_Config;
	private RadioButton manButton, womanButton;
	private Button weightButton, heightButton, birthdayButton, goalButton;
	private String birthday = "1990-01-01";
	/**
	 * Height and weight start from the shared defaults; the goal of 10000 lies on the goal
	 * picker's grid of 1000 to 50000 in steps of 1000.
	 */
	private int height = MyAplication.userHeight, weight = MyAplication.userWeight, goal = 10000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_step_setuserinfo);
		TextView textView_TopSpace = (TextView) findViewById(R.id.textView_page_main_top_spacefor4);
		// Above 18 means API 19 or later; the spacer view is shown only when the status bar is
		// made translucent.
		if (MyAplication.sdkVersion > 18) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			textView_TopSpace.setVisibility(View.VISIBLE);
		} else {
			textView_TopSpace.setVisibility(View.GONE);
		}
		sharedprefernces_Config = getSharedPreferences("Vidonn2.0_Config", MODE_PRIVATE);

		manButton = (RadioButton) findViewById(R.id.button_setpersoninfo_man);
		womanButton = (RadioButton) findViewById(R.id.nv_btns);
		weightButton = (Button) findViewById(R.id.button_setpersoninfo_weight);
		heightButton = (Button) findViewById(R.id.button_setpersoninfo_height);
		birthdayButton = (Button) findViewById(R.id.button_setpersoninfo_age);
		goalButton = (Button) findViewById(R.id.button_setpersoninfo_goal);

		manButton.setText(getString(R.string.More_Personal_Tip_Man));
		womanButton.setText(getString(R.string.More_Personal_Tip_Woman));
		// With man checked, sex() sends "0" until the user picks woman.
		manButton.setChecked(true);
		showValues();

		weightButton.setOnClickListener(this);
		heightButton.setOnClickListener(this);
		birthdayButton.setOnClickListener(this);
		goalButton.setOnClickListener(this);
		findViewById(R.id.button_setpersoninfo_save).setOnClickListener(this);
	}

	private void showValues() {
		weightButton.setText(getString(R.string.PersonInfo_Tip_Weight) + " " + weight + " " + getString(R.string.More_Personal_Tip_Metric_Unit_Weight));
		heightButton.setText(getString(R.string.PersonInfo_Tip_Hight) + " " + height + " " + getString(R.string.More_Personal_Tip_Metric_Unit_Hight));
		birthdayButton.setText(getString(R.string.More_Personal_Tip_Birthday) + " " + birthday);
		goalButton.setText(getString(R.string.More_Personal_Tip_ScoreTarget) + " " + goal);
	}

	/** A number dialog from min to max in steps; which: 0 weight, 1 height, 2 goal. */
	private void pickNumber(int titleRes, final int min, int max, final int step, int value, final int which) {
		final NumberPicker picker = new NumberPicker(this);
		// One label per step, both ends included: weight 20..200 by 1 gives 181 labels, goal
		// 1000..50000 by 1000 gives 50.
		String[] labels = new String[(max - min) / step + 1];
		for (int i = 0; i < labels.length; i++)
			labels[i] = String.valueOf(min + i * step);
		picker.setMinValue(0);
		picker.setMaxValue(labels.length - 1);
		// The picker itself works on indexes 0..n-1; the labels only change what it shows.
		picker.setDisplayedValues(labels);
		// The start value becomes an index, clamped to the range; a goal of 10000 gives index 9, a
		// weight of 250 snaps to the last index (200), and a value between steps rounds down.
		picker.setValue(Math.max(0, Math.min(labels.length - 1, (value - min) / step)));
		new AlertDialog.Builder(this).setTitle(getString(titleRes)).setView(picker)
				.setPositiveButton(getString(R.string.Comm_Btn_Sure), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Index back to value: goal index 9 gives 1000 + 9 * 1000 = 10000.
						int v = min + picker.getValue() * step;
						// Any which other than 0 or 1 sets the goal.
						if (which == 0)
							weight = v;
						else if (which == 1)
							height = v;
						else
							goal = v;
						showValues();
					}
				}).setNegativeButton(getString(R.string.Comm_Btn_Cancel), null).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_setpersoninfo_weight:
			pickNumber(R.string.PersonInfo_Tip_Weight, 20, 200, 1, weight, 0);
			break;
		case R.id.button_setpersoninfo_height:
			pickNumber(R.string.PersonInfo_Tip_Hight, 80, 240, 1, height, 1);
			break;
		case R.id.button_setpersoninfo_goal:
			pickNumber(R.string.More_Personal_Tip_ScoreTarget, 1000, 50000, 1000, goal, 2);
			break;
		case R.id.button_setpersoninfo_age:
			// birthday always holds yyyy-MM-dd (its initial value or the format below), so the
			// split yields three numeric parts; DatePickerDialog counts months from 0, hence the
			// -1 here and +1 below.
			String[] ymd = birthday.split("-");
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month, int day) {
					// Year 1990, month 0, day 1 becomes "1990-01-01".
					birthday = String.format("%04d-%02d-%02d", year, month + 1, day);
					showValues();
				}
			}, Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2])).show();
			break;
		case R.id.button_setpersoninfo_save:
			save();
			break;
		}
	}

	/** Saved by registration or a third-party login; a form login that ends here saves none. */
	private String nickname() {
		return sharedprefernces_Config.getString("Nicname", "");
	}

	private String sex() {
		// "1" only when woman is checked, otherwise "0".
		return womanButton.isChecked() ? "1" : "0";
	}

	/** Sends the profile to the server; saveOK follows a "true" reply. */
	private void save() {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		// The login ID comes from the config prefs; it is sent as "" when none is stored.
		param.add(new BasicNameValuePair("LoginID", sharedprefernces_Config.getString("UserID", "")));
		// Without a nickname the server keeps the one it has.
		if (!nickname().equals(""))
			param.add(new BasicNameValuePair("Nicname", nickname()));
		param.add(new BasicNameValuePair("Usex", sex()));
		param.add(new BasicNameValuePair("Birthday", birthday));
		param.add(new BasicNameValuePair("Uheight", "" + height));
		param.add(new BasicNameValuePair("Uweight", "" + weight));
		param.add(new BasicNameValuePair("ScoreTaget", "" + goal));
		// Sedentary and verCode are sent as fixed values, not taken from the form.
		param.add(new BasicNameValuePair("Sedentary", "0"));
		param.add(new BasicNameValuePair("verCode", "VD2013"));
		// The request runs in SaveInfoNetAsyncTask; its reply decides between saveOK and a failure
		// toast.
		new SaveInfoNetAsyncTask().execute(new AESXmlStr(getString(R.string.Url_FinishUserInfo), "", param));
	}

	/** The server holds the profile: keep it where LoginActivity reads it and go on. */
	void saveOK() {
		SharedPreferences.Editor edit_Config = sharedprefernces_Config.edit();
		edit_Config.putString("Usex", sex());
		edit_Config.putString("Birthday", birthday);
		edit_Config.putString("Uheight", "" + height);
		edit_Config.putString("Uweight", "" + weight);
		edit_Config.putString("goal", "" + goal);
		// commit writes synchronously, so the screen started next finds these keys already stored.
		edit_Config.commit();

		// As LoginActivity.loginOK_Next: choose a band first when none is saved.
		if (sharedprefernces_Config.getString("UserCurrentSelcetDevAddr", "").equals("")
				&& sharedprefernces_Config.getBoolean("IsSupportBluetooth4", false)) {
			startActivity(new Intent(this, SelectDevActivity.class));
		} else {
			startActivity(new Intent(this, MainActivity.class));
		}
		// Finishing removes this screen, so back from the next one does not return here; exitAPP
		// stays untouched on this path.
		finish();
	}

	@Override
	public void onBackPressed() {
		// Set before the activity closes so LoginActivity, resumed underneath, sees it.
		exitAPP = true;
		super.onBackPressed();
	}

	public class SaveInfoNetAsyncTask extends NetAsyncTask {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(String result) {
			boolean ok;
			try {
				// Any exception while parsing counts as failure, including a null parse result,
				// since equals on null throws and is caught.
				ok = new MyXmlPullParser().ParserUserLogin(result).equals("true");
			} catch (Exception e) {
				ok = false;
			}
			// On failure the entered values stay in the fields, so pressing save again resends
			// them unchanged.
			if (ok)
				saveOK();
			else
				Toast.makeText(SetPersonInfoActivity.this, getString(R.string.More_Personal_Tip_Service_SaveFail), Toast.LENGTH_SHORT).show();
		}
	}
}
