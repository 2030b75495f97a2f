package com.sz.vidonn2.data;

/** One heart-rate reading: when it was taken and the value in bpm. */
public class Data_HeartRate {

	private String time = "", hearRate = "";

	public String getTime() { return time; }
	public void setTime(String time) { this.time = time; }
	public String getHearRate() { return hearRate; }
	public void setHearRate(String hearRate) { this.hearRate = hearRate; }
}
