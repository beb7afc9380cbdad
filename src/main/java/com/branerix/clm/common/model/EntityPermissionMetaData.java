/*
 * Holds the rights values for one table (organisation rights, organisation-unit child rights,
 * organisation-user rights and user rights) together with the table id that EntityPermissionTable
 * matches on.
 */
package com.branerix.clm.common.model;

public class EntityPermissionMetaData 
{
	private int organizationrights = 0;
	private int organizationunitchildrights = 0;
	/**
	 * The field is spelled OroganizationUserRights, but its accessors are
	 * getOrganizationUserRights and setOrganizationUserRights.
	 */
	private int OroganizationUserRights = 0;
	private String TableID = null;
	private int UserRights = 0;

	public int getOrganizationrights() 
	{
		return organizationrights;
	}

	public void setOrganizationrights(int organizationrights) 
	{
		this.organizationrights = organizationrights;
	}

	public int getOrganizationunitchildrights() 
	{
		return organizationunitchildrights;
	}

	public void setOrganizationunitchildrights(int organizationunitchildrights) 
	{
		this.organizationunitchildrights = organizationunitchildrights;
	}

	public int getOrganizationUserRights() 
	{
		return OroganizationUserRights;
	}

	public void setOrganizationUserRights(int organizationUserRights) 
	{
		OroganizationUserRights = organizationUserRights;
	}

	/**
	 * EntityPermissionTable calls equalsIgnoreCase on this value, so every entry placed in a table
	 * needs a non-null table id.
	 */
	public String getTableid() 
	{
		return TableID;
	}

	public void setTableid(String tableid) 
	{
		TableID = tableid;
	}

	public int getUserrights() 
	{
		return UserRights;
	}

	public void setUserrights(int UserRights) 
	{
		this.UserRights = UserRights;
	}
}
