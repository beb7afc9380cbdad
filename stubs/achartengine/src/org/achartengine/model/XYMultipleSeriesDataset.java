// Stand-in for org.achartengine.model.XYMultipleSeriesDataset (the chart library, not served by any registry here).
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The x/y series of one chart, in the order added.
 */
public class XYMultipleSeriesDataset {

	private final List<XYSeries> mSeries = new ArrayList<XYSeries>();

	/**
	 * Appends a series.
	 */
	public void addSeries(XYSeries series) {
		mSeries.add(series);
	}

	/**
	 * The series at index.
	 */
	public XYSeries getSeriesAt(int index) {
		return mSeries.get(index);
	}

	/**
	 * The number of series.
	 */
	public int getSeriesCount() {
		return mSeries.size();
	}
}
