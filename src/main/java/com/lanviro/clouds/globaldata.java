package com.lanviro.clouds;

import com.box.boxandroidlibv2.BoxAndroidClient;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.microsoft.live.LiveConnectSession;

// The signed-in clients that each start screen hands on to its browser.
public class globaldata {
	/**
	 * Static fields, so they last only as long as the app process.
	 */
	static BoxAndroidClient mClient;
	static LiveConnectSession mSession;
	static DropboxAPI<AndroidAuthSession> mApi;
}
