// Stand-in for org.achartengine.chart.AbstractChart (the chart library, not served by any registry here).
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.renderer.DefaultRenderer;

/**
 * A chart that draws itself into a rectangle of a canvas.
 */
public abstract class AbstractChart {

	/**
	 * Draws the chart into the rectangle at x, y of the given size.
	 */
	public abstract void draw(Canvas canvas, int x, int y, int width, int height, Paint paint);

	/**
	 * Draws the renderer's title centred at the top of the rectangle and returns the height it
	 * takes, 0 when there is no title.
	 */
	protected int drawTitle(Canvas canvas, DefaultRenderer renderer, int x, int y, int width, Paint paint) {
		String title = renderer.getChartTitle();
		if (title == null || title.isEmpty())
			return 0;

		float size = renderer.getChartTitleTextSize();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(renderer.getLabelsColor());
		paint.setTextSize(size);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(title, x + width / 2f, y + size, paint);
		return Math.round(size * 1.5f);
	}
}
