/*
 * Queries LocalFilterContentProvider for the sub filters of one filter group and hands them to a
 * listener as SubFilterListModel objects sorted by view index. onCreateLoader builds a
 * CursorLoader on the contract URI for the group id. onLoadFinished wraps the cursor in a
 * ContentProviderResponse and, on success, converts each SubFilter. The listener must be set
 * before loading finishes, since no result is kept for later.
 */
package com.Lorrovia.M3.CLM.FilterList;

import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;

import com.Lorrovia.M3.CLM.Api.LocalFilterContentProvider;
import com.branerix.clm.common.LoaderCallbackHandler;
import com.branerix.clm.common.model.SubFilter;
import com.branerix.clm.common.provider.ContentProviderResponse;
import com.branerix.clm.common.provider.FilterContentProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Asynchronously loads the results of selected sub filters
 */
public class SubFilterLoaderHandler implements LoaderCallbackHandler.LoaderHandler<Cursor> {
	
	private final Context mContext;
	private final String mSubFilterGroupId;
	private final FilterContentProvider.SubFilterContract mContract;
	private SubFilterLoaderHandlerListener mListener;
	
	public SubFilterLoaderHandler(Context context, 
								  String subFilterGroupId) {
		mContext = context; 
		mSubFilterGroupId = subFilterGroupId;
		mContract = new FilterContentProvider.SubFilterContract(LocalFilterContentProvider.class);
		
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(Bundle args) {
		
		return new CursorLoader(mContext, mContract.createUri(mSubFilterGroupId), null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

		List<SubFilter> subFilters = null;
		
		final ContentProviderResponse r = new ContentProviderResponse(data);
		// With no listener set, the result is not read at all; a failed response produces no
		// callback.
		if (r.success() && mListener != null)
		{
			subFilters = r.getResult(mContract);
			// A TreeMap orders entries by view index, so indexes 2, 0, 1 come out as 0, 1, 2; a
			// repeated view index keeps only the last sub filter with it.
			Map<Integer, SubFilterListModel> subFilterTreeMap = new TreeMap<Integer, SubFilterListModel>();
			for(SubFilter item : subFilters)
			{
				SubFilterListModel model = new SubFilterListModel();
				model.setLabel(item.getDescription());
				model.setFilterGroupID(item.getFilterGroupID());
				model.setFilterID(item.getFilterID());
				subFilterTreeMap.put(Integer.valueOf(item.getViewIndex()), model);
			}
			
			// The values come out in key order, copied into a new ArrayList for the listener.
			mListener.onSubFilterLoaderHandlerLoadFinished(this, new ArrayList<SubFilterListModel>(subFilterTreeMap.values()));
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Nothing to do		
	}
	
	public void setListener(SubFilterLoaderHandlerListener listener)
	{
		mListener = listener;
	}

	/**
	 * Used to signal that the loader has finished fetching the data request
	 */
	public interface SubFilterLoaderHandlerListener
	{
		 void onSubFilterLoaderHandlerLoadFinished(LoaderCallbackHandler.LoaderHandler<Cursor> loader,  ArrayList<SubFilterListModel> subFilters);
	}
}
