// Stand-in for org.achartengine.chart.XYChart (the chart library, not served by any registry here).
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Map;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * A chart of x/y series: title, axes, the series, and the renderer's x text labels under the x
 * axis. The vertical orientation turns the plot a quarter turn clockwise.
 */
public abstract class XYChart extends AbstractChart {

	protected final XYMultipleSeriesDataset mDataset;

	protected final XYMultipleSeriesRenderer mRenderer;

	/** Plot area and axis ranges of the drawing in progress. */
	private float mLeft;
	private float mTop;
	private float mWidth;
	private float mHeight;
	private double mMinX;
	private double mMaxX;
	private double mMinY;
	private double mMaxY;

	protected XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		mDataset = dataset;
		mRenderer = renderer;
	}

	/**
	 * The series this chart draws.
	 */
	public XYMultipleSeriesDataset getDataset() {
		return mDataset;
	}

	/**
	 * How this chart draws its series.
	 */
	public XYMultipleSeriesRenderer getRenderer() {
		return mRenderer;
	}

	@Override
	public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(mRenderer.getMarginsColor());
		canvas.drawRect(x, y, x + width, y + height, paint);

		int[] margins = mRenderer.getMargins();
		int labelsSpace = mRenderer.getXTextLabels().isEmpty() ? 0
				: Math.round(mRenderer.getLabelsTextSize() * 1.5f);
		boolean vertical = mRenderer.getOrientation() == XYMultipleSeriesRenderer.Orientation.VERTICAL;
		int left = x + margins[1] + (vertical ? labelsSpace : 0);
		int top = y + drawTitle(canvas, mRenderer, x, y, width, paint) + margins[0];
		int right = x + width - margins[3];
		int bottom = y + height - margins[2] - (vertical ? 0 : labelsSpace);
		if (right <= left || bottom <= top || !findRanges())
			return;

		if (vertical) {
			canvas.save();
			canvas.translate(right, top);
			canvas.rotate(90);
			drawPlot(canvas, 0, 0, bottom - top, right - left, paint);
			canvas.restore();
		} else {
			drawPlot(canvas, left, top, right - left, bottom - top, paint);
		}
	}

	/**
	 * Takes each axis range from the renderer, or from the series where the renderer sets none.
	 * False when there is nothing to draw.
	 */
	private boolean findRanges() {
		mMinX = Double.MAX_VALUE;
		mMaxX = -Double.MAX_VALUE;
		mMinY = Double.MAX_VALUE;
		mMaxY = -Double.MAX_VALUE;
		int points = 0;
		for (int i = 0; i < mDataset.getSeriesCount(); i++) {
			XYSeries series = mDataset.getSeriesAt(i);
			points += series.getItemCount();
			mMinX = Math.min(mMinX, series.getMinX());
			mMaxX = Math.max(mMaxX, series.getMaxX());
			mMinY = Math.min(mMinY, series.getMinY());
			mMaxY = Math.max(mMaxY, series.getMaxY());
		}
		if (!Double.isNaN(mRenderer.getXAxisMin()))
			mMinX = mRenderer.getXAxisMin();
		if (!Double.isNaN(mRenderer.getXAxisMax()))
			mMaxX = mRenderer.getXAxisMax();
		if (!Double.isNaN(mRenderer.getYAxisMin()))
			mMinY = mRenderer.getYAxisMin();
		if (!Double.isNaN(mRenderer.getYAxisMax()))
			mMaxY = mRenderer.getYAxisMax();
		if (points == 0 || !Double.isFinite(mMinX) || !Double.isFinite(mMaxX)
				|| !Double.isFinite(mMinY) || !Double.isFinite(mMaxY))
			return false;

		// A single point, or all points at one value, still gets a range to be drawn in.
		if (mMaxX <= mMinX)
			mMaxX = mMinX + 1;
		if (mMaxY <= mMinY)
			mMaxY = mMinY + 1;
		return true;
	}

	private void drawPlot(Canvas canvas, float left, float top, float width, float height, Paint paint) {
		mLeft = left;
		mTop = top;
		mWidth = width;
		mHeight = height;

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(mRenderer.getLabelsColor());
		canvas.drawLine(left, top, left, top + height, paint);
		canvas.drawLine(left, top + height, left + width, top + height, paint);

		// Series are cut off at the plot area, as the axis ranges may leave points outside it.
		canvas.save();
		canvas.clipRect(left, top, left + width, top + height);
		for (int i = 0; i < mDataset.getSeriesCount() && i < mRenderer.getSeriesRendererCount(); i++)
			drawSeries(canvas, mDataset.getSeriesAt(i), mRenderer.getSeriesRendererAt(i), paint);
		canvas.restore();

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(mRenderer.getXLabelsColor());
		paint.setTextSize(mRenderer.getLabelsTextSize());
		paint.setTextAlign(mRenderer.getXLabelsAlign());
		float labelY = top + height + mRenderer.getLabelsTextSize();
		for (Map.Entry<Double, String> label : mRenderer.getXTextLabels().entrySet()) {
			if (label.getKey() < mMinX || label.getKey() > mMaxX)
				continue;
			float labelX = toScreenX(label.getKey());
			canvas.save();
			canvas.rotate(mRenderer.getXLabelsAngle(), labelX, labelY);
			canvas.drawText(label.getValue(), labelX, labelY, paint);
			canvas.restore();
		}
	}

	/**
	 * Draws one series into the plot area, placing values with toScreenX and toScreenY.
	 */
	protected abstract void drawSeries(Canvas canvas, XYSeries series, SimpleSeriesRenderer renderer,
			Paint paint);

	/** The plot position of x. */
	protected float toScreenX(double x) {
		return (float) (mLeft + (x - mMinX) / (mMaxX - mMinX) * mWidth);
	}

	/** The plot position of y, kept inside the plot area. */
	protected float toScreenY(double y) {
		double clamped = Math.max(mMinY, Math.min(mMaxY, y));
		return (float) (mTop + mHeight - (clamped - mMinY) / (mMaxY - mMinY) * mHeight);
	}
}
