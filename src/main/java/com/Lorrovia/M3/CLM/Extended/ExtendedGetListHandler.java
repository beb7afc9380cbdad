/*
 * Loads extended data for one entity row, identified by table name and primary key, through a
 * content provider and hands it to a listener as JSON. onCreateLoader builds a CursorLoader for a
 * list URI made from both values. onLoadFinished wraps the cursor in a ContentProviderResponse and
 * passes the parsed JSONObject on only when the response reports success.
 */
package com.Lorrovia.M3.CLM.Extended;

import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;

import com.Lorrovia.M3.CLM.Api.LocalExtendedContentProvider;
import com.branerix.clm.common.LoaderCallbackHandler;
import com.branerix.clm.common.provider.ContentProviderResponse;
import com.branerix.clm.common.provider.ExtendedContentProvider;

import org.json.JSONObject;

public class ExtendedGetListHandler implements LoaderCallbackHandler.LoaderHandler<Cursor> {

    private OnGetEntityExtendedListener mListener;

    private ExtendedContentProvider.EntityExtendedListContract mContract;
    private Context mCtx;
    private String mPrimaryKey;
    private String mTableName;

    public ExtendedGetListHandler(Context ctx, String tableName, String primaryKey) {
        mContract = new ExtendedContentProvider.EntityExtendedListContract(LocalExtendedContentProvider.class);
        mCtx = ctx;
        mPrimaryKey = primaryKey;
        mTableName = tableName;
    }

    @Override
    public Loader<Cursor> onCreateLoader(Bundle bundle) {
        // Table name and primary key are both encoded into the URI; every other query argument is
        // null.
        return new CursorLoader(mCtx, 
        		                mContract.createUri(mTableName, mPrimaryKey), null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A failed response produces no callback at all, unlike the create handler. A listener
        // must be registered before a successful load finishes, since it is invoked here without a
        // null check.
        JSONObject jo;
        ContentProviderResponse response = new ContentProviderResponse(cursor);
        if (response != null && response.success()) {
            jo = response.getResult(mContract);
            mListener.onGetEntityExtended(this, jo);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {}

    public void setListener(OnGetEntityExtendedListener l) {
        mListener = l;
    }

    public static interface OnGetEntityExtendedListener {
        public void onGetEntityExtended(LoaderCallbackHandler.LoaderHandler<Cursor> handler, JSONObject json);
    }

}
