/*
 * Loads the list of users from the local users and sales team provider through a CursorLoader and
 * reports it to one listener. onCreateLoader asks the contract for a URI with no arguments, and
 * onLoadFinished parses the cursor with the same contract. When a listener is set it is called
 * even if the response did not succeed, and then it receives null, so callers must handle a null
 * list.
 */
package com.Lorrovia.M3.CLM.Handler;

import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.Lorrovia.M3.CLM.Api.LocalUsersSalesTeamContentProvider;
import com.branerix.clm.common.LoaderCallbackHandler;
import com.branerix.clm.common.model.CRMUserLight;
import com.branerix.clm.common.provider.ContentProviderResponse;
import com.branerix.clm.common.provider.UsersAndTeamContentProvider;

import java.util.List;

public class UsersListHandler implements LoaderCallbackHandler.LoaderHandler<Cursor> {
	
	private UsersAndTeamContentProvider.UsersContract	mContract;
	private Context								mContext;
	private OnUsersListReceivedListener			mListener;
	
	public UsersListHandler(Context context) {
		mContract	= new UsersAndTeamContentProvider.UsersContract(LocalUsersSalesTeamContentProvider.class);
		mContext	= context;
	}

	@Override
	public Loader<Cursor> onCreateLoader(Bundle bundle) {
		Uri uri = mContract.createUri();
		return new CursorLoader(mContext, uri, null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		ContentProviderResponse r	= new ContentProviderResponse(data);
		// Stays null unless the response succeeds, and that null is passed on to the listener.
		List<CRMUserLight> users	= null;
		// Without a listener the cursor is still wrapped, but the result is discarded.
		if(mListener != null) {
			if(r != null && r.success())
				users = r.getResult(mContract);
			
			mListener.OnUsersListReceived(this, users);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {}
	
	public void setOnUsersListReceived(OnUsersListReceivedListener listener) {
		mListener = listener;
	}
	
	public interface OnUsersListReceivedListener {
		public void OnUsersListReceived(LoaderCallbackHandler.LoaderHandler<Cursor> handler, List<CRMUserLight> users);
	}

}
