// Part of the replacement of the Live SDK (not served here); see LiveConnectClient.
package com.microsoft.live;

public enum LiveStatus {
	CONNECTED, NOT_CONNECTED
}
