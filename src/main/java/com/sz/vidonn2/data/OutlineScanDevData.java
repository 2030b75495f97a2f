package com.sz.vidonn2.data;

/** A band seen by the scan, placed on the radar view at (x, y) by its signal strength. */
public class OutlineScanDevData {

	private String devName = "";
	private int rssi, x, y;

	public String getDevName() { return devName; }
	public void setDevName(String devName) { this.devName = devName; }
	public int getRssi() { return rssi; }
	public void setRssi(int rssi) { this.rssi = rssi; }
	public int getX() { return x; }
	public void setX(int x) { this.x = x; }
	public int getY() { return y; }
	public void setY(int y) { this.y = y; }
}
