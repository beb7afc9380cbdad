/*
 * Shows the label of each SubFilterListModel, using adapter_subfilter_display for the main view
 * and adapter_text1_dialog for drop-down rows. Both paths inflate a row only when no view is
 * passed in for reuse, and cache its text view in a RowHolder stored as the view tag.
 */
package com.Lorrovia.M3.CLM.FilterList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Lorrovia.M3.CLM.R;

import java.util.List;

public class SubFilterListRowAdapter extends BaseAdapter {

	private Context mContext;
	
	/**
	 * Held by reference, so count and items follow the caller's list at each call; changes still
	 * need notifyDataSetChanged to redraw.
	 */
	private List<SubFilterListModel> mSubFilterList;
	
	public SubFilterListRowAdapter(Context context,  List<SubFilterListModel> subFilterList) 
	{
		mContext = context;
		mSubFilterList = subFilterList;
	}
	
	@Override
	public int getCount() {
		return mSubFilterList.size();
	}

	@Override
	public Object getItem(int position) {
		return mSubFilterList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View row = convertView;
		RowHolder holder = null;
		
		SubFilterListModel subFilter = mSubFilterList.get(position);
		
		if(row == null)
		{
			LayoutInflater inflater = LayoutInflater.from(mContext);
			row = inflater.inflate(R.layout.adapter_subfilter_display, parent, false);
			
			holder = new RowHolder(row);
			row.setTag(holder);
		}
		else
		{
			// A reused view is expected to carry the RowHolder set when it was inflated.
			holder = (RowHolder)row.getTag();
		}
		
		holder.populateFrom(subFilter);
		
		return row;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		
		View row = convertView;
		RowHolder holder = null;
		
		SubFilterListModel subFilter = mSubFilterList.get(position);
		
		if(row == null)
		{
			LayoutInflater inflater = LayoutInflater.from(mContext);
			row = inflater.inflate(R.layout.adapter_text1_dialog, parent, false);
			
			holder = new RowHolder(row);
			row.setTag(holder);
		}
		else
		{
			holder = (RowHolder)row.getTag();
		}
		
		holder.populateFrom(subFilter);
		
		return row;
	}
	
	/**
	 * Both layouts must contain a subfilter_text view, since the holder looks it up by that id.
	 */
	private static class RowHolder {
		
		private TextView mText;
		
		public RowHolder(View row) {
			
			mText = (TextView) row.findViewById(R.id.subfilter_text);
		}
		
		void populateFrom(SubFilterListModel subFilter) {
			
			mText.setText(subFilter.getLabel());
		}
	}
}
