/*
 * Lists a mixed collection of CRMUserLight and SalesTeam objects by name and filters them by a
 * case-insensitive substring. A user's name is first name, a space and surname, and a team's name
 * is its description string; any other object shows empty text. The adapter keeps one list,
 * mObjects, which getCount, getItem and getView read. publishResults overwrites that list in
 * place, so each search starts from the list the previous one left, until setData supplies a new
 * one.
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
import com.Lorrovia.M3.CLM.SharePermission.UsersAndSalesTeamComparator;
import com.branerix.clm.common.model.CRMUserLight;
import com.branerix.clm.common.model.SalesTeam;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UserAndSalestTeamAdapter extends ArrayAdapter<Object> {
	
	private LayoutInflater mInflater;
	private List<Object> mObjects;
	
	public UserAndSalestTeamAdapter(Context context, List<Object> objects)
	{
		super(context, R.layout.adapter_code_display);
		mObjects = objects;
		mInflater = LayoutInflater.from(context);
		
	}
	
	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public Object getItem(int index) {
		return mObjects.get(index);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if(convertView == null)
		{
			convertView = mInflater.inflate(R.layout.adapter_code_display, parent, false);
		}
		
		String displayText = "";
		Object obj = this.getItem(position);
		if(obj instanceof CRMUserLight)
		{
			CRMUserLight user = (CRMUserLight) obj;
			// String.valueOf and append both write a null name part as "null".
			displayText = new StringBuilder(String.valueOf(user.getFirstName()))
			.append(" ").append(user.getSurname())
			.toString();
		}
		else if(obj instanceof SalesTeam)
		{
			SalesTeam salesTeam = (SalesTeam) obj;
			displayText = salesTeam.getDescriptionString();
		}
				
		TextView tv = (TextView) convertView.findViewById(R.id.code_text1);
		tv.setText(displayText);
		
		return convertView;
	}

	// The given comparator is ignored; UsersAndSalesTeamComparator is always used
	@Override
	public void sort(Comparator<? super Object> comparator)
	{
		Collections.sort(mObjects, new UsersAndSalesTeamComparator());
	}
	
	public void setData(List<Object> objects)
	{
		// Stores the caller's list without notifying the view; a later filter publish clears and
		// refills this same list.
		mObjects = objects;
	}
	
	@Override
	public Filter getFilter()
	{
		Filter filter = new Filter() {

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				
				if(results.values != null)
				{
					// The results replace the shown rows; an empty search hands back the list itself.
					List<Object> shown = new ArrayList<Object>((Collection<? extends Object>) results.values);
					// The copy is taken before clearing because results.values may be mObjects
					// itself, and clearing first would leave nothing to add back.
					mObjects.clear();
					mObjects.addAll(shown);				
					notifyDataSetChanged();
				}
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				
				String searchText = constraint.toString();
				FilterResults result = new FilterResults();
				
				// An empty query returns mObjects itself, not a copy.
				if(searchText.isEmpty())
				{
					result.values = mObjects;
					result.count = mObjects.size();
					return result;
				}
				
				List<Object> list = new ArrayList<Object>();
				for (Object object : mObjects) {
					
					String name = "";
					
					if(object instanceof CRMUserLight)
					{
						//CRM user
						CRMUserLight user = (CRMUserLight) object;
						name = new StringBuilder(String.valueOf(user.getFirstName())).append(" ").append(user.getSurname()).toString();
						
					}
					else if(object instanceof SalesTeam)
					{
						//Sales team
						SalesTeam salesTeam = (SalesTeam) object;
						name =  salesTeam.getDescriptionString();
					}
					
					// Only a team whose description is null reaches this point with a null name.
					// Objects of other types keep "" and so match no non-empty query.
					if(name == null)
					{
						continue;
					}
					
					// For example, query "tEAm" matches a team described as "Team North".
					if(name.toLowerCase().contains(searchText.toLowerCase()))
					{
						list.add(object);
					}
				}
				
				result.values = list;
				result.count = list.size();
				return result;
			}
		};
		
		return filter;
	}
}
