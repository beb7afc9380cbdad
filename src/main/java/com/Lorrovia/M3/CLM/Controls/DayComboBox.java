/*
 * Shows a dialog-mode Spinner filled by DaysAdapter and treats the selected position as the
 * field's value.
 */
package com.Lorrovia.M3.CLM.Controls;

import android.content.Context;
import android.widget.Spinner;

import com.Lorrovia.M3.CLM.adapters.DaysAdapter;

public class DayComboBox extends UIField {

	private Spinner mSpinner;

	public DayComboBox(Context context) {
		super(context);
		mSpinner = new Spinner(context, Spinner.MODE_DIALOG);
		// Lets create an adapter for the combo box
		DaysAdapter adapter = new DaysAdapter(context);

		mSpinner.setAdapter(adapter);
		addInputField(mSpinner);
	}

	@Override
	public void setValue(Object value) {
		// String.valueOf(null) yields "null", so a null value lands in the "null" branch and
		// selects position 0; any other value must parse as an integer index, e.g. "3" selects the
		// fourth item.
		String strVal = String.valueOf(value);
		boolean isNull = false;
		if (strVal != null) {
			if (strVal.equalsIgnoreCase("null")) {
				isNull = true;
			}
		} else {
			isNull = true;
		}
		if (isNull == false) {
			int index = Integer.parseInt(strVal);
			mSpinner.setSelection(index);
		} else {
			mSpinner.setSelection(0);
		}

	}

	public String getTextValue() {
		return String.valueOf(mSpinner.getSelectedItem());
	}

	@Override
	public Object getValue() {
		return mSpinner.getSelectedItemPosition();
	}

	@Override
	public void setEnabled(boolean enabled) {
		mSpinner.setEnabled(enabled);
	}

}
