// Stand-in for org.achartengine.renderer.DefaultRenderer (the chart library, not served by any registry here).
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * How a chart is drawn as a whole, plus one series renderer per series (per slice of a pie). The
 * stand-in view neither scrolls, pans, zooms nor takes clicks, and draws no legend, so the setters for
 * those change nothing.
 */
public class DefaultRenderer {

	private String mChartTitle = "";

	private float mChartTitleTextSize = 15;

	private float mLabelsTextSize = 10;

	private int mLabelsColor = Color.DKGRAY;

	private float mScale = 1;

	private int[] mMargins = { 20, 30, 10, 20 };

	private final List<SimpleSeriesRenderer> mRenderers = new ArrayList<SimpleSeriesRenderer>();

	/** Sets the title drawn at the top. */
	public void setChartTitle(String title) {
		mChartTitle = title;
	}

	/** The title drawn at the top; empty for none. */
	public String getChartTitle() {
		return mChartTitle;
	}

	/** Sets the title's text size in pixels. */
	public void setChartTitleTextSize(float textSize) {
		mChartTitleTextSize = textSize;
	}

	/** The title's text size in pixels. */
	public float getChartTitleTextSize() {
		return mChartTitleTextSize;
	}

	/** Sets the labels' text size in pixels. */
	public void setLabelsTextSize(float textSize) {
		mLabelsTextSize = textSize;
	}

	/** The labels' text size in pixels. */
	public float getLabelsTextSize() {
		return mLabelsTextSize;
	}

	/** Sets the colour of the title, labels and axes. */
	public void setLabelsColor(int color) {
		mLabelsColor = color;
	}

	/** The colour of the title, labels and axes. */
	public int getLabelsColor() {
		return mLabelsColor;
	}

	/** Sets the share of the available radius a pie takes. */
	public void setScale(float scale) {
		mScale = scale;
	}

	/** The share of the available radius a pie takes. */
	public float getScale() {
		return mScale;
	}

	/** Sets the margins in pixels: top, left, bottom, right. */
	public void setMargins(int[] margins) {
		mMargins = margins;
	}

	/** The margins in pixels: top, left, bottom, right. */
	public int[] getMargins() {
		return mMargins;
	}

	/** Appends the renderer of the next series. */
	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		mRenderers.add(renderer);
	}

	/** The renderer of the series at index. */
	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return mRenderers.get(index);
	}

	/** The number of series renderers. */
	public int getSeriesRendererCount() {
		return mRenderers.size();
	}

	/** No effect: no legend is drawn. */
	public void setShowLegend(boolean showLegend) {
	}

	/** No effect: the view takes no clicks. */
	public void setClickEnabled(boolean enabled) {
	}

	/** No effect: the view does not pan. */
	public void setPanEnabled(boolean enabled) {
	}

	/** No effect: the view does not zoom. */
	public void setZoomEnabled(boolean enabled) {
	}

	/** No effect: the view handles no touches, so it never competes with a scrolling parent. */
	public void setInScroll(boolean inScroll) {
	}
}
