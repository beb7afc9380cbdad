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
 * Asynchronously loads the retrieved structure of the document based on the table name and primary key provided.
 *
 */
public class EntityGetHandler implements LoaderCallbackHandler.LoaderHandler<Cursor> {

	private final Context mCtx;
	private final EntityCrudContentProvider.EntityGetContract mContract;
	private final String mTableName;
	private final String mPrimaryKey;
	/**
	 * Optional. While null, finished loads are not reported.
	 */
	private OnGetEntityListener mListener = null;
	
	public EntityGetHandler(Context context,
							final String tableName,
							final String primaryKey) {
		
		mCtx = context;
		mTableName = tableName;
		mPrimaryKey = primaryKey;
		mContract = new EntityCrudContentProvider.EntityGetContract(LocalEntityCRUDContentProvider.class);
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(Bundle args) {
		
		// The table name and primary key together form the query URI, and the loader args are
		// ignored.
		return new CursorLoader(mCtx, mContract.createUri(mTableName, mPrimaryKey), null, null, null, null);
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
				mListener.onGetEntity(this, result);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Nothing to do
	}

	/**
	 * Receives the entity once it has been loaded
	 *
	 */
	public interface OnGetEntityListener {
		void onGetEntity(LoaderCallbackHandler.LoaderHandler<Cursor> loader,  JSONObject jObject);
	}

	/**
	 * Sets the onGetEntityListener which is activated when the entity has retrieved successfully
	 * @param listener
	 */
	public void setOnGetEntityListener(EntityGetHandler.OnGetEntityListener listener) {
		mListener = listener;
	}
}
