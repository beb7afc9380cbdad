package com.branerix.clm.common.model;

import java.util.List;

/**
 * FilterData is a data structure that represents the data returned from the server.
 * Typically FilterLayout things (captions etc) are stored after the first time a filter id used in our database
 * The FilterData itself contain the filtered data for the screen
 */
@SuppressWarnings("unused")
public class FilterData {

	private String mainTableID; // should be same as the corresponding field in the FilterLayout
	/**
	 * No constructor or setter fills these fields, so only reflective mapping can set them. Until
	 * then both stay null.
	 */
	private List<FilterRow> filterRow;

	public String getMainTableID() {
		return mainTableID;
	}
	public List<FilterRow> getFilterRow() {
		return filterRow;
	}
}
