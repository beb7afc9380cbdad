/*
 * Fetches the account menu from the server on a background thread and hands it to a listener on
 * the UI thread. doInBackground reads a JSON reply, decodes its Base64 "FileData" field as UTF-16
 * XML, converts that XML to JSON and maps the "accountmenu" element onto an AccountMenu with Gson.
 * onPostExecute passes the result to the listener set through setOnReceivedAccountMenuListener.
 * After an I/O or JSON error the listener receives null.
 */
package com.Lorrovia.M3.CLM.Detail;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;

import com.google.gson.GsonBuilder;
import com.branerix.clm.common.model.AccountMenu;
import com.branerix.clm.common.provider.HttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class AccountMenuTasks extends AsyncTask<Void, Void, AccountMenu>{
	private Context mContext;
	private OnReceivedAccountMenuListener mListener;
	
	public AccountMenuTasks(Context context){
		mContext = context;
	}
	
	@Override
	protected AccountMenu doInBackground(Void... params) {
		AccountMenu accountMenu = null;
		
		Uri.Builder urlBuilder = HttpClient.newHttpUrlBuilder(mContext);
		
		// FormFactor=1 is sent as a query parameter on the Navigation/AccountMenu path built from
		// the client's base URL.
		urlBuilder.appendEncodedPath("Navigation/AccountMenu")
					.appendQueryParameter("FormFactor", "1");
		
		Request req = HttpClient.newRequestBuilder(mContext)
								.url(urlBuilder.toString())
								.build();
		
		
		try {
			Response res = HttpClient.INSTANCE.execute(req);
			
			JSONObject jObject= new JSONObject(res.body().string());
			
			byte[] decodeValue = Base64.decode(jObject.getString("FileData"), Base64.DEFAULT);
			
			// Java's "UTF-16" charset honours a byte-order mark if one is present and otherwise
			// reads the bytes as big-endian.
			String decodeStr = new String(decodeValue, "UTF-16");
			
			JSONObject xmlObject = XML.toJSONObject(decodeStr);
			
			// getJSONObject throws JSONException when the XML root is not "accountmenu", which the
			// catch turns into a null result.
			JSONObject rtnObject = xmlObject.getJSONObject("accountmenu");
			
			accountMenu = new GsonBuilder().create().fromJson(rtnObject.toString(), AccountMenu.class);
		} catch (IOException | JSONException e) {
			e.printStackTrace();
		}
		
		return accountMenu;
	}
	
	@Override
	protected void onPostExecute(AccountMenu result) {
		// Without a listener the result is simply dropped; onPostExecute runs on the UI thread.
		if( mListener != null ){
			mListener.OnReceivedAccountMenu(result);
		}
	}
	
	public void setOnReceivedAccountMenuListener( OnReceivedAccountMenuListener listener ){
		mListener = listener;
	}
	
	public interface OnReceivedAccountMenuListener{
		public void OnReceivedAccountMenu( AccountMenu accountMenu );
	}
}
