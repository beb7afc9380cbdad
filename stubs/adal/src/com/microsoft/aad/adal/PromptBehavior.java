// Stand-in for com.microsoft.aad.adal.PromptBehavior (the sign-in library, not served by any registry here).
package com.microsoft.aad.adal;

/**
 * When a token request may ask the user to sign in.
 */
public enum PromptBehavior {
	/** Only when no usable cached token exists. */
	Auto
}
