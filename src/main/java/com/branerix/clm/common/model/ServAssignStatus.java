/*
 * Pairs a service assignment identifier with an int status, which defaults to 0 when unset.
 */
package com.branerix.clm.common.model;

@SuppressWarnings("unused")
public class ServAssignStatus {

	private String ServiceAssignmentID;
	private int Status;
	
	
	public int getStatus() {
		return Status;
	}
	public String getServiceAssignmentID() {
		return ServiceAssignmentID;
	}
}
