package com.sz.vidonn2.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

/**
 * Turns incoming calls and SMS into messages for the band, and starts MainService again when it
 * asks for that as it ends. Declared in the manifest, so the system makes its own instance: the
 * service is kept in a static field, set by MainService.
 */
public class PhoneSMSReceiver extends BroadcastReceiver {

	private static MainService service;

	//设置服务
	public void setService(MainService mainService) {
		service = mainService;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// MainService asks to be started again when it ends with background notifications on.
		if ("com.sz.vidonn2.Restart".equals(intent.getAction())) {
			Intent mainServiceIntent = new Intent(context, MainService.class);
			mainServiceIntent.putExtra("opCode", 6);//自启动
			context.startService(mainServiceIntent);
			return;
		}
		// Without a running service there is no queue to the band.
		if (service == null)
			return;
		String action = intent.getAction();
		if (Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(action)) {
			SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
			if (messages == null || messages.length == 0)
				return;
			// A long SMS comes in parts: one message with the joined body.
			StringBuilder body = new StringBuilder();
			for (SmsMessage sms : messages) {
				if (sms != null && sms.getMessageBody() != null)
					body.append(sms.getMessageBody());
			}
			MainService.MessageData data = new MainService.MessageData();
			data.setPhoneFlag(false);
			data.setEventFlag(0);
			data.setCategoryID(1);//短信
			data.setTitle(messages[0].getOriginatingAddress());
			data.setTickerText(body.toString());
			data.setPackageName("");
			service.setData(data);
		} else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
			// Only a ringing phone is announced; answering or hanging up sends nothing.
			if (TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
				String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
				MainService.MessageData data = new MainService.MessageData();
				data.setPhoneFlag(true);
				data.setEventFlag(0);
				data.setCategoryID(2);//来电
				data.setTitle(number);
				data.setTickerText("");
				data.setPackageName("");
				service.setData(data);
			}
		}
	}
}
