/*
 * Supplies a cursor loader that asks the local contact content provider, through the create
 * contract, for a new related-entity contact record for one table. It then turns the loaded cursor
 * into a field map for a listener. The map is null when the response does not report success. A
 * listener must be set before loading finishes, or the result is dropped.
 */
package com.Lorrovia.M3.CLM.RelContact;

import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;

import com.Lorrovia.M3.CLM.Api.LocalContactContentProvider;
import com.branerix.clm.common.LoaderCallbackHandler;
import com.branerix.clm.common.provider.ContactContentProvider;
import com.branerix.clm.common.provider.ContentProviderResponse;

import java.util.Map;

public class RelEntityContactCreateHandler implements
		LoaderCallbackHandler.LoaderHandler<Cursor> {

	private final String mTableName;
	private OnRelEntityContactCreatedListener mListener;
	private final ContactContentProvider.RelEntityCreateContactContract mContract;
	private final Context mCtx;

	public RelEntityContactCreateHandler(Context context, String tableName) {
		this.mTableName = tableName;
		this.mCtx = context;
		this.mContract = new ContactContentProvider.RelEntityCreateContactContract(
				LocalContactContentProvider.class);
	}

	@Override
	public Loader<Cursor> onCreateLoader(Bundle args) {
		// The URI built from the table name carries the whole request, and projection, selection
		// and sort order are all left null.
		return new CursorLoader(mCtx,
				mContract.createUri(mTableName), null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (mListener != null) {
			ContentProviderResponse r = new ContentProviderResponse(data);
			Map<String, String> relContact = null;
			if (r != null && r.success()) {
				relContact = r.getResult(mContract);
			}
			// Called on failure too, in which case the listener receives null instead of a map.
			mListener.OnRelEntityContactCreated(this, relContact);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	public void setListener(OnRelEntityContactCreatedListener listener) {
		this.mListener = listener;
	}

	public interface OnRelEntityContactCreatedListener {
		void OnRelEntityContactCreated(LoaderCallbackHandler.LoaderHandler<Cursor> handler,
				Map<String, String> contact);
	}
}
