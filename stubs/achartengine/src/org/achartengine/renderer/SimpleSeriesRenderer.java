// Stand-in for org.achartengine.renderer.SimpleSeriesRenderer (the chart library, not served by any registry here).
package org.achartengine.renderer;

import android.graphics.Color;

/**
 * How one series (or one pie slice) is coloured. The gradient colours bars by value, from the start
 * colour at the start value to the stop colour at the stop value.
 */
public class SimpleSeriesRenderer {

	private int mColor = Color.BLUE;

	private boolean mGradientEnabled;

	private double mGradientStartValue;

	private int mGradientStartColor;

	private double mGradientStopValue;

	private int mGradientStopColor;

	/** Sets the series colour. */
	public void setColor(int color) {
		mColor = color;
	}

	/** The series colour. */
	public int getColor() {
		return mColor;
	}

	/** Sets whether bars take their colour from the gradient. */
	public void setGradientEnabled(boolean enabled) {
		mGradientEnabled = enabled;
	}

	/** Whether bars take their colour from the gradient. */
	public boolean isGradientEnabled() {
		return mGradientEnabled;
	}

	/** Sets the gradient's colour at value and below. */
	public void setGradientStart(double value, int color) {
		mGradientStartValue = value;
		mGradientStartColor = color;
	}

	/** The value at which the gradient starts. */
	public double getGradientStartValue() {
		return mGradientStartValue;
	}

	/** The gradient's start colour. */
	public int getGradientStartColor() {
		return mGradientStartColor;
	}

	/** Sets the gradient's colour at value and above. */
	public void setGradientStop(double value, int color) {
		mGradientStopValue = value;
		mGradientStopColor = color;
	}

	/** The value at which the gradient stops. */
	public double getGradientStopValue() {
		return mGradientStopValue;
	}

	/** The gradient's stop colour. */
	public int getGradientStopColor() {
		return mGradientStopColor;
	}

	/** No effect: values are not written on the chart. */
	public void setChartValuesTextSize(float textSize) {
	}
}
