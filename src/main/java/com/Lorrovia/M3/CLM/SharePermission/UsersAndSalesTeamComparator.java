/*
 * Orders a mixed collection of CRM users and sales teams alphabetically, ignoring case. Users are
 * keyed by full name and teams by description string. Any other type is reported by printing a
 * stack trace instead of failing the sort.
 */
package com.Lorrovia.M3.CLM.SharePermission;

import com.branerix.clm.common.model.CRMUserLight;
import com.branerix.clm.common.model.SalesTeam;

import java.io.InvalidClassException;
import java.util.Comparator;

public class UsersAndSalesTeamComparator implements Comparator<Object> {
    public UsersAndSalesTeamComparator() {}

    @Override
    public int compare(Object lhs, Object rhs) {
        String left = "";
        String right = "";
        try {
            left = getString(lhs);
            right = getString(rhs);
        } catch (InvalidClassException e) {
            e.printStackTrace();
        }
        // If the right side has an unsupported type, left keeps its value and right stays "". For
        // example, a user "Ann" against an unsupported object compares as "Ann" to "" and sorts
        // after it. If the left side fails, both stay "" and the result is 0.
        return left.compareToIgnoreCase(right);
    }

    /**
     * A null obj fails both instanceof checks and then throws NullPointerException at getClass(),
     * which compare does not catch.
     */
    private String getString(Object obj) throws InvalidClassException {
        String value;
        if (obj instanceof CRMUserLight) {
            value = ((CRMUserLight)obj).getFullName();
        } else if (obj instanceof SalesTeam) {
            value = ((SalesTeam)obj).getDescriptionString();
        } else {
            throw new InvalidClassException(obj.getClass().getName(), "CRMUserLight and SalesTeam class are the only valid class for this comparator");
        }
        return value;
    }
}
