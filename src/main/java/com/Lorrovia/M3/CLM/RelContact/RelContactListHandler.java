/*
 * Loads the contacts related to one entity through a CursorLoader and hands them to one listener
 * as a list of string maps. The table name and primary key given to the constructor build the
 * query URI. The listener, set with setListener, receives the converted rows once the load
 * finishes.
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

/**
 * The handler that provides the related entity of contact objects which is to be displayed on the popup 
 */
public class RelContactListHandler implements LoaderCallbackHandler.LoaderHandler<Cursor> {

	private final ContactContentProvider.RelEntityGetContactListContract mContract;
	private final Context mCtx;
	private final String mTableName;
	private final String mPrimaryKey;
	private OnGetRelContactListListener mListener;
	/**
	 * @param context The context to use
	 */
	public RelContactListHandler(Context context, String tableName, String primaryKey) {
		mCtx = context;
		mTableName = tableName;
		mPrimaryKey = primaryKey;
		mContract = new ContactContentProvider.RelEntityGetContactListContract(LocalContactContentProvider.class);
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(Bundle extras) {
		// The URI alone selects the rows; projection, selection and sort order are all null.
		return new CursorLoader(mCtx, mContract.createUri(mTableName, mPrimaryKey), null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Stays null when the response reports failure, and the listener then receives null.
		List<Map<String, String>> data = null;
		// Without a listener nothing is converted or delivered.
		if(mListener != null) {
			ContentProviderResponse response = new ContentProviderResponse(cursor);
			if(response != null && response.success()) {
				data = response.getResult(mContract);
			}
			// Closed before delivery, so the listener gets only the converted maps.
			cursor.close();
			mListener.onGetRelContactList(this, data);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		
	}
	
	public void setListener(OnGetRelContactListListener listener) {
		mListener = listener;
	}
	
	public interface OnGetRelContactListListener {
		public void onGetRelContactList(LoaderCallbackHandler.LoaderHandler<Cursor> loader, List<Map<String, String>> entityList);
	}
	
}
