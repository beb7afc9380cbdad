/*
 * Carries one customer account record as read-only state: every field has a getter, and no setter
 * or constructor assigns any of them, so a new instance returns null throughout. Strings hold
 * names, address parts and classification codes, four Calendar fields hold dates, and Integer
 * fields hold numeric attributes. Because the numbers are boxed Integer rather than int, an unset
 * value is null rather than 0. Unboxing such a null into an int throws NullPointerException, so
 * callers must check first.
 */
package com.branerix.clm.common.model;

import java.util.Calendar;

public class Customer {

	private String primaryKey;
	private String accountNumber;
	private String corporation;
	private String organisationNumber;
	private String name1;
	private String name2;
	private String department;
	private String fullName;
	private String middleName;
	private String address;
	private String locationNumber;
	private String zipCode;
	private String city;
	private String county;
	private String region;
	private String state;
	private String phone;
	private String fax;
	private String visitAddress;
	private String accountGroupCODE;
	private String businessLineCODE;
	private String countryCODE;
	private String turnoverCODE;
	private String districtCODE;
	private String employeeCountCODE;
	private String addInfo1CODE;
	private String addInfo2CODE;
	private Integer accountTypePrivate;
	private String accountProcessCODE;
	/**
	 * Dates use Calendar, unlike the int dates in CRMUserID; Calendar is mutable and each getter
	 * returns the stored object itself, so a caller that changes the returned Calendar changes
	 * this customer's value.
	 */
	private Calendar accountSinceDATE;
	private Calendar createDATE;
	private Calendar updateDATE;
	private Calendar ratingDATE;
	private String ratingCODE;
	private Integer preferredVisitDay;
	private Integer status;
	private Integer securityCode;
	private Integer typeOfAccount;

	public String getDepartment() {
		return department;
	}

	public String getCorporation() {
		return corporation;
	}

	public String getAddress() {
		return address;
	}

	public String getZipCode() {
		return zipCode;
	}

	public String getCity() {
		return city;
	}

	public String getCounty() {
		return county;
	}

	public String getRegion() {
		return region;
	}

	public String getVisitAddress() {
		return visitAddress;
	}

	public String getPhone() {
		return phone;
	}

	public String getFax() {
		return fax;
	}

	public String getLocationNumber() {
		return locationNumber;
	}

	public String getState() {
		return state;
	}

	public String getMiddleName() {
		return middleName;
	}

	public String getAccountProcessCODE() {
		return accountProcessCODE;
	}

	public Calendar getCreateDATE() {
		return createDATE;
	}

	public Calendar getUpdateDATE() {
		return updateDATE;
	}

	public Calendar getAccountSinceDATE() {
		return accountSinceDATE;
	}

	public Calendar getRatingDATE() {
		return ratingDATE;
	}

	public String getPrimaryKey() {
		return primaryKey;
	}

	public String getCountryCODE() {
		return countryCODE;
	}

	public String getBusinessLineCODE() {
		return businessLineCODE;
	}

	public String getAccountGroupCODE() {
		return accountGroupCODE;
	}

	public String getEmployeeCountCODE() {
		return employeeCountCODE;
	}

	public String getDistrictCODE() {
		return districtCODE;
	}

	public String getTurnoverCODE() {
		return turnoverCODE;
	}

	public Integer getAccountTypePrivate() {
		return accountTypePrivate;
	}

	public String getRatingCODE() {
		return ratingCODE;
	}

	public String getOrganisationNumber() {
		return organisationNumber;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public String getName1() {
		return name1;
	}

	public String getName2() {
		return name2;
	}

	/**
	 * fullName is its own stored field and is not built from name1 and name2, unlike
	 * CRMUserLight.getFullName, which joins its name parts.
	 */
	public String getFullName() {
		return fullName;
	}

	public String getAddInfo2CODE() {
		return addInfo2CODE;
	}

	public String getAddInfo1CODE() {
		return addInfo1CODE;
	}

	public Integer getPreferredVisitDay() {
		return preferredVisitDay;
	}

	public Integer getStatus() {
		return status;
	}

	public Integer getSecurityCode() {
		return securityCode;
	}

	public Integer getTypeOfAccount() {
		return typeOfAccount;
	}

}
