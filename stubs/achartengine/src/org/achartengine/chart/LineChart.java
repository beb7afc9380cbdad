// Stand-in for org.achartengine.chart.LineChart (the chart library, not served by any registry here).
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Draws each series as its points joined by lines in the series colour, with a mark on each point
 * when the series renderer has a point style.
 */
public class LineChart extends XYChart {

	/**
	 * A line chart of dataset drawn as renderer says.
	 */
	public LineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(dataset, renderer);
	}

	@Override
	protected void drawSeries(Canvas canvas, XYSeries series, SimpleSeriesRenderer renderer, Paint paint) {
		paint.setColor(renderer.getColor());
		paint.setStrokeWidth(2);
		paint.setStyle(Paint.Style.STROKE);
		for (int i = 1; i < series.getItemCount(); i++)
			canvas.drawLine(toScreenX(series.getX(i - 1)), toScreenY(series.getY(i - 1)),
					toScreenX(series.getX(i)), toScreenY(series.getY(i)), paint);

		if (!(renderer instanceof XYSeriesRenderer) || ((XYSeriesRenderer) renderer).getPointStyle() == null)
			return;

		// CIRCLE is the only point style.
		if (((XYSeriesRenderer) renderer).isFillPoints())
			paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < series.getItemCount(); i++)
			canvas.drawCircle(toScreenX(series.getX(i)), toScreenY(series.getY(i)), mRenderer.getPointSize(),
					paint);
	}
}
