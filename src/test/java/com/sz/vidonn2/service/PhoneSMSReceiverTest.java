/*
 * Checks that PhoneSMSReceiver turns an incoming SMS and a ringing call into
 * MainService.MessageData objects passed to the service's setData. It also checks that nothing is
 * passed while no service is set, or when a call is answered or ended. RecordingService collects
 * what setData receives, pdu builds raw SMS PDUs, and phone builds phone-state broadcasts. The
 * service is set through one receiver and delivered through another, so the test expects it to be
 * shared across instances. @After clears it so no later test inherits it.
 */
package com.sz.vidonn2.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneSMSReceiverTest {

	/** Keeps what the receiver hands over instead of queueing it for the band. */
	static class RecordingService extends MainService {
		/**
		 * Messages in the order setData received them.
		 */
		final List<MessageData> got = new ArrayList<MessageData>();

		@Override
		public void setData(MessageData messageData) {
			got.add(messageData);
		}
	}

	/** An SMS-DELIVER PDU from a national number, body in UCS-2. */
	private static byte[] pdu(String from, String body) throws Exception {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(0);//no SMSC
		o.write(0x04);//SMS-DELIVER
		// The address length counts digits, not bytes: 5 for "10086".
		o.write(from.length());
		o.write(0x81);
		// Digits are packed two per byte with the nibbles swapped, and an odd count is padded with
		// F. For "10086", the padded "10086F" is written as 0x01, 0x80, 0xF6.
		String digits = from.length() % 2 == 1 ? from + "F" : from;
		for (int i = 0; i < digits.length(); i += 2)
			o.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		o.write(0);//PID
		o.write(0x08);//UCS-2
		// The seven-byte service-centre timestamp that an SMS-DELIVER carries before the user
		// data.
		o.write(new byte[] {0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00});
		byte[] ud = body.getBytes("UTF-16BE");
		// For UCS-2 the length is a byte count: "Hello " gives 12 bytes.
		o.write(ud.length);
		o.write(ud);
		return o.toByteArray();
	}

	private static Intent phone(String state, String number) {
		return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, state)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
	}

	@After
	public void clearService() {
		// Cleared through a fresh instance, since the test expects the service to be shared by all
		// receivers.
		new PhoneSMSReceiver().setService(null);
	}

	@Test
	public void smsAndRingingCallBecomeBandMessages() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Two PDUs of one message; "3gpp" tells the platform how to parse them. The test expects
		// one message with the bodies joined in order.
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] {pdu("10086", "Hello "), pdu("10086", "world")})
				.putExtra("format", "3gpp");
		// The system makes its own receiver; MainService set the service on another instance.
		PhoneSMSReceiver receiver = new PhoneSMSReceiver();

		// No service running: nothing to hand to.
		receiver.onReceive(context, sms);

		RecordingService service = new RecordingService();
		new PhoneSMSReceiver().setService(service);

		receiver.onReceive(context, sms);
		// One message: the earlier delivery with no service added nothing, and the two PDUs became
		// one entry.
		assertEquals(1, service.got.size());
		MainService.MessageData m = service.got.get(0);
		assertFalse(m.isPhoneFlag());
		assertEquals(1, m.getCategoryID());
		assertEquals(0, m.getEventFlag());
		assertEquals("10086", m.getTitle());
		assertEquals("Hello world", m.getTickerText());

		// A ringing call gives a message with phoneFlag set, category 2, and the incoming number
		// as its title.
		receiver.onReceive(context, phone(TelephonyManager.EXTRA_STATE_RINGING, "13800000000"));
		assertEquals(2, service.got.size());
		m = service.got.get(1);
		assertTrue(m.isPhoneFlag());
		assertEquals(2, m.getCategoryID());
		assertEquals("13800000000", m.getTitle());

		// Answering or hanging up is not announced.
		receiver.onReceive(context, phone(TelephonyManager.EXTRA_STATE_OFFHOOK, "13800000000"));
		receiver.onReceive(context, phone(TelephonyManager.EXTRA_STATE_IDLE, "13800000000"));
		// The off-hook and idle broadcasts must leave the count at 2.
		assertEquals(2, service.got.size());
	}
}
