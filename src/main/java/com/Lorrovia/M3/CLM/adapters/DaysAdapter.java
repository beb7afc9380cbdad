/*
 * Supplies eight labels for a list with drop-down rows: a leading entry, then Sunday through
 * Saturday, each looked up once through CLM's getString when the adapter is built. The base
 * ArrayAdapter's own list stays empty. getCount, getItem and both view methods read the fixed
 * array instead, and both views fill the same layout's code_text1 field.
 */
package com.Lorrovia.M3.CLM.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.Lorrovia.M3.CLM.R;
import com.Lorrovia.M3.CLM.utils.CLM;

public class DaysAdapter extends ArrayAdapter<String> {

	/**
	 * The position equals the day number with Sunday as 1, and index 0 sits before the days; e.g.
	 * position 4 gives the text looked up for "wednesday".
	 */
	private String [] mDays = new String[8];
	
	public DaysAdapter(Context context)
	{
		super(context, R.layout.adapter_code_display);
		CLM clm = CLM.getInstance(context);
		mDays[0] = clm.getString("");
		mDays[1] = clm.getString("sunday");
		mDays[2] = clm.getString("monday");
		mDays[3] = clm.getString("tuesday");
		mDays[4] = clm.getString("wednesday");
		mDays[5] = clm.getString("thursday");
		mDays[6] = clm.getString("friday");
		mDays[7] = clm.getString("saturday");
	}
	
	@Override
	public int getCount() {
		return mDays.length;
	}

	@Override
	public String getItem(int position) {
		return mDays[position];
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent)
	{
		// A recycled row is reused when the list supplies one, and a new row is inflated only
		// otherwise.
		if(convertView == null)
		{
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.adapter_code_display, parent, false);
		}
		
		String day = mDays[pos];
		TextView text1 = (TextView) convertView.findViewById(R.id.code_text1);
		text1.setText(day);
		
		return convertView;
	}
	
	@Override
	public View getDropDownView(int pos, View convertView, ViewGroup parent)
	{
		if(convertView == null)
		{
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.adapter_code_display, parent, false);
		}
		
		String day = mDays[pos];
		
		TextView text1 = (TextView) convertView.findViewById(R.id.code_text1);
		text1.setText(day);
		
		return convertView;
	}
}
