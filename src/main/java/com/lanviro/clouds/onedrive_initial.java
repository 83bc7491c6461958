/*
 * Restores a OneDrive session with LiveAuthClient.initialize, which connects from a login made
 * earlier, such as the one in acc_status, without showing a sign-in screen. When connected, the
 * session goes into globaldata.mSession and drive_files opens; otherwise a toast shows. The
 * activity finishes in both cases once the callback has run.
 */
package com.lanviro.clouds;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.microsoft.live.LiveAuthClient;
import com.microsoft.live.LiveAuthListener;
import com.microsoft.live.LiveConnectSession;
import com.microsoft.live.LiveStatus;

import java.util.Arrays;
import java.util.List;

public class onedrive_initial extends Activity {
	static final String CLIENT_ID = "YOUR_ONEDRIVE_CLIENT_ID";
	static final List<String> SCOPES = Arrays.asList("wl.signin", "wl.offline_access", "wl.skydrive_update");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new LiveAuthClient(this, CLIENT_ID).initialize(SCOPES, new LiveAuthListener() {
			@Override
			public void onAuthComplete(LiveStatus status, LiveConnectSession session, Object userState) {
				if (status == LiveStatus.CONNECTED) {
					globaldata.mSession = session;
					startActivity(new Intent(onedrive_initial.this, drive_files.class));
				} else {
					Toast.makeText(getApplicationContext(), "Cannot Connect To OneDrive", Toast.LENGTH_LONG).show();
				}
				finish();
			}
		});
	}
}
