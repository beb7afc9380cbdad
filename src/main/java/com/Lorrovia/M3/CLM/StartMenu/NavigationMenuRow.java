/*
 * Holds one start-menu entry: display name, description, icon drawable id, filter group id, main
 * table id and name, and group type. The constructor sets every value, and each has its own getter
 * and setter.
 */
package com.Lorrovia.M3.CLM.StartMenu;

public class NavigationMenuRow {

	private String mMenuItem;
	private String mMenuItemDescription;
	/**
	 * An Android drawable resource id. NavigationMenuRowAdapter applies it as the icon's
	 * background, and StartMenuActivity sends it as "Image".
	 */
	private int mMenuImageID;
	/**
	 * NavigationMenuRowAdapter stores this as the icon view's tag, and StartMenuActivity sends it
	 * as "FilterGroupID".
	 */
	private String mFilterGroupId;
	/**
	 * StartMenuActivity compares this with Constants.TABLE_ID_ACCOUNT to decide the CanCreate
	 * flag.
	 */
	private String mMainTableId;
	private String mMainTableName;
	/**
	 * When built by StartMenuFragment, this is the group type, which is "filter" or
	 * "calendarfilter" in any letter case.
	 */
	private String mType;
	
	
	public NavigationMenuRow(String pMenuItem, String pMenuItemDescription, int pMenuImageID, String pFilterGroupId, String pMainTableId, String pMainTableName, String pType )
	{
		mMenuItem = pMenuItem;
		mMenuItemDescription = pMenuItemDescription;
		mMenuImageID = pMenuImageID;
		mFilterGroupId = pFilterGroupId;
		mMainTableId = pMainTableId;
		mMainTableName = pMainTableName;
		mType = pType;
	}
	
	public String getFilterGroupId()
	{
		return mFilterGroupId;
	}
	
	
	public void setFilterGroupId( String pFilterGroupId)
	{
		mFilterGroupId = pFilterGroupId;
	}
	
	
	public String getMenuItem()
	{
		return mMenuItem;
	}
	
	
	public void setMenuItem( String pMenuItem )
	{
		mMenuItem = pMenuItem;
	}
	
	
	public String getMenuItemDescription()
	{
		return mMenuItemDescription;
	}
	
	
	public void setMenuItemDescription( String pMenuItemDescription )
	{
		mMenuItemDescription = pMenuItemDescription;
	}
	
	
	public int getMenuImageID()
	{
		return mMenuImageID;
	}
	
	public void setMenuImageID( int pImageID)
	{
		mMenuImageID = pImageID;
	}
	
	public void setMainTableId(String pMainTableId) {
		mMainTableId = pMainTableId;
	}
	
	public String getMainTableId() {
		return mMainTableId;
	}
	
	public void setMainTableName(String pMainTableName) {
		mMainTableName = pMainTableName;
	}
	
	public String getMainTableName() {
		return mMainTableName;
	}
	
	public void setType(String pType) {
		mType = pType;
	}
	
	public String getType() {
		return mType;
	}

}
