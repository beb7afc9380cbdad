/*
 * Holds a filter id plus the id and name of its main table, all read-only Strings with no setter.
 */
package com.branerix.clm.common.model;

public class Filter {

	

	private String id;
	private String maintableid;
	private String maintablename;
	
	

	public String getId() {
		return id;
	}




	public String getMaintableid() {
		return maintableid;
	}




	public String getMaintablename() {
		return maintablename;
	}
}
