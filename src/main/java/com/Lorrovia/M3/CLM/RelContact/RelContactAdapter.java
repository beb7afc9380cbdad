/*
 * Shows contact maps as "FirstName Surname" rows, with text search, sorting by name and
 * highlighting of selected positions in multiple choice mode. mCopyItems holds every item and is
 * what filtering reads, while mDisplayItems is the visible subset read by getView, getCount and
 * getItem. add, addAll and remove change both lists, and a finished filter swaps in a new display
 * list. Selections are kept by row position, not by item, so filtering or sorting leaves the same
 * positions highlighted even when other contacts move into them.
 */
package com.Lorrovia.M3.CLM.RelContact;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.Lorrovia.M3.CLM.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class RelContactAdapter extends ArrayAdapter<Map<String, String>>{
	/**
	 * Keeps the row's TextView so reused rows find it from the view tag instead of looking it up
	 * again.
	 */
	static class ViewHolder {
        @InjectView(R.id.code_text1) TextView text;
        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
	}
	
	/**
	 * Positions are stored as decimal strings, for example 3 as "3", so remove(String) removes by
	 * value; remove(int) would instead remove by list index.
	 */
	private List<String> mSelectedIndexes;
	private LayoutInflater mInflater;
	private List<Map<String, String>> mCopyItems;
	private List<Map<String, String>> mDisplayItems;
	private boolean mChoiceModeIsMultiple;
	
	public RelContactAdapter(Context context) {
		super(context, R.layout.adapter_code_display);
		
		init(context);
		
		mDisplayItems = new ArrayList<Map<String, String>>();
		mCopyItems = new ArrayList<Map<String, String>>();
	}
	
	public RelContactAdapter(Context ctx, List<Map<String, String>> relContacts) {
		super(ctx, R.layout.adapter_code_display);
		init(ctx);

		// The display list is the caller's own list object, so later add, remove and clear also
		// change it, while mCopyItems is a separate copy.
		mDisplayItems = relContacts;
		mCopyItems = new ArrayList<Map<String, String>>(relContacts);
	}
	
	@Override
	public void clear() {
		super.clear();
		// mCopyItems is kept, so a later empty search brings every item back; clearAll also
		// empties it.
		mSelectedIndexes.clear();
		mDisplayItems.clear();
	}
	
	public void clearAll() {
		clear();
		mCopyItems.clear();
	}	
	
	private final void init(Context context) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSelectedIndexes = new ArrayList<String>();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        if (convertView == null) {
              convertView = mInflater.inflate(R.layout.adapter_code_display, parent, false);
              holder = new ViewHolder(convertView);
              convertView.setTag(holder);
        } else {
              holder = (ViewHolder)convertView.getTag();
        }
        
        Map<String, String> relContact = mDisplayItems.get(position);
        String firstName = relContact.get("FirstName");
        
        // String.valueOf and append both turn a missing value into "null", so {FirstName: "Ana"}
        // shows "Ana null".
        holder.text.setText(new StringBuilder(String.valueOf(firstName)).append(" ").append(relContact.get("Surname")).toString());
        
        // Selection colours are applied only in multiple choice mode; other rows get the plain ones.
        Resources r = getContext().getResources();
        if (mChoiceModeIsMultiple && indexIsSelected(position)) {
			convertView.setBackgroundColor(r.getColor(R.color.soho_light_azure));
			holder.text.setTextColor(r.getColor(android.R.color.white));
		} else {
			convertView.setBackgroundColor(getContext().getResources()
					.getColor(android.R.color.white));
			holder.text.setTextColor(r.getColor(R.color.soho_light_graphite));
		}
		return convertView;
	}
	
	/**
	 * Neither list change notifies the view; rows update on a later notifyDataSetChanged, search
	 * or sort.
	 */
	public void add (Map<String, String> object) {
        mDisplayItems.add(object);
        mCopyItems.add(object);
    }
	
	public void addAll(Collection<? extends Map<String, String>> collection) {
		mDisplayItems.addAll(collection);
		mCopyItems.addAll(collection);
	}
	
	public Map<String, String> getItem (int location) {
        return mDisplayItems.get(location);
	}
	
	public int getCount() {
        return mDisplayItems.size();
	}
	
	public void remove(Map<String, String> removed) {
		mDisplayItems.remove(removed);
		mCopyItems.remove(removed);
	}
	
	/**
	 * Android's Filter runs performFiltering on a worker thread and publishResults on the UI
	 * thread, so the list changes after search returns.
	 */
	public void search(CharSequence query) {
		getFilter().filter(query);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {
			
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				mDisplayItems = (List<Map<String, String>>) results.values;
				notifyDataSetChanged();
			}
			
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// The lower-cased query is matched as a substring of the lower-cased full name, so
				// "an s" matches "Ana Silva".
				String query = constraint.toString().toLowerCase();
				List<Map<String, String>> filterItems = new ArrayList<Map<String, String>>();
				FilterResults result = new FilterResults();
				// An empty query copies all of mCopyItems, which undoes any earlier search.
				if(query.length() == 0) {
					filterItems = new ArrayList<Map<String, String>>(mCopyItems);
				} else {
					for(Map<String, String> item : mCopyItems) {
						String firstName = item.get("FirstName");
						String value = new StringBuilder(String.valueOf(firstName)).append(" ").append(item.get("Surname")).toString().toLowerCase();
						if(value.contains(query)) {
							filterItems.add(item);
						}
					}
				}
				result.values = filterItems;
				result.count = filterItems.size();
				return result;
			}
		};
		return filter;
	}
	
	/**
	 * The contains check stores each position at most once.
	 */
	public void setIndexAsSelected(final int index) {
		if (!mSelectedIndexes.contains(intToString(index))) {
			mSelectedIndexes.add(intToString(index));
		}
	}
	
	private final String intToString(final int i) {
		return String.valueOf(i);
	}
	
	public boolean indexIsSelected(final int index) {
		return mSelectedIndexes.contains(intToString(index));
	}
	
	public void removeSelected(final int index) {
		if (indexIsSelected(index))
			mSelectedIndexes.remove(intToString(index));
	}

	/**
	 * Leaving multiple mode drops every selection and redraws; entering it keeps the existing
	 * ones.
	 */
	public void setChoiceModeIsMultiple(boolean choiceMode) {
		mChoiceModeIsMultiple = choiceMode;
		if (!mChoiceModeIsMultiple) {
			clearSelectedIndexes();
		}
	}
	
	public void clearSelectedIndexes() {
		mSelectedIndexes.clear();
        notifyDataSetChanged();
	}
	
	private final Comparator<Map<String, String>> mContactComparator = new Comparator<Map<String, String>>() {
		@Override
		public int compare(Map<String, String> lhs, Map<String, String> rhs) {
			// Compares full names without regard to case, so "ana Silva" sorts before "Ben Lee";
			// missing parts compare as "null".
			String contact1 = getContactName(lhs);
			String contact2 = getContactName(rhs);
			
			return contact1.compareToIgnoreCase(contact2);
		}
	};
	
	// Always sorts by contact name, ignoring the given comparator
	@Override
	public void sort(Comparator<? super Map<String, String>> comparator) {
		// Only mDisplayItems is sorted; mCopyItems keeps insertion order, so results of a later
		// search come back unsorted.
		java.util.Collections.sort(mDisplayItems, mContactComparator);
		notifyDataSetChanged();
	}
	
	/**
	 * Builds the same "FirstName Surname" text that getView shows and the filter searches.
	 */
	private final String getContactName(Map<String, String> contact) {
		String fName = contact.get("FirstName");
		String sName = contact.get("Surname");
		
		return new StringBuilder(String.valueOf(fName)).append(" ").append(sName).toString();
	}
}
