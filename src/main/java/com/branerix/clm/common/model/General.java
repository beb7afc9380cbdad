package com.branerix.clm.common.model;

/**
 * Unlike most model classes here, every field has a setter, so an instance can be built and filled
 * in code as well as by mapping.
 */
public class General {

	private boolean enableactivityexchangeserverintegration; // Y/N
	/**
	 * Kept as text, so compare against "1" and "2" as strings, not numbers. A null value matches
	 * neither type.
	 */
	private String outlookintegrationtype; // 1 = classic, 2 = smart office
	/**
	 * The client id and endpoint are plain strings with no format check. Either may be null if
	 * never set.
	 */
	private String office365smartofficeclientid; // id
	private String office365endpoint; // endpoint
	
	/**
	 * @return the enableactivityexchangeserverintegration
	 */
	public boolean isEnableactivityexchangeserverintegration() {
		return enableactivityexchangeserverintegration;
	}
	/**
	 * @param enableactivityexchangeserverintegration the enableactivityexchangeserverintegration to set
	 */
	public void setEnableactivityexchangeserverintegration(boolean enableactivityexchangeserverintegration) {
		this.enableactivityexchangeserverintegration = enableactivityexchangeserverintegration;
	}
	/**
	 * @return the outlookintegrationtype
	 */
	public String getOutlookintegrationtype() {
		return outlookintegrationtype;
	}
	/**
	 * @param outlookintegrationtype the outlookintegrationtype to set
	 */
	public void setOutlookintegrationtype(String outlookintegrationtype) {
		this.outlookintegrationtype = outlookintegrationtype;
	}
	/**
	 * @return the office365smartofficeclientid
	 */
	public String getOffice365smartofficeclientid() {
		return office365smartofficeclientid;
	}
	/**
	 * @param office365smartofficeclientid the office365smartofficeclientid to set
	 */
	public void setOffice365smartofficeclientid(String office365smartofficeclientid) {
		this.office365smartofficeclientid = office365smartofficeclientid;
	}
	/**
	 * @return the office365endpoint
	 */
	public String getOffice365endpoint() {
		return office365endpoint;
	}
	/**
	 * @param office365endpoint the office365endpoint to set
	 */
	public void setOffice365endpoint(String office365endpoint) {
		this.office365endpoint = office365endpoint;
	}
}
