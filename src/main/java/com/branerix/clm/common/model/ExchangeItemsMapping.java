package com.branerix.clm.common.model;

/**
 * The Outlook settings: general integration switches and the appointment entry types. The field
 * names equal the XML element names, since the XML is converted to JSON and mapped by field
 * name.
 */
public class ExchangeItemsMapping {

	private General general;
	private Appointment appointment;

	public General getGeneral() {
		return general;
	}

	public void setGeneral(General general) {
		this.general = general;
	}

	public Appointment getAppointment() {
		return appointment;
	}

	public void setAppointment(Appointment appointment) {
		this.appointment = appointment;
	}
}
