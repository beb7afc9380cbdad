package com.Lorrovia.M3.CLM.Comparator;

import com.branerix.clm.common.model.SubFilter;

import java.util.Comparator;

/**
 * Sorts by ascending view index, and equal indexes compare as equal. It returns -1 or 1 rather
 * than subtracting, so extreme indexes cannot overflow.
 */
public class SubFilterComparator implements Comparator<SubFilter> {

	@Override
	public int compare(SubFilter lhs, SubFilter rhs) {
		int lhsViewIndex = lhs.getViewIndex();
		int rhsViewIndex = rhs.getViewIndex();
		
		if(lhsViewIndex == rhsViewIndex){
			// Equal Positions
			return 0;
		}
		// Returns a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the specified object.
		return (lhsViewIndex < rhsViewIndex) ? -1 : 1;
	}

}
