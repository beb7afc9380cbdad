// Stand-in for com.microsoft.aad.adal.AuthenticationResult (the sign-in library, not served by any registry here).
package com.microsoft.aad.adal;

/**
 * The outcome of a successful token request.
 */
public class AuthenticationResult {

	private final String mAccessToken;

	AuthenticationResult(String accessToken) {
		mAccessToken = accessToken;
	}

	/**
	 * The access token to send to the resource.
	 */
	public String getAccessToken() {
		return mAccessToken;
	}
}
