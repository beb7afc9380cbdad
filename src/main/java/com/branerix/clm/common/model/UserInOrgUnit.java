/*
 * Links a CRM user identifier, first name and surname to an organisation unit's identifier and
 * description; the empty constructor leaves every field null.
 */
package com.branerix.clm.common.model;

public class UserInOrgUnit {

	private String OrganisationUnitID;
	private String CRMUserID;
	private String OrganisationUnitDescription; 
	private String FirstName;
	private String Surname; 
	
	public UserInOrgUnit() {
	}

	public String getOrganisationUnitID() {
		return OrganisationUnitID;
	}

	public String getCRMUserID() {
		return CRMUserID;
	}

	public String getFirstName() {
		return FirstName;
	}

	public String getOrganisationUnitDescription() {
		return OrganisationUnitDescription;
	}

	public String getSurname() {
		return Surname;
	};
	
	
}
