/*
 * Holds one dialog group: id, name, translated name, a string generic id and its list of Section
 * items, none of which has a setter in the class.
 */
package com.branerix.clm.common.model;

import java.util.List;

public class DialogGroup {

	
	private String id;
	private String name;
	private List<Section> sections;
	private String stringgenericid;
	private String translatedname;

	

	public String getName() {
		return name;
	}




	public String getId() {
		return id;
	}




	public String getStringgenericid() {
		return stringgenericid;
	}



	public String getTranslatedname() {
		return translatedname;
	}



	/**
	 * Returns the whole sections list, or null if unset.
	 */
	public List<Section> getSections() {
		return sections;
	}
}
