/*
 * Loads the codes of one code group from the server in the background and delivers them to a
 * listener together with the group name, sorted with CodeComparator. The group name is the first
 * argument to execute(). It is kept in a field so that onPostExecute, which only receives the
 * list, can report which group the list belongs to. An IOException leaves the list null, and null
 * is passed on unsorted.
 */
package com.Lorrovia.M3.CLM.Detail;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.Lorrovia.M3.CLM.Comparator.CodeComparator;
import com.branerix.clm.common.model.Code;
import com.branerix.clm.common.provider.HttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class CodeTasks extends AsyncTask<String, Void, List<Code>>{
	private Context mContext;
	private OnReceivedCodesListener mListener;
	/**
	 * Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
	 * background step has finished.
	 */
	private String mCodeGroupName;
	
	public CodeTasks( Context context ){
		mContext = context;
	}
	
	@Override
	protected List<Code> doInBackground(String... params) {
		List<Code> codeList = null;
		Uri.Builder urlBuilder = HttpClient.newHttpUrlBuilder(mContext);
		// execute() must be given at least one argument; with none, this index throws.
		mCodeGroupName = params[0];
		
		urlBuilder.appendEncodedPath("Code/GetCodeDescriptionListFromCodeGroupName")
		.appendQueryParameter("CodeGroupName", mCodeGroupName);
		
		Request req = HttpClient.newRequestBuilder(mContext)
				.url(urlBuilder.build().toString())
				.build();
		
		
		try {
			Response res = HttpClient.INSTANCE.execute(req);
			String json = res.body().string();
			
			// The JSON reply is converted into a list of Code objects by the client's converter.
			codeList = HttpClient.newJSONConverter(json).getResultAsList(Code.class);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		return codeList;
	}
	
	@Override
	protected void onPostExecute(List<Code> result) {
		if( mListener != null ){
			// result is null when the request failed
			if( result != null ){
				// The list is sorted in place, so the listener receives the same list object in
				// CodeComparator order.
				Collections.sort(result, new CodeComparator());
			}
			mListener.onReceivedCodes(mCodeGroupName, result);
		}
	}
	
	public void setOnReceivedCodesListener( OnReceivedCodesListener listener ){
		mListener = listener;
	}
	
	public interface OnReceivedCodesListener{
		public void onReceivedCodes( String codeGroupName, List<Code> codeList );
	}
}
