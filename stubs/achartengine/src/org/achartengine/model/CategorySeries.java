// Stand-in for org.achartengine.model.CategorySeries (the chart library, not served by any registry here).
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled list of categories, each with a value, in the order added.
 */
public class CategorySeries {

	private final String mTitle;

	private final List<String> mCategories = new ArrayList<String>();

	private final List<Double> mValues = new ArrayList<Double>();

	/**
	 * An empty series.
	 */
	public CategorySeries(String title) {
		mTitle = title;
	}

	/**
	 * The title given at construction.
	 */
	public String getTitle() {
		return mTitle;
	}

	/**
	 * Appends a category with its value.
	 */
	public void add(String category, double value) {
		mCategories.add(category);
		mValues.add(value);
	}

	/**
	 * The number of categories.
	 */
	public int getItemCount() {
		return mCategories.size();
	}

	/**
	 * The name of the category at index.
	 */
	public String getCategory(int index) {
		return mCategories.get(index);
	}

	/**
	 * The value of the category at index.
	 */
	public double getValue(int index) {
		return mValues.get(index);
	}
}
