/*
 * Loads the layout of a filter, identified by its group id and filter id, through
 * LocalFilterContentProvider and delivers it as a FilterLayout. onCreateLoader builds a
 * CursorLoader on a URI made from those two ids. When a listener is registered, onLoadFinished
 * wraps the cursor in a ContentProviderResponse and passes it the parsed layout, or null for an
 * unsuccessful response.
 */
package com.Lorrovia.M3.CLM.FilterList;

import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;

import com.Lorrovia.M3.CLM.Api.LocalFilterContentProvider;
import com.branerix.clm.common.LoaderCallbackHandler;
import com.branerix.clm.common.model.FilterLayout;
import com.branerix.clm.common.provider.ContentProviderResponse;
import com.branerix.clm.common.provider.FilterContentProvider;

public class FilterLayoutHandler implements LoaderCallbackHandler.LoaderHandler<Cursor> {

    private FilterLayoutListener mListener;
    private final String
            mFilterGroupId,
            mFilterId;
    private final Context mCtx;
    private final FilterContentProvider.FilterLayoutContract mContract;

    public static interface FilterLayoutListener {
        public void onReceivedFilterlayout(FilterLayout fl);
    }

    public FilterLayoutHandler(Context ctx, String filterGroupId, String filterId) {
        mCtx = ctx;
        mFilterGroupId = filterGroupId;
        mFilterId = filterId;
        mContract = new FilterContentProvider.FilterLayoutContract(LocalFilterContentProvider.class);

    }

    @Override
    public Loader<Cursor> onCreateLoader(Bundle bundle) {
        // Unlike the content handlers, no date or account goes into this URI, only the group and
        // filter ids.
        return new CursorLoader(mCtx, mContract.createUri(mFilterGroupId, mFilterId),
                                null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // With a listener set, it is called once per finished load, with null standing for a
        // failed response.
        if (mListener != null) {
            ContentProviderResponse response = new ContentProviderResponse(cursor);
            FilterLayout layout = null;
            if (response != null && response.success()) {
                layout = response.getResult(mContract);
            }
            mListener.onReceivedFilterlayout(layout);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {}

    public void setFilterLayoutListener(FilterLayoutListener l) {
        mListener = l;
    }

}
