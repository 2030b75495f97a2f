/*
 * Stand-in for the chart library's GraphicalView (org.achartengine, which no registry here
 * serves): a View that draws a time chart. It keeps the dataset and renderer it was made with and
 * reads both again on every draw, so callers change them and call invalidate().
 * Series i is drawn as a line in the colour and width of renderer i (the last renderer when there
 * are fewer renderers than series). x runs from the earliest to the latest point; y runs from 0 to
 * the renderer's y-axis max, or to the largest value when none is set.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GraphicalView extends View {

	private static final int X_LABELS = 5;

	private XYMultipleSeriesDataset dataset;
	private XYMultipleSeriesRenderer renderer;
	private SimpleDateFormat format;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path path = new Path();

	GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String format) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
		this.format = new SimpleDateFormat(format);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		if (width == 0 || height == 0) {
			return;
		}

		// Ranges of all points.
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = 0;
		int seriesCount = dataset.getSeriesCount();
		for (int i = 0; i < seriesCount; i++) {
			TimeSeries s = dataset.getSeriesAt(i);
			for (int k = 0; k < s.getItemCount(); k++) {
				minX = Math.min(minX, s.getX(k));
				maxX = Math.max(maxX, s.getX(k));
				maxY = Math.max(maxY, s.getY(k));
			}
		}
		boolean hasPoints = minX <= maxX;
		if (!hasPoints) {
			minX = 0;
			maxX = 1;
		} else if (maxX == minX) {
			maxX = minX + 1;
		}
		if (!Double.isNaN(renderer.getYAxisMax())) {
			maxY = renderer.getYAxisMax();
		}
		if (maxY <= 0) {
			maxY = 1;
		}

		// y labels: numeric steps, then the text labels.
		float textSize = renderer.getLabelsTextSize();
		paint.setTextSize(textSize);
		int yLabels = renderer.getYLabels();
		int textLabels = renderer.getYTextLabelCount();
		String[] yTexts = new String[yLabels + textLabels];
		double[] yValues = new double[yTexts.length];
		for (int i = 0; i < yLabels; i++) {
			yValues[i] = maxY * (i + 1) / yLabels;
			yTexts[i] = yValues[i] == Math.floor(yValues[i]) ? String.valueOf((long) yValues[i]) : String.format("%.1f", yValues[i]);
		}
		for (int i = 0; i < textLabels; i++) {
			yValues[yLabels + i] = renderer.getYTextLabelValue(i);
			yTexts[yLabels + i] = renderer.getYTextLabel(i);
		}
		float labelWidth = 0;
		for (String t : yTexts) {
			labelWidth = Math.max(labelWidth, paint.measureText(t));
		}

		// Plot area inside the margins, with room for half an x label at each end.
		float halfXLabel = paint.measureText(format.format(new Date((long) maxX))) / 2 + 2;
		float left = Math.max(labelWidth + textSize / 2, halfXLabel);
		float top = textSize / 2;
		float right = width - halfXLabel;
		float bottom = height - textSize * 1.6f;
		if (right <= left || bottom <= top) {
			return;
		}

		paint.setStyle(Paint.Style.FILL);
		if (renderer.isApplyBackgroundColor()) {
			paint.setColor(renderer.getMarginsColor());
			canvas.drawRect(0, 0, width, height, paint);
			paint.setColor(renderer.getBackgroundColor());
			canvas.drawRect(left, top, right, bottom, paint);
		}

		// y labels and their grid lines.
		paint.setStrokeWidth(1);
		for (int i = 0; i < yTexts.length; i++) {
			float y = toY(yValues[i], maxY, top, bottom);
			if (y < top || y > bottom) {
				continue;
			}
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(renderer.getYLabelsColor());
			canvas.drawText(yTexts[i], left - textSize / 4 - paint.measureText(yTexts[i]), y + textSize / 3, paint);
			if (renderer.isShowGrid()) {
				paint.setColor(renderer.getAxesColor());
				paint.setAlpha(0x60);
				canvas.drawLine(left, y, right, y, paint);
			}
		}

		// x labels (times) and their grid lines.
		if (hasPoints) {
			for (int i = 0; i < X_LABELS; i++) {
				double xValue = minX + (maxX - minX) * i / (X_LABELS - 1);
				float x = toX(xValue, minX, maxX, left, right);
				String text = format.format(new Date((long) xValue));
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(renderer.getXLabelsColor());
				canvas.drawText(text, x - paint.measureText(text) / 2, bottom + textSize * 1.3f, paint);
				if (renderer.isShowGrid()) {
					paint.setColor(renderer.getAxesColor());
					paint.setAlpha(0x60);
					canvas.drawLine(x, top, x, bottom, paint);
				}
			}
		}

		if (renderer.isShowAxes()) {
			paint.setColor(renderer.getAxesColor());
			canvas.drawLine(left, top, left, bottom, paint);
			canvas.drawLine(left, bottom, right, bottom, paint);
		}

		// The series, each as a line.
		int rendererCount = renderer.getSeriesRendererCount();
		if (rendererCount == 0) {
			return;
		}
		paint.setStrokeJoin(Paint.Join.ROUND);
		for (int i = 0; i < seriesCount; i++) {
			TimeSeries s = dataset.getSeriesAt(i);
			int n = s.getItemCount();
			if (n == 0) {
				continue;
			}
			XYSeriesRenderer r = renderer.getSeriesRendererAt(Math.min(i, rendererCount - 1));
			paint.setColor(r.getColor());
			paint.setStrokeWidth(r.getLineWidth());
			float x0 = toX(s.getX(0), minX, maxX, left, right);
			float y0 = toY(s.getY(0), maxY, top, bottom);
			if (n == 1) {
				paint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(x0, y0, Math.max(r.getLineWidth(), 2), paint);
				continue;
			}
			path.reset();
			path.moveTo(x0, y0);
			for (int k = 1; k < n; k++) {
				path.lineTo(toX(s.getX(k), minX, maxX, left, right), toY(s.getY(k), maxY, top, bottom));
			}
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawPath(path, paint);
		}
	}

	private static float toX(double x, double minX, double maxX, float left, float right) {
		return (float) (left + (x - minX) * (right - left) / (maxX - minX));
	}

	private static float toY(double y, double maxY, float top, float bottom) {
		return (float) (bottom - y * (bottom - top) / maxY);
	}
}
