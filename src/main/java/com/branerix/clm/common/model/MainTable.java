/*
 * Wraps one Table reference that the class never assigns and only exposes through getTable.
 */
package com.branerix.clm.common.model;

@SuppressWarnings("unused")
public class MainTable {

	private Table table;

	public Table getTable() {
		return table;
	}
	
}
