/*
 * Lets the user pick a Bluetooth LE band, connect to it through the bound
 * BluetoothLeService_Vidonn2, and save its name, address and a numeric device type to
 * SharedPreferences before opening MainActivity. onCreate binds the service and installs the
 * row-tap listener. onResume registers the GATT broadcast receiver and starts a 10 s scan, whose
 * results flow through mLeScanCallback into LeDeviceListAdapter sorted by signal strength. A tap,
 * or a lone result when the scan times out, classifies the device name into DevType and asks the
 * service to connect, and mGattUpdateReceiver reacts to the service's connection broadcasts. The
 * flags isOperation, isLockdev and isAskDisConnect are shared by these paths to block re-entry and
 * to tell expected disconnects from unexpected ones. Type 20 instead offers an external upgrade
 * tool, launching it or handing a bundled APK to the package installer.
 */
package com.sz.vidonn2.activity.bind;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.sz.smartband.zx.R;
import com.sz.vidonn2.activity.main.MainActivity;
import com.sz.vidonn2.activity.main.MyAplication;
import com.sz.vidonn2.bluetooth.service.BluetoothLeService_Vidonn2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SelectDevActivity extends Activity implements View.OnClickListener {
	/**
	 * Set by the scan timeout when exactly one device was listed; only then does the
	 * GATT_CONNECTED handler finish the selection without the user pressing select.
	 */
	private boolean isOnlyOneDev = false;
	/**
	 * Derived from the device name: 0 when nothing matches, otherwise 1, 2, 3, 10 or 20 by name
	 * pattern. It is mirrored into MyAplication.DevType and saved under "DevType". Type 0 uses the
	 * pair-code path and type 20 opens the tool dialog.
	 */
	private int DevType = 0;
	/**
	 * Set when a connect is issued and cleared when services are discovered, on cancel or on
	 * search; while set, choosing another device updates the address but starts no new connect.
	 */
	private boolean isLockdev = false;
	/**
	 * Strongest RSSI seen in the current scan, reset to -100 at each scan start, so only a result
	 * above -100 dBm can become the automatic choice.
	 */
	private int maxRssi = -100;
	private String maxRssiDevName = "";
	/**
	 * Address of the current choice; empty means nothing is chosen. Comparing it with a tapped
	 * device's address tells a repeat tap from a new choice.
	 */
	private String UserCurrentSelcetDevAddr = "";
	private String UserCurrentSelcetDevName = "";
	/**
	 * Automatic reconnects left after unexpected disconnects; reset to connectDevRepeatMaxTimes
	 * (1000) before each new connect.
	 */
	private int connectDevRepeatTimes = 1000; 
	private int connectDevRepeatMaxTimes = 1000; 
	private int sendCodeDelayTime = 1000;
	/**
	 * True when the next disconnect is expected, so the DISCONNECTED handler consumes the flag
	 * instead of reconnecting.
	 */
	private boolean isAskDisConnect = false;
	/**
	 * True from a tap-started connect until services are discovered or the user cancels; further
	 * taps meanwhile only disable the list.
	 */
	private boolean isOperation = false;
	
	private BluetoothAdapter mBluetoothAdapter;
	private boolean mScanning;
	private Handler mHandler;
	/**
	 * Parallel to the adapter's device list, index for index, holding each entry's RSSI; it is
	 * recreated in onResume together with the adapter.
	 */
	private ArrayList<Integer> deviceRssiList; 

	private static final int REQUEST_ENABLE_BT = 1;
	/**
	 * Scan length in milliseconds (10 s) before the timeout runnable in scanLeDevice stops it.
	 */
	private static final long SCAN_PERIOD = 10000;
	private TextView maxRssiDeView;
	private TextView selectDeView;
	private TextView tipTextView;
	
	private ImageButton scanControlCoverButton;
	private ImageButton scanControlButton;
	private Animation operatingAnim;
	//旋转动画的没有变化速率
	private LinearInterpolator lin = new LinearInterpolator();
	private Button cancelButton;//取消当前选择设备

	private BluetoothLeService_Vidonn2 mBluetoothLeService;
	private Button selectButton;
	private Button scanButton;
	private TextView statusTextView;

	private ListView listView;
		
	private LeDeviceListAdapter mLeDeviceListAdapter;
	private TextView skipButton;
	
	/**
	 * Fills mBluetoothLeService once the bind completes; if the service cannot initialize
	 * Bluetooth the activity gives up and goes to MainActivity.
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			mBluetoothLeService = ((BluetoothLeService_Vidonn2.LocalBinder) service).getService();
			if (!mBluetoothLeService.initialize()) {
				Log.e("Scan", "Unable to initialize Bluetooth");
				Intent i = new Intent(SelectDevActivity.this,
						MainActivity.class);
				startActivity(i);
				finish();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mBluetoothLeService = null;
		}
	};

	/**
	 * Handles the broadcasts listed in makeGattUpdateIntentFilter; it is registered in onResume
	 * and unregistered in onPause, so it only runs while the screen is in front.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.vidonn2.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
				statusTextView.setText(getResources().getString(R.string.Scan_Tip_ConnectSuccess));
				// Only the single-result path finishes here; after a tap the user still has to
				// press the select button.
				if (isOnlyOneDev) {
					// The link is dropped and closed before saving, the same sequence the select
					// button uses.
					mBluetoothLeService.disconnect(false);
					mBluetoothLeService.close();
					if (mScanning) {
						scanLeDevice(false);
					} 
					
					if (UserCurrentSelcetDevAddr == null || UserCurrentSelcetDevAddr.equals(""))
					{
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.Scan_Tip_UserNotSelect), Toast.LENGTH_LONG).show();	
					} else {
						// An empty label means the choice was cleared by cancel, search or
						// exhausted reconnects, so it serves as a second check beside the address.
						if (!selectDeView.getText().equals("")) {
							if(DevType == 20){
								startTools();
							}else{
							    saveConfig(UserCurrentSelcetDevName,UserCurrentSelcetDevAddr);
							    saveConfig(DevType);
							    Intent it = new Intent();
							    it.putExtra("RESULT", "OK");
							    SelectDevActivity.this.setResult(RESULT_OK, it);
							    
							    MyAplication.DevType = DevType;
							    
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.Scan_Tip_Selecteddev)+ UserCurrentSelcetDevName, Toast.LENGTH_LONG).show();	
								Intent i = new Intent(SelectDevActivity.this,
									MainActivity.class);
								startActivity(i);
								finish();
							}
						
						} else {
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.Scan_Tip_UserNotSelect), Toast.LENGTH_LONG).show();	
						}
					}

				}
			} else if ("com.vidonn2.bluetooth.le.ACTION_GATT_DISCONNECTED"
					.equals(action)) {
				statusTextView.setText(getResources()
						.getString(R.string.Scan_Tip_NoConnect));

				// Example: cancel sets isAskDisConnect to true and then disconnects; this
				// broadcast resets the flag and skips the reconnect.
				if (isAskDisConnect) {
					isAskDisConnect = false;
				} else {
					// Each unexpected drop spends one of up to 1000 attempts and reconnects to the
					// same address; once the count reaches 0 the label is cleared, so select will
					// refuse the device.
					if (connectDevRepeatTimes != 0) {
						connectDevRepeatTimes--;
						
						try {
							// Disconnect and close come before connect so the old GATT link is
							// released before a new one is opened.
							if (mBluetoothLeService != null && !UserCurrentSelcetDevAddr.equals("")) {
								mBluetoothLeService.disconnect(false);
								mBluetoothLeService.close();
								mBluetoothLeService.connect(UserCurrentSelcetDevAddr);
							}
						} catch (Exception ex) {
							
						}
					} else {
						selectDeView.setText("");
					}
				}
			} else if ("com.vidonn2.bluetooth.le.ACTION_WRITE_STATUS"
					.equals(action)) {
				boolean writeStatus = intent.getBooleanExtra(
						"com.vidonn2.bluetooth.le.EXTRA_DATA", false);
				// Only type 0 acts on write status: success tells the user to watch the band
				// screen, failure asks the service to show the pair code again.
				if (DevType == 0) {// for X5
					if (writeStatus) {
						statusTextView.setText(getResources().getString(R.string.Scan_Tip_RemindUserLookingBraceletScreen));
					} else {
						mBluetoothLeService.ShowPairCode();
					}
				}
			
			} else if ("com.vidonn2.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action)) {// 当调用了BluetoothLeService类的discoverServices()方法后发送此广播，

				// Discovery ends a connect attempt: it unlocks new connects, clears isOperation
				// and re-enables a list that repeated taps may have disabled.
				isLockdev = false;
				
				if (DevType == 0) {
					mBluetoothLeService.ShowPairCode();
				}
				
				listView.setEnabled(true);
				isOperation = false;
			} else if ("com.vidonn2.bluetooth.le.ACTION_DATA_AVAILABLE"
					.equals(action)) {
				// 普通数据在此页面不处理
			} else if ("com.vidonn2.bluetooth.le.ACTION_READ_DEV_VISION"
					.equals(action)) {
				String VisionCode = intent.getStringExtra("com.vidonn2.bluetooth.le.EXTRA_DATA");
				// A null version string from the service triggers a reconnect to the chosen
				// address.
				if (VisionCode == null) {// 切换到其他手环，重新连接
					try {
						mBluetoothLeService.disconnect(false);
						mBluetoothLeService.close();
						mBluetoothLeService.connect(UserCurrentSelcetDevAddr);
					} catch (Exception ex) {
						
					}
				}
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉当前窗口程序的标题
		setContentView(R.layout.activity_step_scandev);
		
		TextView textView_TopSpace = (TextView) findViewById(R.id.textView_page_main_top_spacefor4);
		// Above SDK 18 the status bar is made translucent and the spacer view is shown to keep
		// content below it.
		if (MyAplication.sdkVersion > 18) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			textView_TopSpace.setVisibility(View.VISIBLE);
		} else {
			textView_TopSpace.setVisibility(View.GONE);
		}

		
		mHandler = new Handler();
		
		listView = (ListView) findViewById(R.id.listView_scandev_item);
		statusTextView = (TextView) findViewById(R.id.textView_scandev_status);
		maxRssiDeView = (TextView) findViewById(R.id.textView_scandev_max_dev);
		selectDeView = (TextView) findViewById(R.id.textView_scandev_userselect);
		tipTextView = (TextView) findViewById(R.id.textView_scandev_Tips);
		scanButton = (Button) findViewById(R.id.button_scandev_page3_search);
		selectButton = (Button) findViewById(R.id.button_scandev_selectDev);
		cancelButton = (Button) findViewById(R.id.button_scandev_cancelselect);
		skipButton = (TextView) findViewById(R.id.button_scandev_Skip);
		
		scanControlButton = (ImageButton) findViewById(R.id.imageButton_scandev_status);
		scanControlCoverButton = (ImageButton) findViewById(R.id.imageButton_scandev_cover);
		scanButton.setOnClickListener(this);
		selectButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		skipButton.setOnClickListener(this);
		scanControlButton.setOnClickListener(this);
		
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
		operatingAnim.setInterpolator(lin);

		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			 Toast.makeText(this, getResources().getString(R.string.Comm_Tip_Cue_Dev_Not_Support_Bluetooth4),
			 Toast.LENGTH_SHORT).show();
			 Intent i = new Intent(SelectDevActivity.this, MainActivity.class);
			 startActivity(i);
			 finish();
		}

		// Initializes a Bluetooth adapter. For API level 18 and above, get a
		// reference to
		// BluetoothAdapter through
		// BluetoothManager.

		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();

		// Checks if Bluetooth is supported on the device.
		if (mBluetoothAdapter == null) {
			 Toast.makeText(this, getResources().getString(R.string.Comm_Tip_Cue_Dev_Not_Support_Bluetooth4),
			 Toast.LENGTH_SHORT).show();
			 Intent i = new Intent(SelectDevActivity.this, MainActivity.class);
			 startActivity(i);
			 finish();
		} else {
			// Row tap: stop scanning, ignore the tap while a connect is pending, classify the
			// device, then either re-pair or connect.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
					try {
						if (mScanning) {
							scanLeDevice(false);
						}
						
						// Disabling the list blocks more taps until services are discovered or the
						// user cancels.
						if (isOperation) {
							listView.setEnabled(false);
						} else {
							isOperation = true;
							final BluetoothDevice device = mLeDeviceListAdapter.getDevice(position);
							statusTextView.setText(getResources().getString(R.string.Scan_Tip_IsConnecting));
							
							String deviceName = device.getName();
							// The shown name has substrings swapped by MyAplication.APPVersionCode
							// (1, 2 or anything else); the type below still comes from the raw
							// name.
							if (deviceName != null && deviceName.length() > 0){
								if(MyAplication.APPVersionCode ==  1){
									deviceName = deviceName.replace("Vidonn", "SmartBand");
								}else if(MyAplication.APPVersionCode ==  2){
									deviceName = deviceName.replace("Vidonn", "POWERPLAY");
									deviceName = deviceName.replace("X6", "POWERPLAY");
								}else{
									deviceName = deviceName.replace("Vidonn", "X5");
								}
								selectDeView.setText(deviceName);
							} else {
								selectDeView.setText(getResources().getString(R.string.Scan_Tip_UnknownDev));
							} 
							// The longer patterns are tested before the broad one they contain, so
							// a name that holds only the broad substring falls to type 1. This
							// path tests that broad substring without a dash, whereas seleDev and
							// the scan timeout require the dashed form.
							if (device.getName() == null) {
								DevType = 0;
								MyAplication.DevType = 0;
							} else if (device.getName().contains("X6C-")) {
								DevType = 2;
								MyAplication.DevType = 2;
							} else if (device.getName().contains("X6S-")) {
								DevType = 3;
								MyAplication.DevType = 3;
							} else if (device.getName().contains("X6")) {
								DevType = 1;
								MyAplication.DevType = 1;
							}else if(device.getName().contains("A6-")){
								DevType = 10;
								MyAplication.DevType = 10;
							}else if(device.getName().toLowerCase().contains("dfutarg")){
								DevType = 20;
								MyAplication.DevType = 20;
							} else {
								DevType = 0;
								MyAplication.DevType = 0;
							}

							if (DevType == 0) {
								tipTextView.setText(getResources().getString(R.string.Scan_Tip_RemindUserRepeatClick));
							} else {
								tipTextView.setText(getResources().getString(R.string.Scan_Tip_RemindUserRepeatClick_X6));
							}

							// Repeat tap on the chosen device: if already connected, a type 0 band
							// is asked for its pair code; otherwise the same address is
							// reconnected.
							if (UserCurrentSelcetDevAddr
									.equals(device.getAddress())) {
								// 已经选择了该设备，再次选择，直接进入配对
								if (BluetoothLeService_Vidonn2.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
									if (DevType == 0) {
										mBluetoothLeService.ShowPairCode();
										statusTextView.setText(getResources().getString(R.string.Scan_Tip_RemindUserLookingBraceletScreen));
										
									}
								} else {
									mBluetoothLeService.disconnect(false);
									mBluetoothLeService.close();
									boolean result = mBluetoothLeService.connect(UserCurrentSelcetDevAddr);
									Log.d("连接结果", "Connect request result=" + result);
								}

							} else {
								UserCurrentSelcetDevAddr = device.getAddress();
								UserCurrentSelcetDevName = device.getName();

								if (mBluetoothLeService != null
										&& !UserCurrentSelcetDevAddr.equals("")) {
									
									// This expected-disconnect flag is cleared again just before
									// the connect below, so it only stays set when isLockdev
									// blocks that connect.
									if (BluetoothLeService_Vidonn2.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
										isAskDisConnect = true;
									}
									
									
									if (!isLockdev) {
										isLockdev = true;
										mBluetoothLeService.disconnect(false);
										mBluetoothLeService.close();
										isAskDisConnect = false;
										// A new connect gets a fresh budget of automatic
										// reconnects.
										connectDevRepeatTimes = connectDevRepeatMaxTimes;
										boolean result = mBluetoothLeService
												.connect(UserCurrentSelcetDevAddr);
										if (result) {
											statusTextView.setText(getResources().getString(R.string.Scan_Tip_IsConnecting));
										} else {
											statusTextView
													.setText(getResources()
															.getString(R.string.Scan_Tip_ConnectFalse));
										}
									}
								}

							}
						}
					} catch(Exception ex) {
						
					}
				}
			});

			// The bind happens only when an adapter exists, the same condition onDestroy uses
			// before unbinding.
			Intent gattServiceIntent = new Intent(this, BluetoothLeService_Vidonn2.class);
			bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
		}
	}

	/**
	 * Button handler; the try block swallows any exception, including a call to the service made
	 * before it is bound.
	 */
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			// Skip clears the saved name and address, stores type 0, drops any link and goes to
			// MainActivity.
			case R.id.button_scandev_Skip:
				if (mScanning) {
					scanLeDevice(false);
				} 
				saveConfig("", "");
				mBluetoothLeService.disconnect(false);
				mBluetoothLeService.close();
				  MyAplication.DevType = 0;
				saveConfig(0);
				if (operatingAnim != null) {
					if (scanControlCoverButton != null) {
						if (operatingAnim.hasStarted()) {
							scanControlCoverButton.clearAnimation();
						}
					}
				}
				Intent i = new Intent(SelectDevActivity.this,
						MainActivity.class);
				startActivity(i);
				finish();
		
				break;

			// The scan icon only starts a scan; a running scan is left alone.
			case R.id.imageButton_scandev_status:

				if (!mScanning) {
					this.scanLeDevice(true);// 开始扫描
					statusTextView.setText(getResources().getString(R.string.Scan_Tip_Scaning));
				}

				break;
			// Cancel sets isAskDisConnect before disconnecting so the resulting broadcast does not
			// reconnect, and clears the label so select will refuse until a new choice is made.
			case R.id.button_scandev_cancelselect:
				if (mScanning) {
					scanLeDevice(false);
				} 
				listView.setEnabled(true);
				isOperation = false;
				
				
				isLockdev = false;
				tipTextView.setText("");
				isAskDisConnect = true;
				mBluetoothLeService.disconnect(false);
				mBluetoothLeService.close();
				statusTextView
										.setText(getResources().getString(R.string.Scan_Tip_NoConnect));
				selectDeView.setText("");
												
				if (operatingAnim != null) {
					if (scanControlCoverButton != null) {
						if (operatingAnim.hasStarted()) {
							scanControlCoverButton.clearAnimation();
						}
					}
				}
				break;
			// Select runs the same checks as the single-result path in the receiver; type 20 opens
			// the tool dialog instead of saving and leaving.
			case R.id.button_scandev_selectDev:

				mBluetoothLeService.disconnect(false);
				mBluetoothLeService.close();
				if (mScanning) {
					scanLeDevice(false);
				}
				
				if (UserCurrentSelcetDevAddr == null || UserCurrentSelcetDevAddr.equals(""))
				{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.Scan_Tip_UserNotSelect), Toast.LENGTH_LONG).show();	
				} else {
					if (!selectDeView.getText().equals("")) {
						if (DevType == 20) {
							startTools();
						} else {
							saveConfig(UserCurrentSelcetDevName, UserCurrentSelcetDevAddr);
							saveConfig(DevType);
							
							Intent it = new Intent();
							it.putExtra("RESULT", "OK");
							setResult(RESULT_OK, it);
							MyAplication.DevType = DevType;
							
							Intent intent = new Intent(SelectDevActivity.this,
								MainActivity.class);
							startActivity(intent);
							
							
							finish();
						}
					} else {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.Scan_Tip_UserNotSelect), Toast.LENGTH_LONG).show();	
					}
				}
				break;
			// Search works only when no tap-started connect is pending; it resets the choice and
			// toggles scanning.
			case R.id.button_scandev_page3_search:

				if (!isOperation) {
					isOperation = false;
					
					
					isLockdev = false;
					tipTextView.setText("");
					isAskDisConnect = true;
					mBluetoothLeService.disconnect(false);
					mBluetoothLeService.close();
					tipTextView.setText(getResources().getString(R.string.Scan_Tip_RemindUserClickBracelet));
					selectDeView.setText("");
					
					if (mScanning) {
						scanLeDevice(false);
					} else {
						this.scanLeDevice(true);// 开始扫描
						statusTextView.setText(getResources().getString(R.string.Scan_Tip_Scaning));
					}
				}
				break;
			}
		} catch(Exception ex) {
			
		}
	}


	/**
	 * Clears the saved device but does not call super, so the back key leaves the activity open.
	 */
	@Override
	public void onBackPressed() {

		if (mScanning) {
			scanLeDevice(false);
		} 
		saveConfig("", "");
	}
	
	
	/**
	 * The receiver, adapter and RSSI list are recreated on each resume, so the list starts empty
	 * and a new scan begins; if Bluetooth is off the user is asked to enable it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		} 
		
		mLeDeviceListAdapter = new LeDeviceListAdapter();
		deviceRssiList = new ArrayList<Integer>();
		listView.setAdapter(mLeDeviceListAdapter);
		tipTextView.setText(getResources().getString(R.string.Scan_Tip_RemindUserClickBracelet));
		

		if (mScanning) {
			scanLeDevice(false);
		} else {
			this.scanLeDevice(true);// 开始扫描
			statusTextView.setText(getResources().getString(R.string.Scan_Tip_Scaning));
		}
	}

	/**
	 * Stops the scan, empties the list and unregisters the receiver that onResume registered.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		scanLeDevice(false);
		mLeDeviceListAdapter.clear();
		unregisterReceiver(mGattUpdateReceiver);
	}

	@Override
	protected void onDestroy() {
		// Pairs with bindService in onCreate, which binds only when an adapter exists.
		if (mBluetoothAdapter != null) {
			unbindService(mServiceConnection);
		}
		mBluetoothLeService = null;
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Refusing to enable Bluetooth sends the user to MainActivity.
		if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_CANCELED) {
			Intent i = new Intent(SelectDevActivity.this,
					MainActivity.class);
			startActivity(i);
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	
	/**
	 * These action strings must match the ones the service broadcasts, or the receiver never sees
	 * them.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("com.vidonn2.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter
				.addAction("com.vidonn2.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter
				.addAction("com.vidonn2.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.vidonn2.bluetooth.le.ACTION_WRITE_STATUS");
		intentFilter.addAction("com.vidonn2.bluetooth.le.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.vidonn2.bluetooth.le.ACTION_READ_DEV_VISION");
		return intentFilter;
	}
	
	/**
	 * Keeps devices ordered strongest signal first; mLeDevices and the activity's deviceRssiList
	 * are kept in step by inserting at the same index.
	 */
	private class LeDeviceListAdapter extends BaseAdapter {
		private ArrayList<BluetoothDevice> mLeDevices;
		private LayoutInflater mInflator;

		public LeDeviceListAdapter() {
			super();
			mLeDevices = new ArrayList<BluetoothDevice>();
			mInflator = SelectDevActivity.this.getLayoutInflater();
		}

		/**
		 * A device already listed (by BluetoothDevice equality) is ignored, so its RSSI is never
		 * updated by later results.
		 */
		public void addDevice(BluetoothDevice device, int rssi) {
			if (!mLeDevices.contains(device)) {
				int index = ranking(rssi);
				mLeDevices.add(index, device);
				deviceRssiList.add(index, rssi);
			}
		}
		// 按信号强度从强到弱排序的插入位置
		private int ranking(int rssi) {
			// Returns the first index whose stored RSSI is lower, so ties go after existing
			// entries. Example: stored [-40, -60, -70] and new -60 gives index 2. Bonded devices
			// added with 0 rank above any negative scan RSSI.
			int count = deviceRssiList.size();
			int position = count;
			for (int i = 0; i < count; i++) {
				int rssiStand = deviceRssiList.get(i);
				if (rssi > rssiStand) {
					position = i;
					break;
				}
			}
			return position;
		}

		public BluetoothDevice getDevice(int position) {
			return mLeDevices.get(position);
		}

		public void clear() {
			mLeDevices.clear();
			deviceRssiList.clear();
		}

		@Override
		public int getCount() {
			return mLeDevices.size();
		}

		@Override
		public Object getItem(int i) {
			return mLeDevices.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder viewHolder;
			// General ListView optimization code.
			if (view == null) {
				view = mInflator.inflate(R.layout.listitem_device, null);
				viewHolder = new ViewHolder();
				viewHolder.deviceAddress = (TextView) view .findViewById(R.id.device_address);
				viewHolder.deviceName = (TextView) view .findViewById(R.id.device_name);
				viewHolder.deviceRssi = (TextView) view.findViewById(R.id.device_rssi);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			try {
			if (i < mLeDevices.size()) {
			final BluetoothDevice device = mLeDevices.get(i);
			final String deviceName = device.getName();
				if (deviceName != null && deviceName.length() > 0){
					String deviceName1 = deviceName;
					if(MyAplication.APPVersionCode ==  1){
						deviceName1 = deviceName1.replace("Vidonn", "SmartBand");
					}else if(MyAplication.APPVersionCode ==  2){
						deviceName1 = deviceName1.replace("Vidonn", "POWERPLAY");
						deviceName1 = deviceName1.replace("X6", "POWERPLAY");
					}else{
						deviceName1 = deviceName1.replace("Vidonn", "X5");
					}
					viewHolder.deviceName.setText(deviceName1);
				}
				else {
					viewHolder.deviceName.setText(getResources().getString(R.string.Scan_Tip_UnknownDev));
				}	
			viewHolder.deviceAddress.setText(device.getAddress());
			// Bonded devices show "0 dBm" because getBondDevice adds them with RSSI 0.
			if (i < deviceRssiList.size()) {
				viewHolder.deviceRssi.setText(deviceRssiList.get(i)+" dBm");
			}
			}
			} catch(Exception ex) {
				
			}
			return view;
		}
	}
	/**
	 * Holds a row's three text views so getView does not call findViewById again on reuse.
	 */
	static class ViewHolder {
		TextView deviceName;
		TextView deviceAddress;
		TextView deviceRssi;
	}
	
	// 保存设备连接的参数，用来进行重连接
	private void saveConfig(String DevName, String DevAddr) {
		// Stored with commit, which writes synchronously, so MainActivity started right after can
		// read the values.
		SharedPreferences sp = this.getSharedPreferences(
				"Vidonn2.0_Config", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("UserCurrentSelcetDevAddr", DevAddr);
		edit.putString("UserCurrentSelcetDevName", DevName);
		edit.commit();
	}

	/**
	 * Stores the type under "DevType" in the same preferences file as the name and address.
	 */
	private void saveConfig(int type) {
		SharedPreferences sp = this.getSharedPreferences(
				"Vidonn2.0_Config", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("DevType", type);
		edit.commit();
	}
	
	/**
	 * true schedules the timeout, empties the list, resets maxRssi, adds bonded devices, starts
	 * the scan and the spinner; false stops scanning and the spinner.
	 */
	private void scanLeDevice(final boolean enable) {
		if (enable) {
			// Timeout for this scan; an earlier scan's timeout is dropped first. It checks
			// mScanning, so a scan already stopped by hand is left alone.
			mHandler.removeCallbacksAndMessages(null);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mScanning) {
						mScanning = false;
						mBluetoothAdapter.stopLeScan(mLeScanCallback);
						statusTextView.setText(getResources().getString(R.string.Scan_Tip_SearchOver));
						
						if (mLeDeviceListAdapter.getCount() == 1) {
							isOnlyOneDev = true;
							BluetoothDevice device = mLeDeviceListAdapter
									.getDevice(0);
							UserCurrentSelcetDevAddr = device.getAddress();
							UserCurrentSelcetDevName = device.getName();
							
							// The shown name has substrings swapped here; the type below is
							// derived from the raw device name, as in the tap path. There is no
							// type 20 branch here.
							if(MyAplication.APPVersionCode ==  1){
								UserCurrentSelcetDevName = UserCurrentSelcetDevName.replace("Vidonn", "SmartBand");
							}else if(MyAplication.APPVersionCode ==  2){
								UserCurrentSelcetDevName = UserCurrentSelcetDevName.replace("Vidonn", "POWERPLAY");
								UserCurrentSelcetDevName = UserCurrentSelcetDevName.replace("X6", "POWERPLAY");
							}else{
								UserCurrentSelcetDevName = UserCurrentSelcetDevName.replace("Vidonn", "X5");
							}
							
							selectDeView.setText(UserCurrentSelcetDevName);
							// Here the dashed pattern is tested first; a name matching none of
							// these gets type 0.
							if (device.getName().contains("X6-")) {
								DevType = 1;
								MyAplication.DevType = 1;
							} else if (device.getName().contains("X6C-")) {
								DevType = 2;
								MyAplication.DevType = 2;
							} else if (device.getName().contains("X6S-")) {
								DevType = 3;
								MyAplication.DevType = 3;
							} else if (device.getName().contains("A6-")) {
								DevType = 10;
								MyAplication.DevType = 10;
							} else {
								DevType = 0;
								MyAplication.DevType = 0;
							}
							
							if (mBluetoothLeService != null
									&& !UserCurrentSelcetDevAddr.equals("")) {
								
								if (BluetoothLeService_Vidonn2.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
									isAskDisConnect = true;
								}
								
								
								if (!isLockdev) {
									isLockdev = true;
									mBluetoothLeService.disconnect(false);
									mBluetoothLeService.close();
									isAskDisConnect = false;
									connectDevRepeatTimes = connectDevRepeatMaxTimes;
									boolean result = mBluetoothLeService
											.connect(UserCurrentSelcetDevAddr);
									if (result) {
										statusTextView.setText((connectDevRepeatMaxTimes-connectDevRepeatTimes)+"  "+getResources().getString(R.string.Scan_Tip_IsConnecting));
										statusTextView.setText(getResources().getString(R.string.Scan_Tip_IsConnecting));
									} else {
										statusTextView
												.setText(getResources()
														.getString(R.string.Scan_Tip_ConnectFalse));
									}
								}
							}
						
							
						} else {
							// Zero or several devices: the user must tap one, so the spinner stops
							// and the tip is cleared.
							isOnlyOneDev = false;
							
							if (operatingAnim != null) {
								if (scanControlCoverButton != null) {
									if (operatingAnim.hasStarted()) {
										scanControlCoverButton.clearAnimation();
									}
								}
							}
							
							tipTextView.setText("");
						}						
					}
				}
			}, SCAN_PERIOD);

			// The list is emptied before bonded devices are added, so they appear at the top of
			// every new scan.
			mLeDeviceListAdapter.clear();
			mScanning = true;
			maxRssi = -100;
	
			getBondDevice();
			mBluetoothAdapter.startLeScan(mLeScanCallback);
			
			if ((operatingAnim != null) && (scanControlCoverButton != null)) {
				
				scanControlCoverButton.startAnimation(operatingAnim);
			}
		} else {
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			statusTextView.setText(getResources().getString(R.string.Scan_Tip_SearchOver));
			
			if (operatingAnim != null) {
				if (scanControlCoverButton != null) {
					
					if (operatingAnim.hasStarted()) {
						scanControlCoverButton.clearAnimation();
					}
				}
			}
		}
	}

	/**
	 * Adds paired devices whose names match one of three patterns, each with RSSI 0.
	 */
	private void getBondDevice() {
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter
				.getBondedDevices();
		// If there are paired devices
		if (pairedDevices.size() > 0) {
			// Loop through paired devices
			for (BluetoothDevice device : pairedDevices) {

				if(device.getName()!=null){
					if (device.getName().contains("Vidonn")) {
						mLeDeviceListAdapter.addDevice(device, 0);
						mLeDeviceListAdapter.notifyDataSetChanged();
					}else if (device.getName().contains("X6")) {
						mLeDeviceListAdapter.addDevice(device, 0);
						mLeDeviceListAdapter.notifyDataSetChanged();
					}else if (device.getName().contains("A6-")) {
						mLeDeviceListAdapter.addDevice(device, 0);
						mLeDeviceListAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
	
	/**
	 * Scan results arrive off the UI thread, so the work is posted to it before the adapter and
	 * views are touched.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi,
				byte[] scanRecord) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(device.getName()!=null){
					if (device.getName().contains("Vidonn")) {
						mLeDeviceListAdapter.addDevice(device, rssi);
						mLeDeviceListAdapter.notifyDataSetChanged();
					}
					// This branch stops the scan once 20 devices are listed; only this branch and
					// the next one feed getMaxRssiDev.
					if (device.getName().contains("X6")) {
						mLeDeviceListAdapter.addDevice(device, rssi);
						getMaxRssiDev(rssi, device.getName(),
								device.getAddress());
						if (mLeDeviceListAdapter.getCount() < 20) {
							mLeDeviceListAdapter.notifyDataSetChanged();
						} else {
							mLeDeviceListAdapter.notifyDataSetChanged();
							scanLeDevice(false);
						}
					} else if(device.getName().contains("A6-")) {
						getMaxRssiDev(rssi, device.getName(), device.getAddress());
						mLeDeviceListAdapter.addDevice(device, rssi);
						mLeDeviceListAdapter.notifyDataSetChanged();
					}else if(device.getName().toLowerCase().contains("dfutarg")){
						mLeDeviceListAdapter.addDevice(device, rssi);
						mLeDeviceListAdapter.notifyDataSetChanged();
					}
				}
			}
			});
		}
	};
	
	/**
	 * Each result stronger than the best so far becomes the current choice. Example: results -70,
	 * -55, -80 choose -55, since -80 is weaker.
	 */
	public void getMaxRssiDev(int rssi, String name, String addr) {
		if (maxRssi < rssi) {
			maxRssi = rssi;
			maxRssiDeView.setText(name + " Rssi:" + rssi + "dBm");
			// The raw name shown here is replaced by seleDev with the swapped name.
			selectDeView.setText(name);
			seleDev(name, addr);

		}
	}
	
	/**
	 * Records a choice and its DevType without connecting; it has no null check on devAddr and
	 * relies on the try block for other failures.
	 */
	private void seleDev(String devName, String devAddr) {
		try {
			String deviceName = devName;
			if (deviceName != null && deviceName.length() > 0){
				if(MyAplication.APPVersionCode ==  1){
					deviceName = deviceName.replace("Vidonn", "SmartBand");
				}else if(MyAplication.APPVersionCode ==  2){
					deviceName = deviceName.replace("Vidonn", "POWERPLAY");
					deviceName = deviceName.replace("X6", "POWERPLAY");
				}else{
					deviceName = deviceName.replace("Vidonn", "X5");
				}
				selectDeView.setText(deviceName);
			}
			else {
				selectDeView.setText(getResources().getString(R.string.Scan_Tip_UnknownDev));
			}	
			
			if (devName == null) {
				DevType = 0;
				MyAplication.DevType = 0;
			} else if (devName.contains("X6C-")) {
				DevType = 2;
				MyAplication.DevType = 2;
			} else if (devName.contains("X6S-")) {
				DevType = 3;
				MyAplication.DevType = 3;
			} else if (devName.contains("X6-")) {
				DevType = 1;
				MyAplication.DevType = 1;
			}else if(devName.contains("A6-")) {
				DevType = 10;
				MyAplication.DevType = 10;
			}else if(devName.toLowerCase().contains("dfutarg")) {
				DevType = 20;
				MyAplication.DevType = 20;
			} else {
				DevType = 0;
				MyAplication.DevType = 0;
			}
			
			UserCurrentSelcetDevAddr = devAddr;
			UserCurrentSelcetDevName = devName;
		} catch(Exception ex) {
			
		}
	}
	
	/**
	 * The confirm button launches the installed tool if checkApp finds it, or else copies the
	 * bundled APK and opens the installer; either way System.exit(0) ends this process.
	 */
	private void startTools() {
		SweetAlertDialog enSureToolUpgradeDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
		enSureToolUpgradeDialog.setTitleText(this.getResources().getString(R.string.page_FirmwareUpdate_Support));
		enSureToolUpgradeDialog.setCancelText(getResources().getString(R.string.Comm_Btn_Cancel));

		enSureToolUpgradeDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sDialog) {
				enSureToolUpgradeDialog.dismiss();
				
				try {
					if (checkApp(SelectDevActivity.this)) {//true，升级工具已启动，退出
						System.exit(0);
					}else{//false 拷贝安装
						copyApkFromAssets(SelectDevActivity.this, "tool.reapk");
						System.exit(0);
					}
				}catch (Exception e) {

				}
				
			}
		});
		enSureToolUpgradeDialog.show();
	}
	
	/**
	 * True only when external storage reports MEDIA_MOUNTED.
	 */
	private boolean hasSDCard() {
		String status = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(status)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Copies an asset into the cache subfolder as tool.apk, opens it with ACTION_VIEW as a package
	 * archive, and returns true once the copy finished; an IOException gives false.
	 */
	private boolean copyApkFromAssets(Context context, String fileName) {
		boolean copyIsFinish = false;
		try {
			InputStream is = context.getAssets().open(fileName);
			File baseDir = getCacheDir();
			File file = new File(baseDir.getAbsolutePath() + MyAplication.filePath_newapp);

			if (!file.exists()) {
				file.mkdirs();
			}
			// Walks from the target folder up to the cache folder, making each directory
			// executable for all users so the installer can reach the file.
			for (File dir = file; dir != null; dir = dir.getParentFile()) {
				dir.setExecutable(true, false);
				if (dir.getAbsoluteFile().equals(baseDir.getAbsoluteFile())) {
					break;
				}
			}

			File file2 = new File(file, "tool.apk");
			if (!file2.exists()) {
				file2.createNewFile();
			}

			// createNewFile returns false if the file exists; FileOutputStream truncates it
			// anyway, so an older copy is overwritten.
			file2.createNewFile();
			FileOutputStream fos = new FileOutputStream(file2);
			byte[] temp = new byte[1024];
			int i = 0;

			// read returns -1 at end of stream, which ends the loop.
			while ((i = is.read(temp)) > 0) {
				
				fos.write(temp, 0, i);
			}
			
			fos.close();
			is.close();
			// The APK is made readable to all users so the installer process can open it.
			file2.setReadable(true, false);
			
			copyIsFinish = true;
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);

			intent.setDataAndType(Uri.parse("file://" + file2.toString()),
					"application/vnd.android.package-archive");
			context.startActivity(intent);

		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return copyIsFinish;
	}
	
	/**
	 * Looks for a launcher activity of the package; if one is found it is started in a new task
	 * and true is returned, otherwise false.
	 */
	private boolean startApp(Context context, String packageName) {
		boolean isAppRunning = false;
		String MY_PKG_NAME = packageName;
		String mainAct = null;
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		PackageManager pkgMgr = context.getPackageManager();
		List<ResolveInfo> listInfos = pkgMgr.queryIntentActivities(mainIntent,
				0);
		for (ResolveInfo info : listInfos) {
			if (MY_PKG_NAME.equals(info.activityInfo.packageName)) {
				mainAct = info.activityInfo.name;
				break;
			}
		}
		if (mainAct == null || mainAct.length() <= 0) {
			isAppRunning = false;
		} else {
			isAppRunning = true;
			mainIntent.setComponent(new ComponentName(MY_PKG_NAME, mainAct));
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			context.startActivity(mainIntent);
		}

		return isAppRunning;
	}

	/**
	 * 查询已经安装的升级工具，版本号不低于14时启动它
	 */
	private boolean checkApp(Context context) {
		// Returns false when the package is missing, its version is below 14, or it has no
		// launcher activity; startTools then falls back to the bundled APK.
		boolean isAirUpgradeOpen = false;
		String packageName = "com.vidonn.airupgrade";
		PackageManager pManager = context.getPackageManager();
		List<PackageInfo> packageInfos = pManager.getInstalledPackages(0);
		for (int i = 0; i < packageInfos.size(); i++) {
			PackageInfo packageInfo = packageInfos.get(i);
			if (packageName.equals(packageInfo.packageName)) {
				int versionCode = packageInfo.versionCode;
				if (versionCode >= 14) {//目前最小版本是14
					isAirUpgradeOpen = startApp(context, packageName);
				}

				break;
			}
		}
		return isAirUpgradeOpen;
	}

}
