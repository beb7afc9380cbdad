/*
 * Holds a dialog record whose seven fields, including the change date and the XML body, are all
 * plain strings. There are no setters, so each stays null unless filled from outside the class.
 */
package com.branerix.clm.common.model;

public class GetDialog {
	
	private String Name;
	private String Version;
	private String DialogLayoutID;
	private String FormFactor;
	private String DialogID;
	private String ChangeDATE;
	private String XML;
	
	public String getName() {
		return Name;
	}

	public String getVersion() {
		return Version;
	}

	public String getDialogLayoutID() {
		return DialogLayoutID;
	}

	public String getFormFactor() {
		return FormFactor;
	}

	public String getDialogID() {
		return DialogID;
	}

	public String getChangeDATE() {
		return ChangeDATE;
	}

	public String getXML() {
		return XML;
	}

}
