/*
 * Shows and edits the signed-in user's profile, which is held in MyAplication.userInfo. Height and
 * weight stay in centimetres and kilograms in fields and are converted only for display and
 * picking, so switching units never changes the numbers sent. The unit and language switches write
 * prefs at once, and a picked image is decoded and passed to MainHandler as the avatar. save posts
 * the profile, and only a "true" reply copies the edits into userInfo and into MyAplication's
 * height and weight before the page closes. The static handler must be set before an avatar is
 * picked or a save succeeds.
 */
package com.sz.vidonn.activity.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.sz.smartband.zx.R;
import com.sz.vidonn2.activity.main.MyAplication;
import com.sz.vidonn2.activity.main.function.MainHandler;
import com.sz.vidonn2.data.UserInfoData;
import com.sz.vidonn2.net.AESXmlStr;
import com.sz.vidonn2.net.MyXmlPullParser;
import com.sz.vidonn2.net.NetAsyncTask;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The user's profile (More > Personal): name, sex, birthday, height, weight and step goal are saved
 * to the server, then handed to MainHandler as an r1 reply so the band gets them. Units, app
 * language and the avatar are local and take effect at once.
 */
public class PersonalInfoActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Request code that onActivityResult checks to recognise the image pick.
	 */
	private static final int REQUEST_PICK_IMAGE = 1;

	/**
	 * MainActivity's handler: gets 214 (save the avatar) and r1 (the saved profile). Set by
	 * MainActivity before this screen opens.
	 */
	private static Handler mHandler;
	public static void setHandler(Handler handler){
		mHandler = handler;
	}

	private SharedPreferences sharedprefernces_Config;
	private EditText nameEditText, goalEditText;
	private CompoundButton sexSwitch, unitSwitch, languageSwitch;
	private TextView sexTextView, unitTextView, birthdayTextView, heightTextView, heightUnitTextView,
			weightTextView, weightUnitTextView;
	private ImageView headImageView;
	// Edited values, metric (cm, kg) whatever unit is shown.
	private int height, weight;
	/**
	 * Stored as yyyy-MM-dd, as the date picker writes it; the Age click reads it back by splitting
	 * on "-".
	 */
	private String birthday;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_more_personal);
		TextView textView_TopSpace = (TextView) findViewById(R.id.textView_page_main_top_spacefor4);
		if (MyAplication.sdkVersion > 18) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			textView_TopSpace.setVisibility(View.VISIBLE);
		} else {
			textView_TopSpace.setVisibility(View.GONE);
		}
		sharedprefernces_Config = getSharedPreferences("Vidonn2.0_Config", MODE_PRIVATE);

		nameEditText = (EditText) findViewById(R.id.activity_more_personal_Name_EditText);
		goalEditText = (EditText) findViewById(R.id.activity_more_personal_ScoreTarget_EditText);
		sexSwitch = (CompoundButton) findViewById(R.id.activity_more_personal_sex_switch);
		unitSwitch = (CompoundButton) findViewById(R.id.activity_more_personal_unit_switch);
		languageSwitch = (CompoundButton) findViewById(R.id.activity_more_personal_App_Language_switch);
		sexTextView = (TextView) findViewById(R.id.activity_more_personal_sex_textView);
		unitTextView = (TextView) findViewById(R.id.activity_more_personal_unit_textView);
		birthdayTextView = (TextView) findViewById(R.id.activity_more_personal_Age_textView);
		heightTextView = (TextView) findViewById(R.id.activity_more_personal_hight_TextView);
		heightUnitTextView = (TextView) findViewById(R.id.activity_more_personal_hight_unit_TextView);
		weightTextView = (TextView) findViewById(R.id.activity_more_personal_weight_TextView);
		weightUnitTextView = (TextView) findViewById(R.id.activity_more_personal_weight_unit_TextView);
		headImageView = (ImageView) findViewById(R.id.activity_more_personal_head_ImageView);

		// userInfo is used directly rather than copied; edits reach it only after a successful
		// save.
		UserInfoData userInfo = MyAplication.userInfo;
		((TextView) findViewById(R.id.activity_more_personal_account_TextView)).setText(MyAplication.userID);
		nameEditText.setText(userInfo.getName());
		goalEditText.setText(userInfo.getScoreTaget());
		// "1" turns the switch on, and showValues labels the on state with the woman text and the
		// off state with the man text.
		sexSwitch.setChecked("1".equals(userInfo.getSex()));
		birthday = userInfo.getBirthday();
		// The server takes the date only; a stored birthday may carry a time part.
		if (birthday != null && birthday.length() > 10)
			birthday = birthday.substring(0, 10);
		// A missing or non-numeric height falls back to MyAplication.userHeight, and weight below
		// falls back to userWeight in the same way.
		try {
			height = Integer.parseInt(userInfo.getHeight());
		} catch (Exception e) {
			height = MyAplication.userHeight;
		}
		try {
			weight = Integer.parseInt(userInfo.getWeight());
		} catch (Exception e) {
			weight = MyAplication.userWeight;
		}
		unitSwitch.setChecked(MyAplication.isUnitMetric);
		languageSwitch.setChecked(MyAplication.APPLanguageCode == 1);
		if (MyAplication.myIcon != null)
			headImageView.setImageDrawable(MyAplication.myIcon);
		showValues();

		// Listeners only after the initial states, so opening the page changes nothing.
		sexSwitch.setOnCheckedChangeListener(this);
		unitSwitch.setOnCheckedChangeListener(this);
		languageSwitch.setOnCheckedChangeListener(this);
		((ImageButton) findViewById(R.id.activity_more_personal_back_Button)).setOnClickListener(this);
		findViewById(R.id.activity_more_personal_save_Button).setOnClickListener(this);
		findViewById(R.id.activity_more_personal_Age_relativeLayout).setOnClickListener(this);
		findViewById(R.id.activity_more_personal_Hight_relativeLayout).setOnClickListener(this);
		findViewById(R.id.activity_more_personal_weight_relativeLayout).setOnClickListener(this);
		headImageView.setOnClickListener(this);
	}

	/**
	 * Rounds to the nearest inch: 170 cm / 2.54 = 66.93, shown as 67.
	 */
	private static int cmToInch(int cm) {
		return Math.round(cm / 2.54f);
	}

	/**
	 * Rounds to the nearest pound: 70 kg * 2.2046 = 154.32, shown as 154.
	 */
	private static int kgToLb(int kg) {
		return Math.round(kg * 2.2046f);
	}

	/**
	 * Only the text depends on the unit switch; height and weight stay metric.
	 */
	private void showValues() {
		boolean metric = unitSwitch.isChecked();
		sexTextView.setText(getString(sexSwitch.isChecked() ? R.string.More_Personal_Tip_Woman : R.string.More_Personal_Tip_Man));
		unitTextView.setText(getString(metric ? R.string.More_Personal_Tip_Metric : R.string.More_Personal_Tip_En));
		birthdayTextView.setText(birthday);
		heightTextView.setText("" + (metric ? height : cmToInch(height)));
		heightUnitTextView.setText(getString(metric ? R.string.More_Personal_Tip_Metric_Unit_Hight : R.string.More_Personal_Tip_En_Unit_Hight));
		weightTextView.setText("" + (metric ? weight : kgToLb(weight)));
		weightUnitTextView.setText(getString(metric ? R.string.More_Personal_Tip_Metric_Unit_Weight : R.string.More_Personal_Tip_En_Unit_Weight));
	}

	/** Picks height (isHeight) or weight in the unit shown; the result is kept metric. */
	private void pickNumber(final boolean isHeight) {
		final boolean metric = unitSwitch.isChecked();
		int min, max, value;
		// The range follows the unit shown: 80–240 cm or 31–95 in for height, and 20–200 kg or
		// 44–440 lb for weight.
		if (isHeight) {
			min = metric ? 80 : 31;
			max = metric ? 240 : 95;
			value = metric ? height : cmToInch(height);
		} else {
			min = metric ? 20 : 44;
			max = metric ? 200 : 440;
			value = metric ? weight : kgToLb(weight);
		}
		final NumberPicker picker = new NumberPicker(this);
		picker.setMinValue(min);
		picker.setMaxValue(max);
		// The start value is clamped into range, so a stored 250 cm opens the picker at 240.
		picker.setValue(Math.max(min, Math.min(max, value)));
		new AlertDialog.Builder(this)
				.setTitle(getString(isHeight ? R.string.More_Personal_Tip_Hight : R.string.More_Personal_Tip_Weight))
				.setView(picker)
				.setPositiveButton(getString(R.string.Comm_Btn_Sure), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Imperial picks are converted back and rounded: 67 in gives round(170.18)
						// = 170 cm, and 154 lb gives round(69.85) = 70 kg. A round trip can
						// therefore move the value by one, since 171 cm shows as 67 in and
						// confirming stores 170.
						int v = picker.getValue();
						if (isHeight)
							height = metric ? v : Math.round(v * 2.54f);
						else
							weight = metric ? v : Math.round(v / 2.2046f);
						showValues();
					}
				}).setNegativeButton(getString(R.string.Comm_Btn_Cancel), null).show();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The sex switch has no case here; it only redraws through showValues and is stored by
		// save.
		switch (buttonView.getId()) {
		case R.id.activity_more_personal_unit_switch:
			// MainActivity redraws its figures on resume when isUnitChange is set.
			MyAplication.isUnitMetric = isChecked;
			MyAplication.isUnitChange = true;
			sharedprefernces_Config.edit().putBoolean("isUnitMetric", isChecked).commit();
			break;
		case R.id.activity_more_personal_App_Language_switch:
			// SplashPage applies it at the next start.
			MyAplication.APPLanguageCode = isChecked ? 1 : 0;
			sharedprefernces_Config.edit().putInt("APPLanguageCode", MyAplication.APPLanguageCode).commit();
			Toast.makeText(this, getString(R.string.More_Personal_Language_Restart), Toast.LENGTH_SHORT).show();
			break;
		}
		// Runs for each switch, so the labels follow any toggle.
		showValues();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_more_personal_back_Button:
			close();
			break;
		case R.id.activity_more_personal_save_Button:
			save();
			break;
		case R.id.activity_more_personal_Age_relativeLayout:
			// Expects yyyy-MM-dd: "1990-05-20" gives year 1990, month index 4 (the picker counts
			// months from 0) and day 20.
			String[] ymd = birthday.split("-");
			int year = 1990, month = 0, day = 1;
			try {
				year = Integer.parseInt(ymd[0]);
				month = Integer.parseInt(ymd[1]) - 1;
				day = Integer.parseInt(ymd[2]);
			} catch (Exception e) {
				// No birthday yet: the picker opens on 1990-01-01.
			}
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int y, int m, int d) {
					// The month is made 1-based again and zero-padded, so 1990, 4, 20 gives
					// "1990-05-20".
					birthday = String.format("%04d-%02d-%02d", y, m + 1, d);
					showValues();
				}
			}, year, month, day).show();
			break;
		case R.id.activity_more_personal_Hight_relativeLayout:
			pickNumber(true);
			break;
		case R.id.activity_more_personal_weight_relativeLayout:
			pickNumber(false);
			break;
		case R.id.activity_more_personal_head_ImageView:
			// The chooser lists apps that can return an image; the result arrives in
			// onActivityResult with REQUEST_PICK_IMAGE.
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.setType("image/*");
			startActivityForResult(Intent.createChooser(pick, getString(R.string.More_Personal_Tip_Img_Local)), REQUEST_PICK_IMAGE);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, another request code or a result without data does nothing.
		if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				// The whole image is decoded; a null bitmap means the data could not be decoded,
				// and the avatar stays as it was.
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				if (bitmap != null) {
					// The 214 message carries no object, so the picture passes only through
					// MyAplication.myIcon, which must be set before the message is sent.
					MyAplication.myIcon = new BitmapDrawable(getResources(), bitmap);
					headImageView.setImageDrawable(MyAplication.myIcon);
					// MainHandler saves it as myIcon.jpg.
					mHandler.obtainMessage(MainHandler.u214_Save_Img).sendToTarget();
				}
			} catch (Exception e) {
				// An unreadable picture leaves the avatar as it was.
			}
		}
	}

	/** Sends the profile to the server; saveOK follows a "true" reply. */
	private void save() {
		// A blank or non-numeric goal falls back to the stored one; parsing also drops leading
		// zeros, so "0800" is sent as "800".
		String goal = goalEditText.getText().toString().trim();
		try {
			goal = "" + Integer.parseInt(goal);
		} catch (Exception e) {
			goal = MyAplication.userInfo.getScoreTaget();
		}
		// Not a copy: edited is MyAplication.userInfo itself, and it is changed only after a good
		// reply.
		final UserInfoData edited = MyAplication.userInfo;
		final String name = nameEditText.getText().toString().trim();
		final String sex = sexSwitch.isChecked() ? "1" : "0";
		final String scoreTaget = goal;
		// Height and weight are sent as metric integers whatever unit is shown, and Sedentary is
		// sent back unchanged.
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("LoginID", MyAplication.userID));
		param.add(new BasicNameValuePair("Nicname", name));
		param.add(new BasicNameValuePair("Usex", sex));
		param.add(new BasicNameValuePair("Birthday", birthday));
		param.add(new BasicNameValuePair("Uheight", "" + height));
		param.add(new BasicNameValuePair("Uweight", "" + weight));
		param.add(new BasicNameValuePair("ScoreTaget", scoreTaget));
		param.add(new BasicNameValuePair("Sedentary", "" + edited.getSedentary()));
		param.add(new BasicNameValuePair("verCode", "VD2013"));
		new NetAsyncTask() {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected void onProgressUpdate(Integer... progress) {
			}

			@Override
			protected void onPostExecute(String result) {
				// A parsing exception counts as failure, as does any reply other than "true"; the
				// page then stays open with its edits.
				boolean ok;
				try {
					ok = new MyXmlPullParser().ParserUserLogin(result).equals("true");
				} catch (Exception e) {
					ok = false;
				}
				if (!ok) {
					Toast.makeText(PersonalInfoActivity.this, getString(R.string.More_Personal_Tip_Service_SaveFail), Toast.LENGTH_SHORT).show();
					return;
				}
				// The accepted values are written into userInfo only at this point, after the
				// server has agreed.
				edited.setName(name);
				edited.setSex(sex);
				edited.setBirthday(birthday);
				edited.setHeight("" + height);
				edited.setWeight("" + weight);
				edited.setScoreTaget(scoreTaget);
				MyAplication.userHeight = height;
				MyAplication.userWeight = weight;
				// As a profile reply: MainHandler stores it and, with userInfoModify, writes it to the band.
				MainHandler.userInfoModify = true;
				mHandler.obtainMessage(MainHandler.r1_Request_GetPersonInfo, edited).sendToTarget();
				Toast.makeText(PersonalInfoActivity.this, getString(R.string.More_Personal_Tip_Service_SaveOK), Toast.LENGTH_SHORT).show();
				close();
			}
		}.execute(new AESXmlStr(getString(R.string.Url_FinishUserInfo), "", param));
	}

	private void close() {
		// The exit animation follows finish, so the back key, the back button and a successful
		// save all leave the same way.
		finish();
		overridePendingTransition(R.anim.exitanim_none, R.anim.exitanim_l_r);
	}

	@Override
	public void onBackPressed() {
		close();
	}
}
