/*
 * Holds one image record tied to an account: a suffix, a path and the image data as a String, plus
 * a security code and update time. All values are read-only, and the class never sets them.
 */
package com.branerix.clm.common.model;

import java.util.Calendar;

public class CustomerImage {

	private String primaryKey;
	private String accountID;
	private String imageSuffix;
	private String imagePath;
	private String imageData;
	private Integer securityCode;
	private Calendar updateDATE;

	public String getPrimaryKey() {
		return primaryKey;
	}

	public String getImagePath() {
		return imagePath;
	}

	public Calendar getUpdateDATE() {
		return updateDATE;
	}

	public String getImageData() {
		return imageData;
	}

	public String getAccountID() {
		return accountID;
	}

	public String getImageSuffix() {
		return imageSuffix;
	}

	public Integer getSecurityCode() {
		return securityCode;
	}

}
