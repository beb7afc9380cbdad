/*
 * Loads the account menu for a form factor through LocalMenuContentProvider and passes it to a
 * listener. onCreateLoader points a CursorLoader at the contract URI built from the form factor.
 * onLoadFinished wraps the returned cursor in a ContentProviderResponse and, on success, reads an
 * AccountMenu from it. A failed response, or no listener at that moment, produces no callback, and
 * nothing is kept for a listener set later.
 */
package com.Lorrovia.M3.CLM.Handler;

import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;

import com.Lorrovia.M3.CLM.Api.LocalMenuContentProvider;
import com.branerix.clm.common.LoaderCallbackHandler;
import com.branerix.clm.common.model.AccountMenu;
import com.branerix.clm.common.provider.ContentProviderResponse;
import com.branerix.clm.common.provider.MenuContentProvider;

/**
 * Asynchronously loads the account menu based on the form factor.
 */
public class AccountMenuHandler implements LoaderCallbackHandler.LoaderHandler<Cursor> {

	private final Context mCtx;
	private final MenuContentProvider.AccountMenuContract mContract;
	private AccountMenuHandler.OnReceivedAccountMenuListener mListener = null;
	/**
	 * Fixed at construction, so a different form factor needs a new handler.
	 */
	private final int mFormFactor;;
	
	public AccountMenuHandler(Context context, int formFactor) 
	{
		mCtx = context;
		mFormFactor = formFactor;
		mContract = new MenuContentProvider.AccountMenuContract(LocalMenuContentProvider.class);
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(Bundle args) 
	{
		return new CursorLoader(mCtx, mContract.createUri(mFormFactor), null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) 
	{
		final ContentProviderResponse r = new ContentProviderResponse(data);
		// Only a successful response is read; a failure is dropped without any notice to the
		// listener.
		if (r != null && r.success()) 
		{
			final AccountMenu result = r.getResult(mContract);
			
			if (mListener!=null)
			{
				// The handler passes itself, so a listener shared by several loaders can tell
				// which one finished.
				mListener.onReceivedAccountMenu(this, result);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) 
	{
		// Nothing to do
	}

	/**
	 * Receives the account menu once it has been loaded
	 *
	 */
	public interface OnReceivedAccountMenuListener
	{
		void onReceivedAccountMenu(LoaderCallbackHandler.LoaderHandler<Cursor> loader,  AccountMenu menu);
	}

	/**
	 * Sets the onReceivedAccountMenuListener which is activated when the account menu has retrieved successfully
	 * @param listener
	 */
	public void setOnReceivedAccountMenuListener(AccountMenuHandler.OnReceivedAccountMenuListener listener)
	{
		mListener = listener;
	}
}
