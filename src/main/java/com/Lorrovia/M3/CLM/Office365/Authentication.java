/*
 * Obtains an Office365 access token synchronously for the background tasks. It takes the endpoint
 * and client id from the cached exchange-items mapping and starts an ADAL token request. It then
 * spins on a volatile flag until the request's callback sets it, and returns the token that the
 * callback left in a static field. An error whose message contains "cancelled" is stored in the
 * CLM cache under "Office365Authentication", and every later call returns null at once while that
 * value parses as true. All of this state is static, so it is shared by every caller.
 */
package com.Lorrovia.M3.CLM.Office365;

import android.content.Context;
import android.util.Log;

import com.Lorrovia.M3.CLM.utils.CLM;
import com.Lorrovia.M3.CLM.utils.Constants;
import com.branerix.clm.common.model.ExchangeItemsMapping;
import com.microsoft.aad.adal.AuthenticationCallback;
import com.microsoft.aad.adal.AuthenticationContext;
import com.microsoft.aad.adal.AuthenticationResult;
import com.microsoft.aad.adal.PromptBehavior;

public class Authentication {

	/**
	 * Kept so the onError callback, which has no context parameter of its own, can reach the CLM
	 * cache.
	 */
	private static Context mContext;
	
	/**
	 * Volatile so the token written by the callback is visible to the thread waiting in
	 * acquireAccessToken.
	 */
	private static volatile String mAccessToken;
    
    /**
     * Set to true by either callback; the wait loop exits only once it sees true.
     */
    private static volatile boolean isLoginFinished; 
	
	/**
	 * Returns null if the constructor throws, and acquireAccessToken then returns null without
	 * starting a request.
	 */
	private static AuthenticationContext initializeContext(Context context) {
    	AuthenticationContext authContext = null;
    	try {
			authContext = new AuthenticationContext(context, Constants.AUTHORITY, false);
		}
    	catch (Exception e) { }
    	
    	return authContext;
    }

	/**
	 * Boolean.parseBoolean is true only for "true" in any letter case, so an absent or other
	 * cached value counts as not cancelled.
	 */
	private static boolean isUserCancelledAuthentication(Context context) {
		String userCancelledAuthentication = CLM.getInstance(context).getCache(
				"Office365Authentication");

		boolean isUserCancelledAuthentication = false;

		if (userCancelledAuthentication != null) {
			isUserCancelledAuthentication = Boolean
					.parseBoolean(userCancelledAuthentication);
		}

		return isUserCancelledAuthentication;
	}
    /**
     * Blocks the caller until the request finishes. It returns null if the user cancelled before,
     * if the context could not be built, if the endpoint or client id is missing or blank, or if
     * the request fails. It returns the token on success.
     */
    public static String acquireAccessToken(Context context){
    	String accessToken = null;
    	final AuthenticationContext authContext = initializeContext(context);
    	ExchangeItemsMapping exchangeItem = Office365Utils
				.getExchangeItemsMappingFromCache(context);
    	
    	// Reset before each request so that a true left from an earlier call cannot end this
    	// call's wait early.
    	isLoginFinished = false;
    	mContext = context;
		
		if (isUserCancelledAuthentication(context))
			return accessToken;

    	if (authContext != null) {
    		// The endpoint and the client id must both be present and non-blank before a token is
    		// requested.
    		if (exchangeItem == null || exchangeItem.getGeneral() == null || exchangeItem.getGeneral().getOffice365endpoint() == null || exchangeItem.getGeneral().getOffice365endpoint().trim().isEmpty() || exchangeItem.getGeneral().getOffice365smartofficeclientid() == null || exchangeItem.getGeneral().getOffice365smartofficeclientid().trim().isEmpty())
    			return accessToken;

    		authContext.acquireToken(exchangeItem.getGeneral().getOffice365endpoint(), exchangeItem.getGeneral().getOffice365smartofficeclientid(), Constants.REDIRECT_URI, null, PromptBehavior.Auto, null, new AuthenticationCallback<AuthenticationResult>() {
    			
                @Override
                public void onSuccess(AuthenticationResult result) {
                	mAccessToken = result.getAccessToken();
                	isLoginFinished = true;
                    Log.d("Office365","isLoginFinished = "+isLoginFinished);
                }

				@Override
				public void onError(Exception exc) {
					mAccessToken = null;
					isLoginFinished = true;
					Log.d("Office365","isLoginFinished = "+isLoginFinished);
                    // Only an error whose message contains "cancelled" sets the flag. Other errors
                    // leave later calls free to try again.
                    if (exc.getLocalizedMessage().contains("cancelled")) {
                    CLM.getInstance(mContext).cache("Office365Authentication",
                                "true");
                    }
				}
            });
        } else
            return accessToken;
    	// busy-wait until the authentication callback reports completion
    	while(!isLoginFinished) {
    		Log.d("Office365","value of isLoginFinished = "+isLoginFinished);
    	}
    	// Returns whatever the callback stored: the token on success, null on error.
    	Log.d("Office365","accessToken returned");
    	return mAccessToken;
    	
    }

}
