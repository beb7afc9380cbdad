/*
 * Provides a cursor loader that asks the local entity share content provider to create an entity
 * share for a main table. It hands the loaded result to a listener as a string map. The map is
 * null when the response does not report success. If no listener is set when loading finishes, the
 * result is discarded.
 */
package com.Lorrovia.M3.CLM.SharePermission;

import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;

import com.Lorrovia.M3.CLM.Api.LocalEntityShareContentProvider;
import com.branerix.clm.common.LoaderCallbackHandler;
import com.branerix.clm.common.provider.ContentProviderResponse;
import com.branerix.clm.common.provider.EntityShareContentProvider;

import java.util.Map;

public class EntityShareHandler implements LoaderCallbackHandler.LoaderHandler<Cursor> {

	private OnEntityShareCreatedListener mListener;
	private EntityShareContentProvider.EntityShareCreateContract mContract;
	private Context mCtx;

	public static final String ACTION_CREATE = "Create";
	public static final String ACTION_SAVE = "Save";

	private String mMainTableName;

	public EntityShareHandler(Context context, String mainTableName) {
		this.mCtx = context;
		this.mMainTableName = mainTableName;
		mContract = new EntityShareContentProvider.EntityShareCreateContract(
				LocalEntityShareContentProvider.class);

	}

	@Override
	public Loader<Cursor> onCreateLoader(Bundle args) {
		// Only the main table name shapes the URI, and the args bundle is not read.
		return new CursorLoader(mCtx,
				mContract.createUri(mMainTableName), null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (mListener != null) {
			ContentProviderResponse r = new ContentProviderResponse(data);
			Map<String, String> mapData = null;
			if (r != null && r.success()) {
				mapData = r.getResult(mContract);
			}
			// The handler passes itself, so a listener that serves several loaders can tell which
			// one finished.
			mListener.onEntityShareCreated(this, mapData);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	public void setOnEntityShareCreatedListener(
			OnEntityShareCreatedListener listener) {
		this.mListener = listener;
	}

	public interface OnEntityShareCreatedListener {
		void onEntityShareCreated(LoaderCallbackHandler.LoaderHandler<Cursor> handler,
				Map<String, String> mapData);
	}

}
