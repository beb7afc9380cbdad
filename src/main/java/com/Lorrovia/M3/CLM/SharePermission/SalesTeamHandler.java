/*
 * Supplies a cursor loader that reads the sales teams from the local users and sales team content
 * provider and delivers them to a listener as a list of SalesTeam objects. The list is passed only
 * when the response reports success, and null otherwise. With no listener set, the result is
 * discarded.
 */
package com.Lorrovia.M3.CLM.SharePermission;

import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;

import com.Lorrovia.M3.CLM.Api.LocalUsersSalesTeamContentProvider;
import com.branerix.clm.common.LoaderCallbackHandler;
import com.branerix.clm.common.model.SalesTeam;
import com.branerix.clm.common.provider.ContentProviderResponse;
import com.branerix.clm.common.provider.UsersAndTeamContentProvider;

import java.util.List;

public class SalesTeamHandler implements LoaderCallbackHandler.LoaderHandler<Cursor> {

	private OnSalesTeamListReceivedListener mListener;
	private UsersAndTeamContentProvider.SalesTeamContract mContract;
	private Context mCtx;

	public SalesTeamHandler(Context context) {
		this.mCtx = context;
		mContract = new UsersAndTeamContentProvider.SalesTeamContract(
				LocalUsersSalesTeamContentProvider.class);

	}

	@Override
	public Loader<Cursor> onCreateLoader(Bundle args) {
		// The URI takes no arguments, so every load asks for the same full sales team list, and
		// the args bundle is not read.
		return new CursorLoader(mCtx, mContract.createUri(),
				null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		ContentProviderResponse r = new ContentProviderResponse(data);
		if (mListener != null) {
			List<SalesTeam> salesTeamList = null;
			if (r != null && r.success()) {
				salesTeamList = r.getResult(mContract);
			}
			// The handler passes itself as the first argument, so the listener can match the
			// result to its loader.
			mListener.OnSalesTeamListReceived(this, salesTeamList);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	public void setOnSalesTeamListReceivedListener(
			OnSalesTeamListReceivedListener listener) {
		this.mListener = listener;
	}

	public interface OnSalesTeamListReceivedListener {
		void OnSalesTeamListReceived(LoaderCallbackHandler.LoaderHandler<Cursor> handler,
				List<SalesTeam> salesTeamList);
	}

}
