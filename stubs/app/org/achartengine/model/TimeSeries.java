/*
 * Stand-in for the chart library's TimeSeries (org.achartengine, which no registry here serves):
 * only the members the app calls, plus the read access GraphicalView needs. A named list of
 * (time, value) points; x is Date.getTime().
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimeSeries {

	private String title;
	private List<double[]> points = new ArrayList<double[]>();

	public TimeSeries(String title) {
		this.title = title;
	}

	public synchronized void add(Date x, double y) {
		points.add(new double[] { x.getTime(), y });
	}

	public synchronized void clear() {
		points.clear();
	}

	public synchronized int getItemCount() {
		return points.size();
	}

	public synchronized double getX(int index) {
		return points.get(index)[0];
	}

	public synchronized double getY(int index) {
		return points.get(index)[1];
	}
}
