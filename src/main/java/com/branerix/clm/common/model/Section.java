/*
 * Describes a layout section: its name, translated name and identifiers, display settings kept as
 * strings, and a list of fields. No method in the class assigns any of them.
 */
package com.branerix.clm.common.model;

import java.util.List;

public class Section {

	private String name;
	private String translatedname;
	private String collapsible;
	private String id;
	/**
	 * columns is held as a String, so a caller that needs it as a count must parse it first.
	 */
	private String columns; // i.e 1
	private String fillcontainer; // i.e b
	private String stringgenericid; // i.e s0400
	private List<Field> fields;
	
	public String getName() {
		return name;
	}
	public String getId() {
		return id;
	}
	public String getStringgenericid() {
		return stringgenericid;
	}
	public String getCollapsible() {
		return collapsible;
	}
	public String getColumns() {
		return columns;
	}
	public String getFillcontainer() {
		return fillcontainer;
	}
	public String getTranslatedname() {
		return translatedname;
	}
	public List<Field> getFields() {
		return fields;
	}
	
}
