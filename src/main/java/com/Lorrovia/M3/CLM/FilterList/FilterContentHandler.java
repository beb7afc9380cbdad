/*
 * Fetches the content of one filter through LocalFilterContentProvider and delivers it as a
 * FilterData object. The constructor fixes the filter group, filter, date and account, and
 * onCreateLoader encodes them into the URI it hands to a CursorLoader. When the load finishes,
 * onLoadFinished wraps the cursor in a ContentProviderResponse and passes the parsed FilterData,
 * or null on failure, to the listener set with setFilterContentListener.
 */
package com.Lorrovia.M3.CLM.FilterList;

import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;

import com.Lorrovia.M3.CLM.Api.LocalFilterContentProvider;
import com.branerix.clm.common.LoaderCallbackHandler;
import com.branerix.clm.common.model.FilterData;
import com.branerix.clm.common.provider.ContentProviderResponse;
import com.branerix.clm.common.provider.FilterContentProvider;

import java.util.Calendar;

public class FilterContentHandler implements LoaderCallbackHandler.LoaderHandler<Cursor> {

	private FilterContentListener mListener;
	private final String 
		mFilterGroupId,
		mFilterId,
		mAccountId;
	/**
	 * The caller's Calendar instance is stored as passed and is read only when onCreateLoader
	 * builds the URI.
	 */
	private final Calendar mCal;
	private final Context mCtx;
	private FilterContentProvider.FilterContentContract mContract;

	public interface FilterContentListener {
		public void onReceivedFilterContent(FilterData fd);
	}

	public FilterContentHandler(Context ctx, 
			                    String filterGroupId, 
			                    String filterId, 
			                    Calendar cal,
			                    String accountID) {
		mCtx = ctx;
		mFilterGroupId = filterGroupId;
		mFilterId = filterId;
		mAccountId = accountID;
		mCal = cal;
		mContract = new FilterContentProvider.FilterContentContract(LocalFilterContentProvider.class);
	}

	@Override
	public Loader<Cursor> onCreateLoader(Bundle bundle) {
		// All filtering comes from the four values in the URI; projection, selection and sort
		// order are null.
		return new CursorLoader(mCtx, 
				                mContract.createUri(mFilterGroupId, 
						                            mFilterId, 
						                            mCal,
						                            mAccountId), 
				       			null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		ContentProviderResponse response;
		// Without a listener the result is dropped. With one, an unsuccessful response arrives as
		// a null FilterData, so the listener must handle null.
		if (mListener != null) {
			response = new ContentProviderResponse(cursor);
			FilterData data = null;
			if (response != null && response.success()) {
				data = response.getResult(mContract);
			}
			mListener.onReceivedFilterContent(data);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {}

	public void setFilterContentListener(FilterContentListener listener) {
		mListener = listener;
	}

}
