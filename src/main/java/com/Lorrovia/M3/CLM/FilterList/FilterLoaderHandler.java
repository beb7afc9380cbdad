/*
 * Loads a filter's layout and content in one request through LocalFilterContentProvider and
 * reports both to a listener. onCreateLoader builds a CursorLoader on a combined
 * layout-and-content URI made from the account, group and filter ids. onLoadFinished wraps the
 * cursor in a ContentProviderResponse, parses a FilterLayoutAndContent and splits it into the
 * layout and data arguments of the callback. The callback also carries the handler itself.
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
import com.branerix.clm.common.model.FilterLayout;
import com.branerix.clm.common.model.FilterLayoutAndContent;
import com.branerix.clm.common.provider.ContentProviderResponse;
import com.branerix.clm.common.provider.FilterContentProvider;

public class FilterLoaderHandler implements LoaderCallbackHandler.LoaderHandler<Cursor> {

    public static interface FilterLoaderHandlerListener {
        public void onFilterLoaderHandlerLoadFinished(LoaderCallbackHandler.LoaderHandler<Cursor> handler,
                                                      FilterLayout layout, FilterData data);
    }

    private FilterLoaderHandlerListener mListener;

    private final Context mContext;
    private final String
            mAccountId,
            mFilterGroupId,
            mFilterId;
    /**
     * Created with each instance rather than in the constructor; it builds the combined URI and
     * parses the combined result.
     */
    private final FilterContentProvider.FilterLayoutAndContentContract mContract =
            new FilterContentProvider.FilterLayoutAndContentContract(LocalFilterContentProvider.class);

    public FilterLoaderHandler(Context ctx, String gid, String fid, String accId) {
        mContext = ctx;
        mFilterGroupId = gid;
        mFilterId = fid;
        mAccountId = accId;
    }

    @Override
    public Loader<Cursor> onCreateLoader(Bundle bundle) {
        // The order here is account, group, filter, unlike the constructor's group, filter,
        // account; the fourth createUri argument is passed as null.
        return new CursorLoader(mContext,
                                mContract.createUri(mAccountId,
                                                    mFilterGroupId,
                                                    mFilterId,
                                                    null), null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Neither a failed response nor a missing listener produces a callback; only a successful
        // load reaches the listener.
        ContentProviderResponse response = new ContentProviderResponse(cursor);
        if (response.success()) {
            if (mListener != null) {
                FilterLayoutAndContent result = response.getResult(mContract);
                mListener.onFilterLoaderHandlerLoadFinished(this,
                                                            result.getLayout(),
                                                            result.getContent());
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {}

    public void setListener(FilterLoaderHandlerListener l) {
        mListener = l;
    }

}
