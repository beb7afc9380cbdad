/*
 * Holds the start menu's list of groups; the no-argument constructor leaves that list null until
 * it is assigned elsewhere.
 */
package com.branerix.clm.common.model;

import java.util.List;

@SuppressWarnings("unused")
public class StartMenu {

	private List<MenuGroup> groups;
	
	public StartMenu() {
	}

	/**
	 * @return the groups
	 */
	public List<MenuGroup> getGroups() {
		return groups;
	}

}
