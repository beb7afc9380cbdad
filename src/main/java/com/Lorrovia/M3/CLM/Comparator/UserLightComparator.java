/*
 * Orders CRMUserLight objects by full name, ignoring case, so "anna" and "Anna" compare as equal.
 */
package com.Lorrovia.M3.CLM.Comparator;

import com.branerix.clm.common.model.CRMUserLight;

import java.util.Comparator;

public class UserLightComparator implements Comparator<CRMUserLight> {

	@Override
	public int compare(CRMUserLight lhs, CRMUserLight rhs) {
		
		String leftName = lhs.getFullName();
		String rightName = rhs.getFullName();
		
		return leftName.compareToIgnoreCase(rightName);
	}

}
