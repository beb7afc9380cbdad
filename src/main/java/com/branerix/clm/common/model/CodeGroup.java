package com.branerix.clm.common.model;

import java.util.List;

public class CodeGroup {
	
	
	
	private String codeGroupID;
	private String codeGroupName;
	private List<Code> description;
	
	
	

	public String getCodeGroupID()
	{
	  return codeGroupID;
	}

	

	public String getCodeGroupName()
	{
	  return codeGroupName;
	}

	

   /**
    * Returns the group's Code entries, and may be null.
    */
   public List<Code> getCodes()
	{
	  return description;
	}
	
	

}
