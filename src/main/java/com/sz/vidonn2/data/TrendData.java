/*
 * Keeps trend rows as mutable text records. Callers build each through getTrendDataItem and append
 * it to trendDataList. The numeric totals are text with "0" defaults, and actHour is a separate
 * int that starts at 0.
 */
package com.sz.vidonn2.data;

import java.util.ArrayList;
import java.util.List;

/** Step totals per day or per hour; Acttime is "yyyy-MM-dd" for days, "yyyy-MM-dd H:mm:ss" for hours. */
public class TrendData {

	public List<TrendDataItem> trendDataList = new ArrayList<TrendDataItem>();

	/**
	 * Returns a new record tied to this object. It is not added to the list.
	 */
	public TrendDataItem getTrendDataItem() {
		return new TrendDataItem();
	}

	public class TrendDataItem {
		private String acttime = "", step = "0", distance = "0", calorie = "0", sleep = "0", storey = "0";
		/**
		 * Starts at 0, the same value as midnight, so this field alone cannot tell an unset hour
		 * from hour 0.
		 */
		private int actHour;

		public String getActtime() { return acttime; }
		public void setActtime(String acttime) { this.acttime = acttime; }
		public String getStep() { return step; }
		public void setStep(String step) { this.step = step; }
		public String getDistance() { return distance; }
		public void setDistance(String distance) { this.distance = distance; }
		public String getCalorie() { return calorie; }
		public void setCalorie(String calorie) { this.calorie = calorie; }
		public String getSleep() { return sleep; }
		public void setSleep(String sleep) { this.sleep = sleep; }
		public String getStorey() { return storey; }
		public void setStorey(String storey) { this.storey = storey; }
		public int getActHour() { return actHour; }
		public void setActHour(int actHour) { this.actHour = actHour; }
	}
}
