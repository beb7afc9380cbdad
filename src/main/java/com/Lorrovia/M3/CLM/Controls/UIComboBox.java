/*
 * Field backed by a dialog-mode spinner of Code items, whose value is the id of the selected code.
 * Callers supply the adapter, which setValue and removeInactiveCodes cast to CodeAdapter. The code
 * group name is only stored, for callers to read.
 */
package com.Lorrovia.M3.CLM.Controls;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.Lorrovia.M3.CLM.FilterList.CodeAdapter;
import com.branerix.clm.common.model.Code;

import java.util.ArrayList;
import java.util.List;

/**
 * Field that handles a combo box value.
 */
public class UIComboBox extends UIField implements AdapterView.OnItemSelectedListener {

	private Spinner mSpinner;
	private String mCodeGroupName;
	
	public UIComboBox(Context context, String codeGroupName) {
		super(context);
		mSpinner = new Spinner(context, Spinner.MODE_DIALOG);
		mSpinner.setOnItemSelectedListener(this);
		this.mCodeGroupName = codeGroupName;
		
		addInputField(mSpinner);
	}

	@Override
	public void setValue(Object value) {
		CodeAdapter adapter = (CodeAdapter)mSpinner.getAdapter();
		if (adapter != null)
		{
			// Selects the first item whose id equals value. For example, with ids A, B, C and
			// value B it selects index 1 and returns at once, so on a match neither the listener
			// call nor the change-flag reset below runs. A null value selects index 0.
			int size = adapter.getCount() - 1;
			
			for (int i = 0; i <= size; i++)
			{
				Code item = adapter.getItem(i);
				if (value == null)
					mSpinner.setSelection(0);
				else if (item.getCodeID() != null && item.getCodeID().equals(value))
				{
					mSpinner.setSelection(i);
					return;
				}
			}
		}
		if (getListener() != null)
			getListener().onValueChange(this, value);
		this.setHasChanges(false);
	}
	
	public void removeInactiveCodes()
	{
		CodeAdapter ca = (CodeAdapter)mSpinner.getAdapter();
		if (ca != null)
		{
			// Scans from the last item down to index 1, so the item at index 0 is never checked.
			int caSize = ca.getCount() - 1;
			
			List<Code> removeCodes = new ArrayList<Code>();
			
			// Inactive codes are removed except the one whose id matches the current selection
			// ignoring case, which stays so the selection survives. setValue then reselects it by
			// id, and any error during the scan abandons the whole removal.
			String value = String.valueOf(getValue());
			
			while (caSize > 0)
			{
				try{
					Code code = ca.getItem(caSize);
					if (code.getInactive().equals("1"))
					{
						if (value != null)
						{
							if (code.getCodeID().equalsIgnoreCase(value))
							{
								--caSize;
								continue;
							}
						}
						removeCodes.add(code);
					}
					--caSize;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					return;
				}
				
			}
			
			for (Code c : removeCodes)
			{
				ca.remove(c);
			}
			
			setValue(value);
		}
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		if (isReadOnly())
		{
			mSpinner.setEnabled(false);
		}
		else
		{
			mSpinner.setEnabled(enabled);
		}
	}
	
	public void setAdapter(SpinnerAdapter adapter)
	{
		mSpinner.setAdapter(adapter);
	}
	
	public SpinnerAdapter getAdapter()
	{
		return mSpinner.getAdapter();
	}
	
	public String getCodeGroupName()
	{
		return mCodeGroupName;
	}

	@Override
	public Object getValue() {
		// An empty or unset adapter has no selected item, which gives null.
		Code c = (Code)mSpinner.getSelectedItem();
		return c == null ? null : c.getCodeID();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (getListener() != null)
			getListener().onValueChange(this, parent.getItemAtPosition(position));
		// User selections mark the field as changed, and the listener gets the selected Code
		// object rather than its id.
		this.setHasChanges(true);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

}
