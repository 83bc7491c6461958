// Stand-in for the Box Android SDK's BoxAndroidClient (not served here): the served BoxClient,
// whose default resource hub is the AndroidBoxResourceHub, so folders and files come back as
// BoxAndroidFolder and BoxAndroidFile.
package com.box.boxandroidlibv2;

import com.box.boxandroidlibv2.jsonparsing.AndroidBoxResourceHub;
import com.box.boxjavalibv2.BoxClient;
import com.box.boxjavalibv2.IBoxConfig;
import com.box.boxjavalibv2.jsonparsing.IBoxJSONParser;
import com.box.boxjavalibv2.jsonparsing.IBoxResourceHub;

public class BoxAndroidClient extends BoxClient {
	public BoxAndroidClient(String clientId, String clientSecret, IBoxResourceHub hub, IBoxJSONParser parser,
			IBoxConfig config) {
		super(clientId, clientSecret, hub, parser, config);
	}

	@Override
	protected IBoxResourceHub createResourceHub() {
		return new AndroidBoxResourceHub();
	}
}
