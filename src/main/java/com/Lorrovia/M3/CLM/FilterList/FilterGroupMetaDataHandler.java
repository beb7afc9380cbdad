/*
 * Loads the metadata of one filter group through LocalFilterContentProvider and passes it to a
 * listener as FilterGroupMetaData. onCreateLoader builds a CursorLoader on a URI made only from
 * the group id. onLoadFinished wraps the cursor in a ContentProviderResponse and, if a listener is
 * set, hands it the parsed metadata, or null when the response reports failure.
 */
package com.Lorrovia.M3.CLM.FilterList;

import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;

import com.Lorrovia.M3.CLM.Api.LocalFilterContentProvider;
import com.branerix.clm.common.LoaderCallbackHandler;
import com.branerix.clm.common.model.FilterGroupMetaData;
import com.branerix.clm.common.provider.ContentProviderResponse;
import com.branerix.clm.common.provider.FilterContentProvider;

public class FilterGroupMetaDataHandler implements LoaderCallbackHandler.LoaderHandler<Cursor> {

	private final String mFilterGroupId;
	private final Context mCtx;
	private final FilterContentProvider.FilterGroupMetaDataContract mContract;
	private FilterGroupMetaDataListener mListener;
	
	public interface FilterGroupMetaDataListener {
		public void onReceivedFilterGroupMetaData(FilterGroupMetaData data);
	}
	
	public FilterGroupMetaDataHandler(Context ctx, String filterGroupId) {
		mCtx = ctx;
		mFilterGroupId = filterGroupId;
		mContract = new FilterContentProvider.FilterGroupMetaDataContract(LocalFilterContentProvider.class);
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(Bundle bundle) {
		// The group id is the only input; everything else passed to the CursorLoader is null.
		return new CursorLoader(mCtx, 
				                mContract.createUri(mFilterGroupId), 
				                null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// The response is built before the listener check, so the cursor is wrapped even when no
		// listener will receive the result.
		ContentProviderResponse response = new ContentProviderResponse(cursor);

		if (mListener != null) {
			FilterGroupMetaData metadata = null;
			if (response != null && response.success()) {
				metadata = response.getResult(mContract);
			}
			mListener.onReceivedFilterGroupMetaData(metadata);
		}		
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {}
	
	public void setFilterGroupMetaDataListener(FilterGroupMetaDataListener l) {
		mListener = l;
	}
	
}
