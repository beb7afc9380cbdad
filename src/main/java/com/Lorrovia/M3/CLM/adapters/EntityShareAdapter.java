/*
 * Lists EntityShare records by a display name and filters them by a case-insensitive substring of
 * that name. It keeps two references: mAllItems is the source that each filtering reads, and
 * mItems is what getCount, getItem and getView show. publishResults points mItems at the filter's
 * output, while setData resets both to the same list. The base ArrayAdapter's own list is not
 * used.
 */
package com.Lorrovia.M3.CLM.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.Lorrovia.M3.CLM.R;
import com.branerix.clm.common.model.EntityShare;

import java.util.ArrayList;
import java.util.List;

public class EntityShareAdapter extends ArrayAdapter<EntityShare> {

	/**
	 * The rows currently shown; this starts as the same list object as mAllItems.
	 */
	private List<EntityShare> mItems;
	/** The whole list, which each filtering starts from. */
	private List<EntityShare> mAllItems;
	private LayoutInflater mInflater;
	
	public EntityShareAdapter(Context context, List<EntityShare> items)
	{
		super(context, R.layout.adapter_code_display);
		mInflater = LayoutInflater.from(context);
		mItems = items;
		mAllItems = items;
	}
	
	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public EntityShare getItem(int pos) {
		return mItems.get(pos);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null)
		{
			convertView = mInflater.inflate(R.layout.adapter_code_display, parent, false);
		}
		
		TextView tv1 = (TextView) convertView.findViewById(R.id.code_text1);
		tv1.setText(shownName(mItems.get(position)));
		
		return convertView;
	}
	
	/** The name a row shows, which the filter also matches: the team's, or "first surname" for a user. */
	private static String shownName(EntityShare entity)
	{
		String userId = entity.getCRMUserID();
		
		// A user id that is null, empty or the literal text "null" marks a sales team row. For
		// example, id "null" returns the team name, while id "42" builds first name, a space, then
		// surname.
		if(userId == null || userId.equals("null") || userId.isEmpty())
		{
			return entity.getSalesTeamName();
		}
		// String.valueOf turns a null first name into "null", and StringBuilder also appends a
		// null surname as "null".
		return new StringBuilder(String.valueOf(entity.getFirstName())).append(" ").append(entity.getSurname()).toString();
	}
	
	public void setData(List<EntityShare> entities)
	{
		mItems = entities;
		mAllItems = entities;
	}

	@Override
	public Filter getFilter()
	{
		Filter filter = new Filter() {

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// mItems holds the filtered subset; the next filtering starts again from mAllItems.
				mItems = (List<EntityShare>) results.values;
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				
				FilterResults results = new FilterResults();
				List<EntityShare> filteredItems = new ArrayList<EntityShare>();
				
				// The query is lower-cased once and each name before the contains check, so "TEAM"
				// matches "North team".
				constraint = constraint.toString().toLowerCase();
				
				// An empty query returns the full list itself, not a copy, so publishing it makes
				// mItems and mAllItems the same object again.
				if(constraint.length() == 0)
				{
					results.values = mAllItems;
					results.count = mAllItems.size();
					return results;
				}
				
				for (EntityShare eshare : mAllItems) 
				{
					String name = shownName(eshare);
					
					// Rows whose shown name is null are skipped.
					if (name != null && name.toLowerCase().contains(constraint.toString()))  
						filteredItems.add(eshare);
				}

				results.values = filteredItems;
				results.count = filteredItems.size();
				return results;
			}
		};
		
		return filter;
	}
}
