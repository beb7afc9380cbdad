package com.Lorrovia.M3.CLM.SharePermission;

import com.branerix.clm.common.model.EntityShare;

import java.util.Comparator;

/**
 * Orders shares case-insensitively by their display name.
 */
public class EntityShareMetaDataComparator implements Comparator<EntityShare> {

	@Override
	public int compare(EntityShare lhs, EntityShare rhs) {
		// Either the user's name or the sales team name is used.
		// prepare both value.
		String text1 = getString(lhs);
		String text2 = getString(rhs);

		return text1.compareToIgnoreCase(text2);
	}

	/**
	 * returns the string which shall be used to sort them: the sales team
	 * name if no CRM user id is set, otherwise the user's full name.
	 * 
	 * @param es
	 *            the value for which the sort key is required.
	 * @return the string which shall be used for sorting.
	 */
	private final String getString(EntityShare es) {
		// Only a null CRM user id selects the team name; an empty or "null" id sorts by "first
		// surname", unlike the adapter's display rule.
		return es.getCRMUserID() == null ? es.getSalesTeamName() : es
				.getFirstName() + " " + es.getSurname();
	}
}
