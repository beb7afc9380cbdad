package com.branerix.clm.common.model;

import java.util.Map;

public class TablesInBatch {

	private String tableID; // tableid
	/**
	 * The map is returned directly, so changes made through getValue alter this object.
	 */
	private Map<String,String> value; // key is the tags, for instance Amount
	
	public TablesInBatch() {
	}

	public String getTableId() {
		return tableID;
	}

	public Map<String, String> getValue() {
		return value;
	}
	
}
