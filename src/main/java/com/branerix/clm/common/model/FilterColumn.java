/*
 * Describes one filter column. The eleven-argument constructor is the only place any field is set,
 * and the getters only read the values back, so a column's caption, ordering and display settings
 * never change after creation.
 */
package com.branerix.clm.common.model;

@SuppressWarnings("unused")
public class FilterColumn {

	private int columnOrder;
	private String caption;
	private int filterFieldType;
	private String type;
	private int queryOrder;
	private String codeGroupID;
	private int cardViewIndex;
	private String filterGroupHeadingID;
	/**
	 * hidden is an int rather than a boolean, and this class gives its values no meaning, so
	 * getHidden returns whatever number the constructor received.
	 */
	private int hidden;
	private String columnName;
	private String childFilterParameter;
	
	/**
	 * Arguments are stored by position, and several neighbours share a type (the ints columnOrder,
	 * queryOrder, cardViewIndex and hidden, and most of the Strings), so swapping two of them
	 * still compiles but fills the wrong fields.
	 */
	public FilterColumn (int pColumnOrder, String pCaption, int pfilterFieldType, String pType, int pQueryOrder, String pcodeGroupID, int pcardViewIndex, String pFilterGroupHeadingID, int pHidden, String pColumnName, String pChildFilterParameter) {
		this.columnOrder = pColumnOrder;
		this.caption = pCaption;
		this.filterFieldType = pfilterFieldType;
		this.type = pType;
		this.queryOrder = pQueryOrder;
		this.codeGroupID = pcodeGroupID;
		this.cardViewIndex = pcardViewIndex;
		this.filterGroupHeadingID = pFilterGroupHeadingID;
		this.hidden = pHidden;
		this.columnName = pColumnName;
		this.childFilterParameter = pChildFilterParameter;
	}
	
	public int getColumnOrder() {
		return columnOrder;
	}

	public String getCaption() {
		return caption;
	}

	public int getFilterFieldType() {
		return filterFieldType;
	}

	public String getType() {
		return type;
	}

	public int getQueryOrder() {
		return queryOrder;
	}

	public String getCodeGroupID() {
		return codeGroupID;
	}

	public int getCardViewIndex() {
		return cardViewIndex;
	}

	public String getFilterGroupHeadingID() {
		return filterGroupHeadingID;
	}

	public int getHidden() {
		return hidden;
	}

	public String getColumnName() {
		return columnName;
	}

	public String getChildFilterParameter() {
		return childFilterParameter;
	}
}
