package com.branerix.clm.common.model;

/**
 * The dir element of a start menu group; path is read from its XML attribute.
 */
@SuppressWarnings("unused")
public class Dir {

	private String path;

	public String getPath() {
		return path;
	}
}
