/*
 * Looks up the local user profile for the username held in CurrentContext and hands the resulting
 * User to one listener. The loader framework calls onCreateLoader to build a CursorLoader on the
 * profile contract's URI, then calls onLoadFinished, which turns the cursor into a User through
 * the same contract.
 */
package com.Lorrovia.M3.CLM.Login;

import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;

import com.Lorrovia.M3.CLM.Api.LocalUserContentProvider;
import com.branerix.clm.common.CurrentContext;
import com.branerix.clm.common.LoaderCallbackHandler;
import com.branerix.clm.common.model.User;
import com.branerix.clm.common.provider.ContentProviderResponse;
import com.branerix.clm.common.provider.UserContentProvider;

/**
 * This class is responsible for fetching a
 * User object from the local database
 */

public class CRMUserIDHandler implements LoaderCallbackHandler.LoaderHandler<Cursor> {
	/**
	 * Receives the loaded User, or null when the cursor is null or the response does not report
	 * success.
	 */
	public static interface GetCRMUserListener {
		public abstract void getCRMUser(User user);
	}

	private Context mCtx = null;
	private CurrentContext mCurrentCtx = null;
	private GetCRMUserListener mListener;
	private UserContentProvider.UserProfileContract mUserContract = null;

	public void setGetCRMUserListener(GetCRMUserListener listener) {
		mListener = listener;
	}

	public CRMUserIDHandler(Context context) {
		mCtx = context;

		mCurrentCtx = CurrentContext.getInstance(context);

		mUserContract = new UserContentProvider.UserProfileContract(LocalUserContentProvider.class);
	}

	@Override
	public Loader<Cursor> onCreateLoader(Bundle args) {
		// The username is read when the loader is created, not in the constructor, so the query
		// uses whatever CurrentContext holds at that moment.
		return new CursorLoader(mCtx,
				mUserContract.createUri(mCurrentCtx.getUsername()),
				null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

		ContentProviderResponse resp = null;

		// A null cursor leaves resp null, and the listener is then given a null user.
		if (data != null) {
			resp = new ContentProviderResponse(data);
		}

		// Without a listener the loaded result is dropped.
		if (mListener != null) {
			User user = null;

			if (resp != null) {
				if (resp.success()) {
					user = resp.getResult(mUserContract);
				}
			}


			mListener.getCRMUser(user);
		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

}
