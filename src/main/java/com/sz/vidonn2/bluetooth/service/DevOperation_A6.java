package com.sz.vidonn2.bluetooth.service;

/**
 * The A6 band's writer: its settings go as personal items (message 20, see
 * BluetoothLeService_Vidonn2) with the item numbers MainActivity uses (5, 6, 7, 16); the
 * notification body is written as for the X6 family.
 */
public class DevOperation_A6 extends DevOperation_X6 {

	DevOperation_A6(BluetoothLeService_Vidonn2 service) {
		super(service);
	}

	// High byte first, as every number in the band's byte format.
	public static byte[] int2Bytes_2Bytes(int value) {
		return new byte[] { (byte) (value >> 8), (byte) value };
	}

	public void writePersonalInfo(byte cmd, byte[] data) {
		byte[] item = new byte[data.length + 1];
		item[0] = cmd;
		System.arraycopy(data, 0, item, 1, data.length);
		service.send(BluetoothLeService_Vidonn2.CMD_PERSONAL, item);
	}
}
