package com.Lorrovia.M3.CLM.FilterList;

/**
 * This holds all the details of the selected sub filter of the filter group - id & descriptions
 */
public class SubFilterListModel {

	private String mLabel = null;
	private String mFilterGroupID = null;
	private String mFilterID = null;
	
	/**
	 * Creates an empty sub filter object
	 */
	public SubFilterListModel() {
		
	}
	
	/**
	 * All three values are stored as given. The no-argument form leaves them null until the
	 * setters run.
	 */
	public SubFilterListModel(String label,
							  String filterGroupID,
							  String filterID){
		
		this();
		mLabel = label;
		mFilterGroupID = filterGroupID;
		mFilterID = filterID;
		
	}
		
	public void setLabel(String label) {
		mLabel = label;
	}
	
	public String getLabel() {
		return mLabel;
	}

	public void setFilterGroupID(String filterGroupID) {
		mFilterGroupID = filterGroupID;
	}
	
	public String getFilterGroupID() {
		return mFilterGroupID;
	}
	
	public void setFilterID(String filterID) {
		mFilterID = filterID;
	}
	
	public String getFilterID() {
		return mFilterID;
	}
}
