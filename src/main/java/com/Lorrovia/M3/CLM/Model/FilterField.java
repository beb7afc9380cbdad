package com.Lorrovia.M3.CLM.Model;

/**
 * Model class which represents a single field or cell of a DataTable.
 */
public class FilterField {
    private int ColumnOrder;
    private String Value;

    public int getColumnOrder() {
        return ColumnOrder;
    }

    public String getValue() {
        return Value;
    }

    /**
     * ColumnOrder and Value are set only here; the class has no setters.
     */
    public FilterField(int columnOrder, String value){
        this.ColumnOrder = columnOrder;
        this.Value = value;
    }
}
