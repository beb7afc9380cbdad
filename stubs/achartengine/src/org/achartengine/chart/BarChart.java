// Stand-in for org.achartengine.chart.BarChart (the chart library, not served by any registry here).
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Draws each point as a bar from the zero line (or the nearer axis end) to its value, centred on its
 * x, in the series colour or, with the gradient on, a colour between the gradient ends by value.
 */
public class BarChart extends XYChart {

	/**
	 * How bars of several series are placed.
	 */
	public enum Type {
		/** Bars stand on their own. */
		DEFAULT
	}

	/**
	 * Only DEFAULT exists, so type changes nothing.
	 */
	public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
		super(dataset, renderer);
	}

	@Override
	protected void drawSeries(Canvas canvas, XYSeries series, SimpleSeriesRenderer renderer, Paint paint) {
		// One x unit holds a bar plus the spacing, which is a share of the bar's width.
		float halfWidth = Math.abs(toScreenX(1) - toScreenX(0))
				/ (float) (1 + mRenderer.getBarSpacing()) / 2;
		float zero = toScreenY(0);
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < series.getItemCount(); i++) {
			float x = toScreenX(series.getX(i));
			float y = toScreenY(series.getY(i));
			paint.setColor(colorFor(renderer, series.getY(i)));
			canvas.drawRect(x - halfWidth, Math.min(y, zero), x + halfWidth, Math.max(y, zero), paint);
		}
	}

	private static int colorFor(SimpleSeriesRenderer renderer, double value) {
		if (!renderer.isGradientEnabled())
			return renderer.getColor();

		double span = renderer.getGradientStopValue() - renderer.getGradientStartValue();
		float share = span == 0 ? 0
				: (float) Math.max(0, Math.min(1, (value - renderer.getGradientStartValue()) / span));
		int start = renderer.getGradientStartColor();
		int stop = renderer.getGradientStopColor();
		return Color.argb(mix(Color.alpha(start), Color.alpha(stop), share),
				mix(Color.red(start), Color.red(stop), share),
				mix(Color.green(start), Color.green(stop), share),
				mix(Color.blue(start), Color.blue(stop), share));
	}

	private static int mix(int from, int to, float share) {
		return Math.round(from + (to - from) * share);
	}
}
