/*
 * Holds one CalendarEntryTypes value, the list wrapper for CalendarEntryType entries, through a
 * plain getter and setter pair.
 */
package com.branerix.clm.common.model;

public class Appointment {

	private CalendarEntryTypes calendarentrytypes;

	public CalendarEntryTypes getCalendarentrytypes() {
		return calendarentrytypes;
	}

	public void setCalendarentrytypes(CalendarEntryTypes calendarentrytypes) {
		this.calendarentrytypes = calendarentrytypes;
	}

	
}
