/*
 * Deletes one FilterRow on the server through an HTTP DELETE and reports success to a listener. An
 * optional ProgressDialog is shown in onPreExecute and dismissed in onPostExecute or onCancelled.
 * doInBackground takes the entity name as its first argument and calls the RemoveByID endpoint,
 * falling back to the Delete endpoint on a 404. It reads the server's true or false answer from
 * the response body, and onPostExecute passes the row and that answer to the listener.
 */
package com.Lorrovia.M3.CLM.FilterList;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.Lorrovia.M3.CLM.Model.FilterRow;
import com.Lorrovia.M3.CLM.Office365.Authentication;
import com.Lorrovia.M3.CLM.Office365.Office365Utils;
import com.branerix.clm.common.provider.HttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.HttpURLConnection;

public class FilterListItemDeleter extends AsyncTask<String, Void, Boolean> {
	
	public interface OnFilterListItemDeletedListener {
		public void OnFilterListItemDeleted(FilterRow row, boolean isSuccessful);
	}

	/**
	 * Null when the two-argument constructor is used; each dialog call checks for that.
	 */
	private ProgressDialog mDialog;
	private OnFilterListItemDeletedListener mListener;
	private FilterRow mRow;
	private Context mContext;
	
	public FilterListItemDeleter(Context ctx, FilterRow r) {
		mContext = ctx;
		mRow = r;
	}
	
	public FilterListItemDeleter(Context ctx, FilterRow r, ProgressDialog d) {
		mContext = ctx;
		mDialog = d;
		mRow = r;
	}
	
	@Override
	protected void onPreExecute() {
		if (mDialog != null)
			mDialog.show();
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		Uri.Builder b = HttpClient.newHttpUrlBuilder(mContext);
		// Base URL shared by every request below; the entity path and query string are appended to
		// it as plain text.
		String url = b.build().toString();
		Request req;
		// When Office365Utils.isOffice365Enabled holds for the entity name, an AccessToken
		// parameter is appended. The activity code looked up from the row's primary key decides
		// whether that token is actually fetched or stays null.
		if (Office365Utils.isOffice365Enabled(mContext, params[0])) {
			String token = null;
			final String code = Office365Utils.getActivityCode(mContext, mRow.getPrimaryKey());
			if (Office365Utils.isValidOffice365EntryType(mContext, code)) 
				token = Authentication.acquireAccessToken(mContext);
			
			// For entity "Lead" with key 42, the URL is the base plus "/Lead/RemoveByID?LeadID=42".
			// A token is acquired only for valid Office 365 entry types.
			req = HttpClient.newRequestBuilder(mContext).delete().url(url + "/" + params[0] + "/RemoveByID?" + params[0] + "ID=" + mRow.getPrimaryKey() + "&AccessToken=" + token).build();
		} else 
			req = HttpClient.newRequestBuilder(mContext).delete().url(url + "/" + params[0] + "/RemoveByID?" + params[0] + "ID=" + mRow.getPrimaryKey()).build();
		

		boolean result = false;
		Response res = HttpClient.INSTANCE.execute(req);
		if (res != null) {
			// Fall back to the older delete endpoint when RemoveByID is not available
			if (res.code() == HttpURLConnection.HTTP_NOT_FOUND) {
				if (Office365Utils.isOffice365Enabled(mContext, params[0])) {
					String token = null;
					final String code = Office365Utils.getActivityCode(mContext, mRow.getPrimaryKey());
					if (Office365Utils.isValidOffice365EntryType(mContext, code)) 
						token = Authentication.acquireAccessToken(mContext);
					
					// For entity "Lead" with key 42, this retry targets the base plus
					// "/Lead/Delete?LeadID=42", following the same token rule as the first
					// request.
					req = HttpClient.newRequestBuilder(mContext).delete().url(url + "/" + params[0] + "/Delete?" + params[0] + "ID=" + mRow.getPrimaryKey() + "&AccessToken=" + token).build();
				} else
					req = HttpClient.newRequestBuilder(mContext).delete().url(url + "/" + params[0] + "/Delete?" + params[0] + "ID=" + mRow.getPrimaryKey()).build();

				
				res = HttpClient.INSTANCE.execute(req);
				// A missing retry response or any retry status other than 200 ends the task with
				// false.
				if ((res == null) || (res != null && res.code() != HttpURLConnection.HTTP_OK))
					return result;
			} else if (res.code() != HttpURLConnection.HTTP_OK)
				return result;
			try {
				// Boolean.parseBoolean returns true only for the text "true" in any letter case.
				// Any other body, or an IOException caught below, leaves the result false.
				result = Boolean.parseBoolean(res.body().string());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	@Override
	protected void onCancelled(Boolean result) {
		super.onCancelled(result);
		if (mDialog != null)
			mDialog.dismiss();		
	}
	
	/**
	 * The dialog is dismissed and released before the listener, if one is set, receives the row
	 * together with the result.
	 */
	@Override
	protected void onPostExecute(Boolean result) {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		if (mListener != null)
			mListener.OnFilterListItemDeleted(mRow, result);		
	}
	
	public void setOnFilterListItemDeletedListener(OnFilterListItemDeletedListener l) {
		mListener = l;
	}
	
}
