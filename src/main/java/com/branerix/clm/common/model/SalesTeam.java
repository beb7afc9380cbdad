/*
 * Holds a mutable pair of a description and a primary key; the accessors are named
 * getDescriptionString and setDescriptionString, while the field is spelled DescriptionSTRING.
 */
package com.branerix.clm.common.model;

public class SalesTeam {

	private String DescriptionSTRING;
	private String PrimaryKey;
	
	public String getDescriptionString() {
		return DescriptionSTRING;
	}
	public void setDescriptionString(String descriptionString) {
		DescriptionSTRING = descriptionString;
	}
	public String getPrimaryKey() {
		return PrimaryKey;
	}
	public void setPrimaryKey(String primaryKey) {
		PrimaryKey = primaryKey;
	}
	
	
}
