/*
 * Loads the description metadata of one table through a CursorLoader and hands the parsed result
 * to a registered listener. onCreateLoader builds the query URI from the table id given at
 * construction. onLoadFinished wraps the returned cursor in a ContentProviderResponse and converts
 * it with the same contract. The listener is not called when the response did not succeed or when
 * no listener is set.
 */
package com.Lorrovia.M3.CLM.Handler;

import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.Lorrovia.M3.CLM.Api.LocalTableDescriptionContentProvider;
import com.branerix.clm.common.LoaderCallbackHandler;
import com.branerix.clm.common.model.TableMetaData;
import com.branerix.clm.common.provider.ContentProviderResponse;
import com.branerix.clm.common.provider.TableDescriptionContentProvider;

public class TableDescriptionHandler 
	implements LoaderCallbackHandler.LoaderHandler<Cursor> {
	
	private final Context 						mCtx;
	private final String 						mTableId;
	private final TableDescriptionContentProvider.TableDescriptionContract 		mContract;
	private OnReceivedTableDescriptionListener 	mListener;
	
	public TableDescriptionHandler(Context ctx, String tableId) {
		mListener	= null;
		mCtx		= ctx;
		mTableId	= tableId;
		// The contract is bound to the local provider class, so both the URI built in
		// onCreateLoader and the conversion in onLoadFinished refer to that provider.
		mContract	= new TableDescriptionContentProvider.TableDescriptionContract(LocalTableDescriptionContentProvider.class);
	}

	@Override
	public Loader<Cursor> onCreateLoader(Bundle bundle) {
		final Uri uri = mContract.createUri(mTableId);
		return new CursorLoader(mCtx, uri, null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		final ContentProviderResponse r = new ContentProviderResponse(cursor);
		// A failed response is dropped silently: the listener hears nothing rather than a null
		// result.
		if(r != null && r.success()) {
			final TableMetaData metaData = r.getResult(mContract);
			if(mListener != null)
				mListener.OnReceivedTableDescription(this, metaData);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {}
	
	public void setOnReceivedTableDescriptionListener(OnReceivedTableDescriptionListener listener) {
		mListener = listener;
	}
	
	public interface  OnReceivedTableDescriptionListener {
		void OnReceivedTableDescription(LoaderCallbackHandler.LoaderHandler<Cursor> handler, TableMetaData metaData);
	}
	

}
