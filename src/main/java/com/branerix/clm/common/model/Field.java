/*
 * Describes one dialog field as read-only Strings: its column id, names, UI and database types,
 * mandatory, length, read-only and size values, chart and filter group data, a code group id, two
 * sub-table id and name pairs, and a dialog main table id. No method assigns any field. Values
 * such as length, height and width are also Strings, so callers must parse them to use them as
 * numbers.
 */
package com.branerix.clm.common.model;

public class Field {

	private String columnid;

	public String getColumnid() {
		return columnid;
	}

	private String translatedname;

	public String getTranslatedname() {
		return translatedname;
	}

	private String name;

	public String getName() {
		return name;
	}

	private String type;

	public String getType() {
		return type;
	}

	private String dbtype;

	public String getDbtype() {
		return dbtype;
	}

	private String mandatory;

	public String getMandatory() {
		return mandatory;
	}

	private String length;

	public String getLength() {
		return length;
	}

	private String conditional;

	public String getConditional() {
		return conditional;
	}

	private String istimeenabled;

	public String getIstimeenabled() {
		return istimeenabled;
	}

	private String readonly;

	public String getReadonly() {
		return readonly;
	}

	private String height;

	public String getHeight() {
		return height;
	}

	private String width;

	public String getWidth() {
		return width;
	}

	private String chartfiltergroupid;

	public String getChartfiltergroupid() {
		return chartfiltergroupid;
	}

	private String chartfiltergroupname;

	public String getChartfiltergroupname() {
		return chartfiltergroupname;
	}

	private String charttype;

	public String getCharttype() {
		return charttype;
	}

	private String filtergroupid;

	public String getFiltergroupid() {
		return filtergroupid;
	}

	private String filtergroupname;

	public String getFiltergroupname() {
		return filtergroupname;
	}

	private String codegroupid;

	public String getCodegroupid() {
		return codegroupid;
	}

	private String subtablename1;

	public String getSubtablename1() {
		return subtablename1;
	}

	private String subtableid1;

	public String getSubtableid1() {
		return subtableid1;
	}

	/**
	 * Fields and getters are interleaved here: getSubtablename2 comes before its field and
	 * getSubtableid2 comes after it. Java allows this because the order of member declarations
	 * does not matter to methods.
	 */
	private String subtableid2;

	public String getSubtablename2() {
		return subtablename2;
	}

	private String subtablename2;

	public String getSubtableid2() {
		return subtableid2;
	}

	private String dialogmaintableid;

	public String getDialogmaintableid() {
		return dialogmaintableid;
	}

}
