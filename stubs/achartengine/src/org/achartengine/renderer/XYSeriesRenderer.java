// Stand-in for org.achartengine.renderer.XYSeriesRenderer (the chart library, not served by any registry here).
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

/**
 * How one x/y series is drawn, with the mark a line chart puts on each point (none by default).
 */
public class XYSeriesRenderer extends SimpleSeriesRenderer {

	private boolean mFillPoints;

	private PointStyle mPointStyle;

	/** Sets whether point marks are filled rather than outlined. */
	public void setFillPoints(boolean fill) {
		mFillPoints = fill;
	}

	/** Whether point marks are filled rather than outlined. */
	public boolean isFillPoints() {
		return mFillPoints;
	}

	/** Sets the mark drawn on each point. */
	public void setPointStyle(PointStyle style) {
		mPointStyle = style;
	}

	/** The mark drawn on each point, or null for none. */
	public PointStyle getPointStyle() {
		return mPointStyle;
	}
}
