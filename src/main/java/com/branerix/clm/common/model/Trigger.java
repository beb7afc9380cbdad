/*
 * Groups an event name and an operator string with a list of conditions and a list of setters;
 * each list is returned as stored, not copied.
 */
package com.branerix.clm.common.model;

import java.util.List;

@SuppressWarnings("unused")
public class Trigger {

	private String event;
	private String operator;
	private List<Condition> conditions;
	private List<Setter> setters;
	
	public String getEvent() {
		return event;
	}
	public String getOperator() {
		return operator;
	}
	public List<Condition> getConditions() {
		return conditions;
	}
	public List<Setter> getSetters() {
		return setters;
	}
	
}
