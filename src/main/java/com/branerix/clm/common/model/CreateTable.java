/*
 * Exposes a flag String, a list of expense categories and a String-to-String map of service lines,
 * all read-only; no method assigns any of them.
 */
package com.branerix.clm.common.model;

import java.util.List;
import java.util.Map;

public class CreateTable {

	private String internalFlag;

	public String getInternalFlag() {
		return internalFlag;
	}

	private List<String> serviceExpenseCategory;

	private Map<String, String> serviceLine;

	public Map<String, String> getServiceLine() {
		return serviceLine;
	}

	public List<String> getServiceExpenseCategory() {
		return serviceExpenseCategory;
	}

}
