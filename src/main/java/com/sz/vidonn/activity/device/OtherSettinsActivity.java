/*
 * Shows and edits a wearable band's settings. Saved values come from the "Vidonn2.0_Config"
 * preferences and from static state in MyAplication, and they are shown in switches, spinners and
 * text views. Each user change is sent as a message through the static mHandler, so setHandler
 * must run before this activity starts: onCreate already posts to it for non-zero device types and
 * when notification access is off. Device commands are refused with a toast while
 * BluetoothLeService_Vidonn2.mConnectionState is not 2. Device type 10 receives whole UI or config
 * arrays (u228, u227), while other types get one message per setting. A broadcast receiver keeps
 * the firmware version text current, and two adapters supply the dial images and language labels.
 */
package com.sz.vidonn.activity.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.sz.smartband.zx.R;
import com.sz.vidonn.modle.SwitchButton;
import com.sz.vidonn2.activity.main.MyAplication;
import com.sz.vidonn2.activity.main.function.MainHandler;
import com.sz.vidonn2.bluetooth.service.BluetoothLeService_Vidonn2;

import java.util.ArrayList;
import java.util.regex.Pattern;

//! 设备其他设置界面.
public class OtherSettinsActivity extends Activity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Secure settings key. Its value is a colon-separated list of flattened ComponentNames, parsed
	 * in isEnabled_NotificationListeners to see whether this package may read notifications.
	 */
	private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";
	/**
	 * Static and shared by every instance of this screen. Every device command goes through it,
	 * and it is used without a null check, so it must be set before onCreate runs.
	 */
	private static Handler mHandler = null;
	public static void setHandler(Handler h){
		mHandler = h;
	}
	
	//返回按钮
	private ImageButton backButton;
	//设置提醒应用按钮
	private RelativeLayout setNotificationAppButton,logCollectionLayout,qqHealthLayout;
	//设置防丢按钮
	private RelativeLayout setAntiLostButton;
	//查找设备按钮
	private RelativeLayout findDevButton;
	//恢复出厂设置
	private RelativeLayout resetDevButton;
	
	//设置后台接收通知开关
	private SwitchButton setBackNotificationSwitch,timeTypeSwitch,disconnectNotiySwitch,screenTurnOverSwitch,qqHealthSwitch,
	screenShowVerticalSwitch,screenAutoLightSwitch,showDateSwitch,tempModeSwitch,logCollectionSwitch,statusBarSwitch;
	private TextView timeTypeTextView,sedentaryTextView;
	
	//检测新固件版本按钮
	private Button devInfo_CheckUpdateButton;
	//固件版本
	private TextView devInfo_NameTextView,devInfo_TypeTextView,devInfo_FirmwareVersionTextView,
	devInfo_FirmwareVersion_New_TextView;
	
	/**
	 * isOpenNotificationAccess caches the last access check made in onCreate or onResume. The two
	 * auto_ flags are set right after each spinner gets its adapter, so that spinner's first
	 * onItemSelected callback is swallowed and the restored selection is not sent back to the
	 * band.
	 */
	private boolean	isOpenNotificationAccess = false,auto_uiType=false,auto_language=false;
	public SharedPreferences sharedprefernces_Config;
	private SharedPreferences.Editor edit_Config;
	/**
	 * [0] anti-lost / disconnect alert (1 on, 0 off), [1] time format (0 = 24h, 1 = 12h), [2] the
	 * packed number-type byte built by switchUIType. The whole array goes out with u220 and is
	 * saved under three keys.
	 */
	private int[] personalOtherData=new int[3];
	/**
	 * uiContent is 1 when the date is shown, else 0. uiType is the dial index 0..4 and also the
	 * spinner position.
	 */
	private int uiContent=0;
	private int uiType=0;
	/**
	 * Minutes of sitting before an alert, with 0 meaning off. It stays 60 when
	 * MyAplication.userInfo is null.
	 */
	private int sedentary=60;
		
	private Spinner uiTypeSpinner,languageSpinner;
	private AlertDialog.Builder sedentarySelectDialog;
	/**
	 * sedentary_Items always holds 20 entries: index 0 is the "off" label and indices 1..19 are
	 * minute values, filled by initSedentaryValue.
	 */
	private String[] languageTypeItems,sedentary_Items=new String[20];
	private int[] numberTypeItems;
	/**
	 * personalData_ScreenAutoLight packs bit0 = raise-to-light switch and bit1 = vertical display.
	 * personalData_TempMode is 0 while its switch is on, which inverts the switch state.
	 */
	private int firmwareVersion=0,personalData_LanguageTypeCode=0,personalData_ScreenTurnOver=0,personalData_ScreenAutoLight=0,
	personalData_ScreenAutoLight_Switch=0,personalData_ScreenAutoLight_Vertical=0,personalData_TempMode=0;
	
	//! 监听固件版本变化.
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		// Registered in initSetAction for the single action "FIRMWAREVERSIONCHANGE". Any exception
		// is ignored, so the texts keep their old values.
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			try {
				// The refresh here matches initSetView and onResume: the device version is always
				// shown, and the network version falls back to a "none available" text when it is
				// null.
				if("FIRMWAREVERSIONCHANGE".equals(action)){
					devInfo_FirmwareVersionTextView.setText(String.valueOf(MyAplication.devFirmwareVersion));
					if(MyAplication.devFirmwareVersion_Net_New==null){
						devInfo_FirmwareVersion_New_TextView.setText(getResources().getString(R.string.page_FirmwareUpdate_None_Available));
					}else{
						devInfo_FirmwareVersion_New_TextView.setText(String.valueOf(MyAplication.devFirmwareVersion_Net_New));
					}
				}
			} catch (Exception e) {
			}
		}
	};
	
	/**
	 * initGetView must run before initSetAction. This way the setChecked calls that restore saved
	 * state happen before any change listener is attached and do not send commands to the band.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dev_other_settings);
		TextView textView_TopSpace = (TextView)findViewById(R.id.textView_page_main_top_spacefor4);
		// Above SDK 18 the status bar is made translucent, so the spacer view is shown to keep
		// content below it.
		if(MyAplication.sdkVersion>18){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			textView_TopSpace.setVisibility(View.VISIBLE);
		}else{
			textView_TopSpace.setVisibility(View.GONE);
		}
		// One editor is kept for the whole screen, and every change writes through it and then
		// calls commit.
		sharedprefernces_Config = this.getSharedPreferences("Vidonn2.0_Config", Activity.MODE_PRIVATE);
		edit_Config = sharedprefernces_Config.edit();
		initGetView();
		initSetView();
		initSetAction();
	}
	
	//! 初始化加载控件.
	private void initGetView() {
		//绑定返回按钮.
		backButton = (ImageButton)findViewById(R.id.activity_more_devsettins_back_button);
		backButton.setOnClickListener(this);
		// initGetView binds the views, restores every saved value into them, and attaches the
		// click listeners, but not the change listeners.
		logCollectionLayout = (RelativeLayout)findViewById(R.id.relativeLayout_logCollection);
		qqHealthLayout = (RelativeLayout)findViewById(R.id.relativeLayout_QQ_Health);
		// The QQ health row stays visible only when APPVersionCode is 0.
		if(MyAplication.APPVersionCode!=0){
			qqHealthLayout.setVisibility(View.GONE);
		}
		devInfo_NameTextView = (TextView)findViewById(R.id.page_more_mybracelet_devinfo_devName_textView);
		devInfo_TypeTextView = (TextView)findViewById(R.id.page_more_mybracelet_devinfo_devTpye_textView);
		devInfo_FirmwareVersionTextView = (TextView)findViewById(R.id.page_more_mybracelet_devinfo_firmware_version_textView);
		devInfo_FirmwareVersion_New_TextView = (TextView)findViewById(R.id.page_more_mybracelet_devinfo_firmware_version_new_textView);
		devInfo_CheckUpdateButton = (Button)findViewById(R.id.page_more_mybracelet_devinfo_check_update_button);
		uiTypeSpinner = (Spinner)findViewById(R.id.activity_more_Dev_Set_Bracelet_UI_Spinner);
		languageSpinner = (Spinner)findViewById(R.id.activity_more_Dev_Language_Code__Spinner);
		timeTypeTextView = (TextView)findViewById(R.id.activity_more_Dev_Set_Bracelet_Time_Type_textView);
		timeTypeSwitch = (SwitchButton)findViewById(R.id.activity_more_Dev_Set_Bracelet_Time_Type_Switch);
		disconnectNotiySwitch = (SwitchButton)findViewById(R.id.activity_more_Dev_Disconnect_Notification_Switch);
		showDateSwitch = (SwitchButton)findViewById(R.id.activity_more_Dev_Set_Bracelet_Time_Content_Switch);
		sedentaryTextView = (TextView)findViewById(R.id.activity_more_personal_Sedentary_TextView);
		screenTurnOverSwitch = (SwitchButton)findViewById(R.id.activity_more_Dev_ScreenTurnOver_Switch);
		screenAutoLightSwitch = (SwitchButton)findViewById(R.id.activity_more_Dev_HandUpLight_Switch);
		
		resetDevButton = (RelativeLayout)findViewById(R.id.activity_more_Dev_Set_Bracelet_Reset_RelativeLayout);
		findDevButton = (RelativeLayout)findViewById(R.id.activity_more_Dev_Set_seachDev_RelativeLayout);
		screenShowVerticalSwitch = (SwitchButton)findViewById(R.id.activity_more_Dev_HandUpLight_Vertical_Switch);
		tempModeSwitch = (SwitchButton)findViewById(R.id.activity_more_Dev_Set_Bracelet_TemporaryMode_Switch);
		logCollectionSwitch = (SwitchButton)findViewById(R.id.activity_more_Dev_Set_Bracelet_Recode_Log_Switch);
		statusBarSwitch = (SwitchButton)findViewById(R.id.activity_more_Dev_Set_Background_Status_Bar_Switch);
		qqHealthSwitch = (SwitchButton)findViewById(R.id.activity_more_Dev_Set_QQ_Health_Switch);
		// These three switches mirror static MyAplication flags. They are set before the listeners
		// exist, so this does not re-save anything.
		logCollectionSwitch.setChecked(MyAplication.isRecodeNotificationLog);
		statusBarSwitch.setChecked(MyAplication.isOpenStatusBar);
		qqHealthSwitch.setChecked(MyAplication.isSyncQQHealth);
		
		// Without userInfo, sedentary keeps its default of 60 and the text view keeps its layout
		// text.
		if(MyAplication.userInfo!=null){
			sedentary = MyAplication.userInfo.getSedentary();
			if(sedentary==0){
				sedentaryTextView.setText(getResources().getString(R.string.More_Personal_Tip_Sedentary_Close));
			}else{
				sedentaryTextView.setText(sedentary+"("+getResources().getString(R.string.Comm_Tip_Minute)+")");
			}
		}
		
		initSedentaryValue();
		// Built once here and reused by showSedentarySelect. With setCancelable(false), only a
		// list item or the Cancel button can close it.
		sedentarySelectDialog = new AlertDialog.Builder(this);
		sedentarySelectDialog.setCancelable(false);
		//获取已保存的配置数据.
		personalOtherData[0] = sharedprefernces_Config.getInt("X6_Personal_AntiLost", 1);
		personalOtherData[1] = sharedprefernces_Config.getInt("X6_Personal_TimeType", 0);
		personalOtherData[2] = sharedprefernces_Config.getInt("X6_Personal_NumberType", 0);
		// Decodes the saved byte. Example: 0xC3 (195) gives content 1 and type 3. data[1], the
		// language slot, is always 0 and unused here.
		int[] data = switchUITypeBack(personalOtherData[2]);
		uiContent = data[0];
		uiType = data[2];
		
		personalData_LanguageTypeCode = sharedprefernces_Config.getInt("X6_PersonalData_LanguageTypeCode", 0);
		personalData_ScreenTurnOver = sharedprefernces_Config.getInt("X6_PersonalData_ScreenTurnOver", 0);
		personalData_ScreenAutoLight = sharedprefernces_Config.getInt("X6_PersonalData_HandUpLights", 0);
		personalData_TempMode = sharedprefernces_Config.getInt("X6_PersonalData_TempMode", 0);
		
		// Any non-zero saved value counts as "turned over".
		if(personalData_ScreenTurnOver!=0){
			screenTurnOverSwitch.setChecked(true);
		}
		// Bit0 of the saved hand-up value is the raise-to-light switch. Example: saved 3 gives
		// switch 1 and checks the switch.
		if((personalData_ScreenAutoLight&0x01)==0x00){
			personalData_ScreenAutoLight_Switch = 0;
		}else{
			personalData_ScreenAutoLight_Switch = 1;
			screenAutoLightSwitch.setChecked(true);
		}
		// Bit1 means opposite things by device type. For type 10, bit1 set gives vertical 1 and a
		// checked switch. For other types, bit1 clear gives vertical 0 and a checked switch.
		// Example: saved 3 gives vertical 1 in both cases, but the switch is checked only for type
		// 10.
		if(MyAplication.DevType==10){
			if((personalData_ScreenAutoLight&0x02)==0x02){
				personalData_ScreenAutoLight_Vertical = 1;
				screenShowVerticalSwitch.setChecked(true);
			}else{
				personalData_ScreenAutoLight_Vertical = 0;
			}
		}else{
			if((personalData_ScreenAutoLight&0x02)==0x00){
				personalData_ScreenAutoLight_Vertical = 0;
				screenShowVerticalSwitch.setChecked(true);
			}else{
				personalData_ScreenAutoLight_Vertical = 1;
			}
		}
		// Non-zero device types get the saved personalOtherData again every time this screen
		// opens.
		if(MyAplication.DevType!=0){
			mHandler.obtainMessage(MainHandler.u220_Set_Personal_Other,personalOtherData).sendToTarget();
		}
		if(personalOtherData[0]==1){
			disconnectNotiySwitch.setChecked(true);
		}
		// Time type 0 is 24h with the switch checked; any other value shows 12h unchecked.
		if(personalOtherData[1]==0){
			timeTypeTextView.setText("24h");
			timeTypeSwitch.setChecked(true);
		}else{
			timeTypeTextView.setText("12h");
		}
		
		//		0-不显示，1-显示
		System.out.println((MyAplication.DevType+"类型uiContent="+uiContent));
		if(uiContent==1){
			showDateSwitch.setChecked(true);
		}
		// Temp mode 0 means the switch is on.
		if(personalData_TempMode==0){
			tempModeSwitch.setChecked(true);
		}
		
		// Five images, one per dial index 0..4. This is why switchUITypeBack resets any type above
		// 4 to 0.
		numberTypeItems = new int[]{R.drawable.numtype0,R.drawable.numtype1,R.drawable.numtype2,R.drawable.numtype3,R.drawable.numtype4};
		TimeUITypeListAdpater devClockListAdpater = new TimeUITypeListAdpater();
		uiTypeSpinner.setAdapter(devClockListAdpater);
		// Set after setAdapter so the spinner's first selection callback, whether from layout or
		// from the setSelection below, is not treated as a user choice.
		auto_uiType=true;
		if(uiType!=0){
			uiTypeSpinner.setSelection(uiType);
		}
		
		String defaultType = getResources().getString(R.string.MyBracelet_OtherSettings_Language_Default);
		String koType = getResources().getString(R.string.MyBracelet_OtherSettings_Language_KO);
		String moreType = getResources().getString(R.string.MyBracelet_OtherSettings_Language_More);
		String iso8859Type = getResources().getString(R.string.MyBracelet_OtherSettings_Language_ISO);
		// The array order defines the language codes 0..3 that are sent with u221 and saved as
		// X6_PersonalData_LanguageTypeCode.
		languageTypeItems = new String[]{
			defaultType,koType,moreType,iso8859Type
		};
		LanguageTypeListAdpater languageClockListAdpater = new LanguageTypeListAdpater();
		languageSpinner.setAdapter(languageClockListAdpater);
		auto_language=true;
		// A system language containing "ko" forces position 1 over any saved code. Otherwise a
		// saved non-zero code is restored.
		if(MyAplication.LanguageType.contains("ko")){
			languageSpinner.setSelection(1);
		}else if(personalData_LanguageTypeCode!=0){
			languageSpinner.setSelection(personalData_LanguageTypeCode);
		}
		
		devInfo_NameTextView.setText(MyAplication.UserCurrentSelcetDevName);
		devInfo_TypeTextView.setText(MyAplication.devHardwareVersion);
		devInfo_FirmwareVersionTextView.setText(String.valueOf(MyAplication.devFirmwareVersion));
		if(MyAplication.devFirmwareVersion_Net_New==null){
			devInfo_FirmwareVersion_New_TextView.setText(getResources().getString(R.string.page_FirmwareUpdate_None_Available));
		}else{
			devInfo_FirmwareVersion_New_TextView.setText(String.valueOf(MyAplication.devFirmwareVersion_Net_New));
		}
		setNotificationAppButton = (RelativeLayout)findViewById(R.id.activity_more_Dev_Set_Notification_RelativeLayout);
		setAntiLostButton = (RelativeLayout)findViewById(R.id.activity_more_Dev_Set_AntiLost_RelativeLayout);
		setBackNotificationSwitch = (SwitchButton)findViewById(R.id.activity_more_Dev_Back_Notification_Switch);
		// If this app has notification access, the switch mirrors MyAplication.isBackNotification.
		// If not, background reception is turned off, the notification app list is rebuilt with
		// defaults, and u218 pushes that list.
		isOpenNotificationAccess = isEnabled_NotificationListeners();
		if(isOpenNotificationAccess){
			//判断后台是否正在接收通知.
			setBackNotificationSwitch.setChecked(MyAplication.isBackNotification);
		}else{
			MyAplication.isBackNotification = false;
			setBackNotificationSwitch.setChecked(false);
			//初始化提醒应用列表.
			MyAplication.appNotificationPackageName = new ArrayList<String>();

			// The QQ and WeChat packages are added only when APPVersionCode is not 2.
			if(MyAplication.APPVersionCode!=2){
				MyAplication.appNotificationPackageName.add("com.tencent.mobileqq");		//QQ
				MyAplication.appNotificationPackageName.add("com.tencent.mm");			//微信
			}
			MyAplication.appNotificationPackageName.add("com.facebook.katana");          //Facebook
			MyAplication.appNotificationPackageName.add("com.twitter.android");			//推特
			MyAplication.appNotificationPackageName.add("com.skype.rover");            //Skype
			MyAplication.appNotificationPackageName.add("com.whatsapp");               //Whatsapp
			
			mHandler.obtainMessage(MainHandler.u218_Set_Notify_Package).sendToTarget();
		}
		setNotificationAppButton.setOnClickListener(this);
		setAntiLostButton.setOnClickListener(this);
		devInfo_CheckUpdateButton.setOnClickListener(this);
		resetDevButton.setOnClickListener(this);
		findDevButton.setOnClickListener(this);
		sedentaryTextView.setOnClickListener(this);
	}
	
	/**
	 * Shows the same firmware texts as the receiver, so both versions are on screen even before
	 * any broadcast arrives.
	 */
	private void initSetView(){
		devInfo_FirmwareVersionTextView.setText(String.valueOf(MyAplication.devFirmwareVersion));
		if(MyAplication.devFirmwareVersion_Net_New==null){
			devInfo_FirmwareVersion_New_TextView.setText(getResources().getString(R.string.page_FirmwareUpdate_None_Available));
		}else{
			devInfo_FirmwareVersion_New_TextView.setText(String.valueOf(MyAplication.devFirmwareVersion_Net_New));
		}
	}
	
	//! 初始化Action.
	private void initSetAction(){
		// The receiver is registered here and unregistered in onDestroy. Change listeners are
		// attached only after initGetView has restored the saved states.
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
		setBackNotificationSwitch.setOnCheckedChangeListener(this);
		timeTypeSwitch.setOnCheckedChangeListener(this);
		disconnectNotiySwitch.setOnCheckedChangeListener(this);
		screenTurnOverSwitch.setOnCheckedChangeListener(this);
		screenAutoLightSwitch.setOnCheckedChangeListener(this);
		screenShowVerticalSwitch.setOnCheckedChangeListener(this);
		tempModeSwitch.setOnCheckedChangeListener(this);
		showDateSwitch.setOnCheckedChangeListener(this);
		logCollectionSwitch.setOnCheckedChangeListener(this);
		statusBarSwitch.setOnCheckedChangeListener(this);
		qqHealthSwitch.setOnCheckedChangeListener(this);
		languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				// The first callback just clears the flag. Every later one sends the new language
				// position to the band and saves it.
				if(auto_language){
					auto_language = false;
				}else{
					//可设置.
					Toast.makeText(OtherSettinsActivity.this, getResources().getString(R.string.MyBracelet_OtherSettings_Task_Process), Toast.LENGTH_SHORT).show();
					mHandler.obtainMessage(MainHandler.u221_Set_Personal_Language, position).sendToTarget();
					edit_Config.putInt("X6_PersonalData_LanguageTypeCode", position);
					edit_Config.commit();
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		uiTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			// As with the language spinner, the first callback only clears auto_uiType.
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				if(auto_uiType){
					auto_uiType = false;
				}else{
					//可设置.
					if(BluetoothLeService_Vidonn2.mConnectionState!=2){
						Toast.makeText(OtherSettinsActivity.this, getString(R.string.Main_Tip_Dev_Not_Connect), Toast.LENGTH_SHORT).show();
					}else{
						uiType = position;
						// The packed byte is recomputed from the new dial and the current date
						// flag, then all three personalOtherData entries are saved.
						personalOtherData[2] = switchUIType(uiType ,uiContent);
						//保存
						edit_Config.putInt("X6_Personal_AntiLost", personalOtherData[0]);
						edit_Config.putInt("X6_Personal_TimeType", personalOtherData[1]);
						edit_Config.putInt("X6_Personal_NumberType", personalOtherData[2]);
						edit_Config.commit();
						// Week language: 0 when the system language contains "zh", else 1. It is
						// also 1 if LanguageType throws, for example when it is null.
						if(MyAplication.DevType==10){
							int week=1;
							try{
								if(MyAplication.LanguageType.toLowerCase().contains("zh")){
									week=0;
								}else{
									week=1;
								}
							}catch(Exception e){
								week=1;
							}
							// Layout shared by every u228 array in this class: [0] time format,
							// [1] date shown, [2] week language, [3] vertical, [4] screen
							// turn-over, [5] raise-to-light, [6] dial index. [7] is left at 0, and
							// all copies must keep this order.
							int[] dataUI = new int[8];
									dataUI[0] = personalOtherData[1];
									dataUI[1] = uiContent;
									//0表示中文星期 1表示其它语言星期
									dataUI[2] = week;
									dataUI[3] = personalData_ScreenAutoLight_Vertical;
									dataUI[4] = personalData_ScreenTurnOver;
									dataUI[5] = personalData_ScreenAutoLight_Switch;
									dataUI[6] = uiType;
									mHandler.obtainMessage(MainHandler.u228_Set_Personal_A6_UI,dataUI).sendToTarget();
						}else{
							// Other device types get the complete personalOtherData array,
							// including the new packed byte.
							mHandler.obtainMessage(MainHandler.u220_Set_Personal_Other,personalOtherData).sendToTarget();
						}
						Toast.makeText(OtherSettinsActivity.this, getResources().getString(R.string.MyBracelet_OtherSettings_Task_Process), Toast.LENGTH_SHORT).show();
					}
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		
	}
	
	@Override
	protected void onResume() {
		// onResume repeats the firmware refresh and the access check. The user may come back from
		// the notification listener settings opened by the access dialog, and the switch then
		// follows the new permission.
		devInfo_FirmwareVersionTextView.setText(String.valueOf(MyAplication.devFirmwareVersion));
		if(MyAplication.devFirmwareVersion_Net_New==null){
			devInfo_FirmwareVersion_New_TextView.setText(getResources().getString(R.string.page_FirmwareUpdate_None_Available));
		}else{
			devInfo_FirmwareVersion_New_TextView.setText(String.valueOf(MyAplication.devFirmwareVersion_Net_New));
		}
		isOpenNotificationAccess = isEnabled_NotificationListeners();
		if(isOpenNotificationAccess){
			//判断后台是否正在接收通知.
			setBackNotificationSwitch.setChecked(MyAplication.isBackNotification);
		}else{
			MyAplication.isBackNotification = false;
			setBackNotificationSwitch.setChecked(false);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The exception is ignored, so teardown continues even if unregistering fails.
		try {
			unregisterReceiver(mGattUpdateReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	private IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("FIRMWAREVERSIONCHANGE");
		// IntentFilter priority affects only the delivery order of ordered broadcasts.
		intentFilter.setPriority(1000);	//优先级提高.
		return intentFilter;
	}
	
	/**
	 * Returns true only when some entry in the enabled-listener setting belongs to this package.
	 * An empty or missing setting returns false.
	 */
	private boolean isEnabled_NotificationListeners(){
		String pkgName = this.getPackageName();
		final String flat = Settings.Secure.getString(this.getContentResolver(), ENABLED_NOTIFICATION_LISTENERS);
		if (!TextUtils.isEmpty(flat)) {
			// Entries are separated by ':'. A malformed entry unflattens to null and is skipped.
			final String[] names = flat.split(":");
			for (int i = 0; i < names.length; i++) {
				final ComponentName cn = ComponentName.unflattenFromString(names[i]);
				if (cn != null) {
					if (TextUtils.equals(pkgName, cn.getPackageName())) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Packs the dial settings into one byte: bit7 is the date flag, bit6 (64) is set for
	 * non-Chinese or unknown language, and the low bits hold the dial type. Example: type 3,
	 * content 1, English gives 128|64|3 = 195 (0xC3). Chinese, content 0, type 2 gives 2.
	 */
	private int switchUIType(int type,int content){
		int lang,reslut = 0;
		try{
			//数字类型
			if(MyAplication.LanguageType.toLowerCase().contains("zh")){
				lang=0;
			}else{
				lang=64;
			}
		}catch(Exception e){
			lang=64;
		}
		// Only content 1 becomes 0x80. Content 0 stays 0 and adds no bit.
		if(content==1){
			content=((content&0x01)<<7);
		}
		
		System.out.println("内容类型content="+content+" week="+lang+" type="+type);
		reslut=reslut | content | lang | type;
		System.out.println("内容类型="+reslut);
		// Parses the firmware version on first use, so the check below compares against a number.
		switchFirmwareVersion();
		// Device type 1 below version 2400, including an unparsed version of 0, gets the bare dial
		// type with no content or language bits.
		if(MyAplication.DevType==1 && firmwareVersion<2400){
			reslut=type;
		}
		
		return reslut;
	}

	/**
	 * Reuses the shared builder. Each call sets the title, items and Cancel button again and shows
	 * a new dialog, so dialogClickListener handles the choice.
	 */
	private void showSedentarySelect(){
		sedentarySelectDialog.setTitle(getResources().getString(R.string.More_Personal_Tip_Sedentary));
		sedentarySelectDialog.setItems(sedentary_Items, dialogClickListener);
		sedentarySelectDialog.setNeutralButton(getResources().getString(R.string.Comm_Btn_Cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		sedentarySelectDialog.show();
	}
	
	/**
	 * Reverses switchUIType for restoring the UI. Bit7 gives content, and the mask 0x3F drops bit6
	 * (language) and bit7. Types 5..63 have no image and fall back to 0.
	 */
	private int[] switchUITypeBack(int temp){
		int content,lang,type;
		if((temp&0x80)==0x80){
			content=1;
		}else{
			content=0;
		}
		lang = 0;
		type = temp&0x3F;
		if(type>4){
			type = 0;
		}
		return new int[]{content,lang,type};
	}
	/**自动转换固件版本号 转为整数*/
	private void switchFirmwareVersion(){
		// Only parses while firmwareVersion is 0 or below. After the first success the value is
		// kept for this activity, and a failed parse leaves 0 so the next call tries again.
		String versionString="";
		if(firmwareVersion<=0){
			if(MyAplication.devFirmwareVersion!=null){
				// Keeps only the digit characters in order. Example: "V1.2.3" becomes "123".
				for(int i=0;i<MyAplication.devFirmwareVersion.length();i++){
					if(Character.isDigit(MyAplication.devFirmwareVersion.charAt(i))){
						versionString = versionString+MyAplication.devFirmwareVersion.charAt(i);
					}
				}
				try{
					// An empty digit string, or one too long for an int, throws, and the version
					// falls back to 0.
					firmwareVersion = Integer.parseInt(versionString);
				}catch(Exception e){
					firmwareVersion=0;
				}
			}else{
				firmwareVersion=0;
			}
		}
	}
	
	private void initSedentaryValue(){
		sedentary_Items[0] = getResources().getString(R.string.More_Personal_Tip_Sedentary_Close);
		// Index i maps to i*5+30 minutes: 1 gives 35, and 19 gives 125.
		for(int i=1;i<20;i++){
			sedentary_Items[i]=String.valueOf(i*5+30);
		}
	}
	
	private DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener(){
        // which is the index into sedentary_Items. Example: which 3 shows "45(minutes)" and sets
        // sedentary to 45. Index 0 turns the alert off.
        public void onClick(DialogInterface dialog, int which){
        	if(which==0){
        		sedentaryTextView.setText(sedentary_Items[which]);
        		sedentary=0;
    		}else{
    			sedentaryTextView.setText(sedentary_Items[which]+"("+getResources().getString(R.string.Comm_Tip_Minute)+")");
    			sedentary=Integer.parseInt(sedentary_Items[which]);
    		}
        	// Without userInfo (see initGetView) the value is kept on this screen only.
        	if(MyAplication.userInfo!=null)
        		MyAplication.userInfo.setSedentary(sedentary);
        	// Device type 10 gets {sedentary, anti-lost, temp mode} in one array. Other types get
        	// u224 with no value attached to the message.
        	if(MyAplication.DevType==10){
    			int[] data = {sedentary,personalOtherData[0],personalData_TempMode};
    			mHandler.obtainMessage(MainHandler.u227_Set_Personal_A6_Config,data).sendToTarget();
    		}else{
    			mHandler.obtainMessage(MainHandler.u224_Set_Personal_Sedentary).sendToTarget();
    		}
        	Toast.makeText(OtherSettinsActivity.this, getResources().getString(R.string.MyBracelet_OtherSettings_Task_Process),Toast.LENGTH_SHORT).show();
        }
    };
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Request 101 comes from the notification app chooser. Only an OK result pushes the
    	// package list again with u218. The anti-lost screen's result (102) is not handled.
    	if(requestCode==101){
    		if(resultCode==RESULT_OK){
    			mHandler.obtainMessage(MainHandler.u218_Set_Notify_Package).sendToTarget();
    		}
    	}
    }
	
	/**
	 * Dispatches taps by view id. Device actions check that the connection state is 2 first,
	 * except the anti-lost row, which opens its screen even after the toast.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{	
		case R.id.activity_more_devsettins_back_button:
			finish();
			break;
		//检测新版本
		case R.id.page_more_mybracelet_devinfo_check_update_button:
			// Both the network and device versions must be present before they can be compared.
			if(MyAplication.devFirmwareVersion_Net_New==null){
				Toast.makeText(OtherSettinsActivity.this, getResources().getString(R.string.page_FirmwareUpdate_None_Available), Toast.LENGTH_SHORT).show();
				return;
			}
			if(MyAplication.devFirmwareVersion==null){
				Toast.makeText(OtherSettinsActivity.this, getResources().getString(R.string.page_FirmwareUpdate_None_Available), Toast.LENGTH_SHORT).show();
				return;
			}
			if(MyAplication.devFirmwareVersion.trim().length()>0){
				try{
					// Both strings lose every non-digit and are compared as integers. Example:
					// "V1.05" against "V1.06" gives 105 against 106, which differ, so main page 4
					// is opened. If either has no digits, parseInt throws and "none available" is
					// shown.
					String regEx="[^0-9]";  
					Pattern p = Pattern.compile(regEx);
					int versionCode_Device = Integer.parseInt(p.matcher(MyAplication.devFirmwareVersion).replaceAll("").trim());
					int versionCode_Net = Integer.parseInt(p.matcher(MyAplication.devFirmwareVersion_Net_New).replaceAll("").trim());
					if(versionCode_Device==versionCode_Net){
						Toast.makeText(OtherSettinsActivity.this, getResources().getString(R.string.page_FirmwareUpdate_None_Available), Toast.LENGTH_SHORT).show();
					}else{
						mHandler.obtainMessage(MainHandler.u2009_Open_MainPage, 4).sendToTarget();
						finish();
					}
				}catch(Exception e){
					Toast.makeText(OtherSettinsActivity.this, getResources().getString(R.string.page_FirmwareUpdate_None_Available), Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(OtherSettinsActivity.this, getResources().getString(R.string.page_FirmwareUpdate_None_Available), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.activity_more_Dev_Set_Notification_RelativeLayout:
			//申请提醒应用.
			Intent myBraceletIntent = new Intent(OtherSettinsActivity.this,SelectNotificationApp_Activity.class);
			startActivityForResult(myBraceletIntent,101);
			break;
		case R.id.activity_more_Dev_Set_AntiLost_RelativeLayout:
			//设置防丢.
			if(BluetoothLeService_Vidonn2.mConnectionState!=2){
				Toast.makeText(OtherSettinsActivity.this, getResources().getString(R.string.Main_Tip_Dev_Not_Connect), Toast.LENGTH_SHORT).show();
			}
			// The flag is set before the anti-lost screen opens, even when the device is not
			// connected.
			MyAplication.AntiLost_Setting = true;
			Intent myAntiLostIntent = new Intent(OtherSettinsActivity.this,AntiLostSettingActivity.class);
			startActivityForResult(myAntiLostIntent,102);
			break;
		case R.id.activity_more_Dev_Set_Bracelet_Reset_RelativeLayout:
			//恢复出厂设置
			if(BluetoothLeService_Vidonn2.mConnectionState!=2){
				Toast.makeText(OtherSettinsActivity.this, getString(R.string.Main_Tip_Dev_Not_Connect), Toast.LENGTH_SHORT).show();
			}else{
				// Reset runs only after the user confirms. u225 with argument 1 resets the device,
				// while the find-device row sends u225 with argument 2.
				SweetAlertDialog resetDevDialog =  new SweetAlertDialog(this,SweetAlertDialog.WARNING_TYPE);
				resetDevDialog.setTitleText(getResources().getString(R.string.MyBracelet_OtherSettings_ResetTip));
				resetDevDialog.setConfirmText(getResources().getString(R.string.Comm_Btn_Sure));
				resetDevDialog.setCancelText(getResources().getString(R.string.Comm_Btn_Cancel));
				resetDevDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						mHandler.obtainMessage(MainHandler.u225_ResetDev,1).sendToTarget();
						OtherSettinsActivity.this.finish();
					}
				});
				resetDevDialog.show();
			}
			break;
		case R.id.activity_more_Dev_Set_seachDev_RelativeLayout:
			//开始查找设备.
			if(BluetoothLeService_Vidonn2.mConnectionState!=2){
				Toast.makeText(OtherSettinsActivity.this, getString(R.string.Main_Tip_Dev_Not_Connect), Toast.LENGTH_SHORT).show();
			}else{
				mHandler.obtainMessage(MainHandler.u225_ResetDev,2).sendToTarget();
			}
			break;
		case R.id.activity_more_personal_Sedentary_TextView:
			if(BluetoothLeService_Vidonn2.mConnectionState!=2){
				Toast.makeText(OtherSettinsActivity.this, getString(R.string.Main_Tip_Dev_Not_Connect), Toast.LENGTH_SHORT).show();
			}else{
				showSedentarySelect();
			}
			break;
		}
	}

	/**
	 * Handles every switch. Device settings first update the local field, then send either a
	 * type-10 array or a per-setting message, then save to preferences. The last three switches
	 * only change app flags.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch(buttonView.getId())
		{
		case R.id.activity_more_Dev_Back_Notification_Switch:
			//打开或者关闭后台服务.isBackNotification
			MyAplication.isBackNotification = isChecked;
			mHandler.obtainMessage(MainHandler.u217_Set_Notify_Switch).sendToTarget();
			if(!isChecked || isOpenNotificationAccess){
				return;
			}
			//需要检测是否有通知权限.
			AlertDialog.Builder notifyTipDialog = new AlertDialog.Builder(this);
			notifyTipDialog.setTitle(getResources().getString(R.string.MyBracelet_OtherSettings_Notify_Accees_Notes));
			notifyTipDialog.setMessage(getResources().getString(R.string.MyBracelet_OtherSettings_Notify_Accees_Notes_Context));
			notifyTipDialog.setPositiveButton(getResources().getString(R.string.Comm_Btn_Sure), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
					startActivity(intent);
				}
			});
			notifyTipDialog.setNegativeButton(getResources().getString(R.string.Comm_Btn_Cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					setBackNotificationSwitch.setChecked(false);
				}
			});
			notifyTipDialog.show();
			break;
		case R.id.activity_more_Dev_Disconnect_Notification_Switch:
			if(BluetoothLeService_Vidonn2.mConnectionState!=2){
				Toast.makeText(OtherSettinsActivity.this, getString(R.string.Main_Tip_Dev_Not_Connect), Toast.LENGTH_SHORT).show();
				buttonView.setChecked(!isChecked);//nothing was sent: the switch shows the band's state again
			}else{
				if(isChecked){
					// Only personalOtherData[0] changes, but all three entries are saved so the
					// stored values match what was sent.
					personalOtherData[0] = 1;
				}else{
					personalOtherData[0] = 0;
				}
				//发出设置命令
				if(MyAplication.DevType==10){
					int[] data = {sedentary,personalOtherData[0],personalData_TempMode};
					mHandler.obtainMessage(MainHandler.u227_Set_Personal_A6_Config,data).sendToTarget();
				}else{
					mHandler.obtainMessage(MainHandler.u220_Set_Personal_Other,personalOtherData).sendToTarget();
				}
				//保存
				edit_Config.putInt("X6_Personal_AntiLost", personalOtherData[0]);
				edit_Config.putInt("X6_Personal_TimeType", personalOtherData[1]);
				edit_Config.putInt("X6_Personal_NumberType", personalOtherData[2]);
				edit_Config.commit();
				Toast.makeText(OtherSettinsActivity.this, getResources().getString(R.string.MyBracelet_OtherSettings_Task_Process),Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.activity_more_Dev_Set_Bracelet_TemporaryMode_Switch:
			if(BluetoothLeService_Vidonn2.mConnectionState!=2){
				Toast.makeText(OtherSettinsActivity.this, getString(R.string.Main_Tip_Dev_Not_Connect), Toast.LENGTH_SHORT).show();
				buttonView.setChecked(!isChecked);//nothing was sent: the switch shows the band's state again
			}else{
				// The temp mode value is inverted: a checked switch stores 0, an unchecked one
				// stores 1.
				if(isChecked){
					personalData_TempMode = 0;
				}else{
					personalData_TempMode = 1;
				}
				Toast.makeText(OtherSettinsActivity.this, getResources().getString(R.string.MyBracelet_OtherSettings_Task_Process),Toast.LENGTH_SHORT).show();
				//发出设置命令
				if(MyAplication.DevType==10){
					int[] data = {sedentary,personalOtherData[0],personalData_TempMode};
					mHandler.obtainMessage(MainHandler.u227_Set_Personal_A6_Config,data).sendToTarget();
				}else{
					mHandler.obtainMessage(MainHandler.u226_Set_Personal_TempMode,personalData_TempMode).sendToTarget();
				}
				edit_Config.putInt("X6_PersonalData_TempMode", personalData_TempMode);
				edit_Config.commit();
			}
			break;
		case R.id.activity_more_Dev_ScreenTurnOver_Switch:
			if(BluetoothLeService_Vidonn2.mConnectionState!=2){
				Toast.makeText(OtherSettinsActivity.this, getString(R.string.Main_Tip_Dev_Not_Connect), Toast.LENGTH_SHORT).show();
				buttonView.setChecked(!isChecked);//nothing was sent: the switch shows the band's state again
			}else{
				if(isChecked){
					personalData_ScreenTurnOver = 1;							//是否打开屏幕翻转
				}else{
					personalData_ScreenTurnOver = 0;
				}
				Toast.makeText(OtherSettinsActivity.this, getResources().getString(R.string.MyBracelet_OtherSettings_Task_Process),Toast.LENGTH_SHORT).show();
				//发出设置命令
				if(MyAplication.DevType==10){
					int week=1;
					try{
						if(MyAplication.LanguageType.toLowerCase().contains("zh")){
							week=0;
						}else{
							week=1;
						}
					}catch(Exception e){
						week=1;
					}
					int[] dataUI = new int[8];
							dataUI[0] = personalOtherData[1];
							dataUI[1] = uiContent;
							//0表示中文星期 1表示其它语言星期
							dataUI[2] = week;
							dataUI[3] = personalData_ScreenAutoLight_Vertical;
							dataUI[4] = personalData_ScreenTurnOver;
							dataUI[5] = personalData_ScreenAutoLight_Switch;
							dataUI[6] = uiType;
							mHandler.obtainMessage(MainHandler.u228_Set_Personal_A6_UI,dataUI).sendToTarget();
				}else{
					mHandler.obtainMessage(MainHandler.u222_Set_Personal_ScreenTurnOver,personalData_ScreenTurnOver).sendToTarget();
				}
				edit_Config.putInt("X6_PersonalData_ScreenTurnOver", personalData_ScreenTurnOver);
				edit_Config.commit();
			}
			break;
		case R.id.activity_more_Dev_HandUpLight_Switch:
			if(BluetoothLeService_Vidonn2.mConnectionState!=2){
				Toast.makeText(OtherSettinsActivity.this, getString(R.string.Main_Tip_Dev_Not_Connect), Toast.LENGTH_SHORT).show();
				buttonView.setChecked(!isChecked);//nothing was sent: the switch shows the band's state again
			}else{
				if(isChecked){
					personalData_ScreenAutoLight_Switch = 1;
				}else{
					personalData_ScreenAutoLight_Switch = 0;
				}
				Toast.makeText(OtherSettinsActivity.this, getResources().getString(R.string.MyBracelet_OtherSettings_Task_Process),Toast.LENGTH_SHORT).show();
				//发出设置命令
				if(MyAplication.DevType==10){
					int week=1;
					try{
						if(MyAplication.LanguageType.toLowerCase().contains("zh")){
							week=0;
						}else{
							week=1;
						}
					}catch(Exception e){
						week=1;
					}
					// Repacks the hand-up value. Example: switch 1 and vertical 1 give 1|(1<<1) =
					// 3, which is saved under X6_PersonalData_HandUpLights.
					personalData_ScreenAutoLight = personalData_ScreenAutoLight_Switch|(personalData_ScreenAutoLight_Vertical<<1);
					int[] dataUI = new int[8];
							dataUI[0] = personalOtherData[1];
							dataUI[1] = uiContent;
							//0表示中文星期 1表示其它语言星期
							dataUI[2] = week;
							dataUI[3] = personalData_ScreenAutoLight_Vertical;
							dataUI[4] = personalData_ScreenTurnOver;
							dataUI[5] = personalData_ScreenAutoLight_Switch;
							dataUI[6] = uiType;
							mHandler.obtainMessage(MainHandler.u228_Set_Personal_A6_UI,dataUI).sendToTarget();
				}else{
					personalData_ScreenAutoLight = personalData_ScreenAutoLight_Switch|(personalData_ScreenAutoLight_Vertical<<1);
					mHandler.obtainMessage(MainHandler.u223_Set_Personal_HandUpLight,personalData_ScreenAutoLight).sendToTarget();
				}
				edit_Config.putInt("X6_PersonalData_HandUpLights", personalData_ScreenAutoLight);
				edit_Config.commit();
			}
			break;
		case R.id.activity_more_Dev_HandUpLight_Vertical_Switch:
			if(BluetoothLeService_Vidonn2.mConnectionState!=2){
				Toast.makeText(OtherSettinsActivity.this, getString(R.string.Main_Tip_Dev_Not_Connect), Toast.LENGTH_SHORT).show();
				buttonView.setChecked(!isChecked);//nothing was sent: the switch shows the band's state again
			}else{
				Toast.makeText(OtherSettinsActivity.this, getResources().getString(R.string.MyBracelet_OtherSettings_Task_Process),Toast.LENGTH_SHORT).show();
				//发出设置命令
				if(MyAplication.DevType==10){
					// For type 10 a checked switch gives vertical 1. Other types store the
					// inverse, which matches the decoding in initGetView.
					if(isChecked){
						personalData_ScreenAutoLight_Vertical = 1;
					}else{
						personalData_ScreenAutoLight_Vertical = 0;
					}
					int week=1;
					try{
						if(MyAplication.LanguageType.toLowerCase().contains("zh")){
							week=0;
						}else{
							week=1;
						}
					}catch(Exception e){
						week=1;
					}
					personalData_ScreenAutoLight = personalData_ScreenAutoLight_Switch|(personalData_ScreenAutoLight_Vertical<<1);
					int[] dataUI = new int[8];
							dataUI[0] = personalOtherData[1];
							dataUI[1] = uiContent;
							//0表示中文星期 1表示其它语言星期
							dataUI[2] = week;
							dataUI[3] = personalData_ScreenAutoLight_Vertical;
							dataUI[4] = personalData_ScreenTurnOver;
							dataUI[5] = personalData_ScreenAutoLight_Switch;
							dataUI[6] = uiType;
							mHandler.obtainMessage(MainHandler.u228_Set_Personal_A6_UI,dataUI).sendToTarget();
				}else{
					if(isChecked){
						personalData_ScreenAutoLight_Vertical = 0;
					}else{
						personalData_ScreenAutoLight_Vertical = 1;
					}
					personalData_ScreenAutoLight = personalData_ScreenAutoLight_Switch|(personalData_ScreenAutoLight_Vertical<<1);
					mHandler.obtainMessage(MainHandler.u223_Set_Personal_HandUpLight,personalData_ScreenAutoLight).sendToTarget();
				}
				edit_Config.putInt("X6_PersonalData_HandUpLights", personalData_ScreenAutoLight);
				edit_Config.commit();
			}
			break;
		case R.id.activity_more_Dev_Set_Bracelet_Time_Type_Switch:
			if(BluetoothLeService_Vidonn2.mConnectionState!=2){
				Toast.makeText(OtherSettinsActivity.this, getString(R.string.Main_Tip_Dev_Not_Connect), Toast.LENGTH_SHORT).show();
				buttonView.setChecked(!isChecked);//nothing was sent: the switch shows the band's state again
			}else{
				// A checked switch means 24h (0), and the label follows.
				if(isChecked){
					//24小时制
					personalOtherData[1] = 0;
					timeTypeTextView.setText("24h");
				}else{
					//12小时制.
					personalOtherData[1] = 1;
					timeTypeTextView.setText("12h");
				}
				//发出设置命令
				if(MyAplication.DevType==10){
					int week=1;
					try{
						if(MyAplication.LanguageType.toLowerCase().contains("zh")){
							week=0;
						}else{
							week=1;
						}
					}catch(Exception e){
						week=1;
					}
					int[] dataUI = new int[8];
							dataUI[0] = personalOtherData[1];
							dataUI[1] = uiContent;
							//0表示中文星期 1表示其它语言星期
							dataUI[2] = week;
							dataUI[3] = personalData_ScreenAutoLight_Vertical;
							dataUI[4] = personalData_ScreenTurnOver;
							dataUI[5] = personalData_ScreenAutoLight_Switch;
							dataUI[6] = uiType;
							mHandler.obtainMessage(MainHandler.u228_Set_Personal_A6_UI,dataUI).sendToTarget();
				}else{
					mHandler.obtainMessage(MainHandler.u220_Set_Personal_Other,personalOtherData).sendToTarget();
				}
				//保存
				edit_Config.putInt("X6_Personal_AntiLost", personalOtherData[0]);
				edit_Config.putInt("X6_Personal_TimeType", personalOtherData[1]);
				edit_Config.putInt("X6_Personal_NumberType", personalOtherData[2]);
				edit_Config.commit();
				Toast.makeText(OtherSettinsActivity.this, getResources().getString(R.string.MyBracelet_OtherSettings_Task_Process),Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.activity_more_Dev_Set_Bracelet_Time_Content_Switch:
			if(BluetoothLeService_Vidonn2.mConnectionState!=2){
				Toast.makeText(OtherSettinsActivity.this, getString(R.string.Main_Tip_Dev_Not_Connect), Toast.LENGTH_SHORT).show();
				buttonView.setChecked(!isChecked);//nothing was sent: the switch shows the band's state again
			}else{
				if(isChecked){
					uiContent = 1;
				}else{
					uiContent = 0;
				}
				//发出设置命令
				if(MyAplication.DevType==10){
					int week=1;
					try{
						if(MyAplication.LanguageType.toLowerCase().contains("zh")){
							week=0;
						}else{
							week=1;
						}
					}catch(Exception e){
						week=1;
					}
					//0表示中文星期 1表示其它语言星期
					personalOtherData[2] = switchUIType(uiType ,uiContent);
					int[] dataUI = new int[8];
							dataUI[0] = personalOtherData[1];
							dataUI[1] = uiContent;
							dataUI[2] = week;
							dataUI[3] = personalData_ScreenAutoLight_Vertical;
							dataUI[4] = personalData_ScreenTurnOver;
							dataUI[5] = personalData_ScreenAutoLight_Switch;
							dataUI[6] = uiType;
							mHandler.obtainMessage(MainHandler.u228_Set_Personal_A6_UI,dataUI).sendToTarget();
				}else{
					personalOtherData[2] = switchUIType(uiType ,uiContent);
					mHandler.obtainMessage(MainHandler.u220_Set_Personal_Other,personalOtherData).sendToTarget();
				}
				//保存
				edit_Config.putInt("X6_Personal_AntiLost", personalOtherData[0]);
				edit_Config.putInt("X6_Personal_TimeType", personalOtherData[1]);
				edit_Config.putInt("X6_Personal_NumberType", personalOtherData[2]);
				edit_Config.commit();
				Toast.makeText(OtherSettinsActivity.this, getResources().getString(R.string.MyBracelet_OtherSettings_Task_Process),Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.activity_more_Dev_Set_Bracelet_Recode_Log_Switch:
			//开启 日志记录 记录通知
			if(isChecked){
				AlertDialog.Builder logcollectionDialog = new AlertDialog.Builder(this);
				logcollectionDialog.setTitle(getResources().getString(R.string.MyBracelet_OtherSettings_LogCollection));
				logcollectionDialog.setMessage(getResources().getString(R.string.MyBracelet_OtherSettings_LogCollection_Tip));
				logcollectionDialog.setPositiveButton(getResources().getString(R.string.Comm_Btn_Sure), new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	MyAplication.isRecodeNotificationLog = true;
		            	edit_Config.putBoolean("X6_LogCollection",MyAplication.isRecodeNotificationLog);
		            	edit_Config.commit();
		            }
		        });
				logcollectionDialog.setNegativeButton(getResources().getString(R.string.Comm_Btn_Cancel), new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	MyAplication.isRecodeNotificationLog = true;
		            	logCollectionSwitch.setChecked(false);
		            }
		        });
				logcollectionDialog.show();
				
			}else if(MyAplication.isRecodeNotificationLog){
				MyAplication.isRecodeNotificationLog = false;
				edit_Config.putBoolean("X6_LogCollection",MyAplication.isRecodeNotificationLog);
            	edit_Config.commit();
			}
			break;
		case R.id.activity_more_Dev_Set_Background_Status_Bar_Switch:
			//系统状态栏
			MyAplication.isOpenStatusBar = isChecked;
			edit_Config.putBoolean("X6_OpenStatusBar",MyAplication.isOpenStatusBar);
        	edit_Config.commit();
        	break;
		case R.id.activity_more_Dev_Set_QQ_Health_Switch:
			//腾讯健康
			MyAplication.isSyncQQHealth = isChecked;
			edit_Config.putBoolean("X6_SyncQQHealth",MyAplication.isSyncQQHealth);
        	edit_Config.commit();
			break;
		}
	}
	
	/**
	 * Shared by both adapters. The dial adapter fills only devImageView, and the language adapter
	 * fills only languageTextView.
	 */
	static class DevViewHolder {
		ImageView devImageView;
		TextView languageTextView;
	}
	
	/**
	 * 表盘数字样式适配器.
	 */
	private class TimeUITypeListAdpater extends BaseAdapter {
		/**
		 * Supplies one image per dial style. getItem and getItemId are not used, because the
		 * selected position is used directly as uiType.
		 */
		private LayoutInflater mInflator;
		
		public TimeUITypeListAdpater() {
			super();
			mInflator = OtherSettinsActivity.this.getLayoutInflater();
		}

		public int getCount() {
			return numberTypeItems.length;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Recycles the row through the holder stored in its tag. A new row is inflated only when
		 * no view is passed in.
		 */
		public View getView(int i, View view, ViewGroup viewGroup) {
			// General ListView optimization code.
			DevViewHolder viewHolder;
			if (view == null) {
				view = mInflator.inflate(R.layout.listitem_dev_number_type,null);
				viewHolder = new DevViewHolder();
				viewHolder.devImageView = (ImageView) view.findViewById(R.id.imageView1);
				view.setTag(viewHolder);
			} else {
				viewHolder = (DevViewHolder) view.getTag();
			}
			viewHolder.devImageView.setImageResource(numberTypeItems[i]);
			return view;
		}

	}
	
	
	/**
	 * 语言类型列表适配器.
	 */
	private class LanguageTypeListAdpater extends BaseAdapter {
		/**
		 * Supplies the four language labels in languageTypeItems. The spinner position is the
		 * language code that is sent and saved.
		 */
		private LayoutInflater mInflator;
		public LanguageTypeListAdpater() {
			super();
			mInflator = OtherSettinsActivity.this.getLayoutInflater();
		}

		public int getCount() {
			return languageTypeItems.length;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Same recycling as the dial adapter, but it sets text on the row's single view.
		 */
		public View getView(int i, View view, ViewGroup viewGroup) {
			// General ListView optimization code.
			DevViewHolder viewHolder;
			if (view == null) {
				view = mInflator.inflate(R.layout.listitem_dev_language_type,null);
				viewHolder = new DevViewHolder();
				viewHolder.languageTextView = (TextView) view.findViewById(R.id.imageView1);
				view.setTag(viewHolder);
			} else {
				viewHolder = (DevViewHolder) view.getTag();
			}
			viewHolder.languageTextView.setText(languageTypeItems[i]);
			return view;
		}

	}
}
