/*
 * Fetches one page of a filter's content through LocalFilterContentProvider and delivers it as
 * FilterData. The constructor fixes the group, filter, page size, page number, date and account.
 * onCreateLoader encodes all six into a by-page contract URI for a CursorLoader, and
 * onLoadFinished turns the returned cursor into a ContentProviderResponse and passes the parsed
 * page, or null, to the listener. Reading a different page needs a new handler, since page size
 * and number are final.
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

public class FilterContentPagingHandler implements LoaderCallbackHandler.LoaderHandler<Cursor> {

	private FilterContentPagingListener mListener;
	private final String 
		mFilterGroupId,
		mPageSize,
		mPageNumber,
		mAccountId;
	private final Context mCtx;
	private final FilterContentProvider.FilterContentByPageContract mContract;
	private String mFilterId;
	private Calendar mCal;

	public static interface FilterContentPagingListener {
		public void onReceivedFilterContentPage(FilterData fd);
	};

	public FilterContentPagingHandler(Context ctx, 
			                          String filterGroupId, 
			                          String pageSize, 
			                          String pageNumber,
			                          String filterId,
			                          Calendar cal,
			                          String accountID) {
		mCtx = ctx;
		mFilterGroupId = filterGroupId;
		mFilterId = filterId;
		mPageSize = pageSize;
		mPageNumber = pageNumber;
		mAccountId = accountID;
		mCal = cal;
		mContract = new FilterContentProvider.FilterContentByPageContract(LocalFilterContentProvider.class);
	}

	@Override
	public Loader<Cursor> onCreateLoader(Bundle bundle) {
		// Projection, selection and sort are null, so paging is carried entirely by the size and
		// number inside the URI.
		return new CursorLoader(mCtx, 
				                mContract.createUri(mFilterGroupId, 
						                            mFilterId, 
						                            mPageSize, 
						                            mPageNumber, 
						                            mCal,
						                            mAccountId), 
					            null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		ContentProviderResponse response;
		// Without a listener the page is dropped; otherwise an unsuccessful response is delivered
		// as null.
		if (mListener != null) {
			response = new ContentProviderResponse(cursor);
			FilterData data = null;
			if (response != null && response.success()) {
				data = response.getResult(mContract);
			}
			mListener.onReceivedFilterContentPage(data);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {}

	public void setFilterContentPagingListener(FilterContentPagingListener l) {
		mListener = l;
	}

}
