// Stand-in for org.achartengine.model.XYSeries (the chart library, not served by any registry here).
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled list of x/y points in the order added. The minimum and maximum getters of an empty
 * series answer Double.MAX_VALUE and -Double.MAX_VALUE.
 */
public class XYSeries {

	private final String mTitle;

	private final List<Double> mX = new ArrayList<Double>();

	private final List<Double> mY = new ArrayList<Double>();

	private double mMinX = Double.MAX_VALUE;

	private double mMaxX = -Double.MAX_VALUE;

	private double mMinY = Double.MAX_VALUE;

	private double mMaxY = -Double.MAX_VALUE;

	/**
	 * An empty series.
	 */
	public XYSeries(String title) {
		mTitle = title;
	}

	/**
	 * The title given at construction.
	 */
	public String getTitle() {
		return mTitle;
	}

	/**
	 * Appends a point.
	 */
	public void add(double x, double y) {
		mX.add(x);
		mY.add(y);
		mMinX = Math.min(mMinX, x);
		mMaxX = Math.max(mMaxX, x);
		mMinY = Math.min(mMinY, y);
		mMaxY = Math.max(mMaxY, y);
	}

	/**
	 * The number of points.
	 */
	public int getItemCount() {
		return mX.size();
	}

	/**
	 * The x of the point at index.
	 */
	public double getX(int index) {
		return mX.get(index);
	}

	/**
	 * The y of the point at index.
	 */
	public double getY(int index) {
		return mY.get(index);
	}

	/** The smallest x. */
	public double getMinX() {
		return mMinX;
	}

	/** The largest x. */
	public double getMaxX() {
		return mMaxX;
	}

	/** The smallest y. */
	public double getMinY() {
		return mMinY;
	}

	/** The largest y. */
	public double getMaxY() {
		return mMaxY;
	}
}
