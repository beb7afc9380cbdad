/*
 * getItems returns the stored item array itself rather than a copy.
 */
package com.branerix.clm.common.model;

@SuppressWarnings("unused")
public class MenuItems {

	private MenuItem[] item; // array

	public MenuItem[] getItems() {
		return item;
	}
	
}
