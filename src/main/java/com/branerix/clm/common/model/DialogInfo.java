/*
 * Carries a dialog's header data as six Strings, each with a getter and setter: name, version,
 * change date, layout id, form factor and dialog id.
 */
package com.branerix.clm.common.model;

public class DialogInfo {

	private String Name;
	private String Version;
	/**
	 * ChangeDATE is a String, not a Calendar, so the class does no date parsing or checking and
	 * its setter accepts any text.
	 */
	private String ChangeDATE;

	private String DialogLayoutID;
	private String FormFactor;
	private String DialogID;

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getVersion() {
		return Version;
	}

	public void setVersion(String version) {
		Version = version;
	}

	public String getDialogLayoutID() {
		return DialogLayoutID;
	}

	public void setDialogLayoutID(String dialogLayoutID) {
		DialogLayoutID = dialogLayoutID;
	}

	public String getFormFactor() {
		return FormFactor;
	}

	public void setFormFactor(String formFactor) {
		FormFactor = formFactor;
	}

	public String getDialogID() {
		return DialogID;
	}

	public void setDialogID(String dialogID) {
		DialogID = dialogID;
	}

	public String getChangeDATE() {
		return ChangeDATE;
	}

	public void setChangeDATE(String changeDATE) {
		ChangeDATE = changeDATE;
	}

}
