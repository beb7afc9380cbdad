// Stand-in for org.achartengine.chart.PointStyle (the chart library, not served by any registry here).
package org.achartengine.chart;

/**
 * The mark drawn on each point of a line chart.
 */
public enum PointStyle {
	/** A circle, of the renderer's point size as radius. */
	CIRCLE
}
