/*
 * Supplies a spinner with one row for each sub-filter in the list it was given. The closed spinner
 * and its drop-down inflate different layouts but bind through the same RowHolder. Because of
 * that, both layouts need a TextView with id subfilter_text. Reused rows carry their holder in the
 * view tag, so they skip the lookup.
 */
package com.Lorrovia.M3.CLM.FilterList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Lorrovia.M3.CLM.R;
import com.branerix.clm.common.model.SubFilter;

import java.util.List;

/**
 * Spinner adapter over the sub-filters of a filter group. getItem returns the SubFilter itself,
 * and each row shows its description.
 */
public class SubFilterListAdapter extends BaseAdapter {

	private Context mContext;
	
	/**
	 * Held by reference, not copied.
	 */
	private List<SubFilter> mSubFilterList;
	
	public SubFilterListAdapter(Context context, List<SubFilter> subFilterList) 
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
		// The id is just the position, so ids change whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getRow(position, convertView, parent, R.layout.adapter_subfilter_display);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getRow(position, convertView, parent, R.layout.adapter_text1_dialog);
	}
	
	/**
	 * A null convertView inflates the given layout and tags it with a new holder. A recycled view
	 * reuses its tagged holder, which only works because each parent reuses rows of the layout it
	 * inflated.
	 */
	private View getRow(int position, View convertView, ViewGroup parent, int layout) {
		
		View row = convertView;
		RowHolder holder = null;
		
		if(row == null)
		{
			row = LayoutInflater.from(mContext).inflate(layout, parent, false);
			holder = new RowHolder(row);
			row.setTag(holder);
		}
		else
		{
			holder = (RowHolder)row.getTag();
		}
		
		holder.populateFrom(mSubFilterList.get(position));
		
		return row;
	}
	
	private static class RowHolder {
		
		private TextView mText;
		
		public RowHolder(View row) {
			
			mText = (TextView) row.findViewById(R.id.subfilter_text);
		}
		
		void populateFrom(SubFilter subFilter) {
			
			mText.setText(subFilter.getDescription());
		}
	}
}
