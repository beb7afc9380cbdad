/*
 * Downloads a JSON payload from a URL on a background thread, then stores and shows the image it
 * carries on the main thread. doInBackground returns the response body only for an HTTP 200 reply.
 * onPostExecute parses it, Base64-decodes the "ImageData" field, and writes the bytes to an
 * app-private file named from the constructor's fileName. It then shows the bytes as a bitmap in
 * the given ImageView, if one was given.
 */
package com.Lorrovia.M3.CLM.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.widget.ImageView;

import com.branerix.clm.common.provider.HttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncImageLoader extends AsyncTask<String, Void, String> {
	
	private Context mCtx;
	private ImageView mImageView;
	private String mFileName;
	
	public AsyncImageLoader(Context ctx, ImageView img, String fileName) {
		mCtx = ctx;
		mImageView = img;
		mFileName = fileName;
	}
	
	@Override
	protected String doInBackground(String... params) {
		// Only the first parameter is read as the URL; with none, null is returned and
		// onPostExecute does nothing.
		if (params.length <= 0) {
			return null;
		}
			
		String url = params[0];
		Request r = HttpClient.newRequestBuilder(mCtx).url(url).build();
		Response response = HttpClient.INSTANCE.execute(r); 
		
		// A null response or any status other than 200 falls through to return null.
		if (response != null) {
			if (response.code() == 200) {
				try {
					return response.body().string();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(String result) {
		
		if (result == null) {
			return;
		}
		
		JSONObject json = null;
		
		try {
			json = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if (json != null) {
			
			byte[] imageData = null;
			
			try {
				imageData = Base64.decode(json.getString("ImageData"), Base64.DEFAULT);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// This is null when "ImageData" is missing or is not a string, because the
			// JSONException is caught above.
			if (imageData == null) {
				return;
			}
			
			// The file name is fileName plus a dot plus the "ImageSuffix" field; for example
			// "acc12" and "png" give "acc12.png". MODE_PRIVATE replaces any earlier file of that
			// name.
			try {
				// Store image on the internal storage
				FileOutputStream os = mCtx.openFileOutput(mFileName + "." + json.getString("ImageSuffix"), Context.MODE_PRIVATE);
				os.write(imageData);
				os.flush();
				os.close();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// The bitmap is decoded from the in-memory bytes, so it is shown even if writing the
			// file failed.
			if (mImageView != null) {
				mImageView.setImageBitmap(BitmapFactory.decodeByteArray(imageData, 0, imageData.length));
			}
		}
	}
}
