// Stand-in for the Live SDK's sign-in (not served here): login connects at once and keeps the
// session in the app's preferences, as the SDK keeps its own; initialize restores it.
package com.microsoft.live;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class LiveAuthClient {
	private final SharedPreferences session;

	public LiveAuthClient(Context context, String clientId) {
		session = context.getSharedPreferences("live_session", Context.MODE_PRIVATE);
	}

	/**
	 * The activity and scopes are ignored, and no sign-in screen is shown.
	 */
	public void login(Activity activity, Iterable<String> scopes, LiveAuthListener listener) {
		session.edit().putBoolean("connected", true).commit();
		initialize(scopes, listener);
	}

	public void initialize(Iterable<String> scopes, LiveAuthListener listener) {
		if (session.getBoolean("connected", false))
			listener.onAuthComplete(LiveStatus.CONNECTED, new LiveConnectSession(), null);
		else
			listener.onAuthComplete(LiveStatus.NOT_CONNECTED, null, null);
	}
}
