package com.branerix.clm.common.model;

/**
 * This is a data structure on how the json data comes in when calling the server to get a filter
 *
 */
@SuppressWarnings("unused")
public class FilterLayoutAndContent {

	private FilterLayout layout;
	private FilterData content;
	
	/**
	 * Empty constructor so reflective mapping can fill the fields. layout and content stay null
	 * until then.
	 */
	public FilterLayoutAndContent() {
	}

	public FilterLayout getLayout() {
		return layout;
	}

	public FilterData getContent() {
		return content;
	}
}
