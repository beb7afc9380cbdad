/*
 * Pairs a string value with the column order it belongs to; the constructor sets both once, and
 * they are only read afterwards.
 */
package com.branerix.clm.common.model;

public class FilterField {

	private int columnOrder;
	private String value;
	
	
	/**
	 * @return the columnOrder
	 */
	public int getColumnOrder() {
		return columnOrder;
	}
	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}
	
	public FilterField(int pcolumnOrder, String pValue) {
		this.columnOrder = pcolumnOrder;
		this.value = pValue;
	}
	
}
