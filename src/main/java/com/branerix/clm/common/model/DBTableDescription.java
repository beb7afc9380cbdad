/*
 * Describes a database table in one language through its id, language id, security code, simple
 * name and primary key, each with a getter and setter.
 */
package com.branerix.clm.common.model;

public class DBTableDescription 
{
	private String dbdescriptionTableId = null;
	private String languageId = null;
	private int securityCode = 0;
	private String simpleName = null;
	private String primaryKey = null;
	
	/**
	 * Calls Object's constructor explicitly; the fields keep their declared defaults of null and
	 * 0.
	 */
	public DBTableDescription()
	{
		super();
	}
	
	/**
	 * Accessor names are lowercase after "get", for example getDbdescriptiontableid for the field
	 * dbdescriptionTableId, so JavaBeans introspection sees the property as dbdescriptiontableid.
	 */
	public String getDbdescriptiontableid() 
	{
		return dbdescriptionTableId;
	}
	
	public void setDbdescriptiontableid(String dbdescriptionTableId) 
	{
		this.dbdescriptionTableId = dbdescriptionTableId;
	}
	
	public String getLanguageid() 
	{
		return languageId;
	}
	
	public void setLanguageid(String languageId) 
	{
		this.languageId = languageId;
	}
	
	public int getSecuritycode() 
	{
		return securityCode;
	}
	
	public void setSecuritycode(int securityCode) 
	{
		this.securityCode = securityCode;
	}
	
	public String getSimplename() 
	{
		return simpleName;
	}
	
	public void setSimplename(String simpleName) 
	{
		this.simpleName = simpleName;
	}
	
	public String getPrimarykey() 
	{
		return primaryKey;
	}
	
	public void setPrimarykey(String primaryKey) 
	{
		this.primaryKey = primaryKey;
	}
}
