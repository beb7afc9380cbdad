/*
 * Runs a notebook insert, update or delete off the main thread. It looks up the activity's type
 * code over HTTP, and requests an Office365 token only when that code matches a cached calendar
 * entry type. It then passes the operation to the NotebookAsyncHandler with a URI from the
 * matching Office365 notebook contract. When the type does not match, the token is the empty
 * string.
 */
package com.Lorrovia.M3.CLM.Office365.Tasks;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.Lorrovia.M3.CLM.Api.LocalOffice365NotebookContentProvider;
import com.Lorrovia.M3.CLM.NotebookDialog.NotebookAsyncHandler;
import com.Lorrovia.M3.CLM.Office365.Authentication;
import com.Lorrovia.M3.CLM.Office365.Office365Utils;
import com.branerix.clm.common.provider.Office365NotebookContentProvider;

// implements insert, update and delete tasks for provider
public class ActivityNotebookTask extends AsyncTask<Void, Void, Void> {

	String mTableName;
	NotebookAsyncHandler mHandler;
	Context mContext;
	/**
	 * Set only by the insert/update constructor; the delete path never reads it.
	 */
	ContentValues mValues;
	String mOperation;
	/**
	 * Set only by the delete constructor.
	 */
	String mPrimaryKey;
	
	private final String INSERT = "insert";
	private final String UPDATE = "update";
	private final String DELETE = "delete";

	/**
	 * The operation must equal "insert", "update" or "delete". Any other string does nothing, and
	 * a null one throws NullPointerException at the string switch.
	 */
	public ActivityNotebookTask(Context context, NotebookAsyncHandler handler,
			String tableName, ContentValues values, String operation) {
		mContext = context;
		mHandler = handler;
		mTableName = tableName;
		mValues = values;
		mOperation = operation;
	}
	
	// Delete util
	public ActivityNotebookTask(Context context, NotebookAsyncHandler handler,
			String tableName, String primaryKey) {
		mContext = context;
		mHandler = handler;
		mTableName = tableName;
		mPrimaryKey = primaryKey;
		mOperation = DELETE;
	}

	@Override
	protected Void doInBackground(Void... params) {

		switch (mOperation) {
		
		case DELETE:
			Office365NotebookContentProvider.Office365NotebookDeleteContract deleteContract = new Office365NotebookContentProvider.Office365NotebookDeleteContract(
					LocalOffice365NotebookContentProvider.class);
			
			String accessToken = "";
			// The key belongs to the notebook table, so the lookup uses mTableName plus
			// "Notebook". For "Activity" this means two requests: ActivityNotebook/Get for the
			// ActivityID, then Activity/Get for its code.
			String activityID = Office365Utils.getActivityID(mContext,mPrimaryKey,mTableName+"Notebook");
			String activityCode = Office365Utils.getActivityCode(mContext,activityID);
			
			// The token stays empty unless the code matches, and acquireAccessToken may still
			// return null if authentication fails.
			if (Office365Utils.isValidOffice365EntryType(mContext, activityCode)) {
				accessToken = Authentication.acquireAccessToken(mContext);
			}
			
			// A delete has no values, so the token travels inside the URI together with the table
			// and the key.
			mHandler.startDelete(0, mTableName, deleteContract.createUri(mTableName, mPrimaryKey, accessToken), null, null);

			break;
		case INSERT:
			Office365NotebookContentProvider.Office365NotebookSaveContract insertContract = new Office365NotebookContentProvider.Office365NotebookSaveContract(
					LocalOffice365NotebookContentProvider.class);
			
			String insertAccessToken = "";
			// Insert and update take the ActivityID directly from the values, so only the code
			// lookup request is made.
			String insertActivityCode = Office365Utils.getActivityCode(mContext,mValues.getAsString("ActivityID"));
			
			if (Office365Utils.isValidOffice365EntryType(mContext, insertActivityCode)) {
				insertAccessToken = Authentication.acquireAccessToken(mContext);
			}
			
			// Always added, as "" when the type does not match, so the provider receives an
			// AccessToken value every time.
			mValues.put("AccessToken", insertAccessToken);
			mHandler.startInsert(0, mTableName,insertContract.createUri(mTableName), mValues);

			break;

		case UPDATE:
			Office365NotebookContentProvider.Office365NotebookUpdateContract updateContract = new Office365NotebookContentProvider.Office365NotebookUpdateContract(
					LocalOffice365NotebookContentProvider.class);
			
			String updateAccessToken = "";
			String updateActivityCode = Office365Utils.getActivityCode(mContext,mValues.getAsString("ActivityID"));
			
			if (Office365Utils.isValidOffice365EntryType(mContext, updateActivityCode)) {
				updateAccessToken = Authentication.acquireAccessToken(mContext);
			}
			
			mValues.put("AccessToken", updateAccessToken);
			mHandler.startUpdate(0, mTableName,updateContract.createUri(mTableName), mValues, null, null);

			break;
		}
		return null;
	}

}
