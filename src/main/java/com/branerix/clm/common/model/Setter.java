package com.branerix.clm.common.model;

/**
 * A setter of a dialog trigger: what to do with the field named by id/name when the trigger's
 * conditions hold (trueaction) or not (falseaction). Every field is read from an XML attribute
 * of the same name, so the names must stay as they are.
 */
@SuppressWarnings("unused")
public class Setter {

	private String trueaction;
	private String falseaction;
	private String type;
	private String id;
	private String name;

	public String getTrueaction() {
		return trueaction;
	}
	public String getFalseaction() {
		return falseaction;
	}
	public String getType() {
		return type;
	}
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
}
