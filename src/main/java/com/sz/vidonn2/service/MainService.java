/*
 * Runs as a background Android service that keeps a Bluetooth LE band connected while the app is
 * in the background. It mirrors connection state and step count into a foreground notification,
 * forwards queued phone and app notifications to the band, and raises an anti-lost alarm.
 * onStartCommand picks the mode from the opCode extra: 0 hands control back to the foreground app,
 * -1 and 6 enter background mode and may start a watchdog loop, and 5 reloads anti-lost settings.
 * Broadcasts from the Bluetooth service arrive in mGattUpdateReceiver, which updates counters and
 * state and posts notification text changes to mHandler. Messages go one at a time: sendData
 * writes the header of the queue head, and the WRITE_NOTIFY_TITLE broadcast then writes its body.
 */
package com.sz.vidonn2.service;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.sz.smartband.zx.R;
import com.sz.vidonn2.activity.main.MyAplication;
import com.sz.vidonn2.activity.main.function.MainFunction;
import com.sz.vidonn2.bluetooth.service.BluetoothLeService_Vidonn2;
import com.sz.vidonn2.dbhelp.DBHelper;

import java.util.ArrayList;
import java.util.HashMap;

//主服务
public class MainService  extends Service	{
	
	/**
	 * These hold the same strings as Intent.ACTION_SCREEN_OFF, ACTION_SCREEN_ON and
	 * ACTION_USER_PRESENT; the receiver and filter below use the Intent constants.
	 */
	public static final String ACTION_SCREEN_OFF="android.intent.action.SCREEN_OFF";
	public static final String ACTION_SCREEN_ON="android.intent.action.SCREEN_ON";
	public static final String ACTION_USER_PRESENT="android.intent.action.USER_PRESENT";
	
	private  Notification notificationBar;						//通知栏变量
	private  RemoteViews notify_View;							//实例化notify_view(RemoteViews类型)
	public boolean isSendNotification=false;							//是否显示通知栏
	private SharedPreferences sharedprefernces_Config;									  	//配置文件
	/**
	 * Last step count from ACTION_READ_CURRENT_SPORT, used as the step text whenever the
	 * notification is rebuilt.
	 */
	private int steps_Recode=0;
	/**
	 * onCreate replaces this with MyAplication.APPVersionCode+16880; every startForeground call
	 * uses it, so each update replaces the same notification.
	 */
	private int Notification_ID=16880;
	/**
	 * Static, so other classes can reach it; null until mServiceConnection receives the binder and
	 * again after onServiceDisconnected.
	 */
	public static BluetoothLeService_Vidonn2 mBluetoothLeService=null;//蓝牙工具类		
	/**
	 * Taken from the Bluetooth service when it binds; the watchdog dereferences it on every tick
	 * once mBluetoothLeService is set.
	 */
	private  BluetoothAdapter mBluetoothAdapter;						//蓝牙适配器
	
	public NotificationMonitor notificationMonitor;
	private PhoneSMSReceiver phoneReceiver;
	
	public static int INVOKE_TYPE=0;
	public static final int TYPE_KILL_APP=1;
	public static final int TYPE_INSTALL_APP=2;
	public static final int TYPE_UNINSTALL_APP=3;
	
	
	//
	private boolean isServiceThreadAlive=false;//后台线程是否存活
	private volatile Thread serviceThread;//the one watchdog loop that runs; an older loop ends when it wakes
	private boolean isReceiverRegistered=false;//mGattUpdateReceiver is registered once; unBindService unregisters it
	/**
	 * Tick counter of the watchdog loop; the % checks use it to space RSSI reads and the exception
	 * check done every third tick.
	 */
	private int serviceThreadTimes=1;//服务子线程进行时间循环[1,1000]
	/**
	 * In state 0 a reconnect is sent whenever this reaches a multiple of
	 * bluetoothDisconnectedTimes_Stand; state 2 resets it to 1.
	 */
	private int bluetoothDisconnectedTimes=0;//连接中断次数,常态为0,连接中断时开始计数
	/**
	 * The screen broadcasts change this: 10 on screen on, 20 on screen off, 5 on user present. The
	 * seconds in the comment assume the 2000 ms tick; with a 3000 ms tick, 20 means 60 s.
	 */
	private int bluetoothDisconnectedTimes_Stand=5;//连接中断 次数基准（5=10s,10=20s,20=40s,30=60s）,马上尝试重新连接所需时间
	/**
	 * initAntilostParams sets this to listenLostScanTimeSpaceStand*1000 when that value is 1 to 9;
	 * otherwise it stays at 2000.
	 */
	private int serviceThreadSleepTime=2000;//线程睡眠时间（服务子线程对时间刻度的精度）
	
	
	
	//功能状态
	private int appStatus=0;							//应用当前状态:0,前台,1,后台
	
	/**
	 * Queue capped by setData: when it already holds more than 5 entries, index 1 is dropped
	 * before the add, so the head survives and the size stays at most 6.
	 */
	private  ArrayList<MessageData> messageList;//发送蓝牙消息的队列;
	/**
	 * Released by the 2-second timer in sendData, by a disconnect broadcast, by opCode 0, and when
	 * a send throws.
	 */
	public boolean isSendMsgUsing=false;///发送消息开关（防止同一条数据重复发送 ，发送完一条消息后才可以发送下一条消息）false：可以写消息，true：写消息占用
	public String comingCallNumber;//电话或者短信消息来电号码

	/**
	 * One stream only; initSoundpool loads six alarm sounds keyed 0 to 5 in map_Soundpool, and
	 * RangID picks among them.
	 */
	private SoundPool soundPool;//手机铃声（所有N8X/N9X,X6公用此铃声流）
	private HashMap<Integer,Integer> map_Soundpool;
	private Vibrator vibrator;
	
	 /**
	  * Copied from the queue head in sendData; when true, the body write sends the title with an
	  * empty text.
	  */
	 public boolean isPhone=false;
	 public int isMissedCall=0;//未接来电开关0：来电1：关静音的就打开，启动静音来电提醒
	 public boolean needSendPhone=false;//单次
       //防丢设置
    private boolean isListenLost=false;//是否开启防丢监听（连接断开触发或者rssi<rssiStand）
    /**
     * Compared as a negative value: with 85, a reading counts toward the alarm only when it is
     * below -85.
     */
    private int listenLostRssiStand=85;//监听丢失-设置rssi基准值
    /**
     * Counts consecutive readings: with 3, the third reading in a row below the threshold triggers
     * alertUser(true).
     */
    private int listenLostHappenTimesStand=3;//监听丢失-连续达到的次数标准
    /**
     * Every this many watchdog ticks a readRssi is issued while connected; it also sets the tick
     * length through serviceThreadSleepTime.
     */
    private int listenLostScanTimeSpaceStand=2;//监听丢失-两次 读取rssi间的时间间隔
    private int listenLostAlertType=1;//1，震动和铃声提醒，2，仅铃声提醒，3，仅震动提醒
    private int listenLostTriggerType=1;//0,丢失触发，1，rssi触发
    /**
     * Key into map_Soundpool (0 to 5) for the ring played by alertUser.
     */
    private int RangID=0;
    /**
     * Stream ID returned by soundPool.play, kept so alertUser(false) can stop the looping ring.
     */
    private int soundID=1;
    /**
     * Overwritten by each ACTION_READ_RSSI; a missing extra reads as -50.
     */
    private int rssiValue=50;//当前蓝牙信号rssi值
    /**
     * Used with repeat index 2, so after the first cycle it loops from index 2: 100 ms off, 400 ms
     * on, until vibrator.cancel.
     */
    private long[] pattern={100, 400, 100, 400};
    /**
     * Set by the dialog button; opCode 5, -1 and 6 and onDestroy clear it.
     */
    private boolean isAlertLock=false;//用户关闭此警告，再未连接上手机之前，本次APP启动再也不继续警告
    private boolean isAlert=false;//用户关闭次报警
    private boolean isRanging=false;//打开铃声提醒
    /**
     * Reset to 0 by any reading at or above the threshold.
     */
    private int  listenLostAlertHappenTimes=0;//当前连续达到数值，
    
    /**
     * title, packageName and tickerText hold the message whose header is being written; the
     * WRITE_NOTIFY_TITLE handler sends them as the body and then clears them.
     */
    private String title="";
    private String packageName="";
    private String tickerText="";
    
    private int flag_CheckConnettion=0;
    //
    private int bluetoothConnectingTimes=0,bluetoothConnectingTimes_Stand=15;//连接状态下当前发送关闭连接的次数,连接基准
	//
	private int exception_connectTimes=0;
	/**
	 * exception_connectTimes and exception_disconnectTimes count GATT connect and disconnect
	 * broadcasts; the watchdog zeroes both every third tick.
	 */
	private int exception_disconnectTimes=0;
	/**
	 * Counts headers whose acknowledgement did not arrive within the 2-second timer; the watchdog
	 * tears the link down when it exceeds 4, and it wraps to 0 at 20.
	 */
	private int exception_falseconnectTimes=0;
	/**
	 * 1 after a header write, 2 once WRITE_NOTIFY_TITLE arrives, 0 after the timer runs.
	 */
	private int exception_falseconnectFlag=0;
	//
	public MainService(){}
	//======================================
	private Handler mHandler = new Handler() {  
		@Override  
        public void handleMessage(Message msg) {               
			try {
				switch (msg.what) { 
				case 1:
						if(notificationBar!=null){
							notificationBar.contentView.setTextViewText(R.id.notification_bluetooth_status_textView,getResources().getString(R.string.MyBracelet_OtherSettings_Bluetooth_NoConnect));
							notificationBar.contentView=notify_View;
							isSendNotification=true;
							startForeground(Notification_ID, notificationBar);
						}
						break;
				case 2:
					if(notificationBar!=null){
						notificationBar.contentView.setTextViewText(R.id.notification_bluetooth_status_textView,getResources().getString(R.string.MyBracelet_OtherSettings_Bluetooth_Connected));
						notificationBar.contentView=notify_View;
						isSendNotification=true;
						startForeground(Notification_ID, notificationBar);
					}
					break;
				case 3:
					if(notificationBar!=null){
						// msg.obj is the Integer step count posted by the READ_CURRENT_SPORT
						// branch.
						notificationBar.contentView.setTextViewText(R.id.notification_steps_textView,""+msg.obj);
						notificationBar.contentView=notify_View;
						isSendNotification=true;
						startForeground(Notification_ID, notificationBar);
					}
					break;
				}
			} catch (Exception e) {
				
			}
	           super.handleMessage(msg);         
		}     
	};  
	
	//后台线程
	Thread mainServiceThread=new Thread(){
		@Override
		public void run() {
			// The loop ends when isServiceThreadAlive goes false (opCode 0, the no-watchdog
			// branches, onDestroy, an interrupt) or when a newer thread has replaced
			// serviceThread.
			while(isServiceThreadAlive&&Thread.currentThread()==serviceThread)
			{
				try {
					// When DevType is 0 the loop drops the notification, closes the link and stops
					// for good.
					if(MyAplication.DevType==0)
					{
						isServiceThreadAlive=false;
						stopForeground(true);
						mBluetoothLeService.disconnect(false);
						mBluetoothLeService.close();
						break;
					}
					
					
					//防丢功能方式1Start
					if(appStatus==1){
						
							 // If the Bluetooth service binding was lost, bind again; the binder
							 // arrives asynchronously, so work resumes on a later tick.
							 if(mBluetoothLeService==null)
								 bindService();
							 else
							 {
					
								 // With the adapter off, the connection counters are left
								 // unchanged.
								 if(mBluetoothAdapter.isEnabled()){
										//连接状态
								       switch (BluetoothLeService_Vidonn2.mConnectionState) {
										// Example with stand 5 and a 2000 ms tick: after a drop,
										// the counter goes from 1 to 5 in four ticks and a connect
										// follows, then again every 5 ticks. Setting connecting to
										// 1 keeps the stuck-connecting check from firing.
										case 0:
												bluetoothDisconnectedTimes++;
												bluetoothConnectingTimes=1;
								       			//断开次数达到基准时重连
								       			if(bluetoothDisconnectedTimes%bluetoothDisconnectedTimes_Stand==0)
												{
													mBluetoothLeService.connect(MyAplication.UserCurrentSelcetDevAddr);
												}
												break;
										// Counts ticks spent in state 1 without reaching state 2.
										case 1:
												bluetoothConnectingTimes++;
												break;
										case 2:
											// RSSI is polled only with anti-lost on and not
											// locked; the result comes back as ACTION_READ_RSSI.
											if(isListenLost&&!isAlertLock&&serviceThreadTimes%listenLostScanTimeSpaceStand==0) {
												mBluetoothLeService.readRssi();		
											}
												bluetoothDisconnectedTimes=1;
												bluetoothConnectingTimes=1;
												break;
										default:
											break;
										}
								       
								       // States 0 and 2 reset this counter to 1, so it reaches 15
								       // only after 14 ticks in state 1 (28 s at 2000 ms). Then
								       // the link is fully closed and a fresh connect issued.
								       if(bluetoothConnectingTimes%bluetoothConnectingTimes_Stand==0){
								    	  if(bluetoothConnectingTimes==1000)
								    		  bluetoothConnectingTimes=1;
								    	   
								    	   mBluetoothLeService.disconnect(false);
								    	   mBluetoothLeService.close();
								    	  
								    	   // Gives the Bluetooth service this handler if it has
								    	   // none before reconnecting.
								    	   if(mBluetoothLeService.getHandler()==null)
								    		   mBluetoothLeService.setHandler(mHandler);
								    	   	mBluetoothLeService.connect(MyAplication.UserCurrentSelcetDevAddr);
								       }
								 }
							 }
							  
							 //检查连接异常状态
							
						 if(serviceThreadTimes%3==0)
						 {
							// Each check covers three ticks because the counters are zeroed below.
							// Example: 5 GATT_CONNECTED broadcasts within three ticks exceed 4 and
							// force disconnect and close.
							if(exception_connectTimes>4)
							{
								exception_connectTimes=0;
								exception_disconnectTimes=0;
								mBluetoothLeService.disconnect(false);
								mBluetoothLeService.close();
							}
							else if(exception_falseconnectTimes>4){
								exception_falseconnectTimes=0;
								mBluetoothLeService.disconnect(false);
								mBluetoothLeService.close();
							}
							exception_connectTimes=0;
							exception_disconnectTimes=0;
						 }
							 
						 // The wrap keeps the counter small; 1000 is divisible by both 3 and small
						 // scan spacings only in some cases, so the % checks may shift by a tick
						 // at the wrap.
						 if(serviceThreadTimes==1000)
							 serviceThreadTimes=1;
					}
				} catch (Exception e) {
					
				}
				// The counter and sleep run on every pass, including passes with appStatus 0.
				serviceThreadTimes++;
				try {
					sleep(serviceThreadSleepTime);
				} catch (InterruptedException e) {
					// An interrupt ends the loop through the while condition.
					isServiceThreadAlive=false;
					e.printStackTrace();
				}
			}
		}
	};
	
	//===============
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName,IBinder service) {
			mBluetoothLeService = ((BluetoothLeService_Vidonn2.LocalBinder) service).getService(); 
			// A failed initialize is only logged; the adapter is read anyway.
			if (!mBluetoothLeService.initialize()) {
				Log.e("Scan", "Unable to initialize Bluetooth");
			}
			mBluetoothAdapter=mBluetoothLeService.getBluetoothAdapter();
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Clearing it lets the watchdog rebind on its next tick.
			mBluetoothLeService = null;
		}
	};
	//===============
	  private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
				@Override
		        public void onReceive(Context context, Intent intent) {
		           String action = intent.getAction();
		           try {
		            if ("com.vidonn2.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {//连接成功
		            	// Connected status is posted to the notification, and the connect is
		            	// counted for the every-third-tick check.
		            	mHandler.obtainMessage(2).sendToTarget();
		            	
		            	exception_connectTimes++;
		            	if(exception_connectTimes==1000)
		            		exception_connectTimes=0;
		            }
		            else if(Intent.ACTION_SCREEN_ON.equals(action))
		            {
		            	// Screen on: reconnect every 10 ticks, and connect at once if currently in
		            	// state 0.
		            	if(appStatus==1){
		            		bluetoothDisconnectedTimes_Stand=10;
		            		if(BluetoothLeService_Vidonn2.mConnectionState==0)//如果锁屏时只是未连接，未触发重连机制超过60S，开屏后立即手动重连
		            			mBluetoothLeService.connect(MyAplication.UserCurrentSelcetDevAddr);
		            	}
					}
		            else if(Intent.ACTION_SCREEN_OFF.equals(action))
		            {
		            	if(appStatus==1){
		            		// Screen off stretches the reconnect interval to 20 ticks, but still
		            		// connects at once if in state 0.
		            		bluetoothDisconnectedTimes_Stand=20;
		            		if(BluetoothLeService_Vidonn2.mConnectionState==0)
		            			mBluetoothLeService.connect(MyAplication.UserCurrentSelcetDevAddr);
		            	}
		            
					}
		            else if(Intent.ACTION_USER_PRESENT.equals(action))
		            {
		            	if(appStatus==1){
		            		// Unlocking restores the 5-tick interval.
		            		bluetoothDisconnectedTimes_Stand=5;
		            		if(BluetoothLeService_Vidonn2.mConnectionState==0)//如果锁屏时只是未连接，未触发重连机制超过60S，解锁后立即手动重连
		            			mBluetoothLeService.connect(MyAplication.UserCurrentSelcetDevAddr);
		            	}
		            	
					}
		            else if ("com.vidonn2.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {//断开连接
			           // Only in background mode with the adapter on is the drop counted and the
			           // anti-lost check armed; the 5-second delay lets a quick reconnect leave
			           // state 0 and avoid the alarm.
			           if(appStatus==1&&mBluetoothLeService.getBluetoothAdapter().isEnabled()){
			            	//
			            	exception_disconnectTimes++;
			            	if(exception_disconnectTimes==1000)
			            		exception_disconnectTimes=0;
			            	
			            	//
			            	if(isListenLost)//5秒后仍未连接则报警
			            		mHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										if(BluetoothLeService_Vidonn2.mConnectionState==0)
											alertUser(true);
									}
								}, 5000);
			            		
			            }
					      // Unlocks sending so the queue can drain after a reconnect, and shows
					      // not connected.
					      isSendMsgUsing=false;
					      mHandler.obtainMessage(1).sendToTarget();
			        }
		            else if ("com.vidonn2.bluetooth.le.ACTION_WRITE_STATUS".equals(action)) {//接收值
		            	if(appStatus==1)
		            	{
		            		if(flag_CheckConnettion==1){
		            			flag_CheckConnettion=0;
		            			isSendMsgUsing=false;
		            		}
		            		
		            		// A false or missing write result tears the link down; the watchdog
		            		// then reconnects.
		            		if(!intent.getBooleanExtra("com.vidonn2.bluetooth.le.EXTRA_DATA", false))//如果失败（或者超时），那么重新连接直至有回复
		            		{
		            			mBluetoothLeService.disconnect(false);
		            			mBluetoothLeService.close();
		            		}
		            	}
					}else if ("com.vidonn2.bluetooth.le.ACTION_READ_RSSI".equals(action)) {
						if(appStatus==1){
							// A missing extra reads as -50.
							rssiValue=intent.getIntExtra("com.vidonn2.bluetooth.le.EXTRA_DATA", -50);
							
							if(isListenLost&&listenLostTriggerType==1)
								{
									// Example with stand 85 and 3 times: readings -90, -88, -92
									// make the counter 1, 2, 3 and raise the alarm. A -70 reading
									// resets the count and cancels any active alarm.
									if(rssiValue<-listenLostRssiStand){
										listenLostAlertHappenTimes++;
										if(listenLostAlertHappenTimes>=listenLostHappenTimesStand){
											alertUser(true);
										}
									}else{
										listenLostAlertHappenTimes=0;
										alertUser(false);
									}
								}
						}
					}
		            else if ("com.vidonn2.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
						if(appStatus==1){
								System.out.println("后台服务初始化UUID");
								// After service discovery, background mode sets up the band's
								// characteristics through initUUID.
								mBluetoothLeService.initUUID();
						}	
					}
		            else if ("com.vidonn2.bluetooth.le.ACTION_GATT_ERROR".equals(action)) {
						if(appStatus==1){
							// A GATT error closes the link; the watchdog handles reconnecting.
							mBluetoothLeService.disconnect(false);
							mBluetoothLeService.close();
						}	
					}
		            else if("com.vidonn2.bluetooth.le.ACTION_GATT_X6_ISOK".equals(action)) 
		            {
		            	if(appStatus==1){
		            		// Starts draining the message queue once the band reports ready.
		            		sendData();
		            	}
					}
		            else if ("com.vidonn2.bluetooth.le.ACTION_READ_CURRENT_SPORT".equals(action)) {//读取当前步数
		            	if(MyAplication.DevType!=0){
			            	// A missing extra reads as 100; the value is stored and posted as what
			            	// 3.
			            	int steps=intent.getIntExtra("com.vidonn2.bluetooth.le.EXTRA_DATA", 100);
			            	steps_Recode=steps;
			            	mHandler.obtainMessage(3,steps).sendToTarget();
		            	}
		            	
					}
		            else if("com.vidonn2.bluetooth.le.ACTION_WRITE_NOTIFY_TITLE".equals(action)) 
		            {//通知头写入完成，发送通知内容
		            	// Second half of the two-step send: the band acknowledged the header, so
		            	// the body stored by sendData is written now.
		            	if(MyAplication.isRecodeNotificationLog)
		    				MainFunction.writeLogtoFile(4, "4-写入通知头返,剩余消息数据:"+messageList.size());
		            	try {
		            		
		            		
		            		// Marks the header as acknowledged so the 2-second timer does not
		            		// count an unacknowledged header.
		            		exception_falseconnectFlag=2;
		            		
		            		// A null title or text becomes empty before it is written.
		            		if(tickerText==null)
		            			tickerText="";
		            		if(title==null)
		            			title="";
		            		
		            		//这里判断下是否属于电话 , 如果是就过滤一部分字段
		            		BluetoothLeService_Vidonn2.flag_IsMessageContext=true;
		            		// DevType 10 goes through devOperation_A6, every other type through
		            		// devOperation_X6; phone entries send no text.
		            		if (isPhone) {
								if(MyAplication.DevType==10)
									mBluetoothLeService.devOperation_A6.sendNotificationData(title, "", packageName);
								else
									mBluetoothLeService.devOperation_X6.sendNotificationData(title, "", packageName);
							} else {
								if(MyAplication.DevType==10)
									mBluetoothLeService.devOperation_A6.sendNotificationData(title, tickerText, packageName);
								else
									mBluetoothLeService.devOperation_X6.sendNotificationData(title, tickerText, packageName);
							}
		            		
		            		// Clearing keeps a later acknowledgement from resending this text.
		            		// While isSendMsgUsing is still true, this sendData call sends
		            		// nothing, and the 2-second timer sends the next entry.
		            		title="";
		            		tickerText="";
		            		packageName="";
		            		sendData();
		            	} catch (Exception e) {
		            		// A failed body write releases the lock so the queue is not stuck.
		            		isSendMsgUsing=false;
		            		System.out.println("写入个消息Exception"+e.toString());
						}  
					}
				} catch (Exception e) {
					
				}
		        }
		    };

	///服务生命周期
	@Override
	public void onCreate() {
		
		// The ID is offset by the app version code.
		Notification_ID=MyAplication.APPVersionCode+16880;
		if(MyAplication.isRecodeNotificationLog)
			MainFunction.writeLogtoFile(4, "Service onCreate");
		
		// notificationMonitor and phoneReceiver get this service through setService;
		// initAntilostParams creates fresh ones on its first run.
		if(notificationMonitor==null){
			notificationMonitor=new NotificationMonitor();
			notificationMonitor.setService(this);
		}
		
		if(phoneReceiver==null){
			phoneReceiver=new PhoneSMSReceiver();
			phoneReceiver.setService(this);
		}
	
		if(messageList==null)
			messageList=new ArrayList<MessageData>();
		
		// The notification is built only for a non-zero DevType with the status bar option on.
		if(MyAplication.DevType!=0){
			if(MyAplication.isOpenStatusBar)
				initNotificationBarprocess();
		}
		
		
		
		// Loads vibrator, sounds and saved anti-lost settings before any alarm can run.
		initAntilostParams();
		super.onCreate();
	}
	//initNotificationBar
	private void initNotificationBarprocess(){
		// The status text depends on the current state. In state 2 it also asks the band for the
		// current count, which returns as READ_CURRENT_SPORT and updates the steps text through
		// mHandler. Until then, steps_Recode is shown. Failures leave the service without a
		// foreground notification.
		try {
			notificationBar = new Notification(R.drawable.logo, getResources().getString(R.string.Tip_app_name), System.currentTimeMillis());	 	 
			//实例化notify_view
			notify_View = new RemoteViews(getPackageName(), R.layout.layout_notification_view);
			notificationBar.contentView=notify_View;
			
			if(BluetoothLeService_Vidonn2.mConnectionState==2){
				//尝试读取计步器数据并且解析
				mBluetoothLeService.readCurrentValue();
				
				notificationBar.contentView.setTextViewText(R.id.notification_bluetooth_status_textView,getResources().getString(R.string.MyBracelet_OtherSettings_Bluetooth_Connected));
			}else{
				notificationBar.contentView.setTextViewText(R.id.notification_bluetooth_status_textView,getResources().getString(R.string.MyBracelet_OtherSettings_Bluetooth_NoConnect));
			}
			
			notificationBar.contentView.setTextViewText(R.id.notification_steps_textView,String.valueOf(steps_Recode));
			isSendNotification=true;
			
			startForeground(Notification_ID, notificationBar);
			
		} catch (Exception e) {
			
			
		}
		
	}
	
	/**
	 * Vibrator and sound pool are created once. The preference block runs only while
	 * sharedprefernces_Config is null, so later calls do not reread preferences. Example: a saved
	 * scan spacing of 3 makes the tick 3000 ms, while 0 or 10 keeps 2000 ms.
	 */
	private void initAntilostParams() {
		if(vibrator==null){
			vibrator=(Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
			initSoundpool();
		}
		if(sharedprefernces_Config==null){
			notificationMonitor=new NotificationMonitor();
			notificationMonitor.setService(this);
			phoneReceiver=new PhoneSMSReceiver();
			phoneReceiver.setService(this);
		
		
			sharedprefernces_Config=getSharedPreferences("Vidonn2.0_Config", 0);
		
		//获取防丢设置
		isListenLost=sharedprefernces_Config.getBoolean("AntiLost_ListenLost", false);
		listenLostRssiStand=sharedprefernces_Config.getInt("AntiLost_RssiStand", 85);
		listenLostHappenTimesStand=sharedprefernces_Config.getInt("AntiLost_HappenTimesStand", 3);
		listenLostScanTimeSpaceStand=sharedprefernces_Config.getInt("AntiLost_ScanTimeSpaceStand", 3);
		listenLostAlertType=sharedprefernces_Config.getInt("AntiLost_AlertType", 1);
		listenLostTriggerType=sharedprefernces_Config.getInt("AntiLost_TriggerType", 1);
		RangID=sharedprefernces_Config.getInt("AntiLost_RangID", 0);
		MyAplication.isRecodeNotificationLog=sharedprefernces_Config.getBoolean("X6_LogCollection", false);
		
		if(listenLostScanTimeSpaceStand<10&&listenLostScanTimeSpaceStand>0)
			serviceThreadSleepTime=listenLostScanTimeSpaceStand*1000;
		}
	}
	
	
	/**
	 * Drops the cached history, trend and user data held in MyAplication statics when the app goes
	 * to the background.
	 */
	private void clearnStaticParams() {
		MyAplication.historyDate_Map=null;
		MyAplication.dev_Data_AWeekData_date=null;
		MyAplication.dev_Data_AWeek_Steps=null;
		MyAplication.dev_Data_AWeek_Distance=null;
		MyAplication.userInfo=null;
		MyAplication.trendData_Day=null;
		MyAplication.trendData_Week=null;
		MyAplication.trendData_Month=null;
		MyAplication.trendData_Hour=null;
	}

	/**
	 * Stops the loop, takes the notification down and releases sounds and the binding; any failure
	 * still nulls the static service reference.
	 */
	@Override
	public void onDestroy() {
		try {
			isServiceThreadAlive=false;
			mHandler.obtainMessage(1).sendToTarget();
			//关闭通知
			stopForeground(true);
			if(MyAplication.isRecodeNotificationLog)
				MainFunction.writeLogtoFile(4, "Service onDestroy");
			//释放资源
			appStatus=0;
			isAlertLock=false;
			soundPool.release();
			
			unBindService();
			mBluetoothLeService=null;
		} catch (Exception e) {
			mBluetoothLeService=null;
		}
		System.out.println("主Service     onDestroy=");
		if(MyAplication.isBackNotification){
			sendBroadcast(new Intent("com.sz.vidonn2.Restart"));
		}
		super.onDestroy();
	}
	
	//重载onStartCommand
	private int opCode=0;
	/**
	 * A null intent or missing extras skip all mode handling.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("主Service     onStartCommand=");
		if(intent!=null)
		{
			Bundle bundle;
			try {
				bundle = intent.getExtras();
				if(bundle!=null){
					// A missing opCode reads as 0, the foreground case.
					opCode=bundle.getInt("opCode");//-1：应用退出 0：应用启动 5：同步防丢设置 6：自启动
					System.out.println("主Service  opCode="+opCode+"(-1退出，0启动，6自启动)");
					if(MyAplication.isRecodeNotificationLog)
						MainFunction.writeLogtoFile(4, "Service onStartCommand opCode="+opCode+"(-1退出，0启动，6自启动)");
					switch (opCode) {
					// Foreground: stop the watchdog, drop queued messages, make sure the binding
					// and receiver exist, and cancel any alarm.
					case 0://front
						appStatus=0;
						isServiceThreadAlive=false;
						isSendMsgUsing=false;
						messageList.clear();
						bindService();
						alertUser(false);
						break;
					// Settings arrive in the bundle; they are not written to preferences here, and
					// the tick length is not recomputed.
					case 5://同步防丢设置
						isAlertLock=false;
						isListenLost=bundle.getBoolean("AntiLost_ListenLost", false);
						listenLostRssiStand=bundle.getInt("AntiLost_RssiStand", 85);
						listenLostHappenTimesStand=bundle.getInt("AntiLost_HappenTimesStand",3);
						listenLostScanTimeSpaceStand=bundle.getInt("AntiLost_ScanTimeSpaceStand", 2);
						listenLostAlertType=bundle.getInt("AntiLost_AlertType", 1);//1震动和铃声，2铃声，3震动
						listenLostTriggerType=bundle.getInt("AntiLost_TriggerType", 1);
						RangID=bundle.getInt("AntiLost_RangID",0);
						break;
					// Background after the app exits: the watchdog runs only if background
					// notification or anti-lost is on. Otherwise disconnect(true) is called.
					case -1://back
						
						isAlertLock=false;//每次启动后允许第一次丢失提醒
						appStatus=1;
						initAntilostParams();
						clearnStaticParams();
						messageList.clear();
						if(MyAplication.isBackNotification|| isListenLost){
							isServiceThreadAlive=true;
							// Replacing serviceThread makes any earlier loop exit when it next
							// wakes.
							serviceThread=new Thread(mainServiceThread);
							serviceThread.start();
						}else{
							isServiceThreadAlive=false;
							mBluetoothLeService.disconnect(true);
						}
						if(MyAplication.DevType!=0)
						{
							if(MyAplication.isOpenStatusBar){
								//开启通知
								initNotificationBarprocess();
							}else
								stopForeground(true);//关闭通知
						}else
							stopForeground(true);//关闭通知
						
						break;
					// Background start from stored state: device type, address and siesta settings
					// come from preferences, which onCreate has already loaded.
					case 6://back启动
						isAlertLock=false;
						appStatus=1;
						MyAplication.isBackNotification=sharedprefernces_Config.getBoolean("isBackNotification", false);
						MyAplication.DevType=sharedprefernces_Config.getInt("DevType", 0);
						if(MyAplication.DevType!=0&&MyAplication.isBackNotification){
							initAntilostParams();
							//获取设置中的关键设置
							MyAplication.UserCurrentSelcetDevAddr=sharedprefernces_Config.getString("UserCurrentSelcetDevAddr", "");
							MyAplication.siesta_Enable=sharedprefernces_Config.getBoolean("siestaEnable", false);
							MyAplication.startTime_AllMinutes_Siesta=sharedprefernces_Config.getInt("siestaStart", 750);
							MyAplication.endTime_AllMinutes_Siesta=sharedprefernces_Config.getInt("siestaStop", 810);
							
							messageList.clear();
							
							if(MyAplication.isBackNotification|| isListenLost){
								isServiceThreadAlive=true;
								serviceThread=new Thread(mainServiceThread);
								serviceThread.start();
								if(MyAplication.isOpenStatusBar){
									//发送后台通知显示当前步数
									initNotificationBarprocess();
								}
							}else{
								isServiceThreadAlive=false;
								mBluetoothLeService.disconnect(true);
							}
							// A database failure sets this to null.
							MyAplication.appNotificationPackageName=getAppPackageNotifyFromDB();
						}
						break;
					default:
						break;
					}
				}
			} catch (Exception e) {
				System.out.println("主Service     onStartCommand=异常"+e.toString());
				if(MyAplication.isRecodeNotificationLog)
					MainFunction.writeLogtoFile(4, "Service onStartCommand 异常");
			}
		}
		return super.onStartCommand(intent, START_STICKY, startId);
	}
	//======================过滤广播监听
	  private  static IntentFilter makeGattUpdateIntentFilter() {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.vidonn2.bluetooth.le.ACTION_GATT_CONNECTED");//连接
			intentFilter.addAction("com.vidonn2.bluetooth.le.ACTION_GATT_DISCONNECTED");//断开
			intentFilter.addAction("com.vidonn2.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");//发现服务
			intentFilter.addAction("com.vidonn2.bluetooth.le.ACTION_WRITE_STATUS");//写入数据返回
			intentFilter.addAction("com.vidonn2.bluetooth.le.ACTION_DATA_AVAILABLE");//接收数据
			intentFilter.addAction("com.vidonn2.bluetooth.le.ACTION_WRITE_NOTIFY_TITLE");//写通知
			intentFilter.addAction("com.vidonn2.bluetooth.le.ACTION_READ_RSSI");//读取RSSI
			intentFilter.addAction("com.vidonn2.bluetooth.le.ACTION_GATT_X6_ISOK");//打开X6读写初始化
			intentFilter.addAction("com.vidonn2.bluetooth.le.ACTION_GATT_ERROR");//连接出错
			intentFilter.addAction("com.vidonn2.bluetooth.le.ACTION_READ_CURRENT_SPORT");
			intentFilter.addAction(Intent.ACTION_SCREEN_ON);
			intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
			intentFilter.addAction(Intent.ACTION_USER_PRESENT);
			// Priority 1000 is the highest normal value for a receiver's filter.
			intentFilter.setPriority(1000);
			return intentFilter;
		}
	  //==========================绑定服务
	public void bindService() 
	{
		if(mBluetoothLeService==null){
			Intent gattServiceIntent = new Intent(this, BluetoothLeService_Vidonn2.class);
			bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
		}
		//广播监听接收
		if(!isReceiverRegistered){
			isReceiverRegistered=true;
			registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
		}
	}
	/**
	 * Both calls share one try, so an unbindService exception (for example when not bound) also
	 * skips unregisterReceiver.
	 */
	public void unBindService() {
		try {
			unbindService(mServiceConnection);
			unregisterReceiver(mGattUpdateReceiver);
		} catch (Exception e) {
			
		}
	}
	/**
	 * Binding to this service is not supported; it is driven only through onStartCommand.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	//========================Main Func===========================
	//封装一条消息数据放入消息通道
	public void setData(String title,String packageName,String ticker){
		
		//防止消息阻塞[保留打电话空数据位]
		if(messageList.size()>5){
			 messageList.remove(1);
		}
		MessageData messageData=new MessageData();
		messageData.setTitle(title);
		messageData.setTickerText(ticker);
		messageData.setPackageName(packageName);
		messageData.setPhoneFlag(false);
		messageData.setEventFlag(0);//默认添加
		messageData.setCategoryID(4);
		
		messageList.add(messageData);
		sendData();
	}
	
		//封装一条消息数据放入消息通道
		public void setData(MessageData messageData){
				
			//防止消息阻塞[保留打电话空数据位]
			if(messageList.size()>5){
				 messageList.remove(1);
			}
		
			messageList.add(messageData);
			sendData();
		}
	
	public void setNotificationPackage(ArrayList<String> list)
	{
		MyAplication.appNotificationPackageName=list;
	}
	//发送蓝牙数据
		public void sendData()
		{
			if(messageList.size()>0)//当消息不为空的时候就一直发
			{
				try {
					System.gc();
					if(mBluetoothLeService!=null&&BluetoothLeService_Vidonn2.mConnectionState==2
							&&!isSendMsgUsing){
						if(MyAplication.isRecodeNotificationLog)
							MainFunction.writeLogtoFile(4, "2-写入通知头:"+messageList.size());
						//取出数据并宣布占有（false可以写消息，true：写消息占用）
						 boolean phoneFlag=messageList.get(0).isPhoneFlag();
						 // Both values are narrowed to byte for the header write.
						 byte eventFlag=(byte) messageList.get(0).getEventFlag();
						 byte categoryID=(byte) messageList.get(0).getCategoryID();
						 isPhone=phoneFlag;
						 
						 
						isSendMsgUsing=true;
						
						title=messageList.get(0).getTitle();
						tickerText=messageList.get(0).getTickerText();
						packageName=messageList.get(0).getPackageName();
						messageList.remove(0);
						mBluetoothLeService.writeNotificationTitle(eventFlag,categoryID);
						
						
						
						exception_falseconnectFlag=1;
						//2秒后释放占用并继续发送下一条
						mHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								isSendMsgUsing=false;
								
								// Still 1 means no WRITE_NOTIFY_TITLE arrived within 2 seconds.
								if(exception_falseconnectFlag==1){
									exception_falseconnectTimes++;
									if(exception_falseconnectTimes==20)
										exception_falseconnectTimes=0;
								}
								
								exception_falseconnectFlag=0;
								
								sendData();
							}
						}, 2000);
					}
				} catch (Exception e) {
					System.out.println("写入图通知头异常"+e.toString());
					 isSendMsgUsing=false;
				}
			}
		}
		
		
		//从数据库读取需要通知的应用包名
		private ArrayList<String> getAppPackageNotifyFromDB() {
			
			// Reads the APPPACKAGENAME column of every row. The result is an empty list when there
			// are no rows and null on any error.
			DBHelper dbHelper=new DBHelper(this);
			dbHelper=new DBHelper(this);
			ArrayList<String> appPackageArrayList=new ArrayList<String>();
			try {
				SQLiteDatabase sqliteDatabase=dbHelper.getReadableDatabase();
				String sql="select * from AppPackage_Notification";
				Cursor cursor=sqliteDatabase.rawQuery(sql, null);
				
				while (cursor.moveToNext()) {
					appPackageArrayList.add(cursor.getString(cursor.getColumnIndex("APPPACKAGENAME")));
				}
				cursor.close();
				sqliteDatabase.close();
			} catch (Exception e) {
				appPackageArrayList=null;
			}
			return appPackageArrayList;
			
		}
	//=============================短信MESSAGE===========================
		static class MessageData {       //可以是别的类型数据
			private  boolean phoneFlag;//true,是电话通知，false，消息通知
			private int eventFlag;//事件标志，0 - 增加，1 - 修改 2 - 删除
			private int categoryID;//消息类别，0：其它1：短信2：来电 4：社交
			private String title;
			private String tickerText;
			private String packageName;
			public boolean isPhoneFlag() {
				return phoneFlag;
			}
			public void setPhoneFlag(boolean phoneFlag) {
				this.phoneFlag = phoneFlag;
			}
			public int getEventFlag() {
				return eventFlag;
			}
			public void setEventFlag(int eventFlag) {
				this.eventFlag = eventFlag;
			}
			public int getCategoryID() {
				return categoryID;
			}
			public void setCategoryID(int categoryID) {
				this.categoryID = categoryID;
			}
			public String getTitle() {
				return title;
			}
			public void setTitle(String title) {
				this.title = title;
			}
			public String getTickerText() {
				return tickerText;
			}
			public void setTickerText(String tickerText) {
				this.tickerText = tickerText;
			}
			public String getPackageName() {
				return packageName;
			}
			public void setPackageName(String packageName) {
				this.packageName = packageName;
			}
			
		}
		
		/**
		 * Keys 0 to 5 match the RangID values.
		 */
		private void initSoundpool(){
			soundPool=new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
			map_Soundpool=new HashMap<Integer, Integer>();
			map_Soundpool.put(0, soundPool.load(this, R.raw.alarm1, 1));
			map_Soundpool.put(1, soundPool.load(this, R.raw.alarm2, 1));
			map_Soundpool.put(2, soundPool.load(this, R.raw.alarm3, 1));
			map_Soundpool.put(3, soundPool.load(this, R.raw.alarm4, 1));
			map_Soundpool.put(4, soundPool.load(this, R.raw.alarm5, 1));
			map_Soundpool.put(5, soundPool.load(this, R.raw.alarm6, 1));
		}
		
		//弹窗提示，震动提示，铃声提示
		private void alertUser(boolean isException) 
		{
			 try {
				 if(isException ){//true表示报警，false表示取消报警
					//检测是否被用户锁定 ，检测是否已经进行了警告
						 if (!isAlertLock &&!isAlert)
						 {
							 showDialog();
							  if(listenLostAlertType!=2)
								  vibrator.vibrate(pattern,2);//震动
							  
							  if (listenLostAlertType!=3&&!isRanging) {
								  // Loop -1 repeats the sound until soundPool.stop.
								  soundID=soundPool.play(map_Soundpool.get(RangID),1, 1, 0, -1, 1f);
								  isRanging=true;
							  }
							  isAlert=true;
							  
							  //30秒后自动停止报警
							  mHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										alertUser(false);
									}
								}, 30000);
						 }
					}else {
						isAlert=false;
						isRanging=false;
						vibrator.cancel();//取消震动
						if (soundID != 0){
							soundPool.stop(soundID);//停止铃声
						}
						if(dialog!=null)
							dialog.dismiss();//关闭弹窗
					}
			} catch (Exception e) {
			
			}
		}
	//==============
		 private Dialog dialog;
		 
		 /**
		  * Shows a system-alert window from the application context; without that permission show
		  * throws, and the exception is swallowed. Pressing the button locks alarms until opCode
		  * 5, -1 or 6 or onDestroy clears isAlertLock.
		  */
		 private void showDialog() {
			 try {
						 	 if(!isAlert){
								 AlertDialog.Builder settingRangsDialog = new AlertDialog.Builder(getApplicationContext());
								 settingRangsDialog.setTitle(getResources().getString(R.string.OutLine_Setting_Anti_Lost_Ring));
								 settingRangsDialog.setPositiveButton(getResources().getString(R.string.Comm_Btn_Sure), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											isAlertLock=true;
											alertUser(false);
										}
								});
								dialog=settingRangsDialog.create();
								dialog.getWindow().setType((WindowManager.LayoutParams.TYPE_SYSTEM_ALERT));
								dialog.show();
						 	 }
			} catch (Exception e) {
				//没有权限时无法弹窗
			}
		 }
}
