/*
 * Wraps a list of CalendarEntryType items; the setter stores the list reference it is given, and
 * the getter returns that same reference.
 */
package com.branerix.clm.common.model;

import java.util.List;

public class CalendarEntryTypes {

	private List<CalendarEntryType> calendarentrytype;

	public List<CalendarEntryType> getCalendarentrytype() {
		return calendarentrytype;
	}

	public void setCalendarentrytype(List<CalendarEntryType> calendarentrytype) {
		this.calendarentrytype = calendarentrytype;
	}

}
