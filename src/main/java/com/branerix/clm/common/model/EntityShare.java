/*
 * Records one share of an entity: the user and sales team it is shared with, their names, who
 * shared it, a share code and an int access-rights value, each with a getter and setter.
 */
package com.branerix.clm.common.model;

public class EntityShare 
{
	/**
	 * Several String fields are declared on each line; each starts as null, and AccessRights
	 * starts at 0.
	 */
	private String CRMUserID,EntityID,FirstName,Surname;
	private String SalesTeamID,SharedByCRMUserID,SalesTeamName,ShareCode;
	private int AccessRights = 0;
		
	public EntityShare() 
	{
		super();
	}

	public int getAccessRights() 
	{
		return AccessRights;
	}

	public void setAccessRights(int accessRights) 
	{
		AccessRights = accessRights;
	}

	public String getCRMUserID() 
	{
		return CRMUserID;
	}

	/**
	 * The parameter crmUserID is a different name from the field CRMUserID because Java names are
	 * case sensitive, so the assignment needs no this qualifier.
	 */
	public void setCRMUserID(String crmUserID) 
	{
		CRMUserID = crmUserID;
	}

	public String getEntityID() 
	{
		return EntityID;
	}

	public void setEntityID(String entityID) 
	{
		EntityID = entityID;
	}

	public String getFirstName() 
	{
		return FirstName;
	}

	public void setFirstName(String firstName) 
	{
		FirstName = firstName;
	}

	public String getSurname() 
	{
		return Surname;
	}

	public void setSurname(String surname) 
	{
		Surname = surname;
	}

	public String getSalesTeamID() 
	{
		return SalesTeamID;
	}

	public void setSalesTeamID(String salesTeamID) 
	{
		SalesTeamID = salesTeamID;
	}

	public String getSalesTeamName() 
	{
		return SalesTeamName;
	}

	public void setSalesTeamName(String salesTeamName) 
	{
		SalesTeamName = salesTeamName;
	}

	public String getShareCode() 
	{
		return ShareCode;
	}

	public void setShareCode(String shareCode) 
	{
		ShareCode = shareCode;
	}

	public String getSharedByCRMUserID() 
	{
		return SharedByCRMUserID;
	}

	public void setSharedByCRMUserID(String sharedByCRMUserID) 
	{
		SharedByCRMUserID = sharedByCRMUserID;
	}
}
