/*
 * Rebuilds a Dropbox session from the access token pair saved in the private "Dropbox" marker,
 * puts the API client in globaldata.mApi for the file browser, and opens dropbox_files. A missing
 * or unreadable marker, or any failure building the session, shows a toast instead. Either way the
 * activity finishes at once and leaves nothing on the back stack.
 */
package com.lanviro.clouds;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session.AccessType;

import java.io.DataInputStream;

public class dropbox_initial extends Activity {
	static final String APP_KEY = "YOUR_DROPBOX_APP_KEY";
	static final String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// The "Dropbox" marker holds the access token pair, key and secret on a line each.
			DataInputStream dis = new DataInputStream(openFileInput("Dropbox"));
			AccessTokenPair tokens = new AccessTokenPair(dis.readLine(), dis.readLine());
			dis.close();
			AndroidAuthSession session = new AndroidAuthSession(new AppKeyPair(APP_KEY, APP_SECRET),
					AccessType.DROPBOX, tokens);
			globaldata.mApi = new DropboxAPI<AndroidAuthSession>(session);
			startActivity(new Intent(this, dropbox_files.class));
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "Cannot Connect To Dropbox", Toast.LENGTH_LONG).show();
		}
		finish();
	}
}
