/*
 * Holds one service assignment's data: identifiers and codes as strings, dates as Calendar, counts
 * and flags as boxed Integer, and times and amounts as boxed Double. No constructor or setter is
 * declared, so every field starts as null and the class exposes only getters that return their
 * field unchanged. Because every number is boxed, a missing value reads back as null rather than
 * 0.
 */
package com.branerix.clm.common.model;

import java.util.Calendar;

/**
 * Representation for the serviceAssignment search filter answer
 * Boolean is represented as Integer, 0  or -1 
 *
 */
public class ServiceAssignment {


	/**
	 * The primary key is a plain string with no format check; the class does not override equals
	 * or hashCode, so two instances with the same key are still different objects.
	 */
	private String primaryKey;
	private String agreementLineID;
	/**
	 * Each Calendar getter returns the stored object itself, and Calendar is mutable, so calling
	 * set or add on a returned date also changes this assignment's value; clone it before
	 * adjusting it.
	 */
	private Calendar assignmentActualFinishDATE;
	private Calendar assignmentActualStartDATE;
	private Calendar assignmentPlannedFinishDATE;
	private Calendar assignmentPlannedStartDATE;
	private Calendar createDATE;
	private Calendar equipmentBreakdownDATE;
	private String equipmentID;
	private String equipmentNumber;
	private Calendar equipmentOperationalDATE;
	private String equipmentProductID;
	private Calendar equipmentReadyDATE;
	private Calendar errorReportDATE;
	private String serviceActionCODE;
	private String serviceActionText;
	private String serviceActionTextCODE;
	private String serviceAdditionalStatusCODE;
	/**
	 * The assignment number and its suffix are separate Integers that can each be null on its own,
	 * so code building a combined number must handle a number that is present with a suffix that
	 * is missing.
	 */
	private Integer serviceAssignmentNumber;
	private Integer serviceAssignmentNumberSuffix;
	private String serviceAssignmentTypeCODE;
	private String serviceFunctionAreaCODE;
	private String serviceID;
	private String serviceCenterID;
	private String serviceQualificationCODE;
	/**
	 * status, like every Integer here, must be checked for null before unboxing; for example, int
	 * s = getStatus() throws NullPointerException when the field was never filled.
	 */
	private Integer status;
	private Calendar taskActualFinishDATE;
	private Calendar taskActualStartDATE;
	private Calendar taskPlannedFinishDATE;
	private Calendar taskPlannedStartDATE;
	private String technicianCRMUserID;
	private Calendar updateDATE;
	 

	
	private String serviceOrderHeadID; 
	private Integer usedItemCategories; 
	private String yourReference;
	
	/**
	 * Times such as travel and working time are Doubles with no unit in the type; an expression
	 * like getActualTravelTime() + getActualWorkingTime() unboxes both and throws
	 * NullPointerException if either is null.
	 */
	private Double actualTravelTime;
	private Double actualWorkingTime;
	private String equipmentSerialNumber;
	private Double downTime;
	private String itemCausingFailureDescription;
	private String itemCausingFailureProductNo;
	private Double itemCausingFailureQty;
	private String invoiceNumber;
	private String mainEquipmentID;
	private Integer mainService;
	/**
	 * Using == between two Integer objects compares identity, not value, so flags such as
	 * isComplete or mainService should be compared with equals or after intValue.
	 */
	private Integer isComplete;
	private Double plannedPreparationTime;
	private Double plannedTravelTime;
	private Double plannedCompletionTime;
	private Integer payerControl;
	private String projectNumber;
	private String projectElement;
	private Integer priceMethod;
	private Double responseTime;
	private Integer priority;
	private Integer securityCode;
	private String serviceErrorCauseCODE;
	private String serviceErrorSymptomCODE;
	private String serviceErrorSymptomText;
	/**
	 * The price totals are stored independently; nothing here keeps totalPrice equal to the sum of
	 * the part, sub-contract and other prices, so callers should not assume it.
	 */
	private Double totalCost;
	private Double totalPrice;
	private Double totalPricePart;
	private Double totalPriceSubContract;
	private Double totalPriceOther;
	private String userDefined3;
	private String userDefined4;
	private String userDefined8;
	private String userDefined9;
	private String userDefined10;
	private String userDefined11;
	private Double userDefined2; // numbers
	private Double userDefined7; // numbers
	private String userDefined1;
	private String userDefined5;
	private String userDefined6;
	

	/**
	 * No getter has a matching setter, so these values can only be filled by means that bypass the
	 * class's methods, such as reflection.
	 */
	public String getUserDefined9() {
		return userDefined9;
	}
	public String getUserDefined4() {
		return userDefined4;
	}
	public Double getActualWorkingTime() {
		return actualWorkingTime;
	}
	public String getUserDefined3() {
		return userDefined3;
	}
	public String getUserDefined8() {
		return userDefined8;
	}
	public String getEquipmentNumber() {
		return equipmentNumber;
	}
	public String getPrimaryKey() {
		return primaryKey;
	}
	public String getInvoiceNumber() {
		return invoiceNumber;
	}
	public String getServiceOrderHeadID() {
		return serviceOrderHeadID;
	}
	public Calendar getErrorReportDATE() {
		return errorReportDATE;
	}
	public Calendar getCreateDATE() {
		return createDATE;
	}
	public Integer getServiceAssignmentNumberSuffix() {
		return serviceAssignmentNumberSuffix;
	}
	public String getProjectElement() {
		return projectElement;
	}
	public Double getActualTravelTime() {
		return actualTravelTime;
	}
	public String getEquipmentSerialNumber() {
		return equipmentSerialNumber;
	}
	public Integer getStatus() {
		return status;
	}
	public Calendar getAssignmentActualFinishDATE() {
		return assignmentActualFinishDATE;
	}
	public String getServiceQualificationCODE() {
		return serviceQualificationCODE;
	}
	public Integer getUsedItemCategories() {
		return usedItemCategories;
	}
	public Double getTotalCost() {
		return totalCost;
	}
	public String getTechnicianCRMUserID() {
		return technicianCRMUserID;
	}

	
	public Integer getPriceMethod() {
		return priceMethod;
	}
	public Double getDownTime() {
		return downTime;
	}
	public String getServiceID() {
		return serviceID;
	}
	public String getItemCausingFailureProductNo() {
		return itemCausingFailureProductNo;
	}
	public String getUserDefined10() {
		return userDefined10;
	}
	public Integer getPriority() {
		return priority;
	}
	public String getMainEquipmentID() {
		return mainEquipmentID;
	}
	public String getServiceErrorCauseCODE() {
		return serviceErrorCauseCODE;
	}
	public Double getTotalPriceSubContract() {
		return totalPriceSubContract;
	}
	public Double getUserDefined7() {
		return userDefined7;
	}
	public String getServiceActionText() {
		return serviceActionText;
	}
	public String getEquipmentID() {
		return equipmentID;
	}
	public String getServiceErrorSymptomCODE() {
		return serviceErrorSymptomCODE;
	}
	public String getEquipmentProductID() {
		return equipmentProductID;
	}
	public String getServiceCenterID() {
		return serviceCenterID;
	}
	public String getYourReference() {
		return yourReference;
	}
	public String getServiceActionTextCODE() {
		return serviceActionTextCODE;
	}
	public Integer getServiceAssignmentNumber() {
		return serviceAssignmentNumber;
	}
	public Double getPlannedTravelTime() {
		return plannedTravelTime;
	}
	public String getItemCausingFailureDescription() {
		return itemCausingFailureDescription;
	}
	public Double getTotalPricePart() {
		return totalPricePart;
	}
	public String getUserDefined6() {
		return userDefined6;
	}
	public String getServiceErrorSymptomText() {
		return serviceErrorSymptomText;
	}
	public String getUserDefined5() {
		return userDefined5;
	}
	public String getServiceFunctionAreaCODE() {
		return serviceFunctionAreaCODE;
	}
	public Integer getIsComplete() {
		return isComplete;
	}
	public Double getTotalPrice() {
		return totalPrice;
	}
	public String getUserDefined11() {
		return userDefined11;
	}
	public String getServiceAssignmentTypeCODE() {
		return serviceAssignmentTypeCODE;
	}

	public Double getTotalPriceOther() {
		return totalPriceOther;
	}
	public String getAgreementLineID() {
		return agreementLineID;
	}
	public Double getPlannedCompletionTime() {
		return plannedCompletionTime;
	}
	public Double getUserDefined2() {
		return userDefined2;
	}
	public Double getPlannedPreparationTime() {
		return plannedPreparationTime;
	}
	public Integer getMainService() {
		return mainService;
	}
	public String getProjectNumber() {
		return projectNumber;
	}
	public Double getResponseTime() {
		return responseTime;
	}
	public String getUserDefined1() {
		return userDefined1;
	}
	public Integer getPayerControl() {
		return payerControl;
	}
	public Double getItemCausingFailureQty() {
		return itemCausingFailureQty;
	}
	public Integer getSecurityCode() {
		return securityCode;
	}
	/**
	 * Reads a field declared further down, after all the getters; Java lets a method use a field
	 * declared later in the class body, so where that declaration sits has no effect.
	 */
	public Calendar getRequestedStartDATE() {
		return requestedStartDATE;
	}
	public Calendar getTaskPlannedStartDATE() {
		return taskPlannedStartDATE;
	}
	public String getServiceActionCODE() {
		return serviceActionCODE;
	}
	public Calendar getAssignmentActualStartDATE() {
		return assignmentActualStartDATE;
	}
	public Calendar getTaskActualFinishDATE() {
		return taskActualFinishDATE;
	}
	public Calendar getAssignmentPlannedFinishDATE() {
		return assignmentPlannedFinishDATE;
	}
	public Calendar getEquipmentBreakdownDATE() {
		return equipmentBreakdownDATE;
	}
	public Calendar getEquipmentOperationalDATE() {
		return equipmentOperationalDATE;
	}
	public Calendar getTaskPlannedFinishDATE() {
		return taskPlannedFinishDATE;
	}
	public String getServiceAdditionalStatusCODE() {
		return serviceAdditionalStatusCODE;
	}
	public Calendar getRequestedFinishDATE() {
		return requestedFinishDATE;
	}
	public Calendar getAssignmentPlannedStartDATE() {
		return assignmentPlannedStartDATE;
	}
	public Calendar getTaskActualStartDATE() {
		return taskActualStartDATE;
	}
	public Calendar getUpdateDATE() {
		return updateDATE;
	}
	public Calendar getEquipmentReadyDATE() {
		return equipmentReadyDATE;
	}
	/**
	 * The two requested dates are declared after the getters but behave like every other Calendar
	 * field here: null until set, and returned by reference.
	 */
	private Calendar requestedStartDATE;
	private Calendar requestedFinishDATE;
	
	
}
