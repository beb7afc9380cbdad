package com.branerix.clm.common.model;

import java.util.List;

/**
 * Representation on how one row is designed in the local db
 *
 */
public class FilterRow {

	private String primaryKey;
	private List<FilterField> row;
	
	/**
	 * @return the primaryKey
	 */
	public String getPrimaryKey() {
		return primaryKey;
	}

	/**
	 * @return the row
	 */
	public List<FilterField> getRow() {
		return row;
	}

	/**
	 * The key is held apart from the field list. The list is kept by reference, not copied.
	 */
	public FilterRow(String pKey, List<FilterField> pRow) {
		this.primaryKey = pKey;
		this.row = pRow;
	}

}
