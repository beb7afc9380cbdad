/*
 * Holds a filter group's identifiers, description, sub-filters and paging flag. No method here
 * assigns the fields, so they keep Java defaults (null, or 0 for UsePaging) until something
 * outside the class fills them.
 */
package com.branerix.clm.common.model;

import java.util.List;

public class FilterGroupMetaData {

	private String MainTableID;
	private String FilterGroupID;
	private String Description;
	private String ChildFilterGroupID;
	private List<SubFilter> SubFilterList;
	private int UsePaging;

	public String getMainTableID() {
		return MainTableID;
	}

	public String getFilterGroupID() {
		return FilterGroupID;
	}

	public String getDescription() {
		return Description;
	}

	public String getChildFilterGroupID() {
		return ChildFilterGroupID;
	}

	public List<SubFilter> getSubFilterList() {
		return SubFilterList;
	}
	
	/**
	 * Only the exact value 1 yields true; 0 (also the default), 2, -1 or any other number yields
	 * false.
	 */
	public boolean isUsePaging() {
		// comes as 0/1 but where are it used, we cannot use 0/1 as boolean
		return this.UsePaging == 1 ? true : false;
	}

}
