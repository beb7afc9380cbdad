/*
 * Turns filter rows into an AChartEngine chart view of fixed pixel size. A "Pie" type builds a
 * CategorySeries with one renderer per slice. Every other type fills a single XYSeries with points
 * at x = 0, 1, 2… and then builds a line or bar view from the same dataset and renderer. Both
 * branches read each row's label and number the same way and share the palette below.
 */
package com.Lorrovia.M3.CLM.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import com.Lorrovia.M3.CLM.Model.FilterRow;

import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public final class ChartCreator {
	
	private static final String CHART_TYPE_PIE = "Pie";
	private static final String CHART_TYPE_BAR = "Bar";
	private static final String CHART_TYPE_LINE = "Line";
	private static final String CHART_TYPE_COLUMN = "Column";
	
    /**
     * Fourteen opaque colours; pie slices cycle through them by index, so the fifteenth slice
     * (index 14, 14 % 14 = 0) reuses the first, while the XY charts use only the first two as
     * gradient ends.
     */
    static final int[] colorInfor30 = { Color.argb(255, 247, 122, 25), Color.argb(255, 254, 219, 0),
            Color.argb(255, 76, 141, 237), Color.argb(255, 193, 232, 0), Color.argb(255, 117, 51, 166),
            Color.argb(255, 51, 204, 255), Color.argb(255, 250, 184, 24), Color.argb(255, 230, 50, 98),
            Color.argb(255, 0, 194, 180), Color.argb(255, 112, 121, 219), Color.argb(255, 213, 0, 14),
            Color.argb(255, 158, 217, 39), Color.argb(255, 43, 172, 248), Color.argb(255, 104, 107, 115) };
    
    private ChartCreator() {}
    
	/**
	 * chartType is compared case-sensitively with the four names, so it and rows must be non-null,
	 * and a type other than Pie, Line, Bar or Column builds no view.
	 */
	public static final GraphicalView createChart(final Context context, String fieldName, String chartType, List<FilterRow> rows) {
		GraphicalView chartView = null;
		
		if (chartType.equals(CHART_TYPE_PIE)) {
			CategorySeries chartSeries = new CategorySeries("");
        	DefaultRenderer renderer = new DefaultRenderer();
        	
        	DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        	// hdpi and denser screens get the larger text sizes.
        	if (metrics.densityDpi >= DisplayMetrics.DENSITY_HIGH) {
        		renderer.setChartTitleTextSize(20);
        		renderer.setLabelsTextSize(14);
        	} else {
        		renderer.setChartTitleTextSize(16);
        		renderer.setLabelsTextSize(12);
        	}
        	
        	renderer.setChartTitle(fieldName);
        	renderer.setLabelsColor(Color.BLACK);
        	renderer.setShowLegend(false);
        	renderer.setScale(0.7f);
        	renderer.setClickEnabled(false);
        	renderer.setPanEnabled(false);
        	renderer.setZoomEnabled(false);
        	renderer.setInScroll(true);
        	renderer.setMargins(new int[] { 1, 1, 1, 1 });
        	
        	int index = 0;
        	SimpleSeriesRenderer r;
	        for (FilterRow row : rows) {
	        	String key;
        		String value;
        		// A two-cell row is read as label then value; any other row skips its first cell
        		// and uses cells 1 and 2, so a row needs exactly two cells or at least three. The
        		// value must parse as a double, or NumberFormatException leaves the method.
        		if (2 == row.getRow().size()) {
        			key = row.getRow().get(0).getValue();
        			value = row.getRow().get(1).getValue();
        		} else {
    				key = row.getRow().get(1).getValue();
        			value = row.getRow().get(2).getValue();
        		}
        		
	            // Slice i gets colour i modulo the palette length, added in step with its data
	            // point so slices and renderers line up by position.
	            chartSeries.add(key, Double.parseDouble(value));
	            r = new SimpleSeriesRenderer();
	            r.setColor(colorInfor30[index % colorInfor30.length]);
	            renderer.addSeriesRenderer(r);
	            index++;
	        }
	        
	        chartView = ChartFactory.getPieChartView(context, chartSeries, renderer);
		} else {
			//initialize dataset and renderer
			XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
			XYMultipleSeriesRenderer multipleRenderer = new XYMultipleSeriesRenderer();
			XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
			
			// One series holds every point; its title does not show because the legend is turned
			// off below.
			dataset.addSeries(new XYSeries("One"));
			
			seriesRenderer.setColor(colorInfor30[0]);
			seriesRenderer.setGradientEnabled(true);
			multipleRenderer.addSeriesRenderer(seriesRenderer);
			
			multipleRenderer.setInScroll(true);
			multipleRenderer.setShowLegend (false);
			multipleRenderer.setPanEnabled(false, false);
			multipleRenderer.setLabelsColor(Color.BLACK);
			multipleRenderer.setChartTitle(fieldName);

    		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    		if (metrics.densityDpi >= DisplayMetrics.DENSITY_HIGH) {
    			multipleRenderer.setChartTitleTextSize(20);
    			multipleRenderer.setLabelsTextSize(20);
    			seriesRenderer.setChartValuesTextSize(16);
    		} else {
    			multipleRenderer.setChartTitleTextSize(16);
    			multipleRenderer.setLabelsTextSize(14);
    			seriesRenderer.setChartValuesTextSize(12);
    		}

			multipleRenderer.setMarginsColor(Color.WHITE);
			multipleRenderer.setXLabelsColor(Color.BLACK);
			multipleRenderer.setYLabelsColor(0, Color.BLACK);
			// These margins hold for Line and Column; the Bar branch replaces them.
			multipleRenderer.setMargins(new int[] {30, 15, 1, 15});
			
			int index = 0;
			XYSeries xySeries = dataset.getSeriesAt(0);
			for (FilterRow row : rows) {
				String key;
        		String value;
        		if (2 == row.getRow().size()) {
        			key = row.getRow().get(0).getValue();
        			value = row.getRow().get(1).getValue();
        		} else {
    				key = row.getRow().get(1).getValue();
        			value = row.getRow().get(2).getValue();
        		}
        		
        		// Line charts keep numeric x labels; bar and column charts label each x position
        		// with the row's key, padded with leading spaces.
        		if (!chartType.equals(CHART_TYPE_LINE))
        			multipleRenderer.addXTextLabel(index, "          " + key);
        		
        		// Points sit at consecutive integer x values, so x follows row order, not any
        		// value in the row.
        		xySeries.add(index++, Double.parseDouble(value));
			}
			
			// Recalculate viewport
			multipleRenderer.setYAxisMax(xySeries.getMaxY() * 1.1);
			// The axes are widened around the data: for values 10 and 50 at x 0 and 1, Y spans 8
			// to 55 and X spans -0.5 to 1.1, keeping the first point clear of the left edge.
			multipleRenderer.setYAxisMin(xySeries.getMinY() * 0.8);
			multipleRenderer.setXAxisMax(xySeries.getMaxX() * 1.1);
			multipleRenderer.setXAxisMin(-0.5);
			
			// The series colour runs from the first palette entry at the smallest value to the
			// second at the largest.
			multipleRenderer.getSeriesRendererAt(0).setGradientStart(xySeries.getMinY(), colorInfor30[0]);
			multipleRenderer.getSeriesRendererAt(0).setGradientStop(xySeries.getMaxY(),
					colorInfor30[1]);
			
			if (chartType.equals(CHART_TYPE_LINE)) {
				seriesRenderer.setFillPoints(true);
	            seriesRenderer.setPointStyle(PointStyle.CIRCLE);
	            multipleRenderer.setPointSize(3f);

	            chartView =  ChartFactory.getLineChartView(context, dataset, multipleRenderer);
	            
	            // Enable clicks on the chart
	            multipleRenderer.setClickEnabled(true);
			} else if (chartType.equals(CHART_TYPE_BAR)) {
				
				multipleRenderer.setBarSpacing(0.75);
				multipleRenderer.setMargins(new int[] {0, 20, 20, 0});
				
				multipleRenderer.setXLabelsAlign(Paint.Align.LEFT);
				// Bar uses the vertical renderer orientation with its own margins; Column keeps
				// the default orientation and turns its labels to -90 degrees instead.
				multipleRenderer.setOrientation(XYMultipleSeriesRenderer.Orientation.VERTICAL);
	    		chartView = ChartFactory.getBarChartView(context, dataset, multipleRenderer, BarChart.Type.DEFAULT);
			} else if (chartType.equals(CHART_TYPE_COLUMN)) {
				multipleRenderer.setBarSpacing(0.75);
				multipleRenderer.setXLabelsAlign(Paint.Align.LEFT);
				multipleRenderer.setXLabelsAngle(-90);
				chartView =  ChartFactory.getBarChartView(context, dataset, multipleRenderer, BarChart.Type.DEFAULT);
			}
		}
		
		// LinearLayout.LayoutParams takes pixels, so the chart is 400 by 500 pixels on every
		// screen density, unlike the text sizes chosen above.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(400, 500);
		chartView.setLayoutParams(params);
		
        return chartView;
	}
}
