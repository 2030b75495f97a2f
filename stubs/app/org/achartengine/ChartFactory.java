/*
 * Stand-in for the chart library's ChartFactory (org.achartengine, which no registry here
 * serves): makes the time chart view the pages show.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

	/** A chart of each series as a line over time, x labels formatted with SimpleDateFormat(format). */
	public static GraphicalView getTimeChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, String format) {
		return new GraphicalView(context, dataset, renderer, format);
	}
}
