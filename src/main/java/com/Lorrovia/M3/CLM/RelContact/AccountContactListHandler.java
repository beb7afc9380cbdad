/*
 * Loads the contacts of one account through a CursorLoader on a URI that the contract builds from
 * the account id. When loading ends, the cursor is wrapped in a ContentProviderResponse and turned
 * into a list of string maps, which goes to the registered listener. A listener must be set before
 * the load ends, or the result is dropped.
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

import java.util.List;
import java.util.Map;

public class AccountContactListHandler implements LoaderCallbackHandler.LoaderHandler<Cursor>{
	private final String mAccountId;
	private final Context mCtx;
	private final ContactContentProvider.AccountContactListContract mContract;
	private OnGetAccountContactListListener mListener;
	
	public AccountContactListHandler(Context ctx, String accountId) {
		this.mAccountId = accountId;
		mCtx = ctx;
		mContract = new ContactContentProvider.AccountContactListContract(LocalContactContentProvider.class);
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(Bundle args) {
		// Projection, selection, selection arguments and sort order are all null, so the provider
		// behind the URI decides which columns and rows come back and in what order.
		return new CursorLoader(mCtx, mContract.createUri(mAccountId), null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Without a listener the loaded cursor is ignored and nothing is kept for later delivery.
		if(mListener != null) {
			List<Map<String, String>> list = null;
			ContentProviderResponse r = new ContentProviderResponse(data);
			
			if(r != null && r.success()) {
				list = r.getResult(mContract);
			}
			
			// The listener gets null when the response does not report success, so it must handle
			// null as well as an empty list; passing this lets one listener tell several handlers
			// apart.
			mListener.onGetAccountContactList(this, list);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
	
	public void setListener(OnGetAccountContactListListener l) {
		mListener = l;
	}
	
	public static interface OnGetAccountContactListListener {
		public void onGetAccountContactList(LoaderCallbackHandler.LoaderHandler<Cursor> h, List<Map<String, String>> result);
	}
}
