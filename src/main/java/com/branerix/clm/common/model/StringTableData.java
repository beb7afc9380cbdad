package com.branerix.clm.common.model;

public class StringTableData {
	/**
	 * The null initializers match the defaults. Getter case (getdescription, getLanguageID)
	 * differs from the field names.
	 */
	private String description = null;
	private String keyValue = null;
	private String languageId = null;


	public String getdescription() {
		return description;
	}

	public void setdescription(String description) {
		this.description = description;
	}

	public String getKeyValue() {
		return keyValue;
	}

	public void setKeyValue(String keyValue) {
		this.keyValue = keyValue;
	}

	public String getLanguageID() {
		return languageId;
	}

	public void setLanguageID(String languageID) {
		this.languageId = languageID;
	}

}
