package com.Lorrovia.M3.CLM.Model;

import java.util.List;

/**
 * Model class which represents a single row of a DataTable
 */
public class FilterRow {
    private String PrimaryKey;
    private List<FilterField> Row;

    public String getPrimaryKey() {
        return PrimaryKey;
    }

    public List<FilterField> getRow() {
        return Row;
    }

    /**
     * The list reference is stored as given, so later changes the caller makes to it show through
     * getRow.
     */
    public FilterRow(String primaryKey, List<FilterField> row){
        this.PrimaryKey = primaryKey;
        this.Row = row;
    }
}
