/*
 * Hosts the wristband app's main screen: six content fragments share one container, and the
 * activity binds to the BLE service and runs a background polling loop. Every space_TimerTask ms
 * the loop calls devTask, which sends at most one device request per tick, and then steps through
 * the network sync work. Other classes set the public request flags, and the loop consumes them.
 * While a device request is pending, bluetoothIsUsing and bluetoothUsingTimeCount hold further
 * requests back; mGattUpdateReceiver gets the service's reply broadcasts and clears that lock.
 * onCreate has to build the managers in initModle before the config loaders read preferences
 * through dataManager, and mServiceConnection fills mBluetoothLeService later, asynchronously.
 */
package com.sz.vidonn2.activity.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.sz.page.FragmentContent_Data;
import com.sz.page.FragmentContent_Friends;
import com.sz.page.FragmentContent_HeartRate;
import com.sz.page.FragmentContent_Main;
import com.sz.page.FragmentContent_Sleep;
import com.sz.page.FragmentContent_Upgrade;
import com.sz.smartband.zx.R;
import com.sz.vidonn.activity.device.AlarmClickSettingActivity;
import com.sz.vidonn.activity.device.OtherSettinsActivity;
import com.sz.vidonn.activity.more.PersonalInfoActivity;
import com.sz.vidonn2.activity.bind.SelectDevActivity;
import com.sz.vidonn2.activity.login.LoginActivity;
import com.sz.vidonn2.activity.main.function.MainFunction;
import com.sz.vidonn2.activity.main.function.MainHandler;
import com.sz.vidonn2.activity.main.function.MainOnClickListener;
import com.sz.vidonn2.bluetooth.service.BluetoothLeService_Vidonn2;
import com.sz.vidonn2.bluetooth.service.DevOperation_A6;
import com.sz.vidonn2.module.HeadIcon;
import com.sz.vidonn2.net.Updateversion;
import com.sz.vidonn2.service.MainService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends Activity{


	/**
	 * Action broadcast from the receiver after the firmware version has been read for a non-zero
	 * DevType, so other screens can refresh the version they show.
	 */
	public static final String FIRMWAREVERSIONCHANGE="FIRMWAREVERSIONCHANGE";
	
	
	private final String TAG = MainActivity.class.getSimpleName();
	private BluetoothAdapter mBluetoothAdapter;

	private BluetoothManager bluetoothManager;

	
	/**
	 * dataManager, netManager, mainOnClickListener and mainFunction are created in initModle.
	 * initMustConfig and initUserConfig read preferences through dataManager, so initModle must
	 * run first.
	 */
	public DataManager  dataManager;
	public NetManager netManager;
	public MainOnClickListener mainOnClickListener;
	public MainFunction mainFunction;
	public MyAplication myAplication;
	public PowerManager pm;
	private Context context;
	/**
	 * Built at field initialisation with this activity. It is passed to every fragment, to three
	 * settings activities and to the BLE service once that is bound, so all of them report back
	 * through it.
	 */
	public MainHandler mHandler = new MainHandler(this);
	/**
	 * Created only in the Bluetooth-supported branch of onCreate. Its extras carry opCode 0 when
	 * the background service is started and -1 when onDestroy sends it again.
	 */
	public Intent mainServiceIntent;
	public Bundle mainServiceBundle;
	// 页面分组
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	/**
	 * The fragment on screen now. Each setPage branch hides it before showing or adding the new
	 * fragment and then repoints it, so it must be updated after every commit.
	 */
	private Fragment showContentFragment;
	/**
	 * The fragments are created eagerly and kept for the activity's life, so a page's state
	 * survives being hidden and shown again.
	 */
	public FragmentContent_Main fragmentContent_Main = new FragmentContent_Main();
	public FragmentContent_Data fragmentContent_Data = new FragmentContent_Data();
	public FragmentContent_Sleep fragmentContent_Sleep = new FragmentContent_Sleep();
	public FragmentContent_Friends fragmentContent_Friends = new FragmentContent_Friends();
	public FragmentContent_Upgrade fragmentContent_Upgrade=new FragmentContent_Upgrade();
	public FragmentContent_HeartRate fragmentContent_HeartRate=new FragmentContent_HeartRate();
	//变量设置
	public DrawerLayout mDrawerLayout;
	/**
	 * Page index used by setPage: 0 main, 1 data, 2 sleep, 3 friends, 4 firmware upgrade, 5 heart
	 * rate. devTask and the receiver read it to decide what to poll and which views to refresh.
	 */
	public int currentPageID=0;
	public boolean isUIOnFresh_Main=false;
	public int showCount = 7;
	/**
	 * Row of the seven-day arrays that the main page shows. Row 6 is the newest day, because
	 * initHistoryDateParams fills row i from offset i-6.
	 */
	public static int index_Data_TrendImage=6;
	/**
	 * These three static UI toggles are cleared again in initMustConfig on each creation, since
	 * statics outlive the activity.
	 */
	public static boolean isOpenTrend=false;
	public static boolean isOpenMoreChild=false;
	public static boolean isOpenShare=false;
	public int index_Data_TrendSleep=0;

	public static int historyBest_Step=0;
	public static int historyBest_Distance=0;
	public static int historyBest_calorie=0;
	
	/**
	 * Nine values: year, month, day, hour, minute, second, steps, distance, calorie. That order is
	 * the one the non-DevType-0 branch of the current-sport broadcast fills in.
	 */
	public static int[] dev_Data_CurrentSport;
	/**
	 * Same six-field layout as getCurrentTime. checkSyncAweek compares it with the current time to
	 * decide whether history must be read again.
	 */
	public int[] last_Dev_SyncTime;
	public int[] last_Net_SyncTime;

	/**
	 * Must be non-null before the timer thread will upload week history, alongside
	 * isHistoryDataDevSync.
	 */
	public long[] dev_Data_Aweek_Date_Long;
	private String dev_Data_Version;
	public BluetoothLeService_Vidonn2 mBluetoothLeService;
	
	
	
	/**
	 * Starts at 100 so the upgrade page is not refused before the first battery read arrives.
	 * setPage(4) rejects any level below 60.
	 */
	public int batteryLevel=100;
	
	/**
	 * Consumed only by devTask's firmware-update branch, which calls resetDev once and clears the
	 * flag.
	 */
	public boolean isResetDev=false;
	/**
	 * Set by the logout path of showExitDialog. onDestroy then skips System.exit and switches
	 * background notifications off.
	 */
	private boolean isOutLog=false;

	//时间任务执行
	public boolean bluetoothIsUsing=false;
	/**
	 * Number of polling ticks spent waiting while bluetoothIsUsing is set. devTask lets a request
	 * go as stale once this passes the limit for that kind of request.
	 */
	public int bluetoothUsingTimeCount=0;
	/**
	 * Set when Bluetooth drops during a firmware update. On the next disconnected tick the upgrade
	 * branch rebinds the service once, then only rescans; a GATT_CONNECTED broadcast clears it.
	 */
	public boolean IsInUpgradeFirmwareConnectDev=false;

	/**
	 * Counts polling ticks. The modulo checks in the loop and in devTask (2, 3, 4, 5, 10, 20, 60)
	 * pace work from it, and devTask resets it once it passes 1000 while connected.
	 */
	private int timeTaskTimes=0;
	/**
	 * Counts only the ticks on which the device queue actually ran. Cases 1 and 2 pace
	 * current-sport and battery reads from it.
	 */
	private int devTaskTimes=0;
	/**
	 * Startup stage. Values 0 to 3 mean local data is loading over the first ticks, 1 to 4 step
	 * through the first network fetches, and anything from 4 on means startup is done.
	 */
	private int timeTaskFirst=0;
	/**
	 * Request codes that onActivityResult tells apart; code 1, for the QR scan result, is a
	 * literal there.
	 */
	private int IntentCode_selectDevRequestCode=18;
	private int IntentCode_goSettingBlutoothDevRequestCode=19;
	private int IntentCode_goSettingNotificationAccessRequestCode=20;
	/**
	 * Set while the system "enable Bluetooth" prompt is open, or for 3 s after resetBluetooth, so
	 * devTask does not launch the prompt again.
	 */
	private boolean isRequestBlutoothOpening=false;
	private int IntentCode_openBluetoothDevRequestCode=21;
	public boolean IsOnRestBluetooth=false;
	public boolean IsNeedRestBluetooth=false;
	/**
	 * Set while the Bluetooth-settings dialog or screen is up. The disabled-adapter branch of
	 * devTask stays idle while it is set.
	 */
	public boolean IsGoSetBluetooth=false;
	private int noteShowTimes=0;
	public boolean isChangeView=false;

	/**
	 * Tick length in milliseconds. With the background limit of 70 ticks, the activity finishes
	 * after about 140 s in the background.
	 */
	private int space_TimerTask=2000;
	private boolean firstExcute_TimerTask=true;

	//手机及用户信息
	public String[]	dev_Phone_Info = new String[6];//手机SDK,Version,model,Device,BuildID,SIM号码
	private int currentVersionCode=0;
	public String appUrl="";
	public String appDescription="";
	public String lastSleepData_Date=null;

	//数据备份
	public long lastSync_Net_Date=20001010;
	/**
	 * Together with lastSync_Net_Date, this is passed to the week-data upload as the server sync
	 * point; initDevConfig resets both.
	 */
	public int lastSync_Net_Hour=0;
	/**
	 * Default 20 means abs(month - 20) > 5 for every month 1 to 12, so the first run clears the
	 * image cache. For example, month 3 gives 17.
	 */
	public int lastClean_ImgCache_Month=20;
	
	//个人设置
	public int[]  personalData_Other= new int[3];
	/**
	 * 1 when the locale language contains "ko", otherwise 0; onResume sets it. Case 11 of
	 * devTask_X6 and case 12 of devTask_A6 write it to the device.
	 */
	public int personalData_LanguageTypeCode=0;
	public int personalData_ScreenTurnOver=0;
	public int personalData_handUpLights=0;
	public int personalData_TempMode=0;
	
	
	//定时器任务控制
	public int[] personalData_A6_Config={0,0,3600};
	/**
	 * Eight UI settings that case 10 of devTask_A6 packs into four bytes. Index 6 defaults to 1
	 * and is ORed into the low bits of the UI byte.
	 */
	public int[] personalData_A6_UI={0,0,0,0,0,0,1,0};

	/**
	 * Position in the round-robin device queue. devTask handles 0 to 7, then devTask_X6 handles 8
	 * to 15 or devTask_A6 handles 8 to 12, and the last of those cases wraps it back to 0.
	 */
	int timerTaskID=0;
	private int readHistoryDataTimes=0;
	public boolean isReadHistoryData=false;
	private boolean isReadAlarmClockData=false;
	public boolean isRequstWriteAlarmClock=false;
	public boolean isRequstWritePersonalInfo_Other=false;
	/**
	 * Starts true so the phone language is pushed to the device once, after the first pass through
	 * the queue.
	 */
	public boolean isRequstWritePersonalInfo_Language=true;
	public boolean isRequstWritePersonalInfo_ScreenTurnOver=false;
	public boolean isRequstWritePersonalInfo_HandUpLight=false;
	public boolean isRequstWritePersonalInfo_Sedentary=false;
	public boolean isRequstWriteDevReset=false;
	public boolean isRequstWriteDevFind=false;
	public boolean isRequstWritePersonalInfo_TempMode=false;
	public boolean isRequstWriteA6_Config=false;
	public boolean isRequstWriteA6_UI=false;
	public boolean isRequstWriteA6_HeartRate=false;
	public boolean isPersonInfoNetSync=false;
	public boolean isSleepDataNetSync=false;
	public boolean isStepsDataNetSync_Hour=false;
	public boolean isGetStepsDataNetSync_Day=false;
	public boolean isGetStepsDataNetSync_Week=false;
	public boolean isGetStepsDataNetSync_Month=false;
	public boolean isCheckVersionNetSync=false;
	public boolean isHaveNewVersionUpdate=false;
	public boolean isGetRankingTop3Sync=false;
	public boolean isGetFriendsApplyListSync=false;
	public boolean isGetPKMessageSync=false;
	public boolean isUpdateHistoryDataNetSync=false;
	public boolean isNeedUpateNetSync_HeartRate=false;
	public boolean isGetSleepDataNetSync=false;
	public boolean isGetAlarmClockSync=false;
	public boolean isGetRegistrationID=false;
	public boolean isGetDeviceID=false;
	public boolean isPersonInfoDevReadSync=false;
	public boolean isDevInfoDevSync=false;
	/**
	 * Starts true, so personal data is not written until it is cleared: by a dataOwner mismatch on
	 * the first tick, by a device selection, or by initDevConfig.
	 */
	public boolean isPersonInfoDevSync=true;
	public boolean isAlarmClockDataDevSync=false;
	public boolean isCurrentDateDevSync=false;
	public boolean isHistoryDataDevSync=false;
	public boolean isFirstUpdateHistory=false;


	public int dev_Data_CurrentSport_Temp=0;
	/**
	 * Case 1 of devTask reads current sport on every 10th queued tick, or on any of the first
	 * three.
	 */
	public int dev_Data_CurrentSport_Read_Freq=10;
	public boolean isReadDevCurrentSteps=false;

	public int heartRate=0;

	/**
	 * -1 while in the foreground. onPause sets 1, and each tick in the background then adds one;
	 * both threads guard it by locking the activity.
	 */
	private Integer inBackStackTimes=-1;
	/**
	 * Screen-dim wake lock that keeps the screen on during firmware upgrade. setPage acquires it
	 * for page 4 and releases it when leaving that page.
	 */
	private PowerManager.WakeLock wakeLock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// Must come before setContentView, or the window feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//设置无标题
		context = this;
		setContentView(R.layout.activity_main);

		// The timer loop runs while this flag is true; onDestroy clears it, which ends the loop
		// after its current sleep.
		MyAplication.isAppStart=true;
		initView();
		// 初始化操作
		initModle();
		// Looks up the drawer and menu views, which onResume changes as soon as the activity is
		// shown.
		initLeftMenu();
		// 初始化主页数据
		initHistoryDateParams();
		// 初始化全局配置
		initMustConfig();

		// 初始化用户配置参数
		initUserConfig();

		// Called for order only; the method body is empty.
		setView();			
		// For the activity's whole life: screens shown on top of it rely on it. onDestroy unregisters it.
		IntentFilter filter=makeGattUpdateIntentFilter();
		// Registered before the service is bound, so no broadcast sent in reply to the first
		// connect is missed.
		registerReceiver(mGattUpdateReceiver, filter);
		// 蓝牙相关配置
		if (MyAplication.IsSupportBluetooth4)
		{
			Intent gattServiceIntent = new Intent(MainActivity.this,
					BluetoothLeService_Vidonn2.class);
			// Binding is asynchronous. mBluetoothLeService stays null until onServiceConnected,
			// and devTask rebinds on any tick where it is still null.
			bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
			bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			mBluetoothAdapter = bluetoothManager.getAdapter();

			mainServiceIntent = new Intent(this, MainService.class);
			mainServiceBundle = new Bundle();

			// DevType comes from preferences in initMustConfig. With DevType 0 the background
			// service is not started here.
			if(MyAplication.DevType!=0)
			{
				mainServiceBundle.clear();
				mainServiceBundle.putInt("opCode", 0);
				mainServiceIntent.putExtras(mainServiceBundle);
				/* 启动服务 */
				startService(mainServiceIntent);
			}
			
		}

		// DevType 20 opens the upgrade page at once and never starts the polling thread.
		if(MyAplication.DevType==20)
			setPage(4);
		//客户端进行时间任务控制类
		else
		{
			// mainTimerTaskThread is itself a Thread, but only its run method is used here, inside
			// a new thread. The sleep in that run method is static, so it pauses this new thread.
			new Thread(mainTimerTaskThread).start();
		}

	}
	//
	private void initView() {
		// 获取View类
		fragmentContent_Main.setHandler(mHandler);
		// Every fragment gets the shared handler so that its UI events come back through
		// MainHandler.
		fragmentContent_Data.setHandler(mHandler);
		fragmentContent_Sleep.setHandler(mHandler);
		fragmentContent_Friends.setHandler(mHandler);
		fragmentContent_Upgrade.setHandler(mHandler);
		fragmentContent_HeartRate.setHandler(mHandler);

		fragmentContent_Main.setMain(this);
		fragmentContent_Data.setMain(this);
		fragmentContent_Sleep.setMain(this);
		fragmentContent_Friends.setMain(this);
		// The upgrade fragment gets no setMain call; it gets the BLE service later, through setBle
		// in onServiceConnected.
		fragmentContent_HeartRate.setMain(this);

		fragmentManager = getFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		showContentFragment = fragmentContent_Main;
		// The first page is placed with replace; setPage then switches pages with hide, show and
		// add, so fragments that have been added stay attached.
		fragmentTransaction.replace(R.id.main_content, fragmentContent_Main);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
		//设置页handle
		AlarmClickSettingActivity.setHandler(mHandler);
		PersonalInfoActivity.setHandler(mHandler);
		OtherSettinsActivity.setHandler(mHandler);
		//状态栏显示
		if(MyAplication.sdkVersion>18){
			Window win = getWindow();
			win.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

	}
	
	private void setView() {
	}


	
	
	
	/**
	 * Looks for a helper app by package name. If it is installed with versionCode below 15, a
	 * dialog offers to install the copy bundled in assets. After the scan it always asks about
	 * notification access and returns false.
	 */
	private boolean checkApp(Context context){
		String packageName="com.vidonn.airupgrade";
		List<PackageInfo> firstInfos = context.getPackageManager().getInstalledPackages(0); 
		for(int i = 0; i<firstInfos.size(); ++i){

			PackageInfo info = firstInfos.get(i);
			
			if(packageName.equals(info.packageName))
			{
				if(info.versionCode<15){
					SweetAlertDialog backAlertDialog = new SweetAlertDialog(context,SweetAlertDialog.NORMAL_TYPE);
					backAlertDialog.setTitleText(getResources().getString(R.string.Tip_Tools_Update));
					backAlertDialog.setContentText(getResources().getString(R.string.Friends_Msg_Tip_New_Version_Update));
					backAlertDialog.setConfirmText(getResources().getString(R.string.Comm_Btn_Sure));
					backAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener(){
						
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							// The copy runs on the main thread inside the click handler, and the
							// file is written before the install screen opens.
							copyApkFromAssets(context, "tool.reapk");
							sweetAlertDialog.dismiss();	
						}

					});
					backAlertDialog.show();
				}	

			}	
			
		}
		checkNotificationAccess();	
		return false;
	}

	/**
	 * True only when external storage reports MEDIA_MOUNTED.
	 */
	private boolean hasSDCard() {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;
	}

    /**
     * Copies the asset into a folder under the app cache and opens the package installer on it.
     * The install screen is started only after a complete copy; on IOException it returns false
     * and nothing is launched.
     */
    private boolean copyApkFromAssets(Context context, String fileName){
    	boolean copyIsFinish = false;
    	try {
    		InputStream is = context.getAssets().open(fileName);
    		File file = new File(getCacheDir().getAbsolutePath()+MyAplication.filePath_newapp);

    		if (!file.exists()) {
    			file.mkdirs();
    		}
    		setTraversable(file, getCacheDir().getAbsoluteFile());
    		File apkFile = new File(file, "tool.apk");

    		if (!apkFile.exists()) {
    			apkFile.createNewFile();
    		}

    		apkFile.createNewFile();
    		FileOutputStream fos = new FileOutputStream(apkFile);
    		int count = 0;
    		byte[] buffer = new byte[1024];
    		// Copies in 1 KB chunks until read returns -1 at end of stream; a zero-byte read also
    		// ends the loop.
    		while ((count = is.read(buffer)) > 0) {
    			fos.write(buffer, 0, count);
    		}
    		fos.close();
    		is.close();
    		apkFile.setReadable(true, false);
    		copyIsFinish=true;

 		   Intent intent = new Intent();
 		   // NEW_TASK is needed because the passed context may not be an activity.
 		   intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
 		   intent.setAction(android.content.Intent.ACTION_VIEW);
 		   intent.setDataAndType(Uri.parse("file://"+apkFile.toString()),"application/vnd.android.package-archive");
 		   context.startActivity(intent);

    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    	return copyIsFinish;
		
	}

	/**
	 * Walks upward from dir and sets execute permission for everyone on each directory, stopping
	 * after base. If base is not an ancestor, the walk continues up to the filesystem root.
	 */
	public static void setTraversable(File dir, File base) {
		for (File d = dir.getAbsoluteFile(); d != null; d = d.getParentFile()) {
			d.setExecutable(true, false);
			if (d.equals(base)) {
				break;
			}
		}
	}

	/**
	 * Runs only when access is missing. It seeds a default list of messaging-app packages to
	 * forward, where APPVersionCode 2 leaves out the first two, tells the handler with u218, and
	 * then asks the user to grant access.
	 */
	private void checkNotificationAccess()
	{
		boolean isOpenNotificationAccess=isEnabled_NotificationListeners();
		if(!isOpenNotificationAccess)
		{
			MyAplication.appNotificationPackageName=new ArrayList<String>();

			if(MyAplication.APPVersionCode!=2)
			{
				MyAplication.appNotificationPackageName.add("com.tencent.mobileqq");//添加QQ

				MyAplication.appNotificationPackageName.add("com.tencent.mm");//添加微信
			}
			MyAplication.appNotificationPackageName.add("com.facebook.katana"); //FB
			MyAplication.appNotificationPackageName.add("com.twitter.android");//推特
			MyAplication.appNotificationPackageName.add("com.skype.rover");//Skype
			MyAplication.appNotificationPackageName.add("com.whatsapp");      //WhatsApp
			mHandler.obtainMessage(MainHandler.u218_Set_Notify_Package).sendToTarget();

			/**
			 * 弹出框提示
			 */
			AlertDialog.Builder notifyTipDialog = new AlertDialog.Builder(this);
			notifyTipDialog.setTitle(getResources().getString(R.string.MyBracelet_OtherSettings_Notify_Accees_Notes));
			notifyTipDialog.setMessage(getResources().getString(R.string.MyBracelet_OtherSettings_Notify_Accees_Notes_Context));
			notifyTipDialog.setPositiveButton(getResources().getString(R.string.Comm_Btn_Sure), 
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
					// The result comes back in onActivityResult, which checks access again and
					// switches background notifications on or off.
					startActivityForResult(intent, IntentCode_goSettingNotificationAccessRequestCode);
				}
			});
			notifyTipDialog.setNegativeButton(getResources().getString(R.string.Comm_Btn_Cancel), 
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			notifyTipDialog.show();
		}
	}

	/**
	 * 检查设备是否赋予通知读取权限
	 * @return
	 */
	private boolean isEnabled_NotificationListeners()
	{
		String pkgName = getPackageName();
		String enabledNotificationListeners_Temp="enabled_notification_listeners";
		final String flat = Settings.Secure.getString(getContentResolver(),
				enabledNotificationListeners_Temp);
		if (!TextUtils.isEmpty(flat)) {
			final String[] names = flat.split(":");
			for (int i = 0; i < names.length; i++) {
				// unflattenFromString returns null for malformed entries, which are skipped.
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

	//初始化控制类
	private void initModle() {
		dataManager =new DataManager(MainActivity.this,mHandler);
		netManager=new NetManager(MainActivity.this,mHandler);
		mainOnClickListener =new MainOnClickListener(MainActivity.this);
		mainFunction=new  MainFunction(MainActivity.this);
		myAplication=(MyAplication) this.getApplicationContext();
		pm = ((PowerManager)getSystemService(POWER_SERVICE));
		WindowManager wm = this.getWindowManager();

		MyAplication.screenWidth=wm.getDefaultDisplay().getWidth();
		MyAplication.screenHight=wm.getDefaultDisplay().getHeight();
		// Created but not acquired; setPage(4) acquires it and leaving page 4 releases it.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "MyTag");



		MyAplication.currentTime = getCurrentTime();
		// Posted to the handler with a 2 s delay, so the package scan and its dialogs run on the
		// main thread once startup has finished.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				checkApp(context);
			}
		}, 2000);
	}

	//全局配置文件
	private void initMustConfig() {
		// 配置蓝牙绑定
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
				== false) {
			MyAplication.IsSupportBluetooth4 = false;
		} else {
			MyAplication.IsSupportBluetooth4 = true;
		}
		isOpenTrend=false;
		isOpenMoreChild=false;
		isOpenShare=false;
		isReadHistoryData=false;

		MyAplication.UserCurrentSelcetDevAddr=dataManager.sharedprefernces_Config.getString("UserCurrentSelcetDevAddr", "");
		MyAplication.UserCurrentSelcetDevName=dataManager.sharedprefernces_Config.getString("UserCurrentSelcetDevName", "");
		MyAplication.userID=dataManager.sharedprefernces_Config.getString("UserID", "");
		MyAplication.userPW=dataManager.sharedprefernces_Config.getString("UserPW", "");
		MyAplication.dataOwner=dataManager.sharedprefernces_Config.getString("dataOwner", "");
		MyAplication.isUnitMetric=dataManager.sharedprefernces_Config.getBoolean("isUnitMetric", true);//单位，默认公制

		// DevType selects the device protocol across the class: 0, 10 and 20 each take their own
		// branches, and other values share the remaining paths.
		MyAplication.DevType=dataManager.sharedprefernces_Config.getInt("DevType", 0);
		// The heart-rate switch setting exists only for DevType 10.
		if(MyAplication.DevType==10){
			MyAplication.personalData_A6_HeartRate_Config=dataManager.sharedprefernces_Config.getInt("HeartRate_Switch_Config", 0);
		}
		
		MyAplication.isRecodeNotificationLog=dataManager.sharedprefernces_Config.getBoolean("X6_LogCollection", false);//默认不开启记录蓝牙
		MyAplication.isOpenStatusBar=dataManager.sharedprefernces_Config.getBoolean("X6_OpenStatusBar", true);
		MyAplication.isSyncQQHealth=dataManager.sharedprefernces_Config.getBoolean("X6_SyncQQHealth", true);

		try{
			PackageManager pm=this.getPackageManager();
			PackageInfo pi= pm.getPackageInfo(this.getPackageName(), 0);
			// On failure currentVersionCode stays 0, so checkUpdateInfo would report any positive
			// server code as newer.
			currentVersionCode=pi.versionCode;
			MyAplication.currentVersionName=pi.versionName;
		}catch(Exception e)
		{

		}
		//初始化手机型号，版本等参数
		TelephonyManager phoneMgr=(TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		// Order of the stored fields: SDK, release, model, device, build id, line number. Index 2
		// (model) is compared in the GATT_ERROR branch.
		dev_Phone_Info[0]=android.os.Build.VERSION.SDK; 
		dev_Phone_Info[1]=android.os.Build.VERSION.RELEASE;
		dev_Phone_Info[2]=android.os.Build.MODEL; 
		dev_Phone_Info[3]=android.os.Build.DEVICE;
		dev_Phone_Info[4]=android.os.Build.ID;
		dev_Phone_Info[5]=phoneMgr.getLine1Number();//获取SIM

	}

	//初始化用户配置项
	private void initUserConfig() {
		if(MyAplication.userID.equals(MyAplication.dataOwner))
		{
			last_Dev_SyncTime=dataManager.getLastSyncTime_WeekData();
			try{
				// The catch keeps the default when the stored value has another type.
				lastSync_Net_Date=dataManager.sharedprefernces_Config.getLong("lastSync_Net_Date", 20001010);
			}catch(Exception e)
			{
				lastSync_Net_Date=20001010;
			}
			lastClean_ImgCache_Month=dataManager.sharedprefernces_Config.getInt("lastClean_ImgCache_Month", 20);
			lastSync_Net_Hour=dataManager.sharedprefernces_Config.getInt("lastSync_Net_Hour", 0);//最后同步时间

			// The stored sleep date is cut at its first space, and it is dropped when its year is
			// earlier than the current year. For example, "2015-06-01 08:00" in 2016 gives 2016 -
			// 2015 > 0, so the value becomes null.
			lastSleepData_Date=dataManager.sharedprefernces_Config.getString("lastSleepData_Date", null);
			if(lastSleepData_Date!=null)
	        {
	          	// The split is done before trimming, but only date[0] (the year) is parsed, so a
	          	// time part left in date[2] does not matter.
	          	String[] date=lastSleepData_Date.split("-");
	        	if(lastSleepData_Date.indexOf(" ")!=-1)
	               lastSleepData_Date=(String) lastSleepData_Date.subSequence(0, lastSleepData_Date.indexOf(" "));
	        	if(date.length==3)
	        	{
	        		int year=0;
	        		try{
	        		  // An unparsable year leaves 0, so the saved date is discarded.
	        		  year=Integer.parseInt(date[0]);
	        		}catch(Exception e)
	        		{
	        			
	        		}
	        		if(MyAplication.currentTime[0]-year>0)
	        		  lastSleepData_Date=null;
	        	}
	        }
			if(MyAplication.DevType!=0)
			   dataManager.getAppPackageNotifyFromDB_Async();


			MyAplication.OtherloginID=dataManager.sharedprefernces_Config.getInt("OtherloginID", 0);
			MyAplication.isBackNotification=dataManager.sharedprefernces_Config.getBoolean("isBackNotification", false);//是否后台推送
			MyAplication.isBackAntiLost=dataManager.sharedprefernces_Config.getBoolean("AntiLost_ListenLost", false);//防丢后台运行

			MyAplication.sleepStartH=dataManager.sharedprefernces_Config.getInt("sleepStartH", 0);
			MyAplication.sleepStartM=dataManager.sharedprefernces_Config.getInt("sleepStartM", 0);
			MyAplication.sleepStopH=dataManager.sharedprefernces_Config.getInt("sleepStopH", 0);
			MyAplication.sleepStopM=dataManager.sharedprefernces_Config.getInt("sleepStopM", 0);

			//初始化设备配置信息
			MyAplication.silentEnable=dataManager.sharedprefernces_Config.getInt("silentEnable", 0);
			MyAplication.silentStartH=dataManager.sharedprefernces_Config.getInt("silentStartH", 0);
			MyAplication.silentStartM=dataManager.sharedprefernces_Config.getInt("silentStartM", 0);
			MyAplication.silentStopH=dataManager.sharedprefernces_Config.getInt("silentStopH", 0);
			MyAplication.silentStopM=dataManager.sharedprefernces_Config.getInt("silentStopM", 0);


			MyAplication.siesta_Enable=dataManager.sharedprefernces_Config.getBoolean("siestaEnable", false);
			// Siesta bounds are minutes from midnight: 750 is 12:30 and 810 is 13:30.
			MyAplication.startTime_AllMinutes_Siesta=dataManager.sharedprefernces_Config.getInt("siestaStart", 750);//12.5 小时制
			MyAplication.endTime_AllMinutes_Siesta=dataManager.sharedprefernces_Config.getInt("siestaStop", 810);//13.5 小时制

			//X6
			MyAplication.X6_dev_Data_LastSync_Date=dataManager.sharedprefernces_Config.getInt("X6_dev_Data_LastSync_Date", 20001010);//X6手环同步时间
			MyAplication.X6_dev_Data_LastSync_Hour=dataManager.sharedprefernces_Config.getInt("X6_dev_Data_LastSync_Hour", 0);

			//A6 
			MyAplication.A6_dev_Data_LastSync_Date_HeartRate=dataManager.sharedprefernces_Config.getInt("A6_dev_Data_LastSync_Date_HeartRate", 20001010);//A6
			MyAplication.A6_dev_Data_LastSync_Hour_HeartRate=dataManager.sharedprefernces_Config.getInt("A6_dev_Data_LastSync_Hour_HeartRate", 0);

			MyAplication.userInfo=dataManager.getUserInfoData();//从本地数据库获取用户信息
			MyAplication.userInfo.setDeviceID(MyAplication.UserCurrentSelcetDevName);
			try{
			   // Weight and height are stored as strings. Defaults of 60 and 175 apply when
			   // parsing fails, and distance and calorie maths in the receiver use these values.
			   MyAplication.userWeight=Integer.parseInt(MyAplication.userInfo.getWeight());//初始化体重
			}catch(Exception e)
			{
				MyAplication.userWeight=60;
			}
			try{
				MyAplication.userHeight=Integer.parseInt(MyAplication.userInfo.getHeight());//初始化身高
			}catch(Exception e)
			{
				MyAplication.userHeight=175;
			}

			// The avatar loads asynchronously; the drawer shows it on open once
			// MyAplication.myIcon is set.
			netManager.getImgFromFileToHandler("myIcon.jpg");
		}
		else
		{
			// A different user's data must not be shown, so every local record and the device sync
			// markers are cleared.
			dataManager.deletAllData_Async();
			dataManager.initDevLastSyncData();
		}
	}

	//初始化历史数据显示参数
	private void initHistoryDateParams() {
		if(MyAplication.historyDate_Map==null)
		{
			MyAplication.historyDate_Map=new int[7][4];//序号，年，月，日
		}
		if(MyAplication.standyDate==null)
		{
			MyAplication.standyDate=new int[7];
		}
		for(int i=0;i<MyAplication.historyDate_Map.length;i++)
		{
			Calendar tDate=NetManager.GetMonthtoDate_Date(0, 0, i-6);
			int year=tDate.get(Calendar.YEAR);
			int Mon=tDate.get(Calendar.MONTH)+1;
			int Day=tDate.get(Calendar.DAY_OF_MONTH);
			MyAplication.historyDate_Map[i]=new int[]{i+1,year,Mon,Day};//序号，年，月，日
			MyAplication.standyDate[i]=year*10000+Mon*100+Day;
		}
	}

	//云端手机闹钟设置
	public void setAlarmClock() {
		//云端手机保存的闹钟数据
		if(MyAplication.dev_Data_AlarmClock!=null&&MyAplication.dev_Data_AlarmClock.length==8)
		{
			dataManager.setAlarmClockToDB_Async(MyAplication.dev_Data_AlarmClock,MyAplication.clockName);
		}
		//删除或者修改闹钟
		if(MyAplication.isUserUpdate_dev_Data_AlarmClock&&MyAplication.dev_Data_AlarmClock!=null)
		{
			if(mBluetoothLeService==null)
			{
				setBluetoothUsing(false);
			}
			else
			{
				MyAplication.isUserUpdate_dev_Data_AlarmClock=false;
				// Both device paths assume eight alarm rows with at least five fields each.
				if(MyAplication.dev_Data_AlarmClock.length==8)
				{
					int[][]Clock1=new int[4][5];
					for (int i=0;i<4;i++)
					{
						Clock1[i][0]=MyAplication.dev_Data_AlarmClock[i][0];
						Clock1[i][1]=MyAplication.dev_Data_AlarmClock[i][1];
						Clock1[i][2]=MyAplication.dev_Data_AlarmClock[i][2];
						Clock1[i][3]=MyAplication.dev_Data_AlarmClock[i][3];
						Clock1[i][4]=MyAplication.dev_Data_AlarmClock[i][4];
					}
					// DevType 0 takes two writes of four alarms. The second goes 500 ms later on
					// the handler, and the write request is cleared only after it, so the queue
					// does not start another write in between.
					if(MyAplication.DevType==0){
						mBluetoothLeService.writeAlarmClockData(0, Clock1);
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								int[][]Clock1=new int[4][5];
								for (int i=4;i<8;i++)
								{
									Clock1[i-4][0]=MyAplication.dev_Data_AlarmClock[i][0];
									Clock1[i-4][1]=MyAplication.dev_Data_AlarmClock[i][1];
									Clock1[i-4][2]=MyAplication.dev_Data_AlarmClock[i][2];
									Clock1[i-4][3]=MyAplication.dev_Data_AlarmClock[i][3];
									Clock1[i-4][4]=MyAplication.dev_Data_AlarmClock[i][4];
								}
								mBluetoothLeService.writeAlarmClockData(1, Clock1);
								isRequstWriteAlarmClock=false;
							}
						}, 500);
					}
					else
					{
						// Other device types take all eight alarms in one write.
						mBluetoothLeService.writeAlarmClockData(0, MyAplication.dev_Data_AlarmClock);
						isRequstWriteAlarmClock=false;
					}
				}
				else
				{
					setBluetoothUsing(false);
				}
			}
		}
		else
		{
			setBluetoothUsing(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Setting -1 stops the background countdown in the timer thread; the lock matches the one
		// the loop holds.
		synchronized (this) {
			inBackStackTimes=-1;
		}
		System.gc();
		MyAplication.isQQOpenAPP=false;
		MyAplication.isAppOnFront=true;
		MyAplication.AntiLost_Setting=false;
		//获取当前用户语言环境
		Locale locale = getResources().getConfiguration().locale;
		MyAplication.LanguageType = locale.getLanguage();
		// Korean selects language code 1; every other locale falls back to 0.
		if(MyAplication.LanguageType.contains("ko"))
			personalData_LanguageTypeCode=1;
		else
			personalData_LanguageTypeCode=0;

		// timerTaskID below 10 keeps this away from the middle of the later device-queue cases.
		if(MyAplication.APPVersionCode==0&&timerTaskID<10)
		   initJPush();

		if(currentPageID==0)
			fragmentContent_Main.showWaveAnimation();
		// A unit change on another screen is shown here by redrawing today's totals; -1 asks
		// showCurrentData to sum the hours itself.
		if(MyAplication.isUnitChange)
		{
			if(MyAplication.dev_Data_AWeek_Steps!=null)
			{
				String date=MyAplication.currentTime[0]+"/"+MyAplication.currentTime[1]+"/"+MyAplication.currentTime[2];
				showCurrentData(date,index_Data_TrendImage,0,-1);}
			MyAplication.isUnitChange=false;
		}

		// DevType 0 has no silent-mode or extra-settings entries, so those drawer items and their
		// divider lines are hidden.
		if(MyAplication.DevType==0)
		{
			otherSettingsButton.setVisibility(View.GONE);
			silentSetButton.setVisibility(View.GONE);
			otherSettingsButton_line.setVisibility(View.GONE);
			silentSetButton_line.setVisibility(View.GONE);
		}
		else
		{
			otherSettingsButton.setVisibility(View.VISIBLE);
			silentSetButton.setVisibility(View.VISIBLE);
			otherSettingsButton_line.setVisibility(View.VISIBLE);
			silentSetButton_line.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPause() {
		MyAplication.isAppOnFront=false;
		synchronized(this) {
			// From here on, each timer tick adds one; at 71 the activity finishes.
			inBackStackTimes=1;
		}
		super.onPause();
	}

	/**
	 * Rewrites a Chinese language code to "zh_CN"; checkUpdateInfo later tests only whether "zh"
	 * appears.
	 */
	protected void initJPush(){
		if(MyAplication.LanguageType.contains("zh"))//中文
			MyAplication.LanguageType = "zh_CN";
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After device selection, address and name are reloaded from preferences.
		// isPersonInfoDevSync is cleared so that personal data goes to the new device, and DevType
		// 20 moves straight to the upgrade page.
		if (requestCode == IntentCode_selectDevRequestCode) {
			isPersonInfoDevSync=false;
			MyAplication.isInSelectDev=false;
			MyAplication.UserCurrentSelcetDevAddr=dataManager.sharedprefernces_Config.getString("UserCurrentSelcetDevAddr", "");
			MyAplication.UserCurrentSelcetDevName=dataManager.sharedprefernces_Config.getString("UserCurrentSelcetDevName", "");
			fragmentContent_Main.textView_DevName.setText(MyAplication.UserCurrentSelcetDevName+"");
			if(MyAplication.DevType==0)
				MyAplication.isBackNotification=false;
			else if(MyAplication.DevType==20)
			{
				setPage(4);
			}
		}
		else if(requestCode==IntentCode_openBluetoothDevRequestCode)
		{
			isRequestBlutoothOpening=false;
			if(resultCode==Activity.RESULT_OK)
			{
				// A granted enable request clears the reset flag so that GATT errors can start a
				// new reset.
				IsOnRestBluetooth=false;
			}
		}
		else if(requestCode==IntentCode_goSettingBlutoothDevRequestCode)
		{
			IsGoSetBluetooth=false;
		}
		else if(requestCode==IntentCode_goSettingNotificationAccessRequestCode)
		{
			if(isEnabled_NotificationListeners())
			{
              MyAplication.isBackNotification=true;
              mHandler.obtainMessage(MainHandler.u217_Set_Notify_Switch).sendToTarget();//启动后台定时任务
			}
			else
			{
				MyAplication.isBackNotification=false;
			}
		}
		else if(requestCode == 1){ //二维码扫描回调
            if (resultCode == RESULT_OK) {
                if (MyAplication.netEnable) {
                    String result = data.getStringExtra("RESULT");
                    if (result != null ) {
                        String[] resultData = result.trim().split("-");
                        if (resultData.length > 0) {
                            if(resultData[0].contains("@")) {//姓名包含@标识
                                netManager.setFriendAdd(MyAplication.userID,resultData[0]);
                                Toast.makeText(this,this.getResources().getString(R.string.page_friends_send_ok), Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(this,this.getResources().getString(R.string.Login_Tip_No_User), Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(this,this.getResources().getString(R.string.Login_Tip_No_User), Toast.LENGTH_SHORT).show();
                        }
                    }
                }else{
                    Toast.makeText(this,this.getResources().getString(R.string.Comm_Tip_NetWork_Enable), Toast.LENGTH_SHORT).show();
                }
            }
		}
	}

	@Override
	protected void onDestroy() {
		try{
			// The lock is held only while the upgrade page is shown.
			if(wakeLock.isHeld())//升级页的常亮
				wakeLock.release();
			MyAplication.isAppStart=false;
			isReadHistoryData=false;

			// opCode -1 tells the background service to wind down its work for this device type.
			if(MyAplication.DevType!=0)
			{
				mainServiceBundle.clear();
				mainServiceBundle.putInt("opCode", -1);
				mainServiceIntent.putExtras(mainServiceBundle);
				/* 启动服务 */
				startService(mainServiceIntent);
			}

			Log.e(TAG, "解除绑定 ");
			// Paired with the registration in onCreate; a second unregister would throw and fall
			// into the catch below.
			unregisterReceiver(mGattUpdateReceiver);
			if (MyAplication.IsSupportBluetooth4)
				if(mBluetoothLeService != null)
				{
					MyAplication.isInFirmwareUpdate=false;
					unbindService(mServiceConnection);
					mBluetoothLeService = null;
					// When neither background notification nor anti-lost is enabled, the service
					// is stopped and the process exits. That exit is skipped when an outside app
					// opened this one, and when the user is logging out to the login screen.
					if(!MyAplication.isBackNotification&&!MyAplication.isBackAntiLost)
					{
						stopService(mainServiceIntent);
						if(!MyAplication.isQQOpenAPP&&!isOutLog)
							System.exit( 0);
					}
					if(isOutLog)
						MyAplication.isBackNotification=false;
				}
		}
		catch(Exception e)
		{
			// Any failure during teardown also ends the process.
			System.exit( 0);
		}
		super.onDestroy();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (currentPageID == 3) {
				switch (fragmentContent_Friends.friendsCurrentPageID) {
				case 4:
				case 11:
				case 12:
					fragmentContent_Friends.friendsTitleChange(1);//回到选项卡
					break;		
				default:
					setPage(0);//回到第一个界面
					break;
				}
			} else {//不是第三个界面
				if (currentPageID == 4) {
					SweetAlertDialog backAlertDialog = new SweetAlertDialog(this,
							SweetAlertDialog.NORMAL_TYPE);
					backAlertDialog.setTitleText(getResources().getString(
							R.string.Scan_Tip_Tip));
					backAlertDialog.setContentText(getResources().getString(
							R.string.page_FirmwareUpdate_IsUpdate));
					backAlertDialog.setConfirmText(getResources().getString(
							R.string.Comm_Btn_Sure));
					backAlertDialog
							.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									setPage(0);
									fragmentContent_Upgrade.updateFirmwareRoundProgressBar.setProgress(0);
									fragmentContent_Upgrade.statusTextView.setText("");
									sweetAlertDialog.dismiss();
								}
							});
					backAlertDialog.setCancelText(getResources().getString(
							R.string.Comm_Btn_Cancel));
					backAlertDialog.show();
				} else {
					if (currentPageID == 0) {
						if(fragmentContent_Main.pageID==1)
						{
							fragmentContent_Main.setHeartRateTestAnimition(false);
							fragmentContent_Main.viewPager_Data.setCurrentItem(0);
							return false;
						}
					}
					else if(currentPageID!=0)
					{
						setPage(0);
						return false;
					}
					if (fragmentContent_Main.relativeLayout_more_opration
							.getVisibility() == View.VISIBLE) {
						fragmentContent_Main.changeMenuShow();
					} else {
						if(fragmentContent_Friends.isOnFriendsDialog)
						{
							fragmentContent_Friends.isOnFriendsDialog=false;
						}
						exitBy2Click();

					}
				}
			}
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Static, so the double-press window is shared by all instances; a Timer thread resets it,
	 * without synchronisation.
	 */
	private static Boolean isExit = false;

	private void exitBy2Click() {
		if (!isExit) {
			isExit = true; // 准备退出
			Toast.makeText(this,
					getResources().getString(R.string.Comm_Tip_DoubleClickExit),
					Toast.LENGTH_SHORT).show();
			// A new Timer thread is created on each first press and cancels the exit window after
			// 2000 ms.
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); //如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

		} else {
			finish();
		}
	}

	/**
	 * 设备设置
	 * 0:不删除任何数据，
	 * 1：删除设备配置数据，重新读取设备数据，保留本地基本数据，
	 * 2：删除所有数据并注销账号
	 */
	public void initDevConfig(int type){
		if(type==2)
		{
			MyAplication.DevType=0;
			dataManager.cleanConfig();
			type=1;
			try{
				mBluetoothLeService.disconnect(true);
				mBluetoothLeService.close();}
			catch(Exception e)
			{}
		}
		if(type==1)
		{
			lastSync_Net_Hour=0;
			lastSync_Net_Date=20001010;
			MyAplication.X6_dev_Data_LastSync_Date=20001010;//X6手环同步时间
			MyAplication.X6_dev_Data_LastSync_Hour=0;
			MyAplication.A6_dev_Data_LastSync_Date_HeartRate=20001010;//A6
			MyAplication.A6_dev_Data_LastSync_Hour_HeartRate=0;

			isCurrentDateDevSync=false;
			MyAplication.UserCurrentSelcetDevAddr="";
			MyAplication.UserCurrentSelcetDevName="";
			dataManager.setConfig("UserCurrentSelcetDevAddr", MyAplication.UserCurrentSelcetDevAddr);
			dataManager.setConfig("UserCurrentSelcetDevName", MyAplication.UserCurrentSelcetDevName);
			dataManager.setData("lastSync_Net_Hour", lastSync_Net_Hour);
			dataManager.setData("lastSync_Net_Date", lastSync_Net_Date);
			
			//X6
			dataManager.setLastSyncTime_WeekData_X6(MyAplication.X6_dev_Data_LastSync_Date,MyAplication.X6_dev_Data_LastSync_Hour);
			
			//A6 
			dataManager.setLastSyncTime_WeekData_A6(MyAplication.A6_dev_Data_LastSync_Date_HeartRate,MyAplication.A6_dev_Data_LastSync_Hour_HeartRate);

			timeTaskTimes=0;
			isPersonInfoDevSync=false;
			isAlarmClockDataDevSync=false;
			isCurrentDateDevSync=false;//设置当前时间
			isDevInfoDevSync=false;
			isHistoryDataDevSync=false;
			isUpdateHistoryDataNetSync=false;
			isNeedUpateNetSync_HeartRate=false;
			isCheckVersionNetSync=false;
			// The year 2000 never equals the current year, so checkSyncAweek asks for a full
			// history read on the next pass.
			last_Dev_SyncTime=new int[]{2000,1,1,1,1,1};
			dataManager.setLastSyncTime_WeekData(last_Dev_SyncTime);
		}
	}
	public void setPage(int page) {
		// Asking for the page already shown does nothing. Leaving page 4 turns off the upgrade
		// mode, unlocks the drawer and releases the wake lock.
		if (currentPageID != page) {
			if (currentPageID == 4) {
				MyAplication.isInFirmwareUpdate = false;
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.LEFT);
				wakeLock.release();
			}
			fragmentTransaction = fragmentManager.beginTransaction();
			currentPageID = page;
			switch (page) {
			case 0:
				if (fragmentContent_Main.isAdded()) {
					// Each case hides the current fragment, then shows the target if it was added
					// before or adds it to the container the first time.
					fragmentTransaction.hide(showContentFragment);
					fragmentTransaction.show(fragmentContent_Main);
				} else {
					fragmentTransaction.hide(showContentFragment);
					fragmentTransaction.add(R.id.main_content, fragmentContent_Main);
				}
				fragmentTransaction.setCustomAnimations( R.anim.enteranim_r_l,
						R.anim.exitanim_r_l);
				fragmentTransaction.addToBackStack(null);
				// commitAllowingStateLoss lets page changes from onActivityResult, broadcasts and
				// dialogs go through even after state has been saved.
				fragmentTransaction.commitAllowingStateLoss();
				showContentFragment = fragmentContent_Main;
				fragmentContent_Main.showWaveAnimation();
				break;
			case 1:
				if (fragmentContent_Data.isAdded()) {
					fragmentTransaction.hide(showContentFragment);
					fragmentTransaction.show(fragmentContent_Data);
				} else {
					fragmentTransaction.hide(showContentFragment);
					fragmentTransaction.add(R.id.main_content, fragmentContent_Data);
				}
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commitAllowingStateLoss();
				showContentFragment = fragmentContent_Data;
				fragmentContent_Data.setData();
				fragmentContent_Data.showWaveAnimation();
				// The flag_get_location_data_* guards make each local-database load happen only on
				// the first visit to its page.
				if(!flag_get_location_data_steps)
				{
					flag_get_location_data_steps=true;
					if(MyAplication.DevType !=0){
						dataManager.getWeekDataFromDB_Async_X6();//第一时间从本地加载数据
					}
				}
				break;
			case 2:
				if (fragmentContent_Sleep.isAdded()) {
					fragmentTransaction.hide(showContentFragment);
					fragmentTransaction.show(fragmentContent_Sleep);
				} else {
					fragmentTransaction.hide(showContentFragment);
					fragmentTransaction.add(R.id.main_content, fragmentContent_Sleep);
				}		
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commitAllowingStateLoss();
				showContentFragment = fragmentContent_Sleep;
				fragmentContent_Sleep.setData();
				fragmentContent_Sleep.showWaveAnimation();
				if(!flag_get_location_data_steps)
				{
					flag_get_location_data_steps=true;
					if(MyAplication.DevType !=0){
						dataManager.getWeekDataFromDB_Async_X6();//第一时间从本地加载数据
					}
				}
				if(!flag_get_location_data_sleep)
				{
					flag_get_location_data_sleep=true;
					netManager.getSleepData(MyAplication.userID, lastSleepData_Date);
				}
				break;
			case 3:
				if (fragmentContent_Friends.isAdded()) {
					fragmentTransaction.hide(showContentFragment);
					fragmentTransaction.show(fragmentContent_Friends);
				} else {
					fragmentTransaction.hide(showContentFragment);
					fragmentTransaction.add(R.id.main_content, fragmentContent_Friends);
				}
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commitAllowingStateLoss();
				showContentFragment = fragmentContent_Friends;
				if(!flag_get_location_data_friendslist)
				{
					flag_get_location_data_friendslist=true;
					dataManager.getFriendsListDataFromDB_Async();//第一时间从本地加载数据
				}

				if(!flag_get_location_data_pklist)
				{
					flag_get_location_data_pklist=true;
					dataManager.getPKDataFromDB_Async();//第一时间从本地加载数据
				}

				break;
			case 4:
				// Below 60 % battery the upgrade is refused. currentPageID goes back to 0, and
				// nothing is committed.
				if (batteryLevel < 60) {
					Toast.makeText(
									this,
									getResources()
											.getString(
													R.string.page_FirmwareUpdate_Context),
									Toast.LENGTH_SHORT).show();
					currentPageID=0;
					break;
				}
				wakeLock.acquire();//设置常开状态

				mDrawerLayout.closeDrawer(Gravity.LEFT);

				if (fragmentContent_Upgrade.isAdded()) {
					fragmentTransaction.hide(showContentFragment);
					fragmentTransaction.show(fragmentContent_Upgrade);
				} else {
					fragmentTransaction.hide(showContentFragment);
					fragmentTransaction.add(R.id.main_content, fragmentContent_Upgrade);
				}
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commitAllowingStateLoss();
				showContentFragment = fragmentContent_Upgrade;
				// The drawer is locked closed after the fragment is shown, so the menu cannot be
				// opened during an upgrade.
				fragmentContent_Upgrade.startUpgrader();
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
				break;
			case 5:
				if (fragmentContent_HeartRate.isAdded()) {
					fragmentTransaction.hide(showContentFragment);
					fragmentTransaction.show(fragmentContent_HeartRate);
				} else {
					fragmentTransaction.hide(showContentFragment);
					fragmentTransaction.add(R.id.main_content, fragmentContent_HeartRate);
				}
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commitAllowingStateLoss();
				showContentFragment = fragmentContent_HeartRate;
				fragmentContent_HeartRate.setData();
				fragmentContent_HeartRate.showWaveAnimation();
				if(flag_get_location_data_heartRate==0)
				{
					flag_get_location_data_heartRate=1;
					dataManager.getTempHeartRateDataFromDB_Async_A6();
				}
				break;
			case 11:
				showExitDialog();
				break;
			}
		}
	}

	/**
	 * Three-choice exit dialog. The click handler tells choices apart by view ids 1000, 1001 and
	 * 1002, and dismisses the dialog on every path.
	 */
	public void showExitDialog(){
		String[] itemStrings = { getResources().getString(R.string.Comm_Tip_ExitLogin),
				getResources().getString(R.string.Comm_Tip_ExitApp),
				getResources().getString(R.string.Comm_Btn_Cancel)};
		final SweetAlertDialog sd = new SweetAlertDialog(MainActivity.this, 6);
		sd.setTitleText(getResources().getString(R.string.Comm_Tip_Menu_SureExit));
		sd.setTitleTextColor(getResources().getColor(R.color.new_color1_title));

		sd.setItemText(itemStrings);


		sd.setItemClickListener(new SweetAlertDialog.OnSweetItemClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case 1000:
					// 注销用户
					initDevConfig(2);
					Intent i = new Intent(MainActivity.this, LoginActivity.class);
					startActivity(i);
					isOutLog=true;
					finish();

					break;
				case 1001:
					// 强制离开
					if (MyAplication.DevType == 0) {
						MyAplication.isBackNotification = false;
						MyAplication.isBackAntiLost = false;
						finish();
					}else{
						finish();
					}
					break;
				case 1002:
					// 取消
					sd.dismiss();
					break;
				default:
					sd.dismiss();
					break;
				}
				sd.dismiss();
			}
		});
		sd.show();	
	}

	/**
	 * Drops the current device before opening the picker. isInSelectDev stops devTask's reconnect
	 * attempts, and initDevConfig(1) blanks the saved address. The service is unbound, so a later
	 * tick binds it again.
	 */
	public void selectDev() {
		Log.e(TAG, "解除绑定");
		MyAplication.isInSelectDev=true;
		initDevConfig(1);
		if(BluetoothLeService_Vidonn2.mConnectionState!=0&&mBluetoothLeService!=null)
		{
			mBluetoothLeService.disconnect(true);
			mBluetoothLeService.close();
		}
		if(mBluetoothLeService!=null)
		{
			unbindService(mServiceConnection);
			mBluetoothLeService=null;
		}
		Intent i=new Intent(MainActivity.this, SelectDevActivity.class);
		startActivityForResult(i, IntentCode_selectDevRequestCode);
	}

	/**
	 * Runs one tick every space_TimerTask ms until isAppStart is false. Each tick counts
	 * background time, runs the startup stages, polls the device and then does network work.
	 * Device errors are swallowed, and network errors are logged without ending the loop.
	 */
	Thread mainTimerTaskThread=new Thread() {
		@Override
		public void run() {
			while (MyAplication.isAppStart) {
				try {
					sleep(space_TimerTask);
				} catch (InterruptedException e) {
					e.printStackTrace();
					System.out.println("Thread.sleep异常："+e.toString());
				}

				try
				{
				synchronized (MainActivity.this) {
					// Counting starts only after onPause sets 1. At 71, about 140 s later, the
					// activity finishes; onResume resets it to -1.
					if(inBackStackTimes>0)
					{
						inBackStackTimes++;
						if(inBackStackTimes>70)//在后台超过70个周期退出
						{
							finish();
						}
					}
				}
				}
				catch(Exception e){}

				// For the data's own user, ticks 0, 1 and 2 each start one local load (week and
				// trend data, sleep trend, alarms), so loads are spread out, and tick 3 moves on
				// to stage 1. A new user skips ahead, takes ownership and has personal data read
				// again.
				if(timeTaskFirst==0)
				{
					if(MyAplication.userID.equals(MyAplication.dataOwner))

					{
						if(timeTaskTimes==0)//第一时间加载本地的数据
						{
							//加载本地最新7日记录
							dataManager.getWeekDataFromDB_Async();//第一时间从本地加载数据
							dataManager.getTrendDataFromDB_Day_Async();//第一时间从本地加载数据

							//删除历史缓存
							if (Math.abs(MyAplication.currentTime[1]- lastClean_ImgCache_Month)>5) {
								netManager.deleteImgCache();
								dataManager.setConfig("lastClean_ImgCache_Month", MyAplication.currentTime[1]);
							}
						}
						else if(timeTaskTimes==1)
						{
							dataManager.getTrendData_Sleep_FromDB_Async();//第一时间从本地加载数据
						}
						else if(timeTaskTimes==2)
						{
							dataManager.getAlarmClockFromDB_Async();
						}
						else if(timeTaskTimes==3)
						{
							timeTaskFirst=1;
						}
					}
					else
					{
						timeTaskFirst=1;//已经设置完毕
						isPersonInfoDevSync=false;//从设备中重新获取个人信息
						dataManager.setConfig("dataOwner", MyAplication.userID);
					}
				}
				// The counter is bumped before devTask, so devTask's modulo checks see the new
				// value.
				timeTaskTimes++;
				if(MyAplication.IsSupportBluetooth4) {
					try {
						devTask();
					} catch (Exception e) {

					}
				}

				try
				{	//每20个周期
					// Connectivity is checked on each of the first four ticks and every 20th tick
					// after that; otherwise the cached flag is used.
					if(timeTaskTimes%20==0||timeTaskTimes<5)
					{
						MyAplication.netEnable=isNetworkConnected();
						if(MyAplication.netEnable==false)
						{
							mHandler.obtainMessage(MainHandler.t50_Net_Not_available).sendToTarget();
						}
					}

					if(MyAplication.netEnable)
					{
						// History upload runs every 60 ticks, or on the tick after a device
						// history read sets isFirstUpdateHistory. It needs device data that the
						// server has not taken yet.
						if(timeTaskTimes%60==0||isFirstUpdateHistory)//每60个周期刷新一次历史数据
						{
							if(!isUpdateHistoryDataNetSync&&isHistoryDataDevSync&&dev_Data_Aweek_Date_Long!=null)//上传历史数据到服务器
							{
								mHandler.obtainMessage(MainHandler.u213_Show_Status,getResources().getString(R.string.Tip_Main_Cue_Write_Ser_AweekData_Ing)).sendToTarget();
								isFirstUpdateHistory=false;//完成第一次数据

								if(MyAplication.DevType==0)
								{
								   netManager.set_Aweek_DATA(MyAplication.userID,MyAplication.UserCurrentSelcetDevName,dev_Data_Aweek_Date_Long,lastSync_Net_Date,lastSync_Net_Hour,MyAplication.userWeight,MyAplication.sleepStartH,MyAplication.sleepStopH,MyAplication.dev_Data_AWeekData_date,MyAplication.dev_Data_AWeek_Distance,MyAplication.dev_Data_AWeek_Steps);
								}
								else if(MyAplication.DevType==10)
								{
									// For DevType 10 the heart-rate upload is armed with the step
									// upload and sent just below in the same tick.
									isNeedUpateNetSync_HeartRate=true;
									netManager.setSyncData_X6_New(MyAplication.userID,MyAplication.UserCurrentSelcetDevName,MyAplication.X6_dev_Data_LastSync_Date,MyAplication.X6_dev_Data_LastSync_Hour,MyAplication.userHeight,MyAplication.userWeight,MyAplication.historyDate_Map,BluetoothLeService_Vidonn2.historyDetail_Steps_All);
								}
								else
								{
									netManager.setSyncData_X6_New(MyAplication.userID,MyAplication.UserCurrentSelcetDevName,MyAplication.X6_dev_Data_LastSync_Date,MyAplication.X6_dev_Data_LastSync_Hour,MyAplication.userHeight,MyAplication.userWeight,BluetoothLeService_Vidonn2.historyDate_Map,BluetoothLeService_Vidonn2.historyDetail_Steps_All);
								}
							}
							if(MyAplication.DevType==10&&isNeedUpateNetSync_HeartRate)
							{
								netManager.setSyncData_A6_HeartRate(MyAplication.userID, MyAplication.A6_dev_Data_LastSync_Date_HeartRate, MyAplication.A6_dev_Data_LastSync_Hour_HeartRate, MyAplication.historyData_HeartRate_Temp);
							}
						}


						// The first network fetches go out one stage per tick, while the network
						// is up: recent steps and messages, then user info and hourly steps, then
						// done.
						if(timeTaskFirst==1)
						{
							timeTaskFirst=2;
							netManager.getUserStepData(MyAplication.userID, 1, null);
							netManager.getServiceMsg();//系统消息
						}
						else if(timeTaskFirst==2) //第一次加载数据
						{
							timeTaskFirst=3;
							netManager.getUserInfo(MyAplication.userID);//用户信息
							if(MyAplication.DevType==0)
								netManager.getUserStepData(MyAplication.userID, 4,MyAplication.lastDate_Hour);
							else
								netManager.getUserStepData(MyAplication.userID, 5,MyAplication.lastDate_Hour);
						}
						else if(timeTaskFirst==3)
						{
							timeTaskFirst=4;					
						}

						if(!isPersonInfoNetSync)
						{
							// Until user info has arrived, the fetch of user info and best records
							// is retried every fourth tick.
							if(timeTaskTimes%4==0)
							{		
								mHandler.obtainMessage(MainHandler.u213_Show_Status,getResources().getString(R.string.Tip_Main_Cue_Read_Ser_Info_Ing)).sendToTarget();
								netManager.getUserInfo(MyAplication.userID);//用户信息
								netManager.getHistoryBest(MyAplication.userID);//自身最好记录
							}
						}
						else//加载完个人信息
						{
							if(!isSleepDataNetSync)//加载睡眠记录
							{
								isSleepDataNetSync=true;
								mHandler.obtainMessage(MainHandler.u213_Show_Status,getResources().getString(R.string.Tip_Main_Cue_Read_Ser_SleepTime_Ing)).sendToTarget();
								netManager.getUserSleepTime(MyAplication.userID);
							}
						}

						// The firmware check runs every third tick until the check is done. The
						// device type is the lowercased name before the first "-". A name with no
						// "-" makes substring throw, which the catch below logs, and the check is
						// skipped.
						if(!isCheckVersionNetSync&&timeTaskTimes%3==0&&MyAplication.UserCurrentSelcetDevName!=null&&!MyAplication.UserCurrentSelcetDevName.equals(""))
						{//检测是否设备更新
							int start = MyAplication.UserCurrentSelcetDevName.indexOf("-");
							String devtype = MyAplication.UserCurrentSelcetDevName.substring(0,start).toLowerCase();
							netManager.getFirmwareVersion(MyAplication.userID,devtype);
						}
					}

				}catch(Exception e)
				{
					System.out.println("----------定时器异常"+e.toString());
					e.printStackTrace();
					StringWriter sw = new StringWriter();
					e.printStackTrace(new PrintWriter(sw, true)); 
					String str = sw.toString();	
					System.out.println("==========");
					System.out.println(str);
				}

			}
		}
	};

	// 蓝牙任务轮询
	private void devTask() {
		// One service for the whole tick, handed on to devTask_X6/devTask_A6: the main thread may null
		// the field meanwhile.
		BluetoothLeService_Vidonn2 mBluetoothLeService = this.mBluetoothLeService;
		// Adapter off: the service binding is dropped, and every third tick the enable prompt is
		// shown, but only in the foreground, and not while the prompt or the settings screen is
		// already open.
		final boolean enabled = mBluetoothAdapter.isEnabled();
		if (!enabled) {//如果是没有打开蓝牙的情况下，
			if(MyAplication.isAppOnFront&&!IsGoSetBluetooth)
			{
				if(!isRequestBlutoothOpening) //请求打开蓝牙标识
				{
					if(MyAplication.isInFirmwareUpdate)
					{
						if(!IsInUpgradeFirmwareConnectDev)
							IsInUpgradeFirmwareConnectDev=true;//设置升级中标识
					}
					if (mBluetoothLeService != null)
					{
						mBluetoothLeService.disconnect(true);
						unbindService(mServiceConnection);
						this.mBluetoothLeService = null;
					}
					if(timeTaskTimes%3==0)
					{
						Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						startActivityForResult(enableBtIntent, IntentCode_openBluetoothDevRequestCode);
						isRequestBlutoothOpening=true;
					}
				}
			}
		}
		else   {

			if (mBluetoothLeService != null) {

				// Set but not read in the code shown.
				if(firstExcute_TimerTask)
				{
					firstExcute_TimerTask=false;
				}
				//每10次检查最新时间
				if(timeTaskTimes%10==0)
				{
					MyAplication.currentTime = getCurrentTime();//读取最新时间
				}

				MyAplication.isScreenOn=pm.isScreenOn();
				// Locks the service object while device state is checked and requests are sent.
				synchronized(mBluetoothLeService){
					// 判断蓝牙是否连接
					if (BluetoothLeService_Vidonn2.mConnectionState == 2) {//蓝牙连接状态下

						if(MyAplication.AntiLost_Setting)//开启数据读取
							mBluetoothLeService.readRssi();//防丢功能

						// Keeps the counter bounded while connected; devTaskTimes restarts at the
						// same time.
						if(timeTaskTimes>1000)
						{
							timeTaskTimes=0;
							devTaskTimes=0;
						}

						if(MyAplication.isInFirmwareUpdate) //升级状态下
						{
							if(isResetDev)//是否重启设备
							{
								isResetDev=false;
								mBluetoothLeService.resetDev();
							}

						} else {
							// Busy lock. The first four ticks after any request always wait. A
							// history read may then wait up to 120 ticks (A6 or normal mode) or 40
							// ticks, an alarm read up to 6, and anything else is released at once.
							// A history read in normal mode, for example, holds the queue for
							// about 121 ticks, roughly 4 minutes.
							if(bluetoothIsUsing) //蓝牙控制中
							{
								if(bluetoothUsingTimeCount<=3)
								{
									bluetoothUsingTimeCount++;
									return;
								}
								else
								{
									if(isReadHistoryData)//读取固件参数
									{
										int times;
										if(MyAplication.DevType==10)//A6
											times=120;
										else if(BluetoothLeService_Vidonn2.historyDataReadMode_Normal)//X6
											times=120;
										else
											times=40;

										if(bluetoothUsingTimeCount<=times)
										{
											bluetoothUsingTimeCount++;
											return;
										}
										else
										{
											isReadHistoryData=false;
											bluetoothIsUsing=false;
											bluetoothUsingTimeCount=0;
										}
									}
									else if(isReadAlarmClockData)//读取闹钟参数
									{
										if(bluetoothUsingTimeCount<=6)
										{
											bluetoothUsingTimeCount++;
											return;
										}
										else
										{
											bluetoothIsUsing=false;
											bluetoothUsingTimeCount=0;
										}
									}
									else
									{
										bluetoothIsUsing=false;
										bluetoothUsingTimeCount=0;
									}
								}
							}

							// The queue runs only for DevType 0, or after the device has sent
							// X6_ISOK; a disconnect clears that state again.
							if(MyAplication.DevType==0||MyAplication.isX6DevOK)
							{

								devTaskTimes++;

								// An incoming message from the device uses up this tick, and the
								// queue waits until the next one.
								if(mBluetoothLeService.flag_IsMessageComing)//有云端数据下发
								{
									mBluetoothLeService.flag_IsMessageComing=false;
								}
								else
								{
									if(isRequstWriteDevReset)//云端手机提示设备重启，通知
									{
										if(MyAplication.DevType!=0)
										{
											isRequstWriteDevReset=false;
											mHandler.obtainMessage(MainHandler.u213_Show_Status,getResources().getString(R.string.Tip_Main_Cue_Sync_Ing)).sendToTarget();
											mBluetoothLeService.resetDev_Normal();//重启设备
										}
									}
									else if(isRequstWriteDevFind)//查找设备，通知
									{
										if(MyAplication.DevType!=0)
										{
											isRequstWriteDevFind=false;
											mBluetoothLeService.writeSpecialNotice(3);
										}
									}

									if(isRequstWriteA6_HeartRate&&MyAplication.DevType==10)//A6心率开启或者关闭
									{
										isRequstWriteA6_HeartRate=false;
										setBluetoothUsing(true);
										// A setting above 9 means a one-shot heart-rate read was
										// asked for; the receiver takes the 10 back off when the
										// value arrives. Otherwise the setting is written as
										// command 16, saved, and confirmed by a broadcast that
										// releases the lock.
										if(MyAplication.personalData_A6_HeartRate_Config>9)
										{
											mBluetoothLeService.readHeartRateValue();//直接读取心跳

										}
										else
										{
											byte[] data1=new byte[]{(byte) MyAplication.personalData_A6_HeartRate_Config};
											mBluetoothLeService.devOperation_A6.writePersonalInfo((byte) 16, data1);
											dataManager.edit_Config.putInt("HeartRate_Switch_Config", MyAplication.personalData_A6_HeartRate_Config);
											dataManager.edit_Config.commit();
											sendBroadcast(new Intent("com.vidonn2.bluetooth.le.ACTION_WRITE_PERSIONALDATA_OTHER"));
										}
									}
									mHandler.obtainMessage(MainHandler.u213_Show_Status,"").sendToTarget();

									System.out.println("执行任务"+timerTaskID);
									try{							
										// Each case first moves timerTaskID to the next case. If
										// its work is due it sends one request and returns with
										// the lock held; if not, it falls through to the next case
										// in the same tick, so a tick sends at most one request
										// from this switch.
										switch(timerTaskID)
										{
										case 0://告诉手环当前需要同步时间
											timerTaskID=1;
											if(!isCurrentDateDevSync)//设置最新时间
											{
												setBluetoothUsing(true);
												mHandler.obtainMessage(MainHandler.u213_Show_Status,getResources().getString(R.string.Tip_Main_Cue_Sync_Ing)).sendToTarget();
												// DevType 0 receives the phone's time; other types
												// have their time read instead.
												if(MyAplication.DevType==0)
													mBluetoothLeService.writeCurrentDate();
												else
													mBluetoothLeService.readCurrentDate();
												isCurrentDateDevSync=true;

												return;
											}
										case 1://读取当前运动信息
											timerTaskID=2;
											if(MyAplication.isAppOnFront&&currentPageID==0)//在前台
											{
												// With the default frequency of 10, current sport is
												// read on queued ticks 0, 1, 2, then every tenth
												// tick, but only when the main page is in front.
												if(devTaskTimes%dev_Data_CurrentSport_Read_Freq==0||devTaskTimes<3)
												{
													setBluetoothUsing(true);
													mBluetoothLeService.readCurrentValue();
													mHandler.obtainMessage(MainHandler.u213_Show_Status,getResources().getString(R.string.Tip_Main_Cue_Sync_Ing)).sendToTarget();
													return;
												}
											}
										case 2://获取电池电量
											timerTaskID=3;
											if(MyAplication.isAppOnFront&&currentPageID==0)//在前台
											{
												// devTaskTimes % 30 < 5 means 5 of every 30 queued
												// ticks, plus the first four, on the main page only.
												if(devTaskTimes%30<5||devTaskTimes<4)
												{	
													setBluetoothUsing(true);
													mHandler.obtainMessage(MainHandler.u213_Show_Status,getResources().getString(R.string.Tip_Main_Cue_Sync_Ing)).sendToTarget();
													mBluetoothLeService.readBatteryValue();
													return;
												}
											}
										case 3://读取闹钟提醒
											timerTaskID=4;
											if(!isAlarmClockDataDevSync)
											{
												setBluetoothUsing(true);
												mHandler.obtainMessage(MainHandler.u213_Show_Status,getResources().getString(R.string.Tip_Main_Cue_Sync_Ing)).sendToTarget();
												// Marks an alarm read so the busy lock waits up to 6
												// ticks for the reply. DevType 0 first clears its
												// decoder's alarm buffer.
												isReadAlarmClockData=true;
												if(MyAplication.DevType==0)
												{
													mBluetoothLeService.devDecode.initData_AlarmClock();
													mBluetoothLeService.readAlarmClockData();
													return;
												}
												else
												{
													mBluetoothLeService.readAlarmClockData();
													return;
												}
											}	

										case 4://同步个人信息（性别，年龄，语言，代谢单位）
											timerTaskID=5;
											// Personal data is written only after the network user
											// info has arrived. If the user info is still null,
											// the network flag is cleared so the timer fetches it
											// again, and this tick ends.
											if(!isPersonInfoDevSync)
											{
												if(isPersonInfoNetSync) //同步个人信息
												{
													if(MyAplication.userInfo!=null)
													{
														setBluetoothUsing(true);
														mHandler.obtainMessage(MainHandler.u213_Show_Status,getResources().getString(R.string.Tip_Main_Cue_Sync_Ing)).sendToTarget();
														isPersonInfoDevSync=true;
														// Fallbacks when stored values do not parse: height
														// 170, weight 60, sex 0, age 22, goal 10000.
														int height;
														try{
															height=Integer.parseInt(MyAplication.userInfo.getHeight());
														}
														catch(Exception e)
														{
															height=170;
														}

														int weight;
														try{
															weight=Integer.parseInt(MyAplication.userInfo.getWeight());
														}
														catch(Exception e)
														{
															weight=60;
														}

														int female;
														try{
															female=Integer.parseInt(MyAplication.userInfo.getSex());
														}
														catch(Exception e)
														{
															female=0;
														}

														int age;
														try{
															// Age is the current year minus the year before the
															// first "-" of the birthday. "1990-05-01" in 2016,
															// for example, gives 26.
															age=MyAplication.currentTime[0]-Integer.parseInt(MyAplication.userInfo.getBirthday().split("-")[0]);
														}
														catch(Exception e)
														{
															age=22;
														}

														int goal;
														try{
															goal=Integer.parseInt(MyAplication.userInfo.getScoreTaget());
														}
														catch(Exception e)
														{
															goal=10000;
														}
														try{
															mBluetoothLeService.writePersonalData_Auto(height,weight,female,age,goal);
														}
														catch(Exception e)
														{
															// A failed write clears the done flag and releases
															// the lock, so the next pass tries again.
															isPersonInfoDevSync=false;//设置读取设备记录
															System.out.println("写入个人信息异常="+e.toString());
															setBluetoothUsing(false);
														}
														return;
													}
													else
													{
														isPersonInfoNetSync=false;//设置本地数据库
														return;
													}
												}
											}//个人信息同步完成

										case 5:
											timerTaskID=6;
											if(isRequstWriteAlarmClock)//修改闹钟提醒
											{
												setBluetoothUsing(true);
												mHandler.obtainMessage(MainHandler.u213_Show_Status,getResources().getString(R.string.Tip_Main_Cue_Sync_Ing)).sendToTarget();
												setAlarmClock();
												return;
											}
										case 6://读取设备信息
											timerTaskID=7;
											if(!isDevInfoDevSync)
											{
												setBluetoothUsing(true);
												mBluetoothLeService.readDevVision();//读取设备固件版本
												return;
											}
										// Case 7 only moves on to 8, and the device-specific tasks
										// pick up from there in the same tick.
										case 7:
											timerTaskID=8;
										default:
											break;
										}
										if(MyAplication.DevType==10)
											devTask_A6(mBluetoothLeService);//
										else
											devTask_X6(mBluetoothLeService);
									}catch(Exception e)
									{
										e.printStackTrace();
										System.out.println("任务异常"+e.toString());
									}
								}
							}
						}
					} else {

						// 执行扫描
						// 两个状态，第一步扫描，连接之前需要判断蓝牙是否连接以及连接的方法，第二步连接开启服务
						if(!MyAplication.isInSelectDev){
							// During firmware update in the foreground, the first disconnected
							// tick rebinds a fresh service and sets a flag. Later ticks rescan for
							// the saved address, until GATT_CONNECTED clears the flag.
							if(MyAplication.isInFirmwareUpdate)
							{
								if(MyAplication.isAppOnFront) {
									isCurrentDateDevSync=false;//同步时间，同步设备信息
									isDevInfoDevSync=false;
									if(!IsInUpgradeFirmwareConnectDev)
									{
										IsInUpgradeFirmwareConnectDev=true;
										mBluetoothLeService.disconnect(true);
										unbindService(mServiceConnection);
										this.mBluetoothLeService = null;
										Intent gattServiceIntent = new Intent(MainActivity.this,
												BluetoothLeService_Vidonn2.class);
										boolean bindflag=bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
										System.out.println("绑定结果=" + bindflag);
									}
									else
									{
										if (!MyAplication.UserCurrentSelcetDevAddr.equals(""))  {
											mBluetoothLeService.connect_Scan(MyAplication.UserCurrentSelcetDevAddr);
										}
									}
								}
							}
							else
							{	//实现连接
								// Normal reconnect. Every fifth tick the old link is closed, and
								// only ticks divisible by both 2 and 5 connect. Ticks 5 and 15
								// only close; ticks 10 and 20 close and then connect. The "not
								// connected" status shows every second tick.
								if(timeTaskTimes%5==0)
								{
									mBluetoothLeService.disconnect(false);
									mBluetoothLeService.close();
								}
								if(timeTaskTimes%2==0)
								{
									mHandler.obtainMessage(MainHandler.t51_Dev_Not_Connect).sendToTarget();
									if (!MyAplication.UserCurrentSelcetDevAddr.equals(""))  {

										if(timeTaskTimes%5==0)
											mBluetoothLeService.connect(MyAplication.UserCurrentSelcetDevAddr);
									}
								}
							}

						}
					}
				}

			}
			else
			{
				//重新连接
				mHandler.obtainMessage(MainHandler.t51_Dev_Not_Connect).sendToTarget();
				Intent gattServiceIntent = new Intent(MainActivity.this,
						BluetoothLeService_Vidonn2.class);
				bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
			}
		}
	}

	//X6 控制手环数据读取
	private void devTask_X6(BluetoothLeService_Vidonn2 mBluetoothLeService) {
		switch(timerTaskID)
		{
		case 8://数据同步到最新日期
			timerTaskID=9;
			if(checkSyncAweek()) {
				mHandler.obtainMessage(MainHandler.u213_Show_Status,getResources().getString(R.string.Tip_Main_Cue_Sync_Ing)).sendToTarget();
				if (!isReadHistoryData) {
					System.out.println("==isReadHistoryData="+isReadHistoryData);
					// In non-normal mode the first history read is counted, and the next one
					// switches to normal mode; so the other mode is tried once before normal mode
					// is used.
					if(!BluetoothLeService_Vidonn2.historyDataReadMode_Normal)//X6进阶模版
					{
						if(readHistoryDataTimes>0)
							BluetoothLeService_Vidonn2.historyDataReadMode_Normal=true;
						else
							readHistoryDataTimes++;
					}
					setBluetoothUsing(true);
					isReadHistoryData = true;
					// DevType 0 reads the week in one pass with the record counter cleared. Other
					// types read the date map first.
					if(MyAplication.DevType==0)
					{
						BluetoothLeService_Vidonn2.historyDataCount = 0;
						mBluetoothLeService.readAllHistoryValue();
					}
					else
					{
						mBluetoothLeService.readHistoryDateMap_X6();//最新版本
					}
				}
				break;
			}
			else
			{//时间校准
				// When no sync is due, the phone time is written once, unless already done, and
				// this tick ends.
				if(!isCurrentDateDevSync)
				{

					mHandler.obtainMessage(MainHandler.u213_Show_Status,getResources().getString(R.string.Tip_Main_Cue_Sync_Ing)).sendToTarget();
					mBluetoothLeService.writeCurrentDate();
					isCurrentDateDevSync=true;
					break;
				}
			}
		case 9://设置云端手机保存的个人睡眠信息
			timerTaskID=10;
			if(MyAplication.DevType!=0)
			{

				if(MyAplication.isUserUpdate_SleepTime)//告知用户睡眠时间
				{
					MyAplication.isUserUpdate_SleepTime=false;
					mHandler.obtainMessage(MainHandler.u213_Show_Status,getResources().getString(R.string.Tip_Main_Cue_Sync_Ing)).sendToTarget();
					mBluetoothLeService.writePersonalData_Sleep(MyAplication.sleepStartH,MyAplication.sleepStartM,MyAplication.sleepStopH,MyAplication.sleepStopM);
					break;
				}
			}
		case 10://设置云端手机保存的个人信息
			timerTaskID=11;
			if(MyAplication.DevType!=0)
			{

				if(isRequstWritePersonalInfo_Other)
				{
					isRequstWritePersonalInfo_Other=false;
					mHandler.obtainMessage(MainHandler.u213_Show_Status,getResources().getString(R.string.Tip_Main_Cue_Sync_Ing)).sendToTarget();
					mBluetoothLeService.writePersonalData_Other(personalData_Other[0],personalData_Other[1],personalData_Other[2]);
					break;
				}
			}
		case 11:
			timerTaskID=12;
			if(MyAplication.DevType!=0)
			{

				if(isRequstWritePersonalInfo_Language)//语言设置
				{
					isRequstWritePersonalInfo_Language=false;
					mHandler.obtainMessage(MainHandler.u213_Show_Status,getResources().getString(R.string.Tip_Main_Cue_Sync_Ing)).sendToTarget();
					mBluetoothLeService.writePersonalData_Language(personalData_LanguageTypeCode);
					break;
				}
			}
		case 12://屏幕翻转设置
			timerTaskID=13;
			if(MyAplication.DevType!=0)
			{

				if(isRequstWritePersonalInfo_ScreenTurnOver)//屏幕翻转设置
				{
					isRequstWritePersonalInfo_ScreenTurnOver=false;
					mHandler.obtainMessage(MainHandler.u213_Show_Status,getResources().getString(R.string.Tip_Main_Cue_Sync_Ing)).sendToTarget();
					mBluetoothLeService.writePersonalData_ScreenTurnOver(personalData_ScreenTurnOver);
					break;
				}
			}
		case 13://手环拾取背光
			timerTaskID=14;
			if(MyAplication.DevType!=0)
			{

				if(isRequstWritePersonalInfo_HandUpLight)//手环拾取背光
				{
					isRequstWritePersonalInfo_HandUpLight=false;
					mHandler.obtainMessage(MainHandler.u213_Show_Status,getResources().getString(R.string.Tip_Main_Cue_Sync_Ing)).sendToTarget();
					mBluetoothLeService.writePersonalData_HandUpLight(personalData_handUpLights);
					break;
				}
			}
		case 14://久坐提醒
			timerTaskID=15;
			if(MyAplication.DevType!=0)
			{

				if(isRequstWritePersonalInfo_Sedentary)//久坐提醒
				{
					isRequstWritePersonalInfo_Sedentary=false;
					mHandler.obtainMessage(MainHandler.u213_Show_Status,getResources().getString(R.string.Tip_Main_Cue_Sync_Ing)).sendToTarget();
					mBluetoothLeService.writePersonalData_Sedentary();
					break;
				}
			}
		case 15://体温测量设置
			timerTaskID=0;
			if(MyAplication.DevType!=0)
			{

				if(isRequstWritePersonalInfo_TempMode)//体温测量模式
				{
					isRequstWritePersonalInfo_TempMode=false;
					mHandler.obtainMessage(MainHandler.u213_Show_Status,getResources().getString(R.string.Tip_Main_Cue_Sync_Ing)).sendToTarget();
					mBluetoothLeService.writePersonalData_TempMode(personalData_TempMode);
					break;
				}
			}
		default:
			break;
		}
	}

	//A6 控制手环数据读取
	private void devTask_A6(BluetoothLeService_Vidonn2 mBluetoothLeService) {
		switch(timerTaskID)
		{
		case 8://数据同步到最新日期
			timerTaskID=9;
			// When no sync is due, this case falls straight through to the config write below.
			if(checkSyncAweek()) {
				mHandler.obtainMessage(MainHandler.u213_Show_Status,getResources().getString(R.string.Tip_Main_Cue_Sync_Ing)).sendToTarget();
				if (!isReadHistoryData) {
					setBluetoothUsing(true);
					isReadHistoryData=true;
					BluetoothLeService_Vidonn2.historyDataReadMode_Normal=true;
					mBluetoothLeService.readHistoryData_Start_X6();
				}
				break;
			}
		case 9:
			timerTaskID=10;
			if(isRequstWriteA6_Config)
			{
				isRequstWriteA6_Config=false;
				// The first config value is multiplied by 60 and sent as two bytes; 30, for
				// example, becomes 1800. The other two values are cast to a byte, which keeps the
				// low 8 bits, so the default 3600 goes out as 16. Command 5 carries all four
				// bytes.
				int sedentaryTime=personalData_A6_Config[0]*60;
				int disconnect=personalData_A6_Config[1];
				int tempmodle=personalData_A6_Config[2];
				try{
					byte[] sedentary_Number = DevOperation_A6.int2Bytes_2Bytes(sedentaryTime);
					byte[] data1=new byte[]{sedentary_Number[0],sedentary_Number[1],(byte) disconnect,(byte)tempmodle};
					mBluetoothLeService.devOperation_A6.writePersonalInfo((byte) 5, data1);
					break;
				}catch(Exception e)
				{
					System.out.println("数据异常");
					break;
				}
			}
		case 10://
			timerTaskID=11;
			if(isRequstWriteA6_UI)
			{
				isRequstWriteA6_UI=false;
				int timeFormat=personalData_A6_UI[0];
				int screenContent=personalData_A6_UI[1];
				int weekLanguage=personalData_A6_UI[2];
				int timeLayout=personalData_A6_UI[3];
				int screenTurnOver=personalData_A6_UI[4];
				int autoLight=personalData_A6_UI[5];
				int uiType=personalData_A6_UI[6];
				int autoLightContent=personalData_A6_UI[7];
				String uiString="";
				for(int i=0;i<personalData_A6_UI.length;i++)
					uiString+="-"+personalData_A6_UI[i];
				
				System.out.println("显示相关:"+uiString);
				
				// Bit packing: screenContent goes to bit 7, weekLanguage to bit 6, uiType to the
				// low bits. Values 1, 0 and 1 give 0x81. timeShow puts screenTurnOver in bit 1 and
				// timeLayout in bit 0; autoLight goes to bit 7, above autoLightContent. Command 6
				// sends the four bytes.
				byte uiShow=(byte) (screenContent<<7 | weekLanguage<<6 | uiType);
				byte timeShow=(byte) (screenTurnOver<<1 | timeLayout);
				byte autoLightShow=(byte) (autoLight<<7 | autoLightContent);
				try{
					byte[] data1=new byte[]{(byte) timeFormat,uiShow,timeShow,autoLightShow};
				    mBluetoothLeService.devOperation_A6.writePersonalInfo((byte) 6, data1);
					break;
				}catch(Exception e)
				{
					// On an exception there is no break, so the next case runs in this tick.
					System.out.println("数据异常");
				}
			}
		case 11:
			timerTaskID=12;
			if(MyAplication.DevType!=0)
			{
				if(MyAplication.isUserUpdate_SleepTime)//告知用户睡眠时间
				{
					MyAplication.isUserUpdate_SleepTime=false;
					mHandler.obtainMessage(MainHandler.u213_Show_Status,getResources().getString(R.string.Tip_Main_Cue_Sync_Ing)).sendToTarget();
					mBluetoothLeService.writePersonalData_Sleep(MyAplication.sleepStartH,MyAplication.sleepStartM,MyAplication.sleepStopH,MyAplication.sleepStopM);
					break;
				}
			}
		case 12://语言设置
			timerTaskID=0;
			if(MyAplication.DevType!=0)
			{
				if(isRequstWritePersonalInfo_Language)//语言设置
				{
					isRequstWritePersonalInfo_Language=false;
					mHandler.obtainMessage(MainHandler.u213_Show_Status,getResources().getString(R.string.Tip_Main_Cue_Sync_Ing)).sendToTarget();
					// Command 7 carries the language code and four 0xFF filler bytes.
					byte[] data1=new byte[]{(byte) personalData_LanguageTypeCode,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF};
					mBluetoothLeService.devOperation_A6.writePersonalInfo((byte) 7, data1);
				}
			}
		default:
			break;
		}
	}
	
	/**
	 * Resets the tick count on every call, so each new request gets a full wait window and each
	 * release starts from zero.
	 */
	private void setBluetoothUsing(boolean flag)
	{
		bluetoothUsingTimeCount=0;
		bluetoothIsUsing=flag;
	}

	//判断是否需要同步数据
	private boolean checkSyncAweek() {
		boolean needSync=true;
		try{
			int[] syncTime=last_Dev_SyncTime;
			if(MyAplication.currentTime[0]==syncTime[0]&&
					MyAplication.currentTime[1]==syncTime[1]&&
					MyAplication.currentTime[2]==syncTime[2]&&
					MyAplication.currentTime[3]==syncTime[3]&&
					MyAplication.currentTime[4]-syncTime[4]<=20)//20分钟以内同步过
				needSync=false;

		}catch(Exception e)
		{
			System.out.println("对比出错，需要更新");
		}
		return needSync;
	}


	// 重置蓝牙
	public void resetBluetooth()
	{
		if(BluetoothLeService_Vidonn2.isBluetoothRepairOK)
			return;
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningtasks = manager.getRunningTasks(1);
		ActivityManager.RunningTaskInfo runningTaskInfo = runningtasks.get(0);
		ComponentName ffTopActivity = runningTaskInfo.topActivity;
		String activityName = ffTopActivity.getClassName();
		if(activityName.equals(MainActivity.class.getName()))
		{
			if(currentPageID==0||MyAplication.isInFirmwareUpdate)//在执行安全模式下,才会判断蓝牙问题
			{
				mBluetoothLeService.close();
				mBluetoothLeService.setBluetooth(false);
				// Blocks devTask's enable prompt for 3 s while the adapter goes down.
				isRequestBlutoothOpening=true;
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						isRequestBlutoothOpening=false;
					}
				}, 3000);
			}
		}
	}


	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {

			// From here on devTask and the receiver can use the service. The upgrade fragment and
			// the handler get the same instance.
			mBluetoothLeService = ((BluetoothLeService_Vidonn2.LocalBinder) service)
					.getService();
			fragmentContent_Upgrade.setBle(mBluetoothLeService);
			// A failed initialize finishes the activity.
			if (!mBluetoothLeService.initialize()) {
				finish();
			}
			mHandler.setBluetooth(mBluetoothLeService);
			mBluetoothLeService.setHandler(mHandler);

			// 自动连接设备
			if (BluetoothLeService_Vidonn2.mConnectionState != 2) {
				if (mBluetoothLeService != null) {
					if (!MyAplication.UserCurrentSelcetDevAddr.equals("")
							&& !MyAplication.UserCurrentSelcetDevAddr.equals(""))
					mBluetoothLeService.connect(MyAplication.UserCurrentSelcetDevAddr);
				}
			}else {
				mBluetoothLeService.initUUID();
			}

		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Clearing the shared state sends devTask down its disconnected path on the next tick.
			BluetoothLeService_Vidonn2.mConnectionState=0;

		}
	};
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			final String action = intent.getAction();

			// All broadcasts are ignored while no service is bound.
			if (mBluetoothLeService != null) {
				if(action.equals("android.provider.Telephony.SMS_RECEIVED"))
				{
					// For DevType 0, an SMS or a ringing call is sent to the device at once if the
					// link is idle; otherwise a flag is set so it can be delivered later.
					if(MyAplication.DevType==0)
					{
				      if(!bluetoothIsUsing)
				        mBluetoothLeService.writeSpecialNotice(2);
				      else
				    	MyAplication.isMessageCome=true;
					}
				}
				else if(action.equals("android.intent.action.PHONE_STATE"))
				{
					TelephonyManager mtm = (TelephonyManager) context.getSystemService(TELEPHONY_SERVICE);
					switch (mtm.getCallState()) {
					case TelephonyManager.CALL_STATE_RINGING: // 电话打入
						if(MyAplication.DevType==0)
						{
							if(!bluetoothIsUsing)
								mBluetoothLeService.writeSpecialNotice(1);
							else
								MyAplication.isTelephoneCome=true;
						}
						break;
					}
				}

				try{
					// Every handled broadcast first resets the connection indicator; the
					// disconnect and error branches set it back to 1.
					fragmentContent_Main.setBleStatus(0);

					if ("com.vidonn2.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
						
						if (!MyAplication.isInSelectDev) {
							// Clearing this lets devTask's upgrade branch rebind again after the
							// next drop.
							if (IsInUpgradeFirmwareConnectDev)
								IsInUpgradeFirmwareConnectDev = false;

							fragmentContent_Main.setBleStatus(0);
							fragmentContent_Main.textView_Status.setText("");
							if (MyAplication.isInFirmwareUpdate) {
								fragmentContent_Upgrade.button_Connect.setText(getResources().getString(
										R.string.page_FirmwareUpdate_disconnect));

								// 更新状态改变
								fragmentContent_Upgrade.updateFirmwareConnectStatusTextView
										.setBackgroundColor(getResources().getColor(R.color.outline_3));

								fragmentContent_Upgrade.statusTextView
										.append('\n'
												+ getResources()
												.getString(
														R.string.MyBracelet_OtherSettings_Bluetooth_Connected));
							}
						}
						
					} else if ("com.vidonn2.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
						// A disconnect frees any pending request and blocks the device queue until
						// X6_ISOK arrives.
						setBluetoothUsing(false);//蓝牙
						MyAplication.isX6DevOK=false;
						fragmentContent_Main.setBleStatus(1);

						if (MyAplication.isInFirmwareUpdate) {
							fragmentContent_Upgrade.button_Connect.setText(getResources().getString(
									R.string.page_FirmwareUpdate_connect));

							// 更新状态改变
							fragmentContent_Upgrade.updateFirmwareConnectStatusTextView
									.setBackgroundColor(getResources().getColor(R.color.red));

							fragmentContent_Upgrade.statusTextView
									.append('\n'
											+ getResources()
											.getString(
													R.string.MyBracelet_OtherSettings_Bluetooth_NoConnect));
							
						} 

					} else if ("com.vidonn2.bluetooth.le.ACTION_GATT_X6_ISOK".equals(action)) {
						MyAplication.isX6DevOK=true;
					} else if (MyAplication.ACTION_Finish_MainActivity.equals(action)) {
						finish();
					} else if (Updateversion.action_Down_Status.equals(action)) {
						fragmentContent_Upgrade.startUpgrader();
					} else if ("com.vidonn2.bluetooth.le.ACTION_GATT_ERROR".equals(action)) {
						// The automatic adapter reset runs only when the phone model equals one
						// specific string. On other models this error is not acted on.
						if(dev_Phone_Info[2].equals("Nexus 4"))
						{
							IsNeedRestBluetooth =true;
							fragmentContent_Main.textView_Status.setText(getResources().getString(
									R.string.Main_Tip_ClickToResetBluetooth));
							fragmentContent_Main.setBleStatus(1);

							if(MyAplication.isInFirmwareUpdate)//升级操作
							{
								IsNeedRestBluetooth =false;
								// IsOnRestBluetooth keeps a second error from starting a second
								// reset before the enable result clears it.
								if(!IsOnRestBluetooth)
								{
									IsOnRestBluetooth=true;
									resetBluetooth();
									Toast.makeText(MainActivity.this,getResources().getString(R.string.Main_Tip_ResetBluetoothing) , Toast.LENGTH_SHORT).show();
								}
								else
								{
									Toast.makeText(MainActivity.this,getResources().getString(R.string.Main_Tip_ResetBluetoothing) , Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
					else if ("com.vidonn2.bluetooth.le.ACTION_GATT_ERROR_PUBLIC".equals(action)) {
						IsNeedRestBluetooth =true;
						fragmentContent_Main.textView_Status.setText(getResources().getString(
								R.string.Main_Tip_ClickToResetBluetooth));
					} else if ("com.vidonn2.bluetooth.le.ACTION_GATT_GO_SETTING_BLUTOOTH".equals(action)) {
						// 提供提示框或者直接跳转菜单
						if (!IsGoSetBluetooth) {
							// Guards against stacked dialogs. Confirm keeps the guard set while
							// the settings screen is open, and cancel or dismiss clears it.
							IsGoSetBluetooth = true;
							final SweetAlertDialog resetBluetoothAlertDialog = new SweetAlertDialog(MainActivity.this,SweetAlertDialog.NORMAL_TYPE);
							resetBluetoothAlertDialog.setTitleText(getResources().getString(
									R.string.Main_Tip_ResetBluetooth_Title));
							resetBluetoothAlertDialog.setContentText(getResources().getString(
									R.string.Main_Tip_ResetBluetooth_Content));
							resetBluetoothAlertDialog.setConfirmText(getResources().getString(
									R.string.Comm_Btn_Sure));
							resetBluetoothAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener(){

								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									IsGoSetBluetooth = true;
									Intent intent_Settings = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
									MainActivity.this.startActivityForResult(intent_Settings, IntentCode_goSettingBlutoothDevRequestCode);
									resetBluetoothAlertDialog.dismiss();	
								}
								});
							resetBluetoothAlertDialog.setCancelText(getResources().
									getString(R.string.Comm_Btn_Cancel));
							resetBluetoothAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener(){

								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									IsGoSetBluetooth = false;
									resetBluetoothAlertDialog.dismiss();		
								}
								});
							resetBluetoothAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

								@Override
								public void onDismiss(DialogInterface dialog) {
									IsGoSetBluetooth = false;
								}
							});
							resetBluetoothAlertDialog.show();
						}
					}
					 else if("com.vidonn2.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action))
					 {
						 if(MyAplication.DevType !=0){
					      // initUUID waits 500 ms after discovery, and the null check covers a
					      // service dropped during that delay.
					      mHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								if(mBluetoothLeService!=null)
									mBluetoothLeService.initUUID();
							}
						}, 500);
						 }
					 }
					else if("com.vidonn2.bluetooth.le.ACTION_WRITE_STATUS".equals(action)){
						// The extra is read but the result is not used; any write status just
						// frees the link.
						intent.getBooleanExtra("com.vidonn2.bluetooth.le.EXTRA_DATA", false);
						setBluetoothUsing(false);//蓝牙
						mHandler.obtainMessage(MainHandler.u213_Show_Status,"").sendToTarget();
						switch(timerTaskID)
						{
						case 4:
							mHandler.obtainMessage(MainHandler.u213_Show_Status,"").sendToTarget();
							break;
						case 5:	
							mHandler.obtainMessage(MainHandler.u213_Show_Status,"").sendToTarget();
							break;
						default:
							break;
						}
					}
					else if ("com.vidonn2.bluetooth.le.ACTION_READ_DEV_VISION".equals(action)) {
						isDevInfoDevSync=true;//完成设备延迟时间配置
						setBluetoothUsing(false);//蓝牙
						mHandler.obtainMessage(MainHandler.u213_Show_Status,"").sendToTarget();

						dev_Data_Version = intent.getStringExtra("com.vidonn2.bluetooth.le.EXTRA_DATA");
		

						if(MyAplication.DevType!=0)
						{
							MyAplication.devFirmwareVersion=dev_Data_Version;
							sendBroadcast(new Intent(FIRMWAREVERSIONCHANGE));//通知修改固件号
							// The read mode is chosen only while no history read is running, so
							// the mode does not change in mid-read.
							if(!isReadHistoryData){
								if( MyAplication.DevType ==1)
								{
									int devFirmware;
									// For DevType 1 all non-digits are removed before parsing.
									// "V2.65", for example, becomes 265, which is below 2700, so
									// normal mode is used. A version with no digits makes parseInt
									// throw, and the outer catch logs it.
									Pattern p = Pattern.compile("[^0-9]");
							        Matcher m = p.matcher(MyAplication.devFirmwareVersion);
							        String versionNumStr = m.replaceAll("").trim(); 
							        devFirmware = Integer.parseInt(versionNumStr);
									if(devFirmware < 2700){
									       BluetoothLeService_Vidonn2.historyDataReadMode_Normal=true;
									}
									else
									{
									       BluetoothLeService_Vidonn2.historyDataReadMode_Normal=false;
									}
								}
								else
								{
									if(MyAplication.DevType ==10){
									       BluetoothLeService_Vidonn2.historyDataReadMode_Normal=true;
										}
									else if(MyAplication.DevType >1)
									{
									       BluetoothLeService_Vidonn2.historyDataReadMode_Normal=false;
									}
								}
							}
						}
					}
					else if ("com.vidonn2.bluetooth.le.ACTION_READ_DEV_HARDVISION".equals(action)) {

						MyAplication.devHardwareVersion = intent
								.getStringExtra("com.vidonn2.bluetooth.le.EXTRA_DATA");
					} 
					else if ("com.vidonn2.bluetooth.le.ACTION_READ_MAC_SERIAL".equals(action)) {

						mHandler.obtainMessage(MainHandler.u213_Show_Status,"").sendToTarget();
						setBluetoothUsing(false);//蓝牙

					} 
					else if ("com.vidonn2.bluetooth.le.ACTION_READ_BATTERY_LEVEL".equals(action)) {
						// Missing extra defaults to 100. Thresholds are above 80, 60, 40 and 20;
						// 55, for example, shows the 60 icon.
						batteryLevel = intent.getIntExtra(
								"com.vidonn2.bluetooth.le.EXTRA_DATA", 100);
						//修正电量图标
						if(batteryLevel>80)
						{
							fragmentContent_Main.textView_Battery_Icon.setBackground(getResources().getDrawable(R.drawable.icon_page_personal_battery_100));
						}
						else if(batteryLevel>60)
						{
							fragmentContent_Main.textView_Battery_Icon.setBackground(getResources().getDrawable(R.drawable.icon_page_personal_battery_80));
						}
						else if(batteryLevel>40)
						{
							fragmentContent_Main.textView_Battery_Icon.setBackground(getResources().getDrawable(R.drawable.icon_page_personal_battery_60));
						}
						else if(batteryLevel>20)
						{
							fragmentContent_Main.textView_Battery_Icon.setBackground(getResources().getDrawable(R.drawable.icon_page_personal_battery_20));
						}
						else
						{	
							fragmentContent_Main.textView_Battery_Icon.setBackground(getResources().getDrawable(R.drawable.icon_page_personal_battery_00));
						}

						fragmentContent_Main.textView_Battery.setText(batteryLevel+"");

						mHandler.obtainMessage(MainHandler.u213_Show_Status,"").sendToTarget();
						setBluetoothUsing(false);//蓝牙
					}

					else if ("com.vidonn2.bluetooth.le.ACTION_READ_HEART_RATE".equals(action)) {
						try{
							heartRate = intent.getIntExtra(
									"com.vidonn2.bluetooth.le.EXTRA_DATA", 80);
							//现在心率
							if(currentPageID==0)
							{
								  // A setting above 9 marks a one-shot read started by devTask.
								  // Taking off 10 restores the stored setting; a reading of 0
								  // shows "-/-".
								  if(MyAplication.personalData_A6_HeartRate_Config>9)
								  {
									  MyAplication.personalData_A6_HeartRate_Config-=10;
									  fragmentContent_Main.setHeartRate(heartRate);
								  }
								  
								  if(heartRate>0)
								     fragmentContent_Main.showHeartRate(heartRate+"");
								  else
									 fragmentContent_Main.showHeartRate("-/-");
							}
						}catch(Exception e)
						{
							
						}
					} 
					else if ("com.vidonn2.bluetooth.le.ACTION_READ_BATTERY_LEVEL_Auto".equals(action)){
						// Battery values sent by the device itself: the icon is updated as for a
						// requested read, but the busy lock is left alone.
						batteryLevel = intent.getIntExtra(
								"com.vidonn2.bluetooth.le.EXTRA_DATA", 100);
						//修正电量图标
						if(batteryLevel>80)
						{
							fragmentContent_Main.textView_Battery_Icon.setBackground(getResources().getDrawable(R.drawable.icon_page_personal_battery_100));
						}
						else if(batteryLevel>60)
						{
							fragmentContent_Main.textView_Battery_Icon.setBackground(getResources().getDrawable(R.drawable.icon_page_personal_battery_80));
						}
						else if(batteryLevel>40)
						{
							fragmentContent_Main.textView_Battery_Icon.setBackground(getResources().getDrawable(R.drawable.icon_page_personal_battery_60));
						}
						else if(batteryLevel>20)
						{
							fragmentContent_Main.textView_Battery_Icon.setBackground(getResources().getDrawable(R.drawable.icon_page_personal_battery_20));
						}
						else
						{	
							fragmentContent_Main.textView_Battery_Icon.setBackground(getResources().getDrawable(R.drawable.icon_page_personal_battery_00));
						}

						fragmentContent_Main.textView_Battery.setText(batteryLevel+"");

					} else if ("com.vidonn2.bluetooth.le.ACTION_READ_CURRENT_DATE".equals(action)) {
						mHandler.obtainMessage(MainHandler.u213_Show_Status,"").sendToTarget();
						setBluetoothUsing(false);//蓝牙
					} else if ("com.vidonn2.bluetooth.le.ACTION_WRITE_PERSIONALDATA_OTHER"
							.equals(action)) {//写个人信息，其他信息
						setBluetoothUsing(false);//蓝牙
						Toast.makeText(MainActivity.this,getResources().getString(R.string.MyBracelet_OtherSettings_Task_Finish) , Toast.LENGTH_SHORT).show();
					} else if ("com.vidonn2.bluetooth.le.ACTION_DATA_PERSONAL_INFO"
							.equals(action)) {
						isPersonInfoDevReadSync=true;
						mHandler.obtainMessage(MainHandler.u213_Show_Status,"").sendToTarget();
						setBluetoothUsing(false);//蓝牙

					} else if ("com.vidonn2.bluetooth.le.ACTION_READ_CURRENT_SPORT".equals(action)) {
						if(MyAplication.DevType==0)
						{
							setBluetoothUsing(false);//蓝牙

							// DevType 0 decodes nine values and redraws the main totals only while
							// today's row is selected. On the data page, the last trend entry is
							// overwritten with the live values.
							dev_Data_CurrentSport = mBluetoothLeService.devDecode.getCurrentSportData();
							if((dev_Data_CurrentSport!=null)&&(dev_Data_CurrentSport.length==9))
							{
								dataManager.setCurrentDateData(dev_Data_CurrentSport);
								//当前记录最新数据,刷新界面
								if(MyAplication.dev_Data_AWeek_Steps.length-1 ==index_Data_TrendImage)//刷新当前记录最新数据
								{
									isReadDevCurrentSteps=true;
									String date=dev_Data_CurrentSport[0]+"/"+dev_Data_CurrentSport[1]+"/"+dev_Data_CurrentSport[2];
									showCurrentData(date,index_Data_TrendImage,dev_Data_CurrentSport[6],dev_Data_CurrentSport[7]);
								}
								mHandler.obtainMessage(MainHandler.u213_Show_Status,"").sendToTarget();
							}
							if(currentPageID==1)
							{
								int size=MyAplication.trendData_Day.trendDataList.size();
								MyAplication.trendData_Day.trendDataList.get(size-1).setStep(dev_Data_CurrentSport[6]+"");
								MyAplication.trendData_Day.trendDataList.get(size-1).setDistance(dev_Data_CurrentSport[7]+"");
								MyAplication.trendData_Day.trendDataList.get(size-1).setCalorie(dev_Data_CurrentSport[8]+"");
							}
						}
						else
						{
							
							// Other types send only steps. Distance is height*steps/241 and
							// calories weight*distance/965, both in integer maths. Height 175 and
							// 10000 steps give 7261; weight 60 then gives 451.
							int steps=intent.getIntExtra("com.vidonn2.bluetooth.le.EXTRA_DATA", 100);
							int distance=MyAplication.userHeight*steps/241;
							int calorie=MyAplication.userWeight*distance/965;
							
							isReadDevCurrentSteps=true;
							String date=MyAplication.currentTime[0]+"/"+MyAplication.currentTime[1]+"/"+MyAplication.currentTime[2];
							showCurrentData(date,index_Data_TrendImage,steps,distance);
							
							if(dev_Data_CurrentSport==null)
							   dev_Data_CurrentSport=new int[9];
							dev_Data_CurrentSport[0]=MyAplication.currentTime[0];
							dev_Data_CurrentSport[1]=MyAplication.currentTime[1];
							dev_Data_CurrentSport[2]=MyAplication.currentTime[2];
							dev_Data_CurrentSport[3]=MyAplication.currentTime[3];
							dev_Data_CurrentSport[4]=MyAplication.currentTime[4];
							dev_Data_CurrentSport[5]=MyAplication.currentTime[5];
							dev_Data_CurrentSport[6]=steps;
							dev_Data_CurrentSport[7]=distance;
							dev_Data_CurrentSport[8]=calorie;
														
							if(currentPageID==1)
							{
								int size=MyAplication.trendData_Day.trendDataList.size();
								MyAplication.trendData_Day.trendDataList.get(size-1).setStep(dev_Data_CurrentSport[6]+"");
								MyAplication.trendData_Day.trendDataList.get(size-1).setDistance(dev_Data_CurrentSport[7]+"");
								MyAplication.trendData_Day.trendDataList.get(size-1).setCalorie(dev_Data_CurrentSport[8]+"");
							}
						}

					}
					else if ("com.vidonn2.bluetooth.le.ACTION_START_READ_HISTORY_SPORT_Immediately".equals(action)) {
						// A live single-hour update. Its date is looked up through the service's
						// date map, and the hour slot of the matching local day row is replaced.
						if(MyAplication.dev_Data_AWeek_Steps!=null)
						{
							//刷新最新7日数据
							int arrayID=BluetoothLeService_Vidonn2.historyData_Immediately[0];
							int hour=BluetoothLeService_Vidonn2.historyData_Immediately[1];
							int steps=BluetoothLeService_Vidonn2.historyData_Immediately[2];

							int nYear=BluetoothLeService_Vidonn2.historyDate_Map[arrayID][1];
							int nMon=BluetoothLeService_Vidonn2.historyDate_Map[arrayID][2];
							int nDay=BluetoothLeService_Vidonn2.historyDate_Map[arrayID][3];

							for(int i=0;i<MyAplication.historyDate_Map.length;i++)
							{
								int bYear=MyAplication.historyDate_Map[i][1];
								int	bMon=MyAplication.historyDate_Map[i][2];
								int bDay=MyAplication.historyDate_Map[i][3];
								if(nYear==bYear&&nMon==bMon&&nDay==bDay)//日期相同
								{
									MyAplication.dev_Data_AWeek_Steps[i][hour]=steps;
									String time=BluetoothLeService_Vidonn2.historyDate_Map[arrayID][1]+"-"+BluetoothLeService_Vidonn2.historyDate_Map[arrayID][2]+"-"+BluetoothLeService_Vidonn2.historyDate_Map[arrayID][3];
									showCurrentData(time,i,0,-1);
								}
							}
						}

					}
					else if ("com.vidonn2.bluetooth.le.ACTION_READ_ALARM_CLOCK"
							.equals(action)) {
						mHandler.obtainMessage(MainHandler.u213_Show_Status,"").sendToTarget();
						isReadAlarmClockData=false;
						isAlarmClockDataDevSync=true;
						setBluetoothUsing(false);//蓝牙

						// DevType 0 takes the alarms from its decoder; other types have
						// MyAplication.dev_Data_AlarmClock filled already. Either way they are
						// saved locally.
						if(MyAplication.DevType==0)
							MyAplication.dev_Data_AlarmClock=mBluetoothLeService.devDecode.getAlarmClock();

						dataManager.setAlarmClockToDB_Async(MyAplication.dev_Data_AlarmClock, MyAplication.clockName);
					} else if ("com.vidonn2.bluetooth.le.ACTION_START_READ_HISTORY_SPORT"
							.equals(action)) {
						mHandler.obtainMessage(MainHandler.u213_Show_Status,getResources().getString(R.string.Tip_Main_Cue_Read_Dev_HistoryData_Ing)).sendToTarget();

						if(MyAplication.DevType==0)//X6
						{
							// Timeout is 5 minutes in normal mode and 60 s otherwise. When it
							// fires, a record count other than 56 counts as a failed read, so the
							// buffers are reset and the next pass reads again.
							int delayTime;
							if(BluetoothLeService_Vidonn2.historyDataReadMode_Normal)
								delayTime=60*1000*5;//完整数据读取超时时间5分钟
							else
								delayTime=5*12*1000;//60秒
							// 超时检测
							mHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									try{
										setBluetoothUsing(false);//蓝牙


										if (BluetoothLeService_Vidonn2.historyDataCount != 56) {
											mHandler.obtainMessage(MainHandler.u213_Show_Status,getResources().getString(R.string.Tip_Main_Cue_Read_Dev_HistoryData_NotOK)).sendToTarget();
											isReadHistoryData=false;//当前不成功需要重新获取
											BluetoothLeService_Vidonn2.historyDataCount=0;
											mBluetoothLeService.devDecode.initWeekData();
										} else {
											BluetoothLeService_Vidonn2.historyDataCount = 0;
										}
									}
									catch(Exception e)
									{
										
									}
								}
							}, delayTime);
						}
					} else if ("com.vidonn2.bluetooth.le.ACTION_READ_HISTORY_SPORT"
							.equals(action)) {
						setBluetoothUsing(false);//蓝牙

						// These flags make the timer thread upload on its next tick instead of
						// waiting for the 60-tick cycle.
						isFirstUpdateHistory=true;//开启第一次更新
						isHistoryDataDevSync=true;//上传新历史数据到服务器
						isUpdateHistoryDataNetSync=false;

						isReadHistoryData = false;
						mHandler.obtainMessage(MainHandler.u213_Show_Status,getResources().getString(R.string.Tip_Main_Cue_Read_Dev_HistoryData_OK)).sendToTarget();

						if(MyAplication.DevType==0) {
							MyAplication.dev_Data_AWeekData_date=mBluetoothLeService.devDecode.getHistoryDate();
							MyAplication.dev_Data_AWeek_Distance=mBluetoothLeService.devDecode.getHistoryDistan();
							MyAplication.dev_Data_AWeek_Steps=mBluetoothLeService.devDecode.getHistorySteps();
						}
						else
						{
							MyAplication.dev_Data_AWeekData_date=mBluetoothLeService.dev_Data_AWeekData_date;
							MyAplication.dev_Data_AWeek_Distance=mBluetoothLeService.dev_Data_AWeek_Distance;
							MyAplication.dev_Data_AWeek_Steps=mBluetoothLeService.dev_Data_AWeek_Steps;
							// A6 makes the service use this activity's date map; other types adopt
							// the service's map instead. The step upload is fetched back 3 s
							// later.
							if(MyAplication.DevType==10)//A6
								BluetoothLeService_Vidonn2.historyDate_Map=MyAplication.historyDate_Map;
							else
								MyAplication.historyDate_Map = BluetoothLeService_Vidonn2.historyDate_Map.clone();
							dataManager.setWeekDataToDB_Async_X6(BluetoothLeService_Vidonn2.historyDetail_Steps_All, BluetoothLeService_Vidonn2.historyDate_Map);
							new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								netManager.getUserStepData_X6(MyAplication.userID, null);	
							}
						}, 3000);		
						}
						fragmentContent_Data.setData_Day();
						dataManager.setWeekDataToDB_Async(MyAplication.dev_Data_AWeekData_date, MyAplication.dev_Data_AWeek_Distance, MyAplication.dev_Data_AWeek_Steps);

						// Storing the sync time lets checkSyncAweek skip reads for the next 20
						// minutes.
						last_Dev_SyncTime=getCurrentTime();
						dataManager.setLastSyncTime_WeekData(last_Dev_SyncTime);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					System.out.println("==========MainAcitivity广播接收器异常"+e.toString());
					e.printStackTrace();
					StringWriter sw = new StringWriter();
					e.printStackTrace(new PrintWriter(sw, true)); 
					String str = sw.toString();	
					System.out.println("==========");
					System.out.println(str);
				}
			}
		}
	};



	/**
	 * Actions sent by the BLE service and the update downloader, plus SMS and call state. Priority
	 * affects only ordered broadcasts.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {

		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(MyAplication.ACTION_Finish_MainActivity);
		intentFilter.addAction("com.vidonn2.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.vidonn2.bluetooth.le.ACTION_GATT_X6_ISOK");
		intentFilter
		.addAction("com.vidonn2.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.vidonn2.bluetooth.le.ACTION_GATT_ERROR");
		intentFilter.addAction("com.vidonn2.bluetooth.le.ACTION_GATT_ERROR_PUBLIC");
		intentFilter.addAction("com.vidonn2.bluetooth.le.ACTION_GATT_GO_SETTING_BLUTOOTH");
		intentFilter.addAction("com.vidonn2.bluetooth.le.ACTION_WRITE_STATUS");
		intentFilter
		.addAction("com.vidonn2.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.vidonn2.bluetooth.le.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.vidonn2.bluetooth.le.ACTION_READ_DEV_VISION");
		intentFilter.addAction("com.vidonn2.bluetooth.le.ACTION_READ_DEV_HARDVISION");
		intentFilter.addAction("com.vidonn2.bluetooth.le.ACTION_READ_CURRENT_SPORT");
		intentFilter.addAction("com.vidonn2.bluetooth.le.ACTION_READ_HISTORY_SPORT");
		intentFilter.addAction("com.vidonn2.bluetooth.le.ACTION_READ_ALARM_CLOCK");
		intentFilter.addAction("com.vidonn2.bluetooth.le.ACTION_READ_CURRENT_DATE");
		intentFilter.addAction("com.vidonn2.bluetooth.le.ACTION_READ_MAC_SERIAL");
		intentFilter.addAction("com.vidonn2.bluetooth.le.ACTION_DATA_PERSONAL_INFO");
		intentFilter.addAction("com.vidonn2.bluetooth.le.ACTION_READ_BATTERY_LEVEL");
		intentFilter.addAction("com.vidonn2.bluetooth.le.ACTION_READ_BATTERY_LEVEL_Auto");
		intentFilter.addAction("com.vidonn2.bluetooth.le.ACTION_READ_HEART_RATE");
		intentFilter
		.addAction("com.vidonn2.bluetooth.le.ACTION_START_READ_HISTORY_SPORT");
		intentFilter
		.addAction("com.vidonn2.bluetooth.le.ACTION_START_READ_HISTORY_SPORT_Immediately");
		intentFilter
		.addAction("com.vidonn2.bluetooth.le.ACTION_WRITE_PERSIONALDATA_OTHER");
		intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");//短信
		intentFilter.addAction("android.intent.action.PHONE_STATE");//电话
		intentFilter.addAction(Updateversion.action_Down_Status);
		intentFilter.setPriority(1000);//广播级别
		return intentFilter;
	}



	/**
	 * A missing active network gives false; otherwise the result of isAvailable is returned.
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo(); 
		if (mNetworkInfo != null) { 
			return mNetworkInfo.isAvailable(); 
		} 
		return false;

	}

	/**
	 * When distanceTemp is -1, all slots of the chosen day row are added to step and distance is
	 * derived from height; otherwise the given steps and distance are used as they are. With -1
	 * and a null week array it returns without drawing.
	 */
	public void showCurrentData(String date,int index,int step,int distanceTemp)
	{
		int steps=step;
		float distanceAll;
		if(distanceTemp==-1)
		{
			if(MyAplication.dev_Data_AWeek_Steps==null)
				return;
			for(int i=0;i<MyAplication.dev_Data_AWeek_Steps[index].length;i++)
			{
				steps+=MyAplication.dev_Data_AWeek_Steps[index][i];
			}
			distanceAll = MyAplication.userHeight*steps/241;//换算成距离
		}
		else
			distanceAll=distanceTemp;
		//显示卡路里计算 单位：千卡(精确到个位)
		int ccalorie= (int) (distanceAll*MyAplication.userWeight/965);//快速计算方法
		fragmentContent_Main.setSteps(steps,(int)distanceAll,ccalorie);
		fragmentContent_Main.setDate(date);
	}

	//获取当前时间
	public int[] getCurrentTime() {
		int date[]=new int[6];

		Calendar ca = Calendar.getInstance();
		int hour= ca.get(Calendar.HOUR_OF_DAY);//24小时制

		date[0]=ca.get(Calendar.YEAR);//年
		date[1]=ca.get(Calendar.MONTH)+1;//月
		date[2]=ca.get(Calendar.DATE);//日
		date[3]=ca.get(Calendar.HOUR);//時
		date[4]=ca.get(Calendar.MINUTE);//分鍾
		date[5]=ca.get(Calendar.SECOND);//秒
		int ap=ca.get(Calendar.AM_PM);//0-上午，1-下午

		if(ap==1)//12小时制转化为24制式
		{
			if(date[3]<12)
				date[3]+=12;			
		}

		return date;
	}

	//版本信息检测
	public void checkUpdateInfo(String[] revup)  {
		if(revup.length>=3)
		{
			int code=0;
			try{
			    code=Integer.parseInt(revup[0]);
			    }catch(Exception e){}
			if(code>currentVersionCode)
			{	
				isHaveNewVersionUpdate=true;
				fragmentContent_Main.textView_Click_Update.setTextColor(Color.RED);
				fragmentContent_Main.textView_Click_Update.setText(this.getResources().getString(R.string.Friends_Msg_Tip_New_Version_Update));

				appUrl=revup[2];
				if(revup.length==5)//包含描述
				{
					if(MyAplication.LanguageType.toLowerCase().contains("zh"))
						appDescription=revup[3];
					else
						appDescription=revup[4];
				}
			}
			else
			{
				Toast.makeText(MainActivity.this, getResources().getString(R.string.Comm_Tip_Menu_NoUpdate), Toast.LENGTH_LONG).show();
				isHaveNewVersionUpdate=false;
				fragmentContent_Main.textView_Click_Update.setTextColor(Color.WHITE);
				fragmentContent_Main.textView_Click_Update.setText(this.getResources().getString(R.string.Comm_Tip_Menu_CheckUpdate));
			}
		}
	}

	public void showDownloadNewApp(String url) {
		if(MyAplication.netEnable) 
		{
			// Mode 1 downloads an app package, and showDownloadNewFirmware uses mode 2 for
			// firmware. Both need the network flag kept by the timer thread.
			Updateversion updateversion=new Updateversion(MainActivity.this, 1);
			updateversion.setApkUrl(url);
			updateversion.showDownloadDialog();
		}
		else
		{
			Toast.makeText(this, getResources().getString(R.string.Comm_Tip_NetWork_Enable), Toast.LENGTH_SHORT).show();
		}
	}
	
	public void showDownloadNewFirmware(String url)
	{
		if(MyAplication.netEnable) 
		{
			Updateversion updateversion=new Updateversion(MainActivity.this, 2);
			updateversion.setApkUrl(url);
			updateversion.showDownloadDialog();
		}
		else
		{
			Toast.makeText(this, getResources().getString(R.string.Comm_Tip_NetWork_Enable), Toast.LENGTH_SHORT).show();
		}
	}


	/***********************************************************************************************
	 * 左页菜单布置
	 ***********************************************************************************************/
	// 左边菜单
	private HeadIcon leftUserHeadIcon;
	private TextView leftUserNameTextView;
	private TextView alarmClockSetButton; 
	private TextView sleepSetButton ;
	private TextView otherSettingsButton ;
	private TextView silentSetButton ;
	private TextView selectBraceletButton ;
	private TextView otherSettingsButton_line ;
	private TextView silentSetButton_line ;

	/**
	 * The right drawer is locked closed at start and locked again each time a drawer closes, so
	 * only the left menu can be used. The user name refreshes on every state change, and the
	 * avatar each time the drawer opens.
	 */
	private void initLeftMenu() {

		mDrawerLayout = (DrawerLayout) findViewById(R.id.id_drawerLayout);

		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
				Gravity.RIGHT);

		leftUserHeadIcon = (HeadIcon) findViewById(R.id.left_menu_user_Icon);
		leftUserNameTextView = (TextView) findViewById(R.id.left_menu_username_textView);

		alarmClockSetButton = (TextView) findViewById(R.id.left_menu_AlarmClockSet_RelativeLayout);
		sleepSetButton = (TextView) findViewById(R.id.left_menu_Sleep_RelativeLayout);
		silentSetButton = (TextView) findViewById(R.id.left_menu_Silent_RelativeLayout);
		otherSettingsButton = (TextView) findViewById(R.id.left_menu_Other_Settings_RelativeLayout);
		selectBraceletButton = (TextView) findViewById(R.id.left_menu_Dev_Select_Bracelet_RelativeLayout);
		silentSetButton_line = (TextView) findViewById(R.id.left_menu_Silent_line_RelativeLayout);
		otherSettingsButton_line = (TextView) findViewById(R.id.left_menu_Other_Settings_line_RelativeLayout);

		alarmClockSetButton.setOnClickListener(mainOnClickListener);
		sleepSetButton.setOnClickListener(mainOnClickListener);
		silentSetButton.setOnClickListener(mainOnClickListener);
		otherSettingsButton.setOnClickListener(mainOnClickListener);
		selectBraceletButton.setOnClickListener(mainOnClickListener);

		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int newState) {
				if(MyAplication.userInfo!=null)
					leftUserNameTextView.setText(MyAplication.userInfo
						.getName() + "");
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				if (MyAplication.myIcon != null)
					leftUserHeadIcon
							.setImageDrawable(MyAplication.myIcon);

			}

			@Override
			public void onDrawerClosed(View drawerView) {

				mDrawerLayout.setDrawerLockMode(
						DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
						Gravity.RIGHT);

			}
		});
	} 
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) { 
		menu.add(0,1,0,getResources().getString(R.string.Comm_Tip_Menu_Set)); 
		// The message count is read once here; onPrepareOptionsMenu clears the menu before it is
		// shown.
		menu.add(0,2,1,getResources().getString(R.string.Comm_Tip_Msg)+"("+fragmentContent_Friends.msgCount+")"); 
		menu.add(0,3,2,getResources().getString(R.string.Comm_Tip_Menu_About)); 
		menu.add(0,4,3,getResources().getString(R.string.Comm_Tip_Menu_Exit)); 
		return super.onCreateOptionsMenu(menu); 
	} 

	@Override  
	public boolean onPrepareOptionsMenu(Menu menu) {  
		//清空去除
		menu.clear();
		menu.add(0, 3, 2, getResources().getString(R.string.Comm_Tip_Menu_About));
		menu.add(0, 4, 3, getResources().getString(R.string.Comm_Tip_Menu_Exit));  
		return super.onPrepareOptionsMenu(menu);  
	}  

	@Override 
	public boolean onOptionsItemSelected(MenuItem item) { 
		boolean flag; 
		// While firmware update runs, every menu action is blocked, and only a warning is shown.
		if(MyAplication.isInFirmwareUpdate)
		{
			Toast.makeText(this, getResources().getString(R.string.page_FirmwareUpdate_IsUpdate), Toast.LENGTH_SHORT).show();
			flag= super.onOptionsItemSelected(item); 
		}
		else
		{
			switch(item.getItemId()){ 
			case 1://用户设置
				mDrawerLayout.openDrawer(Gravity.LEFT);
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.LEFT);
				break; 
			case 2: //消息
				netManager.getFriendFriendApplyList(MyAplication.userID);
				break; 
			case 3://关于
				new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
				.setTitleText(getResources().getString(R.string.Comm_Tip_Menu_About))
				.setContentText("Version:"+MyAplication.currentVersionName)
				.show();
				break; 
			case 4://退出
				showExitDialog();

				break; 
			} 
			flag = super.onOptionsItemSelected(item); 
		}
		return flag; 
	}

	/**
	 * Guards used by setPage so that each page loads its local data on the first visit only.
	 */
	private boolean flag_get_location_data_steps;
	private boolean flag_get_location_data_sleep;
	private boolean flag_get_location_data_friendslist;
	private boolean flag_get_location_data_pklist;
	public int flag_get_location_data_heartRate=0;
}
