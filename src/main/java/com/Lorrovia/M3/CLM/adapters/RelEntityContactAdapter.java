/*
 * Shows related contacts, each a map of string fields, as one full-name text per row. Both
 * constructors set the list that getCount, getItem and getView read; the base ArrayAdapter's own
 * list is left empty. The second constructor keeps the caller's list rather than copying it.
 */
package com.Lorrovia.M3.CLM.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.Lorrovia.M3.CLM.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RelEntityContactAdapter extends ArrayAdapter<Map<String, String>> {
	
	private List<Map<String, String>> mRelEntityContacts;
	private LayoutInflater mInflater;
	
	public RelEntityContactAdapter(Context ctx)
	{
		super(ctx, R.layout.clm_layout_adapter_rel_contacts_entity_contacts);
		mRelEntityContacts = new ArrayList<Map<String, String>>();
		mInflater = LayoutInflater.from(ctx);
	}
	
	public RelEntityContactAdapter(Context ctx, List<Map<String, String>> relContacts)
	{
		super(ctx, R.layout.clm_layout_adapter_rel_contacts_entity_contacts);
		mRelEntityContacts = relContacts;
		mInflater = LayoutInflater.from(ctx);
	}
	
	@Override
	public Map<String, String> getItem(int index) {
		return mRelEntityContacts.get(index);
	}

	@Override
	public int getCount()
	{
		return mRelEntityContacts.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if(convertView == null)
		{
			convertView = mInflater.inflate(R.layout.clm_layout_adapter_rel_contacts_entity_contacts, parent, false);
		}
		
		Map<String, String> relContact = getItem(position);
		// Missing "FirstName" or "Surname" keys become empty text, so a map holding only surname
		// "X" shows " X" with a leading space.
		String fName = relContact.get("FirstName");
		String sName = relContact.get("Surname");
		fName = fName != null ? fName : "";
		sName = sName != null ? sName : "";
		String fullName = new StringBuilder(fName).append(" ").append(sName).toString();
		
		TextView tvName = (TextView) convertView.findViewById(R.id.clm_layout_adapter_rel_contact_entity_text);
		tvName.setText(fullName);
		
		return convertView;
	}

}
