package com.branerix.clm.common.model;

import java.util.List;

@SuppressWarnings("unused")
public class SubTable {

	private List<Table> tables;

	/**
	 * Returns the whole list. It is null if never filled.
	 */
	public List<Table> getTables() {
		return tables;

	}
	
}
