/*
 * Base for list adapters that show a list of T, draw each item through a subclass's
 * getListItemView, and filter with the subclass's isMatch over whatever getDataToFilter returns.
 * mData is the shown list. setData replaces it and reports the new count to an optional
 * DataObserver, while filter results replace only mData, so subclasses keep their own source list
 * for later filterings. One Filter is created on first request and reused.
 */
package com.Lorrovia.M3.CLM.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class FilterableBaseAdapter<T> extends BaseAdapter implements Filterable {
	
	public interface DataObserver
	{
		void dataCountChanged(int count);
	}
	
	private List<T> mData = Lists.newArrayList();
	private Filter mFilter;
	private DataObserver mDataObserver = null;
	
	public FilterableBaseAdapter()
	{
		
	}
	
	public void setOnDataChanged(DataObserver observer)
	{
		mDataObserver = observer;
	}
	
	public void setData(List<T> data)
	{
		mData = data;

		// A null or empty list sends notifyDataSetInvalidated; any other list sends
		// notifyDataSetChanged.
		if(data == null || data.size() == 0)
			notifyDataSetInvalidated();
		else 
			notifyDataSetChanged();
		
		if(mDataObserver != null)
		{
			// getCount reads the list just stored, so the observer receives its size.
			mDataObserver.dataCountChanged(this.getCount());
		}
	}
	
	public void sort(Comparator<? super T> comparator)
	{
		Collections.sort(mData, comparator);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount()
	{
		return mData.size();
	}
	
	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change after a sort or a filter.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		T data = mData.get(position);
		return getListItemView(data, convertView, position, parent);
	}
	
	abstract View getListItemView(T data, View itemView, int position, ViewGroup parent);
	
	abstract boolean isMatch(T data, String filter);
	
	abstract List<T> getDataToFilter();
	
	@Override
	public Filter getFilter() {
		
		if(mFilter == null)
		{
			mFilter = new Filter() {

				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// Shown rows only; setData would also replace the source that later filters start from.
					mData = (List<T>)results.values;
					notifyDataSetChanged();
				}

				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					
					// Android's Filter runs this method on a worker thread and publishResults on
					// the UI thread.
					List<T> filterList = Lists.newArrayList();
					
					// An empty query hands back the subclass's source list itself. Otherwise a new
					// list holds each item that isMatch accepts, in source order.
					if(constraint.length() == 0)
					{
						filterList = getDataToFilter();
					}
					else
					{
						for (T data : getDataToFilter()) {
							
							if(isMatch(data, constraint.toString()))
							{
								filterList.add(data);
							}
							
						}
					}
					
					FilterResults results = new FilterResults();
					results.values = filterList;
					results.count = filterList.size();
					
					return results;
				}
			};
			
		}
		
		return mFilter;
	}

}
