/*
 * Filters the filter list as the search text changes. Each change runs an android.widget.Filter
 * over the full row list given at construction. The result replaces the adapter's data, while the
 * full list itself is not modified. An optional listener is told whether a non-empty search was
 * made.
 */
package com.Lorrovia.M3.CLM.Listeners;

import android.widget.Filter;
import android.widget.SearchView;

import com.Lorrovia.M3.CLM.Model.FilterField;
import com.Lorrovia.M3.CLM.Model.FilterRow;
import com.Lorrovia.M3.CLM.adapters.FilterListItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class FilterListSearchQueryListener implements SearchView.OnQueryTextListener {
	private final FilterListItemAdapter 		mAdapter;
	private final List<FilterRow>				mRows;
	private OnFilterListItemFilteredListener	mListener;
	
	/**
	 * Filter calls performFiltering on a worker thread and publishResults on the UI thread, so the
	 * listener callback inside performFiltering also runs on the worker thread.
	 */
	private final Filter mFilter = new Filter() {

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			List<FilterRow> rows = (List<FilterRow>) results.values;
			mAdapter.setData(rows);
			mAdapter.notifyDataSetChanged();
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults r			= new FilterResults();
			List<FilterRow> data	= new ArrayList<FilterRow>();
			
			
			// The query is trimmed and lowercased. A row matches when any field value that is not
			// null, not the text "null" and not blank contains the query; for example, "ab"
			// matches a field "Cabin". A row is added only once, at its first matching field.
			String s				= constraint.toString().trim().toLowerCase();
			if(!s.isEmpty()) {
				for(FilterRow row : mRows) {
					List<FilterField> rowFields = row.getRow();
					
					for(FilterField field : rowFields) {
						String val = field.getValue();
						
						if(val != null
								&& !val.equals("null")
								&& !val.trim().isEmpty()
								&& val.toLowerCase().contains(s)) {
							data.add(row);
							break;
						}
					}
				}
				callListener(constraint, true);
			} else {
				// An empty query restores a copy of all rows, and the listener is told that no
				// search was made.
				data.addAll(new ArrayList<FilterRow>(mRows));
				callListener(constraint, false);
			}
			
			r.values = data;
			r.count  = data.size();
			return r;
		}
	};
	
	

	
	public FilterListSearchQueryListener(FilterListItemAdapter adapter, List<FilterRow> rows) {
		mAdapter 	= adapter;
		mRows		= rows;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves submit to the SearchView's default handling.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		mFilter.filter(newText);
		mAdapter.notifyDataSetChanged();
		return false;
	}
	
	public void setOnFilterListItemFilteredListener(OnFilterListItemFilteredListener listener) {
		mListener = listener;
	}
	
	private void callListener(CharSequence constraint, boolean search) {
		if(mListener != null)
			mListener.OnFilterListItemFiltered(constraint, search);
	}

	public interface OnFilterListItemFilteredListener {
		public void OnFilterListItemFiltered(CharSequence constraint, boolean search);
	}
	
}
