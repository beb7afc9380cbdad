/*
 * Exposes one MenuItems field through a getter only; nothing in the class assigns it.
 */
package com.branerix.clm.common.model;

public class AccountMenu {
	
	public MenuItems getItems() {
		return items;
	}

	private MenuItems items;
}
