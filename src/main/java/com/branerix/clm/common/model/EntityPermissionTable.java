/*
 * Keeps an array of EntityPermissionMetaData and looks up entries by table id.
 */
package com.branerix.clm.common.model;

public class EntityPermissionTable 
{
	private EntityPermissionMetaData[] mPermissions = null;
	
	public EntityPermissionTable()
	{
		super();
	}
	
	public void setPermissions(EntityPermissionMetaData[] permissions)
	{
		mPermissions = permissions;
	}
	
	public EntityPermissionMetaData[] getPermissions()
	{
		return mPermissions;
	}
	
	/**
	 * Returns the first entry in array order whose table id equals aTid ignoring case, so
	 * "ACCOUNT" matches "account", and returns null when none does. setPermissions must first be
	 * given a non-null array.
	 */
	public EntityPermissionMetaData getPermissionByTableId(String aTid)
	{
		for (EntityPermissionMetaData permission : mPermissions)
		{
			if (permission.getTableid().equalsIgnoreCase(aTid))
			{
				return permission;
			}
		}
		
		return null;
	}
}
