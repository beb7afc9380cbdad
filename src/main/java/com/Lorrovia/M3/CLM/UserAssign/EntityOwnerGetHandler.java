/*
 * Loads the owner record of one entity, named by table and key, through a CursorLoader and hands
 * it to a listener as a string map. The URI comes from a get contract bound to the local
 * entity-owner provider. When the load ends, the cursor is wrapped in a response, and the map is
 * read only if that response reports success; otherwise the listener gets null. With no listener
 * set, the result is dropped.
 */
package com.Lorrovia.M3.CLM.UserAssign;

import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;

import com.Lorrovia.M3.CLM.Api.LocalEntityOwnerContentProvider;
import com.branerix.clm.common.LoaderCallbackHandler;
import com.branerix.clm.common.provider.ContentProviderResponse;
import com.branerix.clm.common.provider.EntityOwnerContentProvider;

import java.util.Map;

public class EntityOwnerGetHandler implements LoaderCallbackHandler.LoaderHandler<Cursor> {

    private EntityOwnerContentProvider.EntityOwnerGetContract mContract;
    private Context mCtx;

    private String mPrimaryKey;
    private String mMainTableName;

    private OnGetEntityOwnerListener mListener;


    public EntityOwnerGetHandler(Context ctx, String main_table_name, String primary_key) {
        mCtx = ctx;
        mMainTableName = main_table_name;
        mPrimaryKey = primary_key;
        mContract = new EntityOwnerContentProvider.EntityOwnerGetContract(LocalEntityOwnerContentProvider.class);
    }

    @Override
    public Loader<Cursor> onCreateLoader(Bundle args) {
        // The bundle is ignored; the table name and key fixed in the constructor alone decide the
        // URI, with no projection, selection or sort order.
        return new CursorLoader(mCtx, mContract.createUri(mMainTableName, mPrimaryKey), null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // The listener has to be set before the load finishes, since nothing is kept for a
        // listener added later.
        if (mListener != null) {
            ContentProviderResponse r = new ContentProviderResponse(data);
            Map<String, String> entity = null;

            // On failure entity stays null, yet the listener is still called, so it can tell a
            // failed lookup from a found one.
            if (r != null && r.success()) {
                entity = r.getResult(mContract);
            }

            // Passing this handler lets the receiver tear down the matching loader.
            mListener.OnGetEntityOwner(this, entity);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    public void setOnGetEntityOwnerListener(OnGetEntityOwnerListener listener) {
        mListener = listener;
    }

    public interface OnGetEntityOwnerListener {
        public void OnGetEntityOwner(LoaderCallbackHandler.LoaderHandler<Cursor> handler, Map<String, String> entity);
    }

}
