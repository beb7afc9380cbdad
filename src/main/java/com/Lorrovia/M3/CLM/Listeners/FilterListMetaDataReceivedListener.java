/*
 * Fills the sub-filter spinner from received filter group metadata, then reports whether paging is
 * used and destroys the loader through BaseListener.
 */
package com.Lorrovia.M3.CLM.Listeners;

import android.widget.Spinner;

import com.Lorrovia.M3.CLM.Comparator.SubFilterComparator;
import com.Lorrovia.M3.CLM.FilterList.FilterGroupMetaDataHandler;
import com.Lorrovia.M3.CLM.FilterList.SubFilterListAdapter;
import com.branerix.clm.common.model.FilterGroupMetaData;
import com.branerix.clm.common.model.SubFilter;

import java.util.Collections;
import java.util.List;

public class FilterListMetaDataReceivedListener extends BaseListener
	implements FilterGroupMetaDataHandler.FilterGroupMetaDataListener {
	
	private final Spinner 			mSubfilter;
	private OnFilterMetaDataReceivedListener			mListener;
	
	public FilterListMetaDataReceivedListener(Spinner subFilter) {
		mSubfilter = subFilter;
	}
	@Override
	public void onReceivedFilterGroupMetaData(FilterGroupMetaData metadata) {
		List<SubFilter> filters = metadata.getSubFilterList();
		// Sorts the metadata's own list in place with SubFilterComparator before the adapter is
		// built, so the spinner shows that order.
		Collections.sort(filters, new SubFilterComparator());
		
		SubFilterListAdapter adapter = new SubFilterListAdapter(mSubfilter.getContext(), filters);
		mSubfilter.setAdapter(adapter);
		
		// The listener must be set before metadata arrives, since it is called without a null
		// check.
		mListener.onFilterMetaDataReceived(metadata.isUsePaging());
		
		destroyHandler();
	}
	
	public void setOnFilterMetaDataReceivedListener(OnFilterMetaDataReceivedListener listener) {
		mListener = listener;
	}
	
	public interface OnFilterMetaDataReceivedListener {
		public void onFilterMetaDataReceived(boolean paging);
	}

}
