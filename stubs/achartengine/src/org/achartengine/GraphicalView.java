// Stand-in for org.achartengine.GraphicalView (the chart library, not served by any registry here).
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.chart.AbstractChart;

/**
 * A view that draws one chart over its whole area.
 */
public class GraphicalView extends View {

	private final AbstractChart mChart;

	private final Paint mPaint = new Paint();

	/**
	 * A view drawing chart.
	 */
	public GraphicalView(Context context, AbstractChart chart) {
		super(context);
		mChart = chart;
	}

	/**
	 * The chart this view draws, with its dataset and renderer.
	 */
	public AbstractChart getChart() {
		return mChart;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint.reset();
		mChart.draw(canvas, 0, 0, getWidth(), getHeight(), mPaint);
	}
}
