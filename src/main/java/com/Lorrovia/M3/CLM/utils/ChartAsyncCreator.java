/*
 * Fetches the filter content for a field's chart filter group off the UI thread and hands the
 * parsed rows back on it. doInBackground builds a GET to Filter/GetFilterContent with the group ID
 * as the FilterGroupID query parameter, runs it through the shared HttpClient and reads a 200 body
 * as FilterData JSON. onPostExecute then passes the Field and the rows to the listener. The
 * listener must be set before the task finishes, or the result is dropped.
 */
package com.Lorrovia.M3.CLM.utils;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.Lorrovia.M3.CLM.Model.FilterData;
import com.Lorrovia.M3.CLM.Model.FilterRow;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.branerix.clm.common.model.Field;
import com.branerix.clm.common.provider.HttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.List;

public class ChartAsyncCreator extends AsyncTask<String, Void, List<FilterRow>> {
	
	/**
	 * Held strongly: the only listener is an anonymous object that nothing else keeps during the
	 * load.
	 */
	private OnChartCreatedListener mListener;
	private Context mContext;
	private Field mField;
	
	public ChartAsyncCreator(Context context, Field field) {
		mContext = context;
		mField = field;
	}
	
	@Override
	protected List<FilterRow> doInBackground(
			String... params) {

		// Stays null unless a response arrives with status 200 and parses to non-null FilterData,
		// so the listener receives null for a failed or empty load and must handle it.
		List<FilterRow> rows = null;
		
		final Uri.Builder httpUri = HttpClient.newHttpUrlBuilder(mContext);
		httpUri.appendEncodedPath("Filter/GetFilterContent");
		httpUri.appendQueryParameter("FilterGroupID", mField.getChartfiltergroupid());
        
		Request.Builder requestBuilder = HttpClient.newRequestBuilder(mContext);
		requestBuilder.url(httpUri.build().toString());
		requestBuilder.get();
		
		Response response = HttpClient.INSTANCE.execute(requestBuilder.build());
		
		if (null != response) {
            if (HttpURLConnection.HTTP_OK == response.code()) {
            	InputStreamReader isr = new InputStreamReader(response.body().byteStream());
                JsonReader reader = new JsonReader(isr);
                Gson gson = new GsonBuilder().create();
                FilterData data = gson.fromJson(reader, FilterData.class);
                if (null != data)
                    rows = data.getFilterRow();
            }
		}
		
		return rows;
	}
	 @Override
    protected void onPostExecute(List<FilterRow> rows) {
		if (null != mListener) {
            mListener.onChartCreated(mField, rows);
		}
    }

	public void setOnChartCreatedListener(OnChartCreatedListener listener) {
		mListener = listener;
	}
	
	public interface OnChartCreatedListener {
		void onChartCreated(Field field, List<FilterRow> rows);
	}
}
