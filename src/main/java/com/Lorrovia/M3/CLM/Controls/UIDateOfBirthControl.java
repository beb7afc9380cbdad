/*
 * Date-of-birth field that shows a text value and a picker icon from an inflated layout, both
 * wired to the same click handler. setValue ignores its argument and getValue always returns null.
 */
package com.Lorrovia.M3.CLM.Controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import com.Lorrovia.M3.CLM.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class UIDateOfBirthControl extends UIField 
		implements View.OnClickListener, DatePicker.OnDateChangedListener {

	private TextView mTextValue;
	private ImageButton mBtnPicker;
	private String mValue;
	private SimpleDateFormat mFormatter;

	private DatePicker mDatePicker;
    
    public UIDateOfBirthControl(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.ui_control_datetime_picker, null);
		mTextValue = (TextView)view.findViewById(R.id.datetimepicker_text);
		mBtnPicker = (ImageButton)view.findViewById(R.id.datetimepicker_icon);
		
		mTextValue.setOnClickListener(this);
		mBtnPicker.setOnClickListener(this);
		// The whole inflated view, not its two children, becomes the field's input.
		addInputField(view);
	}

	@Override
	public void setValue(Object value) {
	}

	@Override
	public Object getValue() {
		return null;
	}

	@Override
	public void onClick(View v) {
		// Each click inflates a fresh dialog layout and looks up its date picker, replacing any
		// picker from an earlier click. The calendar is created in the default time zone.
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.dialog_datetime_selection, null);
		mDatePicker = (DatePicker)contentView.findViewById(R.id.datetime_datePicker);
		
		// Create a new calendar Instance with the default Timezone and locale.
		Calendar c = Calendar.getInstance(TimeZone.getDefault());
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
	}
}
