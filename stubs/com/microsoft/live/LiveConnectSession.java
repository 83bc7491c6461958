// Part of the replacement of the Live SDK (not served here); see LiveConnectClient.
// The session a LiveAuthClient hands out; the stand-in keeps nothing in it.
package com.microsoft.live;

public class LiveConnectSession {
}
