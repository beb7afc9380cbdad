/*
 * Orders Code objects by description with case-sensitive String.compareTo; a null description
 * throws NullPointerException.
 */
package com.Lorrovia.M3.CLM.Comparator;

import com.branerix.clm.common.model.Code;

import java.util.Comparator;

public class CodeComparator implements Comparator<Code> {

	@Override
	public int compare(Code lhs, Code rhs) {
		
		return lhs.getDescription().compareTo(rhs.getDescription()); 
	}

}
