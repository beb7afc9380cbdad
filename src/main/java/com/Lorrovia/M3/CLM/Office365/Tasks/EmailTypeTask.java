/*
 * Fetches the configured email application type from DBRegistry/GetNotesOrOutlook as a plain
 * integer body in the background. AsyncTask delivers the result to the listener on the main
 * thread; OutlookSettings caches it for Office365Utils.isOffice365Enabled.
 */
package com.Lorrovia.M3.CLM.Office365.Tasks;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.branerix.clm.common.provider.HttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

public class EmailTypeTask extends AsyncTask<Void, Void, Integer> {

	public interface OnReceivedEmailTypeListener {
		void OnReceivedEmailType(Integer result);
	}

	private OnReceivedEmailTypeListener mListener;
	private Context mContext;

	public EmailTypeTask(Context context) {

		mContext = context;
	}

	protected Integer doInBackground(Void... params) {
		Uri.Builder uri = HttpClient.newHttpUrlBuilder(mContext);
		uri.appendEncodedPath("DBRegistry/GetNotesOrOutlook");
		final Request req = HttpClient.newRequestBuilder(mContext)
				.url(uri.toString()).build();
		// Stays 0 if the request fails or the body is not an integer, the same default
		// getEmailApplicationFromCache uses when nothing is cached.
		Integer emailActionType = 0;
		try {
			Response res = HttpClient.INSTANCE.execute(req);
			emailActionType = Integer.parseInt(res.body().string());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return emailActionType;
	}

	protected void onPostExecute(Integer result) {
		if (mListener != null) {
			mListener.OnReceivedEmailType(result);
		}
	}

	/**
	 * Must be set before the task finishes, because without a listener the result is dropped.
	 */
	public void setOnReceivedEmailTypeListener(OnReceivedEmailTypeListener l) {
		mListener = l;
	}
}
