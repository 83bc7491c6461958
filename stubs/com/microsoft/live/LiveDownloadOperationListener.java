// Part of the replacement of the Live SDK (not served here); see LiveConnectClient.
package com.microsoft.live;

public interface LiveDownloadOperationListener {
	void onDownloadCompleted(LiveDownloadOperation operation);

	void onDownloadFailed(LiveOperationException exception, LiveDownloadOperation operation);

	void onDownloadProgress(int totalBytes, int bytesRemaining, LiveDownloadOperation operation);
}
