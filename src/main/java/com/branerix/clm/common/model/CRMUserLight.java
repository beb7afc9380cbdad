/*
 * Holds a short form of a user (key, first name, surname and organisation unit), each with a
 * getter and setter.
 */
package com.branerix.clm.common.model;

public class CRMUserLight {

	private String PrimaryKey;
	private String FirstName;
	private String Surname;
	
	private String OrganisationUnitID;
	
	
	public String getFirstName() {
		return FirstName;
	}
	public void setFirstName(String firstName) {
		FirstName = firstName;
	}
	public String getSurname() {
		return Surname;
	}
	public void setSurname(String surname) {
		Surname = surname;
	}
	/**
	 * The CRMUserID property reads and writes the PrimaryKey field; there is no separate user-ID
	 * field.
	 */
	public String getCRMUserID() {
		return PrimaryKey;
	}
	public void setCRMUserID(String cRMUserID) {
		PrimaryKey = cRMUserID;
	}
	
	/**
	 * Joins the names with one space and no null check, so FirstName "Ann" with Surname null gives
	 * "Ann null".
	 */
	public String getFullName(){
		return FirstName + " " + Surname;
	}
	public void setOrganisationUnitID (String OrgUnitID) {
		
		this.OrganisationUnitID = OrgUnitID;
	}
	
	public String getOrganisationUnitID (){
		
		return this.OrganisationUnitID ;
	}	

}
