package com.branerix.clm.common.model;

/**
 * The user found by CRMUser/GetCRMUserID. Built from the raw response body, which holds the
 * CRM user id as a JSON string literal (e.g. "U0001") or as bare text.
 */
public class User {

	private String id;

	/**
	 * Strips surrounding whitespace and JSON quotes from the body. An empty body or the literal
	 * null leaves the id null.
	 */
	public User(String rawBody) {
		String s = rawBody == null ? "" : rawBody.trim();
		if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
			s = s.substring(1, s.length() - 1).trim();
		}
		id = (s.isEmpty() || s.equals("null")) ? null : s;
	}

	public String getId() {
		return id;
	}
}
