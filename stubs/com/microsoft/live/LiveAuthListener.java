// Part of the replacement of the Live SDK (not served here); see LiveConnectClient.
package com.microsoft.live;

public interface LiveAuthListener {
	void onAuthComplete(LiveStatus status, LiveConnectSession session, Object userState);
}
