/*
 * Holds one code entry: ids, a description and an Inactive flag kept as a String.
 */
package com.branerix.clm.common.model;

public class Code {

	/**
	 * CodeID and Description have setters; GlobalCodeID and Inactive can only be read.
	 */
	private String CodeID;
	private String GlobalCodeID;
	private String Description;
	private String Inactive;
	
	public String getInactive() {
		return Inactive;
	}
	public String getCodeID() {
		return CodeID;
	}
	
	public String getGlobalCodeID(){
		return GlobalCodeID;
	}
	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}
	
	public void setCodeID(String id) {
		CodeID = id;
	}

}
