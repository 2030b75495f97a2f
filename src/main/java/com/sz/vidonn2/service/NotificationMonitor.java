/*
 * Passes notifications from packages listed in MyAplication.appNotificationPackageName to
 * MainService through setData. For each post it builds the text, from the title and text extras
 * for WhatsApp, and logs it when logging is on. It then starts MainService if no reference is held
 * yet. Otherwise it checks the MyAplication flags, the quiet window and the package list before
 * sending title, package and text. The service reference and all these flags are static state
 * shared with the rest of the app.
 */
package com.sz.vidonn2.service;

import android.app.Notification;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.sz.smartband.zx.R;
import com.sz.vidonn2.activity.main.MyAplication;
import com.sz.vidonn2.activity.main.function.MainFunction;
import com.sz.vidonn2.bluetooth.service.BluetoothLeService_Vidonn2;

import java.util.ArrayList;
import java.util.Calendar;

public class NotificationMonitor extends NotificationListenerService { 
	private String title = "";
	private String packageName = "";
	private String tickerText = "";

	/**
	 * Static, so the reference given to setService on any instance is seen by every instance.
	 */
	private static MainService service;
	private Calendar calendar = Calendar.getInstance();

	//设置服务
	public  void setService(MainService mainService) {
		service = mainService;
	}


	//获取接收消息
	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		// Only WhatsApp text is built here, as title:text when EXTRA_TEXT is present; for any
		// other package tickerText is cleared.
		if (sbn.getPackageName().equals("com.whatsapp")) {
			if(Build.VERSION.SDK_INT > 18) {
				 Notification mNotification = sbn.getNotification();
				 Bundle extras = mNotification.extras;
				  tickerText = extras.getCharSequence(Notification.EXTRA_TEXT) == null ? null : extras.getCharSequence(Notification.EXTRA_TEXT).toString();
				if (extras.getCharSequence(android.app.Notification.EXTRA_TEXT) != null) {
					tickerText = extras.getCharSequence(android.app.Notification.EXTRA_TITLE)+":"+extras.getCharSequence(android.app.Notification.EXTRA_TEXT);
				}
			}
		}else {
			tickerText = null;
		}

		try{
			if(MyAplication.isRecodeNotificationLog){
				if (MyAplication.appNotificationPackageName==null) {
					MainFunction.writeLogtoFile(4,"1-App包名："+sbn.getPackageName() + " 内容:"+ sbn.getNotification().tickerText
							+" 蓝牙状态:" + BluetoothLeService_Vidonn2.mConnectionState+"(0未连接,1连接中,2已连接)"+" APP:"
							+"Null");
				}else{
					MainFunction.writeLogtoFile(4,"1-App包名："+sbn.getPackageName() + " 内容:"+ sbn.getNotification().tickerText
							+" 蓝牙状态:" + BluetoothLeService_Vidonn2.mConnectionState+"(0未连接,1连接中,2已连接)"+" APP:"
							+MyAplication.appNotificationPackageName.size()+" Enable:"+MyAplication.isBackNotification);
				}
			}

			// Without a service reference this notification is dropped after MainService is
			// started with opCode 6.
			if(service == null){
				Bundle mainServiceBundle = new Bundle();
				mainServiceBundle.putInt("opCode", 6);
				Intent mainServiceIntent = new Intent(this, MainService.class);
				mainServiceIntent.putExtras(mainServiceBundle);
				this.startService(mainServiceIntent);
			}else{
				//后台程序设置可存在多个项目
				if (!service.isSendNotification || !sbn.getPackageName().equals(this.getPackageName())){
					if(MyAplication.isBackNotification){

						if (MyAplication.appNotificationPackageName==null) {
							return;
						}
						// Quiet window in minutes since midnight, both ends excluded: with start
						// 720 and end 840 a post at 13:20 (800) is dropped. The test needs start
						// below end, so a window crossing midnight matches no minute.
						if (MyAplication.siesta_Enable) {
							if (calendar == null) {
								calendar = Calendar.getInstance();
							}
							calendar.setTimeInMillis(sbn.getPostTime());
							int minutes=calendar.get(Calendar.HOUR_OF_DAY)*60+calendar.get(Calendar.MINUTE);
							if(minutes<(MyAplication.endTime_AllMinutes_Siesta)&&minutes>(MyAplication.startTime_AllMinutes_Siesta)){
								return;
							}
						}

						for(int i=0;i< MyAplication.appNotificationPackageName.size();i++){
							packageName = sbn.getPackageName();

							if(packageName.equals(MyAplication.appNotificationPackageName.get(i))){
								title = getResources().getString(R.string.MyBracelet_OtherSettings_Notify_Source_Msg);
								//微信、QQ
								if(packageName.equals("com.tencent.mobileqq")){
									packageName = "tencent.mobileqq(QQ)";
									title = "QQ";
								}else if(packageName.equals("com.tencent.mm")){
									packageName = "tencent.xin(Wechat)";
									title = getResources().getString(R.string.MyBracelet_OtherSettings_Notify_Source_Wechat);
								}else if(packageName.equals("com.whatsapp")){
									title = "Whatsapp";
								}
								
								// Other packages take the ticker text alone, since tickerText was
								// cleared above; for WhatsApp the ticker is put in front of the
								// text built from the extras.
								if(tickerText == null){
									tickerText = sbn.getNotification().tickerText == null ? null : sbn.getNotification().tickerText.toString();
								}else{
									tickerText = sbn.getNotification().tickerText+" "+tickerText;
								}

								// With no text at all the fields are reset and nothing is sent.
								if(tickerText==null){
									title ="";
									tickerText ="";
									packageName="";
									return;
								}
								//发送消息到service
								service.setData(title,packageName,tickerText);
							}
						}
					}
				}else{
					service.isSendNotification = false;
				}
			}		
		}catch(Exception e){
			// Any exception only prints a message, so one bad notification does not break later
			// ones.
			System.out.println("接收消息：异常");
		}
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
		try{
			ArrayList<String> str=MyAplication.appNotificationPackageName;
		}catch(Exception e){
		
		}
	}
		
}
