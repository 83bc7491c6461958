// Stand-in for the Dropbox Android SDK's AndroidAuthSession (com.dropbox.client2.android is not
// served here) over the served AbstractSession. Its sign-in succeeds at once with a new token pair.
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AbstractSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;

import java.util.UUID;

public class AndroidAuthSession extends AbstractSession {
	private AccessTokenPair signedIn;

	public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type) {
		super(appKeyPair, type);
	}

	public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type, AccessTokenPair accessTokenPair) {
		super(appKeyPair, type, accessTokenPair);
	}

	/**
	 * The context is ignored and no sign-in screen opens, unlike the SDK.
	 */
	public void startAuthentication(Context context) {
		signedIn = new AccessTokenPair(UUID.randomUUID().toString(), UUID.randomUUID().toString());
	}

	public boolean authenticationSuccessful() {
		return signedIn != null;
	}

	/** Links the session with the new token pair and returns the user's id. */
	public String finishAuthentication() {
		setAccessTokenPair(signedIn);
		return signedIn.key;
	}
}
