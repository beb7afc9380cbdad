/*
 * Runs an activity-share insert or delete off the main thread, in the same way as
 * ActivityNotebookTask. It resolves the activity code over HTTP, requests a token only when the
 * code matches a cached calendar entry type, and hands the operation to the AsyncQueryHandler with
 * a URI from the Office365 share contracts.
 */
package com.Lorrovia.M3.CLM.Office365.Tasks;

import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.Lorrovia.M3.CLM.Api.LocalOffice365ShareContentProvider;
import com.Lorrovia.M3.CLM.Office365.Authentication;
import com.Lorrovia.M3.CLM.Office365.Office365Utils;
import com.branerix.clm.common.provider.Office365ShareContentProvider;

// implements insert and delete tasks for provider
public class ActivityShareTask extends AsyncTask<Void, Void, Void>{

	String mTableName;
	AsyncQueryHandler mHandler;
	Context mContext;
	ContentValues mValues;
	String mOperation;
	String mPrimaryKey;
	
	private final String INSERT = "insert";
	private final String DELETE = "delete";

	/**
	 * This constructor always sets the insert operation, and the values must contain "ActivityID".
	 */
	public ActivityShareTask(Context context, AsyncQueryHandler handler, String tableName, ContentValues values) {
		mContext = context;
		mHandler = handler;
		mTableName = tableName;
		mValues = values;
		mOperation = INSERT;
	}
	
	// Delete util
	public ActivityShareTask(Context context, AsyncQueryHandler handler,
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
			Office365ShareContentProvider.Office365ShareDeleteContract deleteContract = new Office365ShareContentProvider.Office365ShareDeleteContract(
					LocalOffice365ShareContentProvider.class);
			
			String accessToken = "";
			// Unlike the notebook task, the table name is used unchanged in the lookup path and
			// parameter name, so the caller passes the share table itself.
			String activityID = Office365Utils.getActivityID(mContext,mPrimaryKey,mTableName);
			String activityCode = Office365Utils.getActivityCode(mContext,activityID);
			
			if (Office365Utils.isValidOffice365EntryType(mContext, activityCode)) {
				accessToken = Authentication.acquireAccessToken(mContext);
			}
			
			// The handler token is 0 here and 1 for inserts, and AsyncQueryHandler passes that
			// token back to its completion callbacks.
			mHandler.startDelete(0, mTableName, deleteContract.createUri(mTableName, mPrimaryKey, accessToken), null, null);

			break;

		case INSERT:
			Office365ShareContentProvider.Office365ShareSaveContract saveContract = new Office365ShareContentProvider.Office365ShareSaveContract(
					LocalOffice365ShareContentProvider.class);
			
			String insertAccessToken = "";
			String insertActivityCode = Office365Utils.getActivityCode(mContext,mValues.getAsString("ActivityID"));
			
			if (Office365Utils.isValidOffice365EntryType(mContext, insertActivityCode)) {
				insertAccessToken = Authentication.acquireAccessToken(mContext);
			}
			
			// Added even when empty, so the provider always finds an AccessToken value.
			mValues.put("AccessToken", insertAccessToken);
			mHandler.startInsert(1, mTableName,saveContract.createUri(mTableName), mValues);

			break;
		}
		return null;
	}

}
