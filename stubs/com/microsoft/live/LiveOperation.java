// Part of the replacement of the Live SDK (not served here); see LiveConnectClient.
package com.microsoft.live;

import org.json.JSONObject;

public class LiveOperation {
	JSONObject result;
	LiveOperationException error;

	public JSONObject getResult() {
		return result;
	}
}
