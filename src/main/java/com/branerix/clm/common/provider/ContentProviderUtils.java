/*
 * Builds the common starting point of each HTTP call. One method gives a URL builder rooted at the
 * AppSettings host, and another gives a request builder carrying the current user's Basic
 * credentials from CurrentContext.
 */
package com.branerix.clm.common.provider;

import android.content.Context;
import android.net.Uri;

import com.branerix.clm.common.AppSettings;
import com.branerix.clm.common.CurrentContext;
import com.squareup.okhttp.Credentials;
import com.squareup.okhttp.Request;

public final class ContentProviderUtils {
	
	protected static CurrentContext currentContext(Context context){
		return CurrentContext.getInstance(context);
	}
	
	/**
	 * Copies only the host's scheme, encoded authority and path segments, dropping any query or
	 * fragment, so callers append their own path after the host's segments.
	 */
	protected static Uri.Builder baseCLMHttpUrl(Context context){
		Uri baseurl = Uri.parse(AppSettings.getInstance(context).getHost());
		Uri.Builder base = new Uri.Builder()
			.scheme(baseurl.getScheme())
			.encodedAuthority(baseurl.getEncodedAuthority());
		for(String segment : baseurl.getPathSegments()) {
			base.appendEncodedPath(segment);
		}
		
		return base;
	}

	protected static Request.Builder baseRequest(Context context){
		final String credential = Credentials.basic(
				currentContext(context).getUsername(), 
				currentContext(context).getPassword());
		
		return new Request.Builder()
			.addHeader("Authorization", credential);
		
	}	
	
}
