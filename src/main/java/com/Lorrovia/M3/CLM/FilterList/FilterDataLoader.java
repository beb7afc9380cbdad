/*
 * Downloads filter data over HTTP on a background thread and hands the parsed FilterData to a
 * listener on the UI thread. doInBackground fetches the URL passed as the first execute argument
 * through the shared HttpClient and streams a 200 response body into Gson. onPostExecute then
 * calls the listener set by setOnFilterDataLoadedListener, which must be set before the task
 * finishes.
 */
package com.Lorrovia.M3.CLM.FilterList;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.branerix.clm.common.model.FilterData;
import com.branerix.clm.common.provider.HttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;

public class FilterDataLoader extends AsyncTask<String, Void, FilterData> {
	
	private OnFilterDataLoadedListener mListener;
	private Context mCtx;
	private boolean mUsePaging;
	
	public interface OnFilterDataLoadedListener {
		
		public void onFilterDataLoaded(FilterData fd);
	}

	public FilterDataLoader(Context ctx, boolean usePaging) {
		mCtx = ctx;
		mUsePaging = usePaging;
	}
	
	@Override
	protected FilterData doInBackground(String... params) {
		Request request = HttpClient.newRequestBuilder(mCtx).url(params[0]).build();
		Response response;

		Gson gson = new GsonBuilder().create();

		FilterData filterData = null;
		response = HttpClient.INSTANCE.execute(request);
		// No response, or any status other than HTTP 200, leaves filterData null. A
		// JsonParseException is printed and also yields null, so the listener must accept null.
		if (response != null && response.code() == HttpURLConnection.HTTP_OK) {
			JsonReader jsonReader = new JsonReader(new InputStreamReader(response.body().byteStream()));
			try {
				filterData = gson.fromJson(jsonReader, FilterData.class);
			} catch (JsonParseException e) {
				e.printStackTrace();
			}
		}
		return filterData;
	}
	
	@Override
	protected void onPostExecute(FilterData fd) {
		mListener.onFilterDataLoaded(fd);
	}
	
	public void setOnFilterDataLoadedListener(OnFilterDataLoadedListener l) {
		mListener = l;
	}
	
	private void createUrl(String filterGroupId, String filterID) {
	}
	
}
