/*
 * Groups one dialog's definition: its main and sub tables, a trigger list, a list of DialogGroup
 * entries and a DialogInfo header. Only dialogInfo has a setter; the other four are read-only.
 */
package com.branerix.clm.common.model;

import java.util.List;

public class Dialog {

	private MainTable maintables;
	private SubTable subtables;
	private List<Trigger> triggers;
	private List<DialogGroup> groups;
	private DialogInfo dialogInfo;
	

	public DialogInfo getDialogInfo() {
		return dialogInfo;
	}

	public void setDialogInfo(DialogInfo dialogInfo) {
		this.dialogInfo = dialogInfo;
	}


	public List<Trigger> getTriggers() {
		return triggers;
	}

	

	public MainTable getMaintables() {
		return maintables;
	}




	public SubTable getSubtables() {
		return subtables;
	}




	public List<DialogGroup> getGroups() {
		return groups;
	}
}
