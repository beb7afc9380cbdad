// Stand-in for the token cache of com.microsoft.aad.adal (the sign-in library, not served by any registry here).
package com.microsoft.aad.adal;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Access tokens by key, kept in the app's private preferences file "adal-standin-token-cache", so
 * every AuthenticationContext of the app sees the same entries.
 */
public class TokenCache {

	private static final String PREFERENCES_NAME = "adal-standin-token-cache";

	private final SharedPreferences mPreferences;

	TokenCache(Context context) {
		mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/** The token stored under key, or null. */
	String get(String key) {
		return mPreferences.getString(key, null);
	}

	/** Stores token under key. */
	void put(String key, String token) {
		mPreferences.edit().putString(key, token).commit();
	}

	/**
	 * Removes every token, so the next request signs in again.
	 */
	public void removeAll() {
		mPreferences.edit().clear().commit();
	}
}
