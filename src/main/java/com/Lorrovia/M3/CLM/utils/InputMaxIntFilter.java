/*
 * Rejects an edit unless the text it would produce parses as an int.
 */
package com.Lorrovia.M3.CLM.utils;

import android.text.InputFilter;
import android.text.Spanned;

public class InputMaxIntFilter implements InputFilter {

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		try {
			int number;
			// Builds that text by inserting at the start, appending at the end, or splicing over
			// dstart..dend. Returning "" drops the typed text and null accepts it, so a deletion
			// that empties the field still goes through.
			if (0 == dend) {
				number = Integer.parseInt(source.toString() + dest.toString());
			} else if (dstart == dest.length()) {
				number = Integer.parseInt(dest.toString() + source.toString());
			} else {
				String current = dest.toString();
				number = Integer.parseInt(current.substring(0, dstart) + source.toString() + current.substring(dend));
			}
			
			if (number > Integer.MAX_VALUE)
				return "";
		} catch (NumberFormatException ex) {
			// values that do not fit into an int are rejected here
			ex.printStackTrace();
			return "";
		}
		
		return null;
	}
}
