/*
 * Stand-in for the chart library's XYMultipleSeriesDataset (org.achartengine, which no registry
 * here serves): the ordered list of series a chart draws. Series i is drawn with renderer i.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {

	private List<TimeSeries> series = new ArrayList<TimeSeries>();

	public synchronized void addSeries(TimeSeries s) {
		series.add(s);
	}

	public synchronized void clear() {
		series.clear();
	}

	public synchronized int getSeriesCount() {
		return series.size();
	}

	public synchronized TimeSeries getSeriesAt(int index) {
		return series.get(index);
	}
}
