package com.Lorrovia.M3.CLM.Login;

import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;

import com.Lorrovia.M3.CLM.Api.LocalStringContentProvider;
import com.branerix.clm.common.LoaderCallbackHandler;
import com.branerix.clm.common.model.StringTableData;
import com.branerix.clm.common.provider.ContentProviderResponse;
import com.branerix.clm.common.provider.LanguageContentProvider;

/**
 * This class is responsible for fetching
 * an {@link StringTableData} array from
 * the local database.
 */

public class StringHandler implements LoaderCallbackHandler.LoaderHandler<Cursor>{

    /**
     * Listener interface used to process whenever
     * a CRM User {@link StringTableData} array is available for processing in {@link StringHandler}
     */
    public static interface OnGetStringListener {
        /**
         * strings is null when the query is not successful. The handler is passed back so a
         * listener can match the callback to its loader.
         */
        public abstract void onGetString(LoaderCallbackHandler.LoaderHandler<Cursor> handler, StringTableData[] strings);
    }

    private OnGetStringListener mListener = null;
    /**
     * The contract is bound to LocalStringContentProvider, so the URI addresses the local string
     * tables.
     */
    private final LanguageContentProvider.LanguageContract mContract = new LanguageContentProvider.LanguageContract(
            LocalStringContentProvider.class);

    private Context mCtx;
    private String mLanguageId;

    /**
     * languageId becomes the URI key. In the login chain it comes from the user's details record.
     */
    public StringHandler(Context ctx, String languageId){
        mCtx = ctx;
        mLanguageId = languageId;
    }

    @Override
    public Loader<Cursor> onCreateLoader(Bundle args) {
        return new CursorLoader(
                mCtx,
                mContract.createUri(mLanguageId),
                null,
                null,
                null,
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // Without a listener the cursor is never wrapped or read.
        if(mListener != null) {

            ContentProviderResponse result =
                    new ContentProviderResponse(data);

            StringTableData[] strings = null;

            // Any unsuccessful response is reported as null, and LoginDataLoader treats that as a
            // failed login attempt.
            if(result != null && result.success()) {
                strings = result.getResult(
                        mContract);
            }

            mListener.onGetString(StringHandler.this, strings);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Sets the listener notified when the
     * {@link StringTableData} array has been loaded.
     */

    public void setOnGetStringListener(OnGetStringListener listener){
        mListener = listener;
    }
}
