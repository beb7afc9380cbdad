package com.branerix.clm.common.model;

import java.util.List;

/**
 * FilterLayout is a representation on how the data is stored locally and how its presented on the GUI
 * Field names must be identical with the data coming in json
 */
@SuppressWarnings("unused")
public class FilterLayout {

	private String filterGroupID; // example b20
	private String mainTableID; // example d20
	private String filterName; // The filter name on the screen
	/**
	 * These index fields hold columnOrder values, not positions in columnList. Look them up by
	 * column order rather than by list index.
	 */
	private int primaryKeyIndex;  // the column order in the row that contains the primary key
	private int doneIndex;  // The column order for the status
	private int documentIndex;  // The column order for documents
	private int crmUserIndex;  // The column order for crmUser
	private List<FilterColumn> columnList;
	private String rowLink; // the default document type used to show the document if clicked, if null no link
	/**
	 * With no setters, every field here is set only by reflective mapping. An absent int reads as
	 * 0.
	 */
	private int rowAction; // 1 = open document link, 2 = run filter on click 
	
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
	public int getDoneIndex() {
		return doneIndex;
	}
	public int getDocumentIndex() {
		return documentIndex;
	}
	public int getCrmUserIndex() {
		return crmUserIndex;
	}
	public List<FilterColumn> getColumnList() {
		return columnList;
	}
	public String getRowLink() {
		return rowLink;
	}
	public int getRowAction() {
		return rowAction;
	}

	

	
	
	
	
	
	
}
