package com.branerix.clm.common.model;

/**
 * One item of the account menu. Field names equal the XML attribute and element names, since
 * the XML is converted to JSON and mapped by field name.
 */
@SuppressWarnings("unused")
public class MenuItem {

	private String name;
	/**
	 * "accountinfo" for the account's own page, otherwise a list of related records.
	 */
	private String type;
	private String description;
	private String icon;
	private Filter filter;

	public String getName() {
		return name;
	}
	public String getType() {
		return type;
	}
	public String getDescription() {
		return description;
	}
	public String getIcon() {
		return icon;
	}
	public Filter getFilter() {
		return filter;
	}
}
