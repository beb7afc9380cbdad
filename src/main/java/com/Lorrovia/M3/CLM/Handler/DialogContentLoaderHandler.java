package com.Lorrovia.M3.CLM.Handler;

import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;

import com.Lorrovia.M3.CLM.Api.LocalDialogContentProvider;
import com.branerix.clm.common.LoaderCallbackHandler;
import com.branerix.clm.common.model.Dialog;
import com.branerix.clm.common.provider.ContentProviderResponse;
import com.branerix.clm.common.provider.DialogContentProvider;

/**
 * Asynchronously loads the dialog content of a table.
 */
public class DialogContentLoaderHandler implements LoaderCallbackHandler.LoaderHandler<Cursor> {

	private final Context mContext;
	private final String mTableId;
	private final DialogContentProvider.DialogContract mContract;
	private final int mFormFactor;
	private DialogContentLoaderHandlerListener mListener;
	
	public DialogContentLoaderHandler(Context context, int formFactor, String tableId) 
	{
		mContext = context;
		mFormFactor = formFactor;
		mTableId = tableId ;
		mContract = new DialogContentProvider.DialogContract(LocalDialogContentProvider.class);
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(Bundle args) 
	{
		// The query URI is built from the table id, and the loader args are ignored.
		return new CursorLoader(mContext, mContract.createUri("1", mTableId), null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) 
	{
		final ContentProviderResponse r = new ContentProviderResponse(data);
		// Only a successful response with a listener set produces a callback. Failures end
		// silently.
		if (r.success() && mListener != null)  
		{
			Dialog dialog = r.getResult(mContract);
			mListener.onDialogContentLoaderHandlerLoadFinished(this, dialog);
		}
		
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) 
	{
		// Nothing to do
	}
	
	/**
	 * Adds a listener to receive a response when the loader has retrieved the data from the data source
	 */
	public void setListener(DialogContentLoaderHandlerListener listener) 
	{
		// Replaces any earlier listener. Only a listener set before the load finishes is called.
		mListener = listener;
	}
	
	/**
	 * An interface implementor can receive the results of a data request
	 */
	public interface DialogContentLoaderHandlerListener
	{
		public void onDialogContentLoaderHandlerLoadFinished(LoaderCallbackHandler.LoaderHandler<Cursor> loader,  Dialog dialog);
	}

}
