/*
 * Refers to one sub-filter by its group and filter identifiers, with a description and an int view
 * index that defaults to 0.
 */
package com.branerix.clm.common.model;

@SuppressWarnings("unused")
public class SubFilter {

	private String filterGroupID;
	private String filterID;
	private String description;
	private int viewIndex;
	
	public String getDescription() {
		return description;
	}
	public String getFilterGroupID() {
		return filterGroupID;
	}
	public String getFilterID() {
		return filterID;
	}
	public int getViewIndex() {
		return viewIndex;
	}
}
