/*
 * Field control for a related entity that keeps the related table name and account id given at
 * construction. Its value accessors hold no state: setValue ignores its argument and getValue
 * always returns null.
 */
package com.Lorrovia.M3.CLM.Controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.TextView;

import com.Lorrovia.M3.CLM.R;

public class RelEntityControl extends UIField {
	private TextView mText;
	private ImageButton mBtnEdit;
	private ImageButton mBtnDelete;
	private String mTableName;
	private String mAccountId;
	
	public RelEntityControl(Context context, String relObjTableName, String accountId) {
		super(context);
		mTableName = relObjTableName;
		mAccountId = accountId;
	}
	
	private void initialize(Context context)
	{
		LayoutInflater li = LayoutInflater.from(context);
		li.inflate(R.layout.clm_control_rel_entity, null);
	}
	
	@Override
	public void setValue(Object value) {
	}

	@Override
	public Object getValue() {
		return null;
	}
	
	/**
	 * Adds nothing to the base field's enable handling.
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
	}

}
