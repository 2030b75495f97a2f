/*
 * Splash screen that runs at launch, records device and build facts in static fields of
 * MyAplication, and then hands over to LoginActivity. It maps the package name to APPVersionCode,
 * stores the SDK level and system language, notes whether an openid extra arrived, and applies a
 * saved English override. It decides BLE support and saves that flag to the Vidonn2.0_Config
 * preferences. It then either asks the user to switch Bluetooth on, leaving onActivityResult to
 * finish the hand-off, or opens the login screen after a 500 ms delay.
 */
package com.sz.vidonn2.activity.splashpage;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.sz.smartband.zx.R;
import com.sz.vidonn2.activity.login.LoginActivity;
import com.sz.vidonn2.activity.main.MyAplication;

import java.util.Locale;

public class SplashPage extends Activity {

	private boolean IsSupportBluetooth4 = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title and fullscreen flags are set before super.onCreate and setContentView, because
		// a window feature must be requested before any content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splashpage);

		// Each package name in this chain gets its own APPVersionCode from 0 to 11. A package not
		// in the chain leaves the field at whatever value it already holds.
		if (this.getPackageName().equals("com.sz.vidonn")) {
			MyAplication.APPVersionCode = 0;
		} else if (this.getPackageName().equals("com.sz.smartband.zx")) {
			MyAplication.APPVersionCode = 1;
		} else if (this.getPackageName().equals("com.india.powerplay")) {
			MyAplication.APPVersionCode = 2;
		} else if (this.getPackageName().equals("com.pearl.gmbh")) {
			MyAplication.APPVersionCode = 3;
		} else if (this.getPackageName().equals("com.poland.unitra")) {
			MyAplication.APPVersionCode = 4;
		} else if (this.getPackageName().equals("com.czech.smartband")) {
			MyAplication.APPVersionCode = 5;
		} else if (this.getPackageName().equals("com.toprime.smartband")) {
			MyAplication.APPVersionCode = 6;
		} else if (this.getPackageName().equals("com.onme.smartband")) {
			MyAplication.APPVersionCode = 7;
		} else if (this.getPackageName().equals("com.pcboxfit.smartband")) {
			MyAplication.APPVersionCode = 8;
		} else if (this.getPackageName().equals("com.ellen.smartband")) {
			MyAplication.APPVersionCode = 9;
		} else if (this.getPackageName().equals("com.getiit_fit.smartband")) {
			MyAplication.APPVersionCode = 10;
		} else if (this.getPackageName().equals("com.boltt.smartband")) {
			MyAplication.APPVersionCode = 11;
		}

		MyAplication.sdkVersion = android.os.Build.VERSION.SDK_INT;
		// 获取语言类型
		@SuppressWarnings("deprecation")
		Locale locale = this.getResources().getConfiguration().locale;
		// The language comes from the system locale, read before the saved English override
		// further down changes the resources' configuration.
		MyAplication.LanguageType = locale.getLanguage();

		// 接收QQ登录跳入的数据
		Intent qqInput = this.getIntent();
		final String qqOpenID = qqInput.getStringExtra("openid");
		qqInput.getStringExtra("accesstoken");
		qqInput.getStringExtra("accesstokenexpiretime");
		// A present openid extra marks the launch as coming from an outside login. When the main
		// screen is already running, it is sent the finish broadcast.
		if (qqOpenID == null) {
			MyAplication.isQQOpenAPP = false;
		} else {
			MyAplication.isQQOpenAPP = true;
			MyAplication.qqInputOpenID = qqOpenID;
			// 主页是否已经打开
			if (MyAplication.isAppStart) {
				Intent intent = new Intent(
						MyAplication.ACTION_Finish_MainActivity);
				this.sendBroadcast(intent);
			}

		}

		SharedPreferences sharedprefernces_Config = this
				.getSharedPreferences("Vidonn2.0_Config", MODE_PRIVATE);
		SharedPreferences.Editor edit_Config = sharedprefernces_Config.edit();
		// 查看是否支持低功耗蓝牙
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			IsSupportBluetooth4 = false;
		} else {
			IsSupportBluetooth4 = true;
		}
		// APPLanguageCode defaults to 0 when it was never saved. Only the value 1 changes anything
		// here, by forcing English on this activity's resources.
		MyAplication.APPLanguageCode = sharedprefernces_Config.getInt(
				"APPLanguageCode", 0);
		// 英文
		if (MyAplication.APPLanguageCode == 1) {
			Configuration config = this.getResources().getConfiguration();
			config.locale = Locale.ENGLISH;
			this.getResources().updateConfiguration(config,
					this.getResources().getDisplayMetrics());
		}
		BluetoothManager bluetoothManager = null;
		BluetoothAdapter mBluetoothAdapter = null;
		// BluetoothManager and the BLE APIs exist from API 18. Below that the flag is false,
		// whatever the feature check above found; from 18 on it keeps that check's result.
		if (android.os.Build.VERSION.SDK_INT < 18) {
			IsSupportBluetooth4 = false;
		} else {
			bluetoothManager = (BluetoothManager) this
					.getSystemService(Context.BLUETOOTH_SERVICE);
			mBluetoothAdapter = bluetoothManager.getAdapter();
			// 检查设备上是否支持蓝牙
			if (mBluetoothAdapter == null) {
				IsSupportBluetooth4 = false;
			}

			// 打开蓝牙
			if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
				edit_Config.putBoolean("IsSupportBluetooth4", IsSupportBluetooth4);
				edit_Config.commit();
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, 10);
				return;
			}
		}
		// This point is reached when the API level is below 18, when there is no adapter, or when
		// Bluetooth is already on. The flag is saved and the login screen opens after 500 ms, and
		// this activity then finishes.
		edit_Config.putBoolean("IsSupportBluetooth4", IsSupportBluetooth4);
		edit_Config.commit();
		Handler splashHandler = new Handler();
		splashHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent i = new Intent(SplashPage.this, LoginActivity.class);
				startActivity(i);

				// 结束当前窗口
				SplashPage.this.finish();
			}
		}, 500);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a cancelled answer to request 10 closes the screen without going to login. A
		// granted request, or any other result, goes on to LoginActivity.
		if (requestCode == 10 && resultCode == RESULT_CANCELED) {

			finish();

		} else {
			Intent i = new Intent(SplashPage.this, LoginActivity.class);
			startActivity(i);
			finish();
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
