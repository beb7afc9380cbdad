/*
 * Checks the two charts on an account's detail screen against the records in the server's store.
 * Each test logs in, opens the Accounts list and a row, then finds each chart through the
 * container whose id is the hash of its chart filter group name. The pie() and bars() helpers copy
 * the chart's dataset into a map or list so that a whole chart can be compared in one assertion.
 * The first test changes the store and reopens the screen to see the sums and counts change. The
 * last test drains the loads by hand so that a garbage collection can run between their steps.
 */
package com.Lorrovia.M3.CLM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import org.achartengine.GraphicalView;
import org.achartengine.chart.PieChart;
import org.achartengine.chart.XYChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYSeries;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The charts in an account's form (its layout's GraphControl fields): a pie of the opportunities'
 * estimated values summed by stage and bars of the activities counted by type, as the server
 * computes them from its records; a chart filter without rows; a collection during the load.
 */
public class ChartTest extends DetailTestSupport {

	/**
	 * The names of the two chart filter groups. chart() looks up their containers by the names'
	 * hash codes, so each name must match its group exactly.
	 */
	private static final String PIE = "Opportunities by stage", BARS = "Activities by type";

	@Test
	public void accountFormShowsTheStoredSumsAndCountsAndTheirChanges() throws Exception {
		final ActivityController<FilterListItemsActivity> list = openList(loginAs(USER, PASSWORD), "Accounts");
		ActivityController<EntityDetailActivity> screen = openRow(list, "Alder Logistics");
		screenshot(chart(screen.get(), PIE), "chart-pie");
		screenshot(chart(screen.get(), BARS), "chart-bars");

		// Map equality ignores entry order, so this checks each stage's sum but not the order of
		// the slices.
		assertEquals(slices("Lead", 50000, "Lost", 46000, "Proposal", 38000, "Qualified", 34000, "Won", 42000),
				pie(screen.get()));
		// List equality does check order, so each count must sit at its bar's position.
		assertEquals(Arrays.asList(7.0, 7.0, 8.0, 8.0), bars(screen.get()));

		// one more won opportunity, one phone call less
		final Map<String, Object> won = mServer.getStore().find("Opportunity", "OPP-003");
		// The test expects the found row to be a Won opportunity; stored under a new key with a
		// value of 500, it raises the Won sum from 42000 to 42500.
		won.put("PrimaryKey", "OPP-100");
		won.put("EstimatedValue", 500.0);
		mServer.getStore().put("Opportunity", won);
		// Removing this activity lowers the third bar from 8 to 7 in the later assertion.
		mServer.getStore().delete("Activity", "ACT-001");
		// The charts are read again only from a freshly opened screen, so the old screen is
		// closed, handed back to the list, and the row is reopened.
		screen.get().onBackPressed();
		returnResult(list, screen);
		screen = openRow(list, "Alder Logistics");

		assertEquals(slices("Lead", 50000, "Lost", 46000, "Proposal", 38000, "Qualified", 34000, "Won", 42500),
				pie(screen.get()));
		assertEquals(Arrays.asList(7.0, 7.0, 7.0, 8.0), bars(screen.get()));
	}

	@Test
	public void chartFilterWithoutRowsGivesAnEmptyChart() throws Exception {
		// Every Activity row is deleted, so the bar chart's filter finds nothing while the
		// opportunities behind the pie stay untouched.
		for (Map<String, Object> activity : mServer.getStore().rows("Activity"))
			mServer.getStore().delete("Activity", (String) activity.get("PrimaryKey"));

		final EntityDetailActivity detail = openRow(openList(loginAs(USER, PASSWORD), "Accounts"), "Alder Logistics").get();

		// An empty filter must leave the screen open rather than close it.
		assertFalse(detail.isFinishing());
		assertEquals(0, ((XYChart) chart(detail, BARS).getChart()).getDataset().getSeriesAt(0).getItemCount());
		assertEquals(5, ((PieChart) chart(detail, PIE).getChart()).getDataset().getItemCount());
	}

	@Test
	public void chartsSurviveAGarbageCollectionDuringTheirLoad() throws Exception {
		final ActivityController<FilterListItemsActivity> list = openList(loginAs(USER, PASSWORD), "Accounts");
		// Unlike openRow, this path neither scrolls nor lays out the list, and it builds the
		// detail screen without settling, so the chart loads are still queued when the loop below
		// starts.
		final int position = rowTitles(list.get()).indexOf("Alder Logistics");
		final ListView lv = listView(list.get());
		// ListView children cover only the visible rows, so the child index is the position minus
		// the first visible position.
		lv.performItemClick(lv.getChildAt(position - lv.getFirstVisiblePosition()), position, lv.getItemIdAtPosition(position));
		final Intent next = shadowOf(list.get()).getNextStartedActivity();
		final EntityDetailActivity detail = Robolectric.buildActivity(EntityDetailActivity.class, next).setup().get();

		// the loads run one step at a time, the memory is collected between the steps
		do {
			shadowOf(Looper.getMainLooper()).idle();
			System.gc();
		} while (mExecutor.runAll() > 0);
		settle();

		// After the collections both charts must still hold their full data: five stage slices and
		// four activity types.
		assertEquals(5, ((PieChart) chart(detail, PIE).getChart()).getDataset().getItemCount());
		assertEquals(4, ((XYChart) chart(detail, BARS).getChart()).getDataset().getSeriesAt(0).getItemCount());
	}

	/** The chart in the container the form made for the field of this chart filter group. */
	private static GraphicalView chart(EntityDetailActivity detail, String chartFilterGroupName) {
		// The container id is the group name's String.hashCode(), which is how the form names this
		// container.
		final ViewGroup container = (ViewGroup) detail.findViewById(chartFilterGroupName.hashCode());
		// The container must hold exactly one child, and it must be a GraphicalView; otherwise the
		// failure names the group.
		assertTrue("no chart " + chartFilterGroupName, container.getChildCount() == 1 && container.getChildAt(0) instanceof GraphicalView);
		return (GraphicalView) container.getChildAt(0);
	}

	/** The pie's slices: category to value. */
	private static Map<String, Double> pie(EntityDetailActivity detail) {
		// Entries are copied in series order; a category that appears twice keeps its last value.
		final CategorySeries series = ((PieChart) chart(detail, PIE).getChart()).getDataset();
		final Map<String, Double> slices = new LinkedHashMap<>();
		for (int i = 0; i < series.getItemCount(); i++)
			slices.put(series.getCategory(i), series.getValue(i));
		return slices;
	}

	/** The bars' values in their order. */
	private static List<Double> bars(EntityDetailActivity detail) {
		// Only the first series is read, and its y values are collected in index order.
		final XYSeries series = ((XYChart) chart(detail, BARS).getChart()).getDataset().getSeriesAt(0);
		final List<Double> values = new ArrayList<>();
		for (int i = 0; i < series.getItemCount(); i++)
			values.add(series.getY(i));
		return values;
	}

	/**
	 * Takes alternating category and number, so slices("Won", 42000) gives {Won=42000.0}; widening
	 * to double lets int literals equal the chart's doubles, and an odd argument count throws at i
	 * + 1.
	 */
	private static Map<String, Double> slices(Object... categoryAndValue) {
		final Map<String, Double> slices = new LinkedHashMap<>();
		for (int i = 0; i < categoryAndValue.length; i += 2)
			slices.put((String) categoryAndValue[i], ((Number) categoryAndValue[i + 1]).doubleValue());
		return slices;
	}
}
