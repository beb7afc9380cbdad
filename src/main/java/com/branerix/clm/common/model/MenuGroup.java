package com.branerix.clm.common.model;

/**
 * Mirrors the JSON block above. With no setters, field names must match the incoming keys for
 * reflective mapping to fill them.
 */
@SuppressWarnings("unused")
public class MenuGroup {

	/*
	 { "name": "Print Queue",
           "description": "Your CX Documente to print",
           "icon": "mdi-printer",
           "type": "filter",
           "stringgenericid": "",
           "filter": {
          		 "name" : "B21",
          		 "directfiltername" : "DocumentCheckStatusFilter"
           }
        */

	private String name;
	private String description;
	private String icon;
	/**
	 * Code that switches on type should treat "filteritem" and "browse" alike, since they share
	 * metadata.
	 */
	private String type; //filter,browse,custom,notification,filteritem, "filteritem" is the same metadata as "browse"
	/**
	 * Kept as a string, not a number.
	 */
	private String hotkey; // one digit, search to open a group
	private String stringgenericid;
	private Dir dir;
	private Filter filter;
	
	public String getType() {
		return type;
	}
	public Dir getDir() {
		return dir;
	}
	public String getStringgenericid() {
		return stringgenericid;
	}
	public String getDescription() {
		return description;
	}
	public String getHotkey() {
		return hotkey;
	}
	public String getIcon() {
		return icon;
	}
	public String getName() {
		return name;
	}
	public Filter getFilter() {
		return filter;
	}
	
}
