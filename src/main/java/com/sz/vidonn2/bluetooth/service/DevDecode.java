package com.sz.vidonn2.bluetooth.service;

/**
 * Decodes the band's answers (byte format: see BluetoothLeService_Vidonn2) into the arrays the
 * old band's screens read: alarms, today's sport and the week read in 56 answers. The alarm and
 * today's answers are the same for every family, so the service decodes them here for all.
 */
public class DevDecode {

	private int[][] alarmClock = new int[8][5];		// {type, on, days, hour, minute}
	private int[] currentSport;						// {y,m,d,h,min,s,steps,distance,kcal}
	private String[] historyDate;					// "yyyy-MM-dd", [6] = today
	private int[][] historySteps, historyDistance;	// [day][hour]

	public DevDecode() {
		initWeekData();
	}

	public void initData_AlarmClock() {
		alarmClock = new int[8][5];
	}

	public int[][] getAlarmClock() {
		return alarmClock;
	}

	public int[] getCurrentSportData() {
		return currentSport;
	}

	public String[] getHistoryDate() {
		return historyDate;
	}

	public int[][] getHistoryDistan() {
		return historyDistance;
	}

	public int[][] getHistorySteps() {
		return historySteps;
	}

	public void initWeekData() {
		historyDate = new String[7];
		historySteps = new int[7][24];
		historyDistance = new int[7][24];
	}

	// 8 x {type, on, days, hour, minute}
	void decodeAlarmClock(byte[] p) {
		int[][] clocks = new int[8][5];
		for (int i = 0; i < 8; i++)
			for (int j = 0; j < 5; j++)
				clocks[i][j] = u8(p, i * 5 + j);
		alarmClock = clocks;
	}

	// y-2000,M,d,h,m,s, steps(4), distance(4), kcal(4)
	void decodeCurrentSport(byte[] p) {
		currentSport = new int[] { 2000 + u8(p, 0), u8(p, 1), u8(p, 2), u8(p, 3), u8(p, 4), u8(p, 5),
				int4(p, 6), int4(p, 10), int4(p, 14) };
	}

	// day 0..6, part 0..7, y-2000,M,d, 3 x {steps(2), distance(2)}
	void decodeHistory(byte[] p) {
		int day = u8(p, 0);
		int part = u8(p, 1);
		historyDate[day] = date(2000 + u8(p, 2), u8(p, 3), u8(p, 4));
		for (int k = 0; k < 3; k++) {
			historySteps[day][part * 3 + k] = int2(p, 5 + k * 4);
			historyDistance[day][part * 3 + k] = int2(p, 7 + k * 4);
		}
	}

	static String date(int y, int m, int d) {
		return String.format("%04d-%02d-%02d", y, m, d);
	}

	static int u8(byte[] p, int i) {
		return p[i] & 0xFF;
	}

	static int int2(byte[] p, int i) {
		return (u8(p, i) << 8) | u8(p, i + 1);
	}

	static int int4(byte[] p, int i) {
		return (int2(p, i) << 16) | int2(p, i + 2);
	}
}
