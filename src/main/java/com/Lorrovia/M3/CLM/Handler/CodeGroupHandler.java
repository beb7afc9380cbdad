/*
 * Loads the codes of one named code group through LocalCodeGroupContentProvider and passes them to
 * a listener. The group name is built into the URI of the CursorLoader made in onCreateLoader.
 * When loading finishes, the cursor is wrapped in a ContentProviderResponse and, on success, read
 * as a list of Code. Nothing is delivered on failure, and a listener set after the load has
 * finished receives nothing.
 */
package com.Lorrovia.M3.CLM.Handler;

import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;

import com.Lorrovia.M3.CLM.Api.LocalCodeGroupContentProvider;
import com.branerix.clm.common.LoaderCallbackHandler;
import com.branerix.clm.common.model.Code;
import com.branerix.clm.common.provider.CodeContentProvider;
import com.branerix.clm.common.provider.ContentProviderResponse;

import java.util.List;

/**
 * Asynchronously loads the codes of a code group.
 *
 */
public class CodeGroupHandler implements LoaderCallbackHandler.LoaderHandler<Cursor> {

	private final Context mCtx;
	private final CodeContentProvider.CodeContract mContract;
	private CodeGroupHandler.OnReceivedCodeGroupListener mListener = null;
	/**
	 * Part of the query URI and fixed for the handler's lifetime; another group needs a new
	 * handler.
	 */
	private final String mCodeGroupName;
	
	public CodeGroupHandler(Context context, String codeGroupName) 
	{
		mCtx = context;
		mCodeGroupName = codeGroupName;
		mContract = new CodeContentProvider.CodeContract(LocalCodeGroupContentProvider.class);
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(Bundle args) 
	{
		return new CursorLoader(mCtx, mContract.createUri(mCodeGroupName), null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) 
	{
		final ContentProviderResponse r = new ContentProviderResponse(data);
		// A failed response ends here with no callback and no error reported.
		if (r != null && r.success()) 
		{
			final List<Code> result = r.getResult(mContract);
			
			if (mListener!=null)
			{
				// The handler passes itself, so one listener can serve several loaders and tell
				// them apart.
				mListener.onReceivedCodeGroup(this, result);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) 
	{
		// Nothing to do
	}

	/**
	 * Receives the codes of the code group once they have been loaded
	 *
	 */
	public interface OnReceivedCodeGroupListener
	{
		void onReceivedCodeGroup(LoaderCallbackHandler.LoaderHandler<Cursor> loader,  List<Code> codes);
	}

	/**
	 * Sets the onReceivedCodeGroupListener which is activated when the code group has retrieved successfully
	 * @param listener
	 */
	public void setOnReceivedCodeGroupListener(CodeGroupHandler.OnReceivedCodeGroupListener listener)
	{
		mListener = listener;
	}
}
