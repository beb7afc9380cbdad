// Stand-in for org.achartengine.chart.PieChart (the chart library, not served by any registry here).
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

/**
 * Draws the title and a pie with one slice per category, clockwise from the top, each sized by its
 * share of the total and coloured by the series renderer of the same index, with its category name
 * beside it. Categories whose value is not above zero get no slice.
 */
public class PieChart extends AbstractChart {

	private final CategorySeries mDataset;

	private final DefaultRenderer mRenderer;

	/**
	 * A pie of dataset drawn as renderer says.
	 */
	public PieChart(CategorySeries dataset, DefaultRenderer renderer) {
		mDataset = dataset;
		mRenderer = renderer;
	}

	/**
	 * The categories and values this chart draws.
	 */
	public CategorySeries getDataset() {
		return mDataset;
	}

	/**
	 * How this chart draws its slices.
	 */
	public DefaultRenderer getRenderer() {
		return mRenderer;
	}

	@Override
	public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		paint.setAntiAlias(true);
		int[] margins = mRenderer.getMargins();
		int left = x + margins[1];
		int top = y + drawTitle(canvas, mRenderer, x, y, width, paint) + margins[0];
		int right = x + width - margins[3];
		int bottom = y + height - margins[2];

		double total = 0;
		for (int i = 0; i < mDataset.getItemCount(); i++)
			total += Math.max(0, mDataset.getValue(i));
		if (total <= 0 || right <= left || bottom <= top || mRenderer.getSeriesRendererCount() == 0)
			return;

		float centerX = (left + right) / 2f;
		float centerY = (top + bottom) / 2f;
		float radius = Math.min(right - left, bottom - top) / 2f * mRenderer.getScale();
		RectF oval = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
		paint.setTextSize(mRenderer.getLabelsTextSize());
		float angle = -90;
		for (int i = 0; i < mDataset.getItemCount(); i++) {
			if (mDataset.getValue(i) <= 0)
				continue;

			float sweep = (float) (mDataset.getValue(i) / total * 360);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(mRenderer.getSeriesRendererAt(i % mRenderer.getSeriesRendererCount()).getColor());
			canvas.drawArc(oval, angle, sweep, true, paint);

			double middle = Math.toRadians(angle + sweep / 2);
			float labelX = centerX + (float) Math.cos(middle) * radius * 1.1f;
			float labelY = centerY + (float) Math.sin(middle) * radius * 1.1f;
			paint.setColor(mRenderer.getLabelsColor());
			paint.setTextAlign(labelX < centerX ? Paint.Align.RIGHT : Paint.Align.LEFT);
			canvas.drawText(mDataset.getCategory(i), labelX, labelY, paint);
			angle += sweep;
		}
	}
}
