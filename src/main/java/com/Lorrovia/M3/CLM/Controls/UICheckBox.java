/*
 * Field backed by a single checkbox that stores its value as the strings "1" and "0".
 */
package com.Lorrovia.M3.CLM.Controls;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * Custom Field that holds a checkbox value
 */
public class UICheckBox extends UIField implements CompoundButton.OnCheckedChangeListener {

	private CheckBox mCheckBox;
	
	public UICheckBox(Context context) {
		super(context);
		mCheckBox = new CheckBox(context);
		mCheckBox.setOnCheckedChangeListener(this);
		addInputField(mCheckBox);
	}

	@Override
	public void setValue(Object value)
	{
		// A Boolean value is used directly, and a String counts as checked only when it equals
		// "1", so "true" leaves the box unchecked. Null or any other type unchecks it.
		if (value instanceof Boolean)
			mCheckBox.setChecked((Boolean)value);
		else if (value instanceof String)
		{
			try
			{
				Boolean cstatus = ((String)value).equals("1");
				mCheckBox.setChecked(cstatus);
			}
			catch (ClassCastException e)
			{
				Boolean cstatus = ((String)value).equals("1");
				mCheckBox.setChecked(cstatus);
			}
		}
		else
		{
			mCheckBox.setChecked(false);
		}
		if (getListener() != null)
			getListener().onValueChange(this, value);
		// Cleared last because setChecked above fires onCheckedChanged when the state changes, and
		// that sets the flag. Clearing it here keeps programmatic loads from counting as edits.
		this.setHasChanges(false);
	}
	
	@Override
	public void setReadOnly(boolean readOnly) {
		super.setReadOnly(readOnly);
		if (readOnly)
		{
			mCheckBox.setEnabled(false);
			mCheckBox.setFocusable(false);
		}
	}
	
	@Override
	public void setEnabled(boolean enabled)
	{
		if (isReadOnly())
		{
			mCheckBox.setEnabled(false);
			mCheckBox.setFocusable(false);
		}
		else
		{
			mCheckBox.setEnabled(enabled);
			mCheckBox.setFocusable(enabled);
		}
	}

	@Override
	public Object getValue() {
		return (mCheckBox.isChecked()) ? "1" : "0";
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The listener here gets "true" or "false", not the "1" or "0" that getValue returns.
		if (getListener() != null)
			getListener().onValueChange(this, String.valueOf(isChecked));
		this.setHasChanges(true);
	}
}
