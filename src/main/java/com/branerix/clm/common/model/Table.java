/*
 * Holds a table identifier and a name, both null until filled from outside the class.
 */
package com.branerix.clm.common.model;

@SuppressWarnings("unused")
public class Table {

	private String tableid;
	private String name;

	public String getTableid() {
		return tableid;
	}

	public String getName() {
		return name;
	}
	
}
