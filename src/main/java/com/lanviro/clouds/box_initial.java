/*
 * Restores the Box OAuth data saved in the private file "box.txt", builds an authenticated client
 * into globaldata.mClient, then opens box_files and closes itself. A refresh listener writes each
 * new token set back to the same file, so the next launch starts from the latest one.
 */
package com.lanviro.clouds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.box.boxandroidlibv2.BoxAndroidClient;
import com.box.boxandroidlibv2.dao.BoxAndroidOAuthData;
import com.box.boxandroidlibv2.jsonparsing.AndroidBoxResourceHub;
import com.box.boxjavalibv2.authorization.OAuthRefreshListener;
import com.box.boxjavalibv2.dao.IAuthData;
import com.box.boxjavalibv2.jsonparsing.BoxJSONParser;
import com.box.boxjavalibv2.jsonparsing.IBoxJSONParser;

import java.io.DataInputStream;
import java.io.FileOutputStream;

public class box_initial extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_box_initial);
		// box_files is opened whatever this returns.
		authenticateFromSavedAuth();
		Intent in=new Intent(this,box_files.class);
		startActivity(in);
		finish();
	}
	private boolean authenticateFromSavedAuth() {
		BoxAndroidOAuthData auth = null;
		try {
			DataInputStream dis = new DataInputStream(
					openFileInput("box.txt"));
			// Only the first line is read and parsed as the stored JSON.
			String authString = dis.readLine();
			dis.close();
			IBoxJSONParser parser = new BoxJSONParser(
					new AndroidBoxResourceHub());
			auth = parser.parseIntoBoxObject(authString,
					BoxAndroidOAuthData.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// auth stays null when the file is missing or parsing fails, because the exception is
		// caught above.
		if (auth != null) {
			authenticate(auth);
			return true;
		}
		return false;
	}

	private void authenticate(BoxAndroidOAuthData auth) {
		BoxAndroidClient client = new BoxAndroidClient(
				"YOUR_BOX_CLIENT_ID",
				"YOUR_BOX_CLIENT_SECRET", null, null, null);
		client.authenticate(auth);
		globaldata.mClient = client;
		// Saved right away, then again on every token refresh through the listener, so box.txt
		// tracks the latest tokens.
		saveAuth(auth);
		client.addOAuthRefreshListener(new OAuthRefreshListener() {
			@Override
			public void onRefresh(IAuthData newAuthData) {
				saveAuth((BoxAndroidOAuthData) newAuthData);
			}
		});
	}

	private void saveAuth(BoxAndroidOAuthData auth) {
		try {
			IBoxJSONParser parser = new BoxJSONParser(
					new AndroidBoxResourceHub());
			String authString = parser.convertBoxObjectToJSONString(auth);
			// MODE_PRIVATE replaces any earlier content, and try-with-resources closes the stream.
			try (FileOutputStream fos = openFileOutput("box.txt", Context.MODE_PRIVATE)) {
				fos.write(authString.getBytes());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
