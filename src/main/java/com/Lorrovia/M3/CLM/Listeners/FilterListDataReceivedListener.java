/*
 * Collects rows of filter content, whether a full result or a single page, into a shared list. It
 * then reports how many rows arrived and destroys the loader through BaseListener.
 */
package com.Lorrovia.M3.CLM.Listeners;

import com.Lorrovia.M3.CLM.FilterList.FilterContentHandler;
import com.Lorrovia.M3.CLM.FilterList.FilterContentPagingHandler;
import com.Lorrovia.M3.CLM.adapters.FilterListItemAdapter;
import com.branerix.clm.common.model.FilterData;
import com.branerix.clm.common.model.FilterRow;

import java.util.List;

public class FilterListDataReceivedListener extends BaseListener
	implements FilterContentHandler.FilterContentListener, FilterContentPagingHandler.FilterContentPagingListener {
	
	private final FilterListItemAdapter 		mAdapter;
	private final List<FilterRow>				mRows;
	private OnFilterDataReceivedListener						mListener;
	
	public FilterListDataReceivedListener(FilterListItemAdapter adapter, List<FilterRow> rows) {
		mAdapter	= adapter;
		mRows		= rows;
	}
	
	@Override
	public void onReceivedFilterContentPage(FilterData filterData) {
		addFilterData(filterData);
	}

	@Override
	public void onReceivedFilterContent(FilterData filterData) {
		addFilterData(filterData);
	}

	/**
	 * Both callbacks funnel here. A null FilterData counts as zero rows, so the listener still
	 * fires with 0 and the loader is still destroyed. For example, a page of 25 rows appends 25
	 * rows and reports 25.
	 */
	private void addFilterData(FilterData filterData) {
		int rowCount = 0;
		if(filterData != null) {
			rowCount = filterData.getFilterRow().size();
			mRows.addAll(filterData.getFilterRow());
		}
		// The listener must be set before data arrives, since it is called without a null check.
		mListener.onFilterDataReceived(rowCount);
		destroyHandler();
	}
	
	public void setOnFilterDataReceivedListener(OnFilterDataReceivedListener listener) {
		mListener = listener;
	}
	
	public interface OnFilterDataReceivedListener {
		public void onFilterDataReceived(int receivedRows);
	}

}
