// Part of the replacement of the Live SDK (not served here); see LiveConnectClient.
package com.microsoft.live;

public class LiveOperationException extends Exception {
	public LiveOperationException(String message) {
		super(message);
	}
}
