/*
 * Stand-in for the chart library's XYMultipleSeriesRenderer (org.achartengine, which no registry
 * here serves): how a chart looks, with the setters the app calls and the getters GraphicalView
 * reads on every draw. Pan and zoom setters do nothing (the stand-in chart takes no touches);
 * no legend or axis titles are drawn, so their text sizes are ignored.
 */
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer {

	private List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();
	private boolean applyBackgroundColor;
	private int backgroundColor = Color.BLACK;
	private int marginsColor = Color.BLACK;
	private float labelsTextSize = 10;
	private int axesColor = Color.LTGRAY;
	private boolean showAxes = true;
	private boolean showGrid;
	private double yAxisMax = Double.NaN;
	private int yLabels = 5;
	private int xLabelsColor = Color.LTGRAY;
	private int yLabelsColor = Color.LTGRAY;
	private List<Double> yTextLabelValues = new ArrayList<Double>();
	private List<String> yTextLabels = new ArrayList<String>();

	public synchronized void addSeriesRenderer(XYSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public synchronized void removeAllRenderers() {
		renderers.clear();
	}

	public synchronized int getSeriesRendererCount() {
		return renderers.size();
	}

	public synchronized XYSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}

	public void setApplyBackgroundColor(boolean apply) {
		applyBackgroundColor = apply;
	}

	public boolean isApplyBackgroundColor() {
		return applyBackgroundColor;
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setMarginsColor(int color) {
		marginsColor = color;
	}

	public int getMarginsColor() {
		return marginsColor;
	}

	public void setAxisTitleTextSize(float textSize) {
	}

	public void setLegendTextSize(float textSize) {
	}

	public void setLabelsTextSize(float textSize) {
		labelsTextSize = textSize;
	}

	public float getLabelsTextSize() {
		return labelsTextSize;
	}

	public void setAxesColor(int color) {
		axesColor = color;
	}

	public int getAxesColor() {
		return axesColor;
	}

	public void setShowAxes(boolean showAxes) {
		this.showAxes = showAxes;
	}

	public boolean isShowAxes() {
		return showAxes;
	}

	public void setShowGrid(boolean showGrid) {
		this.showGrid = showGrid;
	}

	public boolean isShowGrid() {
		return showGrid;
	}

	public void setPanEnabled(boolean enabled) {
	}

	public void setPanEnabled(boolean enabledX, boolean enabledY) {
	}

	public void setZoomEnabled(boolean enabledX, boolean enabledY) {
	}

	/** The top of the y axis; the bottom is 0. Unset, the top is the largest value drawn. */
	public void setYAxisMax(double max) {
		yAxisMax = max;
	}

	public double getYAxisMax() {
		return yAxisMax;
	}

	/** The number of numeric y labels; 0 leaves only the text labels. */
	public void setYLabels(int count) {
		yLabels = count;
	}

	public int getYLabels() {
		return yLabels;
	}

	public void setXLabelsColor(int color) {
		xLabelsColor = color;
	}

	public int getXLabelsColor() {
		return xLabelsColor;
	}

	/** The chart has one y scale, so the scale index is not used. */
	public void setYLabelsColor(int scale, int color) {
		yLabelsColor = color;
	}

	public int getYLabelsColor() {
		return yLabelsColor;
	}

	public synchronized void addYTextLabel(double y, String text) {
		yTextLabelValues.add(y);
		yTextLabels.add(text);
	}

	public synchronized void clearYTextLabels() {
		yTextLabelValues.clear();
		yTextLabels.clear();
	}

	public synchronized int getYTextLabelCount() {
		return yTextLabels.size();
	}

	public synchronized double getYTextLabelValue(int index) {
		return yTextLabelValues.get(index);
	}

	public synchronized String getYTextLabel(int index) {
		return yTextLabels.get(index);
	}
}
