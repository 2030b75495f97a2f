package com.sz.vidonn2.bluetooth.service;

import java.nio.charset.Charset;

/**
 * Writes a forwarded notification's body to the band (message 31, see BluetoothLeService_Vidonn2).
 * MainService sends it after the title message has been confirmed.
 */
public class DevOperation_X6 {

	protected final BluetoothLeService_Vidonn2 service;

	DevOperation_X6(BluetoothLeService_Vidonn2 service) {
		this.service = service;
	}

	// title length, title, text length, text, app label (UTF-8, cut to what the band shows)
	public void sendNotificationData(String title, String text, String packageLabel) {
		byte[] t = utf8(title, 32);
		byte[] x = utf8(text, 96);
		byte[] l = utf8(packageLabel, 32);
		byte[] data = new byte[2 + t.length + x.length + l.length];
		data[0] = (byte) t.length;
		System.arraycopy(t, 0, data, 1, t.length);
		data[1 + t.length] = (byte) x.length;
		System.arraycopy(x, 0, data, 2 + t.length, x.length);
		System.arraycopy(l, 0, data, 2 + t.length + x.length, l.length);
		service.send(BluetoothLeService_Vidonn2.CMD_NOTIFY_BODY, data);
	}

	private static byte[] utf8(String s, int max) {
		if (s == null)
			s = "";
		Charset utf8 = Charset.forName("UTF-8");
		byte[] b = s.getBytes(utf8);
		while (b.length > max) {
			s = s.substring(0, s.length() - 1);
			b = s.getBytes(utf8);
		}
		return b;
	}
}
