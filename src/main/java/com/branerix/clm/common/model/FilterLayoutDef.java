/*
 * Defines a filter layout whose fields are all set by the constructor. Afterwards only the sorting
 * column order can change, through setColumnOrderForSorting; every other field is read-only.
 */
package com.branerix.clm.common.model;

import java.util.List;

public class FilterLayoutDef {
	
	private String filterGroupID; // example c02
	private String mainTableID; // example d20
	private String filterName; // The filter name on the screen
	private int primaryKeyIndex;  // the column order in the row that contains the primary key
	private List<FilterColumn> columnList;
	private int columnOrderForSorting; 
	private int columnOrderForStatus;
	
	public void setColumnOrderForSorting(int columnOrderForSorting) {
		this.columnOrderForSorting = columnOrderForSorting;
	}
	
	/**
	 * The primaryKeyIndex parameter has the same name as the field, so the assignment needs this.
	 * to reach the field. The column list is kept as the same reference the caller passed, so
	 * later changes to that list show up through getColumnList.
	 */
	public FilterLayoutDef(String pFilterGroupID,String pMainTableID, String pFilterName, int primaryKeyIndex, int pColumnOrderForSorting, int pColumnOrderForStatus, List<FilterColumn> pColumns) {
		this.filterGroupID = pFilterGroupID;
		this.mainTableID = pMainTableID;
		this.filterName = pFilterName;
		this.primaryKeyIndex = primaryKeyIndex;
		this.columnOrderForSorting = pColumnOrderForSorting;
		this.columnOrderForStatus = pColumnOrderForStatus;
		this.columnList = pColumns;
	}
	
	public String getFilterGroupID() {
		return filterGroupID;
	}
	public String getMainTableID() {
		return mainTableID;
	}
	public String getFilterName() {
		return filterName;
	}
	public int getPrimaryKeyIndex() {
		return primaryKeyIndex;
	}
	public int getColumnOrderForSorting() {
		return columnOrderForSorting;
	}
	public int getColumnOrderForStatus() {
		return columnOrderForStatus;
	}

	public List<FilterColumn> getColumnList() {
		return columnList;
	}
	
}
