// Stand-in for org.achartengine.renderer.XYMultipleSeriesRenderer (the chart library, not served by any registry here).
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * How an x/y chart is drawn: axis ranges (NaN takes the range from the series), the background
 * colour, text labels at x positions, point size, bar spacing and orientation. No y labels are
 * drawn, so their colour changes nothing.
 */
public class XYMultipleSeriesRenderer extends DefaultRenderer {

	/**
	 * Which way the plot is drawn.
	 */
	public enum Orientation {
		/** x runs to the right, values up. */
		HORIZONTAL,
		/** The plot turned a quarter turn clockwise: x runs down, values to the right. */
		VERTICAL
	}

	private double mXAxisMin = Double.NaN;

	private double mXAxisMax = Double.NaN;

	private double mYAxisMin = Double.NaN;

	private double mYAxisMax = Double.NaN;

	private int mMarginsColor = Color.TRANSPARENT;

	private int mXLabelsColor = Color.DKGRAY;

	private Paint.Align mXLabelsAlign = Paint.Align.CENTER;

	private float mXLabelsAngle;

	private final Map<Double, String> mXTextLabels = new TreeMap<Double, String>();

	private float mPointSize = 3;

	private double mBarSpacing;

	private Orientation mOrientation = Orientation.HORIZONTAL;

	/** Sets the smallest x shown. */
	public void setXAxisMin(double min) {
		mXAxisMin = min;
	}

	/** The smallest x shown, or NaN for the series' smallest. */
	public double getXAxisMin() {
		return mXAxisMin;
	}

	/** Sets the largest x shown. */
	public void setXAxisMax(double max) {
		mXAxisMax = max;
	}

	/** The largest x shown, or NaN for the series' largest. */
	public double getXAxisMax() {
		return mXAxisMax;
	}

	/** Sets the smallest y shown. */
	public void setYAxisMin(double min) {
		mYAxisMin = min;
	}

	/** The smallest y shown, or NaN for the series' smallest. */
	public double getYAxisMin() {
		return mYAxisMin;
	}

	/** Sets the largest y shown. */
	public void setYAxisMax(double max) {
		mYAxisMax = max;
	}

	/** The largest y shown, or NaN for the series' largest. */
	public double getYAxisMax() {
		return mYAxisMax;
	}

	/** Sets the colour filling the chart behind the plot. */
	public void setMarginsColor(int color) {
		mMarginsColor = color;
	}

	/** The colour filling the chart behind the plot. */
	public int getMarginsColor() {
		return mMarginsColor;
	}

	/** Sets the colour of the x text labels. */
	public void setXLabelsColor(int color) {
		mXLabelsColor = color;
	}

	/** The colour of the x text labels. */
	public int getXLabelsColor() {
		return mXLabelsColor;
	}

	/** No effect: no y labels are drawn. */
	public void setYLabelsColor(int scale, int color) {
	}

	/** Sets how x text labels are aligned on their position. */
	public void setXLabelsAlign(Paint.Align align) {
		mXLabelsAlign = align;
	}

	/** How x text labels are aligned on their position. */
	public Paint.Align getXLabelsAlign() {
		return mXLabelsAlign;
	}

	/** Sets the angle in degrees x text labels are turned by, clockwise. */
	public void setXLabelsAngle(float angle) {
		mXLabelsAngle = angle;
	}

	/** The angle in degrees x text labels are turned by, clockwise. */
	public float getXLabelsAngle() {
		return mXLabelsAngle;
	}

	/** Puts text under the x axis at x, replacing any text there. */
	public void addXTextLabel(double x, String text) {
		mXTextLabels.put(x, text);
	}

	/** The x text labels by x, in x order. */
	public Map<Double, String> getXTextLabels() {
		return Collections.unmodifiableMap(mXTextLabels);
	}

	/** Sets the radius of point marks in pixels. */
	public void setPointSize(float size) {
		mPointSize = size;
	}

	/** The radius of point marks in pixels. */
	public float getPointSize() {
		return mPointSize;
	}

	/** Sets the gap between bars as a share of a bar's width. */
	public void setBarSpacing(double spacing) {
		mBarSpacing = spacing;
	}

	/** The gap between bars as a share of a bar's width. */
	public double getBarSpacing() {
		return mBarSpacing;
	}

	/** Sets which way the plot is drawn. */
	public void setOrientation(Orientation orientation) {
		mOrientation = orientation;
	}

	/** Which way the plot is drawn. */
	public Orientation getOrientation() {
		return mOrientation;
	}

	/** No effect: the view does not pan. */
	public void setPanEnabled(boolean enabledX, boolean enabledY) {
	}
}
