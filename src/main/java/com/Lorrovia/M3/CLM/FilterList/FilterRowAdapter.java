/*
 * Shows FilterRow items as list rows with an optional icon, a title and a comma-joined subtitle,
 * and filters them by text in the title field. Each field is placed by the card view index of the
 * column whose column order matches it. The adapter's visible list and mCopyOfFilterRow are kept
 * apart: add, remove and clearData change both, while the filter searches the copy and
 * publishResults rebuilds only the visible list from its result. getView also stores the title
 * field's index in mRowToFilter, and the filter reads that index in every row. So the field
 * searched is the one last shown as title, or field 0 before any row is drawn.
 */
package com.Lorrovia.M3.CLM.FilterList;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Lorrovia.M3.CLM.R;
import com.branerix.clm.common.model.FilterColumn;
import com.branerix.clm.common.model.FilterField;
import com.branerix.clm.common.model.FilterRow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Handles the addition of rows to the filter list.
 */
public class FilterRowAdapter extends ArrayAdapter<FilterRow>{

	/**
	 * When false, getView sets the icon to GONE so it takes no space in the row.
	 */
	private boolean mHasIcon = false;
	/**
	 * Matched against each field by column order; the column's field type and card view index
	 * decide where the field value is shown.
	 */
	private List<FilterColumn> mColumnList = null; 
	/**
	 * Full unfiltered set of rows; every filter pass searches this list, so rows hidden by one
	 * query can come back for the next.
	 */
	private List<FilterRow> mCopyOfFilterRow = null;
	
	// The main row to filter against
	private int mRowToFilter = 0;
	private final LayoutInflater mInflater;
	
	public FilterRowAdapter(Context context, 
							List<FilterRow> filterRow, 
							List<FilterColumn> columnList,
							boolean hasIcon) {
		
		super(context, R.layout.adapter_filterlist_item, filterRow);
		// Kept apart from the list given to the superclass, so clearing and refilling the visible
		// list during filtering leaves this copy whole.
		mCopyOfFilterRow = new ArrayList<FilterRow>(filterRow);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mHasIcon = hasIcon;
		mColumnList = columnList;
	}
	
	public FilterRowAdapter(Context context, 
							FilterRow[] filterRow, 
							FilterColumn[] columnList,
							boolean hasIcon) {
		
		// Arrays.asList gives a fixed-size list, so it is wrapped in an ArrayList to let the
		// adapter add, remove and clear; the copy on the next line is a second, independent list.
		super(context, R.layout.adapter_filterlist_item, new ArrayList<FilterRow>(Arrays.asList(filterRow)));
		mCopyOfFilterRow = new ArrayList<FilterRow>(Arrays.asList(filterRow));
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mHasIcon = hasIcon;
		mColumnList = Arrays.asList(columnList);
	}
	
	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, 
						View convertView, 
						ViewGroup parent) {
		
		View row = null;
		String subtitleText = null;
    	
		
    	// Recycle already displayed (invisible) views
        if(null == convertView) {
        	row = mInflater.inflate(R.layout.adapter_filterlist_item, parent, false);
        }else 
        	row = convertView;
        
        ImageView icon = (ImageView)row.findViewById(R.id.filterlist_imageview);
        TextView title = (TextView)row.findViewById(R.id.filterlist_title);
        TextView subTitle = (TextView)row.findViewById(R.id.filterlist_subtitle);
        
        // Set on every call because a recycled view keeps whatever visibility it had last.
        if (this.mHasIcon) 
        	icon.setVisibility(View.VISIBLE);
        else 
        	icon.setVisibility(View.GONE);
        
        FilterRow filterRow = this.getItem(position);
        List<FilterField> fields = filterRow.getRow();

        // Every column with the same column order as the field is checked; a field with no
        // matching column is not shown.
        for (int index = 0, size = (fields.size()-1); index <= size; index++)  {
        	
        	FilterField field = fields.get(index);
        	
        	for (FilterColumn col : mColumnList) {
        		// Filter by column order
        		if (col.getColumnOrder() != field.getColumnOrder()) continue;
        		
        		String rowValue = field.getValue();
        		
        		// Prevent from displaying 'null' items
        		if (rowValue == null) {
        			rowValue = "";
        		}else if (rowValue.equals("null")){
        			rowValue = "";
        		}
        		
        		// Date columns are not shown on the card
        		if (col.getFilterFieldType() == 3) {
        			
        			// Columns of type 3 never set the title or subtitle. For names containing
        			// Birth, the value is cut at the first T and parsed, so 1980-05-01T00:00
        			// becomes 1980-05-01; a parse failure is only printed.
        			if (col.getColumnName().contains("Birth")) {
        				SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
        				String d = rowValue.contains("T") ? rowValue.substring(0,rowValue.indexOf("T")) : rowValue;
        				try {
        					formatter.format(new SimpleDateFormat("yyyy-MM-dd").parse(d));
        				} catch (java.text.ParseException e) {
        					e.printStackTrace();
        				}
        			}	
        			
        		}else {
        			
 	        		// A negative card view index stops checking further columns for this field, so
 	        		// the field is not shown.
 	        		if (col.getCardViewIndex() < 0) {
 	        			break;
 	        		} else if (col.getCardViewIndex() == 0) {
		        		// assign to title row (primary row)
		        		mRowToFilter = index;
		        		// mRowToFilter records which field index became the title; the filter
		        		// later reads that same index from every row.
		        		title.setText(rowValue);
		        	}else {
		        		// The first subtitle value is taken trimmed, even if empty; later
		        		// non-empty values are appended, with ", " added only once the text so far
		        		// is non-blank. Example: "A", "", "B" gives "A, B", and "  ", "B" gives
		        		// "B".
		        		if (subtitleText == null) {
		        			subtitleText = rowValue.trim();
		        		} else if (!rowValue.isEmpty()) {
		        			subtitleText = subtitleText + ((!subtitleText.trim().isEmpty())? ", " : "") + rowValue;
		        		}
		        	} 
        		}
        	}
        }

        // subtitleText stays null when no subtitle column matched, which leaves the subtitle empty.
        subTitle.setText(subtitleText);
        
		return row;
	}
	
	/**
	 * add and remove also update the copy, so the next filter pass sees the change.
	 */
	@Override
	public void add(FilterRow object) {
		super.add(object);
		mCopyOfFilterRow.add(object);
	}
	
	@Override
	public void remove(FilterRow object) {
		super.remove(object);
		mCopyOfFilterRow.remove(object);
	}
	
	/**
	 * Empties both lists; the inherited clear() alone empties only the visible list.
	 */
	public void clearData() {
		this.clear();
		mCopyOfFilterRow.clear();
	}


	public void filterContent(String filter) {
	}
	
	/**
	 * Filter results based on the selected search criteria
	 */
	@Override
	public Filter getFilter() {
		
		Filter filter = new Filter() {
			
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
		
				// Trimmed and lowercased with the default locale, the same lowercasing applied to
				// the title value below.
				String filterString = constraint.toString().trim();
				filterString = filterString.toLowerCase(Locale.getDefault());
				
				FilterResults results = new FilterResults();
				
				List<FilterRow> filteredRows = new ArrayList<FilterRow>();
				
				// An empty or blank query returns every row from the copy.
				if (filterString.isEmpty()) {
					filteredRows.addAll(new ArrayList<FilterRow>(mCopyOfFilterRow));
				} else {
				
					for (FilterRow row : mCopyOfFilterRow) {
						
						// Apply the display filtering on the title field
						FilterField titleField = row.getRow().get(mRowToFilter);
						
						// Substring test on the field at mRowToFilter; rows whose value there is
						// null are left out.
						if (titleField.getValue() != null
								&& titleField.getValue().toLowerCase(Locale.getDefault()).contains(filterString)) {
							filteredRows.add(row);
						}
					}
				}
				
				results.count = filteredRows.size();
				results.values = filteredRows;
	
				return results;
			}

			@Override
			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence constraint,
										  FilterResults results) {
			
				// Only the visible list is replaced; clear and addAll are not overridden here, so
				// mCopyOfFilterRow keeps every row.
				FilterRowAdapter.this.clear();
				FilterRowAdapter.this.notifyDataSetChanged();
				
				FilterRowAdapter.this.addAll((Collection<? extends FilterRow>) results.values);
				
			}

			
		}; // anonymous filter
		
		return filter;
	}

}
