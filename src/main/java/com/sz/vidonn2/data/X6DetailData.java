package com.sz.vidonn2.data;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Per-slot band detail from the server: for each hour, slot rows of {type, steps}. */
public class X6DetailData {

	public List<X6DetailItem> x6DetailList = new ArrayList<X6DetailItem>();

	public X6DetailItem getX6DetailItem() {
		return new X6DetailItem();
	}

	public class X6DetailItem {
		private Calendar date;
		private int[][] hourData;

		public Calendar getDate() { return date; }
		public void setDate(Calendar date) { this.date = date; }
		public int[][] getHourData() { return hourData; }
		public void setHourData(int[][] hourData) { this.hourData = hourData; }
	}
}
