// Part of the replacement of the Live SDK (not served here); see LiveConnectClient.
package com.microsoft.live;

public interface LiveOperationListener {
	void onComplete(LiveOperation operation);

	void onError(LiveOperationException exception, LiveOperation operation);
}
