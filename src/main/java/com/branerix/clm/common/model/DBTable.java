package com.branerix.clm.common.model;

/**
 * The physical table of a table description. Filled with UPPER_CAMEL_CASE naming, so name maps
 * the JSON key "Name".
 */
public class DBTable {

	private String name = null;

	public String getName() {
		return name;
	}
}
