/*
 * Carries a full user record as read-only state: every field has a getter, and no field has a
 * setter or constructor argument. A newly created instance therefore reports null for each String
 * and 0 for each int. The Strings hold names, contact and address details, organisation, warehouse
 * and service keys, mail settings and calendar settings. The ints hold numeric settings and codes.
 * The class is a value holder only and shares no state with the other model classes.
 */
package com.branerix.clm.common.model;

public class CRMUserID {

	/**
	 * CRMUserLight also has a PrimaryKey field but exposes it through getCRMUserID, so code that
	 * copies between the two classes must map getPrimaryKey to that name.
	 */
	private String PrimaryKey;
	private String FirstName;
	private String Surname;
	private String MiddleName;
	private String LoginName;
	/**
	 * An explicit 0 is the same as Java's default for int, so these initializers on the int fields
	 * could be dropped without changing any value.
	 */
	private int SecurityCode = 0;
	/**
	 * getPassword returns this String exactly as stored; the class applies no encoding or masking
	 * of its own.
	 */
	private String Password;
	private String OrganisationUnitID;
	/**
	 * Inactive is an int here, while Code keeps its Inactive as a String, so the two cannot be
	 * compared the same way.
	 */
	private int Inactive = 0;
	private String Phone;
	private String Fax;
	private String EMail;
	private String Address;
	private String City;
	private String County;
	private String State;
	private String ZipCode;
	private String CountryCODE;
	private String DistrictCODE;
	/**
	 * Create and update dates are plain ints here, unlike Customer, which holds them as Calendar
	 * objects; a new instance reports 0 for both.
	 */
	private int CreateDATE = 0;;
	private int UpdateDATE = 0;;
	private String CRMUserNumber;
	private int UserType = 0;
	private int AccountType = 0;
	private String FacilityID;
	private String BusinessAreaCODE;
	private String LanguageID;
	private String CurrencyCODE;
	private String LoginFlag;
	private String SalesPersonIdentifier;
	private String EmployeeNumber;
	private String TechnicianIdentifier;
	private String WarehouseLocationID;
	private String WarehouseID;
	private String ServiceCenterID;
	private String M3LoginName;
	private String MobilePhone;
	private String MailProfileMapi;
	private int NofColInGeneralObjectList = 0;
	private int NofColInCompetitorList = 0;
	private int SaveEmailAttachment = 0;
	private int ShowGeneralObjectId = 0;
	private int AttachDocToMail = 0;
	private int DisplayOptionForGeneralObject = 0;
	private String MailAddrSuffix;
	private int SaveSentMail = 0;

	private int AddSignatureToEmail = 0;

	

	private int IncludeNotesInMail = 0;

	private String CalendarServerID;
	private String CalendarId;
	private int CalendarType = 0;
	private int UsingSSO = 0;
	private String DominoUserName;

	/**
	 * Like Password, this is kept and returned as a raw String with no processing in the class.
	 */
	private String DominoPassword;
	private String DominoDatabase;
	private int SetReminderInCalendar = 0;
	private int CalendarEntryTimeLimit = 0;
	private String TimeZone;

	private int UseListToLinkGeneralObject = 0;

	private int ShowRelCusComp = 0;
	private int UseAccountExtraPage = 0;

	/**
	 * Each getter returns its field directly with no null or zero check, so callers must handle
	 * null Strings themselves.
	 */
	public String getAddress() {
		return Address;
	}

	public String getState() {
		return State;
	}

	public String getTimeZone() {
		return TimeZone;
	}

	public String getLoginName() {
		return LoginName;
	}

	public String getCalendarId() {
		return CalendarId;
	}

	public String getFacilityID() {
		return FacilityID;
	}

	public String getPassword() {
		return Password;
	}

	public int getSecurityCode() {
		return SecurityCode;
	}

	public String getBusinessAreaCODE() {
		return BusinessAreaCODE;
	}

	public String getCurrencyCODE() {
		return CurrencyCODE;
	}

	public String getOrganisationUnitID() {
		return OrganisationUnitID;
	}

	public String getCountryCODE() {
		return CountryCODE;
	}

	public String getDistrictCODE() {
		return DistrictCODE;
	}

	

	public String getSurname() {
		return Surname;
	}

	public String getMobilePhone() {
		return MobilePhone;
	}

	public String getEmployeeNumber() {
		return EmployeeNumber;
	}

	public String getCalendarServerID() {
		return CalendarServerID;
	}

	public int getCalendarType() {
		return CalendarType;
	}

	public int getSaveSentMail() {
		return SaveSentMail;
	}

	public int getUseAccountExtraPage() {
		return UseAccountExtraPage;

	}

	public int getShowRelCusComp() {
		return ShowRelCusComp;
	}

	public String getMailProfileMapi() {
		return MailProfileMapi;
	}

	public int getNofColInGeneralObjectList() {
		return NofColInGeneralObjectList;
	}

	public String getSalesPersonIdentifier() {
		return SalesPersonIdentifier;
	}

	public int getSaveEmailAttachment() {
		return SaveEmailAttachment;
	}

	public String getCRMUserNumber() {
		return CRMUserNumber;
	}

	public int getSetReminderInCalendar() {
		return SetReminderInCalendar;
	}

	public int getCalendarEntryTimeLimit() {
		return CalendarEntryTimeLimit;
	}

	public int getAccountType() {
		return AccountType;
	}

	public int getAddSignatureToEmail() {
		return AddSignatureToEmail;
	}

	public int getIncludeNotesInMail() {
		return IncludeNotesInMail;
	}

	public int getShowGeneralObjectId() {
		return ShowGeneralObjectId;
	}

	public int getAttachDocToMail() {
		return AttachDocToMail;
	}

	public int getNofColInCompetitorList() {
		return NofColInCompetitorList;
	}

	public String getMailAddrSuffix() {
		return MailAddrSuffix;
	}

	public int getUseListToLinkGeneralObject() {
		return UseListToLinkGeneralObject;
	}

	public String getM3LoginName() {
		return M3LoginName;
	}

	public String getDominoUserName() {
		return DominoUserName;
	}

	public String getDominoPassword() {
		return DominoPassword;
	}

	public String getDominoDatabase() {
		return DominoDatabase;
	}

	public String getTechnicianIdentifier() {
		return TechnicianIdentifier;
	}

	public String getZipCode() {
		return ZipCode;
	}

	public String getCounty() {
		return County;
	}

	public String getCity() {
		return City;
	}

	public String getFax() {
		return Fax;
	}

	public String getLanguageID() {
		return LanguageID;
	}

	public String getPrimaryKey() {
		return PrimaryKey;
	}

	public String getFirstName() {
		return FirstName;
	}

	public String getPhone() {
		return Phone;
	}

	/**
	 * Returns the int date value as stored; because nothing in the class sets it, a fresh instance
	 * gives 0.
	 */
	public int getCreateDATE() {
		return CreateDATE;
	}

	public int getUpdateDATE() {
		return UpdateDATE;
	}

	public String getMiddleName() {
		return MiddleName;
	}

	public int getInactive() {
		return Inactive;
	}

	public String getEMail() {
		return EMail;
	}

	public String getLoginFlag() {
		return LoginFlag;
	}

	public int getUsingSSO() {
		return UsingSSO;
	}

	public int getUserType() {
		return UserType;
	}

	public String getWarehouseLocationID() {
		return WarehouseLocationID;
	}

	public String getWarehouseID() {
		return WarehouseID;
	}

	public String getServiceCenterID() {
		return ServiceCenterID;
	}

	public int getDisplayOptionForGeneralObject() {
		return DisplayOptionForGeneralObject;
	}
}
