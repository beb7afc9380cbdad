/*
 * Loads the entity permission table for one CRM user id from the local permission provider and
 * passes it to a listener. The id is fixed at construction and becomes part of the contract URI
 * when the loader is created. onLoadFinished decodes the cursor with the same contract, so the URI
 * and the result type stay paired.
 */
package com.Lorrovia.M3.CLM.Login;

import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;

import com.Lorrovia.M3.CLM.Api.LocalPermissionContentProvider;
import com.branerix.clm.common.LoaderCallbackHandler;
import com.branerix.clm.common.model.EntityPermissionTable;
import com.branerix.clm.common.provider.ContentProviderResponse;
import com.branerix.clm.common.provider.EntityPermissionContentProvider;

/**
 * This class is responsible for fetching
 * a {@link EntityPermissionTable} object
 * from the local database.
 */

public class EntityPermissionHandler implements
		LoaderCallbackHandler.LoaderHandler<Cursor> {

	private EntityPermissionContentProvider.EntityPermissionContract mContract = null;
	private Context mCtx = null;
	private String mCrmUserId = null;

	/**
	 * The handler itself is passed back so a listener serving several loaders can tell which one
	 * finished. permissionTable is null when the response does not report success.
	 */
	public static interface OnGetEntityPermissionTableListener {
		void onGetEntityPermissionTable(
				LoaderCallbackHandler.LoaderHandler<Cursor> handler,
				EntityPermissionTable permissionTable);
	}

	private OnGetEntityPermissionTableListener mListener = null;

	public EntityPermissionHandler(
			Context ctx,
			String crmUserId) {

		mContract =
				new EntityPermissionContentProvider.EntityPermissionContract(
						LocalPermissionContentProvider.class);

		mCtx = ctx;
		mCrmUserId = crmUserId;
	}

	@Override
	public Loader<Cursor> onCreateLoader(Bundle args) {
		return new CursorLoader(mCtx,
				mContract.createUri(mCrmUserId),
				null,
				null,
				null,
				null);
	}

	@Override
	public void onLoadFinished(
			Loader<Cursor> loader, Cursor data) {

		// The cursor is wrapped and decoded only when a listener is set; otherwise the load result
		// is ignored.
		if(mListener != null){
			ContentProviderResponse result =
					new ContentProviderResponse(data);

			EntityPermissionTable permission = null;

			if(result != null && result.success()) {
				permission = result.getResult(mContract);
			}

			mListener.onGetEntityPermissionTable(
					this,
					permission);

		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	/**
	 * Set this before the load finishes, because onLoadFinished checks for a listener only when it
	 * runs. A listener set afterwards never receives the table that was already delivered.
	 */
	public void setOnGetEntityPermissionTableListener(
	    OnGetEntityPermissionTableListener listener){
		 mListener = listener;
	}
}
