/*
 * Holds a main table ID and a list of FilterRow entries, exposed only through getters.
 */
package com.Lorrovia.M3.CLM.Model;

import java.util.List;

public class FilterData {
    private String MainTableID;
    private List<FilterRow> FilterRow;

    public String getMainTableID() {
        return MainTableID;
    }

    public List<FilterRow> getFilterRow() {
        return FilterRow;
    }
}
