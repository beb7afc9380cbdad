/*
 * Shows FilterRow records as list items with a title, a semicolon-joined subtitle and an optional
 * image, using a FilterLayout's columns to decide placement. The constructor turns each column
 * into lookups keyed by column order: whether it is hidden, whether it is a date, and the card
 * view index that fixes its slot in the item. getListItemView applies those lookups to each field,
 * and setData sorts the rows by the title column. The base class's filter reads mRows through
 * getDataToFilter and matches on any field's value. A selected position is stored for callers but
 * is not used in drawing.
 */
package com.Lorrovia.M3.CLM.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.Lorrovia.M3.CLM.Model.FilterField;
import com.Lorrovia.M3.CLM.Model.FilterRow;
import com.Lorrovia.M3.CLM.R;
import com.Lorrovia.M3.CLM.utils.CLMUtils;
import com.branerix.clm.common.model.FilterColumn;
import com.branerix.clm.common.model.FilterLayout;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterListItemAdapter extends FilterableBaseAdapter<FilterRow> {
	
	private Map<Integer, Boolean> mHiddenColumns;
	private Map<Integer, Boolean> mDateColumns;
	private int mTitleIndex;
	private LayoutInflater mInflater;
	private List<FilterRow> mRows;
	private boolean mHasImage;
	private Context mCtx;
	private String mTableName;
	private int mSelectedItemPosition = -1;
	private SparseIntArray mIndexColOrderMap;
	private Resources mResources;
	
	public FilterListItemAdapter(Context ctx, String tableName, FilterLayout layout, boolean hasImage)
	{
		mCtx = ctx;
		mInflater = LayoutInflater.from(mCtx);
		mHasImage = hasImage;
		mTableName = tableName;
		mResources = mCtx.getResources();
		
		mDateColumns = new HashMap<Integer, Boolean>();
		mHiddenColumns = new HashMap<Integer, Boolean>();
		mIndexColOrderMap = new SparseIntArray();
		int l = layout.getColumnList().size();		
		for(int i = 0 ; i < l; ++i)
		{
			FilterColumn col = layout.getColumnList().get(i);
			
			// The column whose card view index is 0 supplies the title used for sorting. If
			// several columns have 0, the last one wins; if none does, mTitleIndex stays 0.
			if(col.getCardViewIndex() == 0)
			{
				mTitleIndex = col.getColumnOrder();
			}			
			
			int colOrder = col.getColumnOrder();
			// Card view index -1 means the column is never drawn. Columns of field type 3 are
			// converted from UTC to local time when drawn.
			boolean hidden = col.getCardViewIndex() == -1 ? true : false;
			boolean isDate = col.getFilterFieldType() == 3 ? true : false;
			
			mDateColumns.put(colOrder, isDate);
			mHiddenColumns.put(colOrder, hidden);
			
			// Columns with a negative order get no slot entry.
			if(colOrder > -1)
			{
				mIndexColOrderMap.put(colOrder, col.getCardViewIndex());
			}	
		}
	}
	
	@Override
	boolean isMatch(FilterRow data, String constraint)
	{
		boolean found = false;
		for(FilterField field : data.getRow())
		{
			String val = field.getValue();
			
			if(val == null)
				continue;
			
			val = val.toLowerCase();
			
			// A row matches when any one field contains the query, ignoring case. Null values are
			// skipped, and a row with no fields never matches.
			if(val.contains(constraint.toLowerCase()))
			{
				found = true;
				break;
			}
		}
		
		return found;
	}

	@Override
	List<FilterRow> getDataToFilter() {
		return mRows;
	}

	@Override
	public void setData(List<FilterRow> data)
	{
		// The base class now shows this same list object, so sorting mRows below reorders the
		// shown rows in place.
		super.setData(data);
		mRows = data;
		Collections.sort(mRows, new FilterRowComparator());
	}
	
	public List<FilterRow> getData()
	{
		return mRows;
	}
	
	static class ViewHolder
	{
		TextView title;
		TextView subTitle;
		ImageView image;
	}
	
	@Override
	View getListItemView(FilterRow data, View itemView, int position, ViewGroup parent) {
		ViewHolder holder = null;
		if(itemView == null)
		{
			itemView = mInflater.inflate(R.layout.adapter_filterlist_item, parent, false);
			itemView.setBackgroundResource(R.drawable.selector_listview_azure);
			holder = new ViewHolder();
			holder.title = (TextView) itemView.findViewById(R.id.filterlist_title);
			holder.subTitle = (TextView) itemView.findViewById(R.id.filterlist_subtitle);
			holder.image = (ImageView) itemView.findViewById(R.id.filterlist_imageview);
			itemView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) itemView.getTag();
		}

		// orderedFields has one slot per field and is filled by card view index, so a visible
		// column with index 2 lands in slot 2 whatever its place in the row. Each field's column
		// order must be a key of the layout maps, because the Boolean lookups are unboxed, and
		// each card view index must be below the field count.
		int l = data.getRow().size();
		String[] orderedFields = new String[l];
		for(int i = 0; i < l; ++i)
		{
			FilterField f = data.getRow().get(i);
			int colOrder = f.getColumnOrder();
			String val = f.getValue();			
			
			if(val == null || val.equals("null"))
			{
				val = "";
			}
			
			boolean isHidden = mHiddenColumns.get(colOrder);
			
			if(isHidden)
				continue;
			
			boolean isDate = mDateColumns.get(colOrder);
			if(isDate)
			{
				val = CLMUtils.utcDateToLocal(val);
			}
			
			int idx = mIndexColOrderMap.get(colOrder);
			orderedFields[idx] = val;
		}
		
		StringBuilder subTitle = new StringBuilder();
		// Slot 0 becomes the title, and every other non-empty slot is appended followed by "; ".
		// For example, slots {"A", "", "B"} give title "A" and subtitle "B; ". When slot 0 is
		// empty, the title text is left as it was.
		for(int i = 0; i < l; ++i)
		{		
			String value = orderedFields[i];
			
			if(value == null || value.isEmpty())
				continue;
			
			if(i == 0)
			{
				holder.title.setText(value);
			}			
			else
			{
				subTitle.append(value + "; ");
			}			
		}
		
		holder.subTitle.setText(subTitle.toString());
		
					
		if(mHasImage == false)
		{
			holder.image.setVisibility(View.GONE);
		}
		else
		{
			holder.image.setVisibility(View.VISIBLE);
			
			// Looks in the app's files directory for a file named from the table and primary key,
			// trying .png and then .jpg. For example, table "Account" with key 7 tries
			// "Account-7.png" first.
			String imagePath = mCtx.getFilesDir() + "/" + mTableName + "-" + data.getPrimaryKey() + ".png";		
			Drawable image = Drawable.createFromPath(imagePath);
			
			if(image == null)
			{
				imagePath = mCtx.getFilesDir() + "/" + mTableName + "-" + data.getPrimaryKey() + ".jpg";
				image = Drawable.createFromPath(imagePath);
			}
			
			if(image != null)
			{
				holder.image.setImageDrawable(image);
			}
			else
			{
				// Without a stored image, account and contact tables fall back to a bundled icon,
				// matched to the table name ignoring case. Any other table sets a null drawable.
				if(mCtx.getString(R.string.table_name_account).equalsIgnoreCase(mTableName))
				{
					image = mCtx.getResources().getDrawable(R.drawable.icon_account);
				}
				else if(mCtx.getString(R.string.table_name_contact).equalsIgnoreCase(mTableName))
				{
					image = mCtx.getResources().getDrawable(R.drawable.icon_user);
				}
			
				holder.image.setImageDrawable(image);
			}
			
		}
	
		return itemView;
	}
			
	public void remove(FilterRow row)
	{
		// Removes the row from the shared row list and sends no change notice.
		mRows.remove(row);
	}
	
	private class FilterRowComparator implements Comparator<FilterRow>
	{
		@Override
		public int compare(FilterRow lhs, FilterRow rhs) {
			// Compares the title-column values ignoring case; a row lacking that column counts as
			// "".
			String leftTitle = getMainText(lhs);
			String rightTitle = getMainText(rhs);
			
			return leftTitle.compareToIgnoreCase(rightTitle);
		}		
	}
	
	public void sortFilterRows()
	{
		Collections.sort(mRows, new FilterRowComparator());
	}
	
	public void setItemSelected(int selectedItemPosition)
	{
		this.mSelectedItemPosition = selectedItemPosition;
	}
	
	public int getSelectedItemPosition()
	{
		return mSelectedItemPosition;
	}
	
	public FilterRow getSelectedItem()
	{
		// A valid position must have been stored through setItemSelected first; the initial -1 is
		// out of range.
		return mRows.get(mSelectedItemPosition);
	}
	
	private final String getMainText(FilterRow row)
	{
		String showText = "";
		for(FilterField ff: row.getRow())
		{
			if(ff.getColumnOrder() == mTitleIndex)
			{
				showText = ff.getValue();
				break;
			}
		}
		
		return showText;
	}

}
