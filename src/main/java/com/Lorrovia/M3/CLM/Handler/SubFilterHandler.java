/*
 * Loads the sub filters of one filter group from LocalFilterContentProvider and announces the
 * outcome on a Guava EventBus rather than through a listener. onLoadFinished posts the SubFilter
 * list only when the response succeeds with a non-null result. It then always posts the handler
 * itself, so subscribers learn the load ended even when no list was sent.
 */
package com.Lorrovia.M3.CLM.Handler;

import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;

import com.Lorrovia.M3.CLM.Api.LocalFilterContentProvider;
import com.google.common.eventbus.EventBus;
import com.branerix.clm.common.LoaderCallbackHandler;
import com.branerix.clm.common.model.SubFilter;
import com.branerix.clm.common.provider.ContentProviderResponse;
import com.branerix.clm.common.provider.FilterContentProvider;

import java.util.List;

public class SubFilterHandler implements LoaderCallbackHandler.LoaderHandler<Cursor> {

	private Context mContext = null;
	private EventBus mBus = null;

	private String mFilterGroupId;

	private FilterContentProvider.SubFilterContract mContract;
	
	public SubFilterHandler(Context context,
						    EventBus bus,
						    String filterGroupId) {
		
		mContext = context;
		mFilterGroupId = filterGroupId;
		mBus = bus;
		mContract = new FilterContentProvider.SubFilterContract(LocalFilterContentProvider.class);
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(Bundle args) {
		
		return new CursorLoader(mContext, mContract.createUri(mFilterGroupId), 
										   null, 
										   null, 
										   null, 
										   null);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

		List<SubFilter> subFilters = null;
		
		final ContentProviderResponse r = new ContentProviderResponse(data);
		if (r != null && r.success()) {
			subFilters = r.getResult(mContract);
		}

		// The list event is posted before the handler event.
		if (subFilters != null)
			mBus.post(subFilters);
		// Posted on every completion, success or not, as the end-of-load signal.
		mBus.post(this);
	}
}
