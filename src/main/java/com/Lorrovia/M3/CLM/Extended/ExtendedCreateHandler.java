/*
 * Sends a create request for an extended entity through a content provider URI and reports the
 * outcome as JSON. onCreateLoader builds a CursorLoader for the table's create URI. onLoadFinished
 * wraps the returned cursor in a ContentProviderResponse and passes the parsed JSONObject to the
 * listener set by setListener, or null when the response reports failure.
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

public class ExtendedCreateHandler implements LoaderCallbackHandler.LoaderHandler<Cursor> {

    private final Context mCtx;
    private final String mTableName;
    /**
     * Contract tied to LocalExtendedContentProvider; it builds the create URI from the table name
     * and reads the JSON result back out of the response.
     */
    private final ExtendedContentProvider.EntityExtendedCreateContract mContract;
    private OnCreatedEntityExtendedListener mListener;

    public interface OnCreatedEntityExtendedListener {
        public void OnCreatedEntityExtended(LoaderCallbackHandler.LoaderHandler<Cursor> handler, JSONObject json);
    }

    public ExtendedCreateHandler(Context ctx, String tableName) {
        mCtx = ctx;
        mTableName = tableName;
        mContract = new ExtendedContentProvider.EntityExtendedCreateContract(LocalExtendedContentProvider.class);
    }

    @Override
    public Loader<Cursor> onCreateLoader(Bundle bundle) {
        // The URI alone carries the request; projection, selection, selection arguments and sort
        // order are all null.
        return new CursorLoader(mCtx, 
        				        mContract.createUri(mTableName), 
                                null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // With no listener the finished cursor is ignored; with one, the listener is called on
        // every finished load and receives null when the response is not successful.
        if (mListener != null) {
        	ContentProviderResponse response = new ContentProviderResponse(cursor);
            JSONObject o = null;
            if (response != null && response.success()) {
            	o = response.getResult(mContract);
            }
            mListener.OnCreatedEntityExtended(this, o);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {}

    public void setListener(OnCreatedEntityExtendedListener l) {
        mListener = l;
    }

}
