// Stand-in for com.microsoft.aad.adal.AuthenticationContext (the sign-in library, not served by any registry here).
package com.microsoft.aad.adal;

import android.content.Context;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

/**
 * Requests access tokens for a resource. There is no sign-in service behind this stand-in: a request
 * is answered at once, on the calling thread, with the stand-in token, which is kept in the token
 * cache until the cache is emptied.
 */
public class AuthenticationContext {

	/** The access token every sign-in of this stand-in hands out. */
	static final String STANDIN_ACCESS_TOKEN = "adal-standin-token";

	private final String mAuthority;

	private final TokenCache mCache;

	/**
	 * The authority is part of each cache key; no authority is contacted, so validateAuthority has
	 * no effect. Declares the exceptions of setting up the token cache; this stand-in throws neither.
	 */
	public AuthenticationContext(Context context, String authority, boolean validateAuthority)
			throws NoSuchAlgorithmException, NoSuchPaddingException {
		mAuthority = authority;
		mCache = new TokenCache(context);
	}

	/**
	 * The token cache shared by every context of the app.
	 */
	public TokenCache getCache() {
		return mCache;
	}

	/**
	 * Answers through callback.onSuccess before returning: with the cached token for this authority,
	 * resource and client id, or else with a new one, which is cached. Redirect URI, login hint,
	 * prompt behaviour and extra query parameters only shape a sign-in page, which there is none of.
	 */
	public void acquireToken(String resource, String clientId, String redirectUri, String loginHint,
			PromptBehavior prompt, String extraQueryParameters,
			AuthenticationCallback<AuthenticationResult> callback) {
		String key = mAuthority + "|" + resource + "|" + clientId;
		String accessToken = mCache.get(key);
		if (accessToken == null) {
			accessToken = STANDIN_ACCESS_TOKEN;
			mCache.put(key, accessToken);
		}
		callback.onSuccess(new AuthenticationResult(accessToken));
	}
}
