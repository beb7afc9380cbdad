package com.Lorrovia.M3.CLM.Handler;

import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;

import com.Lorrovia.M3.CLM.Api.LocalEntityCRUDContentProvider;
import com.branerix.clm.common.LoaderCallbackHandler;
import com.branerix.clm.common.provider.ContentProviderResponse;
import com.branerix.clm.common.provider.EntityCrudContentProvider;

import org.json.JSONObject;

/**
 * Asynchronously loads the create structure of the document based on the table name provided.
 *
 */
public class EntityCreateHandler implements LoaderCallbackHandler.LoaderHandler<Cursor> {

	private final Context mCtx;
	private final EntityCrudContentProvider.EntityCreateContract mContract;
	/**
	 * Optional. While null, finished loads are not reported.
	 */
	private OnEntityCreatedListener mListener = null;
	
	private final String mTableName;
	
	public EntityCreateHandler(Context context, final String tableName) {
		mCtx = context;
		mTableName= tableName;
		mContract = new EntityCrudContentProvider.EntityCreateContract(LocalEntityCRUDContentProvider.class);
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(Bundle args) {
		// The table name is part of the query URI, and the loader args are ignored.
		return new CursorLoader(mCtx, mContract.createUri(mTableName), null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		
		JSONObject result;
		
		// Only a successful response reaches the listener. Failures end without any callback.
		final ContentProviderResponse r = new ContentProviderResponse(data);
		if (r != null && r.success()) {
			
			result = r.getResult(mContract);
			
			// The listener is read at delivery time, so one set after the load finished never
			// receives that result.
			if (mListener != null) {
				mListener.onEntityCreate(this, result);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Nothing to do
	}

	/**
	 * Receives the create structure once it has been loaded
	 *
	 */
	public interface OnEntityCreatedListener {
		void onEntityCreate(LoaderCallbackHandler.LoaderHandler<Cursor> loader,  JSONObject jObject);
	}

	/**
	 * Sets the onEntityCreatedListener which is activated when the create structure has retrieved successfully
	 * @param listener
	 */
	public void setOnEntityCreatedListener(EntityCreateHandler.OnEntityCreatedListener listener) {
		mListener = listener;
	}
}
