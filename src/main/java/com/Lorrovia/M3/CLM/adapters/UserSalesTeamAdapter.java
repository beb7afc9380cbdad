/*
 * Lists users and sales teams held as JSONObjects, where an "IsUser" flag chooses between a
 * "FirstName"/"Surname" pair and a "DescriptionSTRING" text. Filtering goes through the base
 * class, reading mData as its source. isMatch also honours a filter mode that can restrict matches
 * to users only or to teams only. A separate selection list marks the items that getListItemView
 * paints with a highlight colour.
 */
package com.Lorrovia.M3.CLM.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Lorrovia.M3.CLM.R;
import com.Lorrovia.M3.CLM.utils.CLMUtils;
import com.google.common.collect.Lists;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSalesTeamAdapter extends FilterableBaseAdapter<JSONObject> {
	
	public static final int FILTER_MODE_ALL = 0;
	public static final int FILTER_MODE_USERS = 1;
	public static final int FILTER_MODE_SALES_TEAM = 2;
		
	/**
	 * Source for filtering only. This field is separate from the base class's shown list, which
	 * setData here does not touch.
	 */
	private List<JSONObject> mData;	
	private LayoutInflater mInflater;
	private Resources mResources;
	private List<JSONObject> mSelectedItems;
	
	private int mFilterMode = FILTER_MODE_ALL;
	private boolean mSelectMode = false;
	
	public UserSalesTeamAdapter(Context context)
	{
		mInflater = LayoutInflater.from(context);
		mResources = context.getResources();
		mSelectedItems = Lists.newArrayList();
	}

	@SuppressLint("DefaultLocale")
	@Override
	boolean isMatch(JSONObject data, String filter) 
	{
		try {
			
			// A missing or unparseable "IsUser", or a missing name key, throws JSONException, and
			// the row does not match.
			boolean isUser = data.getBoolean("IsUser");
			filter = filter.toLowerCase();
			
			if(isUser)
			{
				String name = new StringBuilder(data.getString("FirstName")).append(" ").append(data.getString("Surname")).toString();
				if(name.toLowerCase().contains(filter))
				{
					// FILTER_MODE_SALES_TEAM rejects users and FILTER_MODE_USERS rejects teams;
					// e.g. in mode 1 a team named "Alpha" never matches "al".
					if(mFilterMode != FILTER_MODE_SALES_TEAM)
						return true;
				}
			}
			else 
			{
				String name = data.getString("DescriptionSTRING").toLowerCase();
				if(name.toLowerCase().contains(filter))
				{
					if(mFilterMode != FILTER_MODE_USERS)
						return true;
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return false;
	}

	@Override
	List<JSONObject> getDataToFilter() {
		return mData;
	}

	@Override
	View getListItemView(JSONObject data, View convertView, int position, ViewGroup parent)
	{
		if(convertView == null)
		{
			convertView = mInflater.inflate(R.layout.adapter_code_display, parent, false);
		}
		
		String displayText;
		// A row whose "IsUser" cannot be read is drawn as a team.
		if(isUserType(data))
		{
			//User object
			displayText = new StringBuilder(String.valueOf(CLMUtils.getStringFromJSONObject(data, "FirstName")))
							.append(" ")
							.append(CLMUtils.getStringFromJSONObject(data, "Surname"))
							.toString();
		}
		else
		{
			//Sales team
			displayText = CLMUtils.getStringFromJSONObject(data, "DescriptionSTRING");

		}
		
		TextView tv1 = (TextView) convertView.findViewById(R.id.code_text1);
		tv1.setText(displayText);
		
		// The background is set in both branches, so a recycled row does not keep a previous
		// highlight.
		if(itemIsSelected(data))
		{
			convertView.setBackgroundColor(mResources.getColor(R.color.soho_light_azure));
		}
		else
		{
			convertView.setBackgroundColor(mResources.getColor(android.R.color.white));
		}
		
		return convertView;
	}
	
	private final boolean isUserType(JSONObject data)
	{
		boolean isUser = false;
		try {
			isUser = data.getBoolean("IsUser");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return isUser;
	}
	
	@Override
	public void setData(List<JSONObject> data)
	{
		this.mData = data;		
	}
	
	public void setFilterMode(int mode)
	{
		mFilterMode = mode;
	}
	
	public void setSelectItem(JSONObject data)
	{		
		// Adding an item that is already selected keeps a single entry, and removing an unselected
		// item does nothing.
		if(!itemIsSelected(data))
		{
			mSelectedItems.add(data);
		}
	}
	
	public void setUnselectItem(JSONObject data)
	{
		if(itemIsSelected(data))
		{
			mSelectedItems.remove(data);
		}
	}
	
	public boolean itemIsSelected(JSONObject data)
	{
		return mSelectedItems.contains(data);
	}
}
