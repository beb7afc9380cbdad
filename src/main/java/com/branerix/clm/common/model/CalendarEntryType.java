/*
 * Describes one calendar entry type as three Strings (a code id, its description and an Outlook
 * entry type), each with a getter and setter; CalendarEntryTypes collects these in a list.
 */
package com.branerix.clm.common.model;

public class CalendarEntryType {

	private String codeid;
	private String codedescription;
	private String outlookcalendarentrytype;

	public String getOutlookcalendarentrytype() {
		return outlookcalendarentrytype;
	}

	public void setOutlookcalendarentrytype(String outlookcalendarentrytype) {
		this.outlookcalendarentrytype = outlookcalendarentrytype;
	}

	public String getCodeid() {
		return codeid;
	}

	public void setCodeid(String codeid) {
		this.codeid = codeid;
	}

	public String getCodedescription() {
		return codedescription;
	}

	public void setCodedescription(String codedescription) {
		this.codedescription = codedescription;
	}

}
