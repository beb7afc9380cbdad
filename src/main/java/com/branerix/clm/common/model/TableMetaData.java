/*
 * Couples a DBTable with a DBTableDescription through paired getters and setters. The explicit
 * null initializers equal the defaults, and the accessor names, such as getDbdescriptiontable, are
 * spelled differently from the fields.
 */
package com.branerix.clm.common.model;

public class TableMetaData {
	
	private DBTable DBdescriptionTable = null;
	private DBTableDescription DBdescriptionTableDescription = null;

	public DBTable getDbdescriptiontable() {
		return DBdescriptionTable;
	}

	public void setDbdescriptiontable(DBTable dbdescriptiontable) {
		DBdescriptionTable = dbdescriptiontable;
	}

	public DBTableDescription getDbdescriptiontabledescription() {
		return DBdescriptionTableDescription;
	}

	public void setDbdescriptiontabledescription(DBTableDescription dbdescriptiontabledescription) {
		DBdescriptionTableDescription = dbdescriptiontabledescription;
	}
	
	

}
