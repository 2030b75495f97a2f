package com.sz.vidonn2.data;

import java.util.ArrayList;
import java.util.List;

/** Nights of sleep, oldest first. Date_Start and Date_Stop are "yyyy-MM-dd HH:mm:ss". */
public class SleepData {

	public List<SleepItem_Day> sleepList = new ArrayList<SleepItem_Day>();

	/** A new, empty night whose roll list holds the given number of zero values. */
	public SleepItem_Day getSleepItem(int rollCount) {
		SleepItem_Day item = new SleepItem_Day();
		item.setRolls(new int[rollCount]);
		return item;
	}

	public class SleepItem_Day {
		private String sleepCout = "0", date_Start = "", date_Stop = "", date = "", hour = "0";
		private int[] rolls = new int[0];

		public String getSleepCout() { return sleepCout; }
		public void setSleepCout(String sleepCout) { this.sleepCout = sleepCout; }
		public String getDate_Start() { return date_Start; }
		public void setDate_Start(String date_Start) { this.date_Start = date_Start; }
		public String getDate_Stop() { return date_Stop; }
		public void setDate_Stop(String date_Stop) { this.date_Stop = date_Stop; }
		public String getDate() { return date; }
		public void setDate(String date) { this.date = date; }
		public String getHour() { return hour; }
		public void setHour(String hour) { this.hour = hour; }
		public int[] getRolls() { return rolls; }
		public void setRolls(int[] rolls) { this.rolls = rolls; }
	}
}
