package com.branerix.clm.common.model;

/**
 * A condition of a dialog trigger. Every field is read from an XML attribute of the same name,
 * so the names must stay as they are.
 */
@SuppressWarnings("unused")
public class Condition {

	private String name;
	private String operator;
	private String value;
	private String columnid;
	private String description;

	public String getName() {
		return name;
	}
	public String getOperator() {
		return operator;
	}
	public String getValue() {
		return value;
	}
	public String getColumnid() {
		return columnid;
	}
	public String getDescription() {
		return description;
	}
}
