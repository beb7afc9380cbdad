// Stand-in for com.microsoft.aad.adal.AuthenticationCallback (the sign-in library, not served by any registry here).
package com.microsoft.aad.adal;

/**
 * Receives the outcome of a token request.
 */
public interface AuthenticationCallback<T> {

	/** Called with the result of a successful request. */
	void onSuccess(T result);

	/** Called when the request failed or was cancelled. */
	void onError(Exception exc);
}
