package com.branerix.clm.common.model;

public class StringTableData {
	/**
	 * The null initializers match the defaults. Getter case (getLanguageID) differs from the
	 * field names.
	 */
	private String description = null;
	private String keyValue = null;
	private String languageId = null;


	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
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
