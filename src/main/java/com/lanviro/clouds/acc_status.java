/*
 * Lets the user link or unlink four cloud services and records each link as a small private marker
 * file; the list shows a row as linked exactly when its file exists. A tap on a row whose marker
 * exists deletes the file. Otherwise the tap starts that service's sign-in, and every sign-in ends
 * in saveMarker, which writes the file and redraws the list. OneDrive and Google Drive finish in
 * callbacks, Dropbox finishes in onResume after its sign-in screen returns, and Box comes back
 * through onActivityResult with request code 90. The three arrays are parallel and indexed by row
 * position, so their order must match.
 */
package com.lanviro.clouds;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.box.boxandroidlibv2.activities.OAuthActivity;
import com.box.boxandroidlibv2.dao.BoxAndroidOAuthData;
import com.box.boxandroidlibv2.jsonparsing.AndroidBoxResourceHub;
import com.box.boxjavalibv2.jsonparsing.BoxJSONParser;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session.AccessType;
import com.microsoft.live.LiveAuthClient;
import com.microsoft.live.LiveAuthListener;
import com.microsoft.live.LiveConnectSession;
import com.microsoft.live.LiveStatus;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Lists the four services with their status; a tap links one that is not linked (and writes its
 * marker file) or unlinks a linked one (and deletes its marker file).
 */
public class acc_status extends ActionBarActivity {
	String[] serviceNames = { "OneDrive", "Google Drive", "Dropbox", "Box" };
	/**
	 * Marker file names in app-private storage, by row; the start screens open the same names, as
	 * dropbox_initial reads "Dropbox" and gdrive_initial reads "Googledrive".
	 */
	String[] markerNames = { "Onedrive", "Googledrive", "Dropbox", "box.txt" };
	int[] icons = { R.drawable.od, R.drawable.gd, R.drawable.db, R.drawable.bx };
	ListView listView;
	myadapter myad;
	/**
	 * Non-null only from the start of a Dropbox sign-in until onResume saves its tokens.
	 */
	AndroidAuthSession dropboxSession;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_acc_status);
		myad = new myadapter();
		listView = (ListView) findViewById(R.id.lv1);
		listView.setAdapter(myad);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Any existing marker unlinks, whatever it holds; only a missing marker leads to a
				// sign-in, chosen by position.
				File marker = getFileStreamPath(markerNames[position]);
				if (marker.exists()) {
					marker.delete();
					Toast.makeText(getApplicationContext(), serviceNames[position] + " Unlinked", Toast.LENGTH_SHORT).show();
					// The adapter holds no status of its own, so the redraw makes getView check
					// the files again and show Not Linked.
					myad.notifyDataSetChanged();
				} else if (position == 0) {
					linkOnedrive();
				} else if (position == 1) {
					linkGoogledrive();
				} else if (position == 2) {
					// The session finishes signing in in onResume, when the sign-in screen returns.
					dropboxSession = new AndroidAuthSession(new AppKeyPair(dropbox_initial.APP_KEY,
							dropbox_initial.APP_SECRET), AccessType.DROPBOX);
					dropboxSession.startAuthentication(acc_status.this);
				} else {
					// The request code 90 is the one onActivityResult waits for before saving the
					// Box result.
					startActivityForResult(OAuthActivity.createOAuthActivityIntent(acc_status.this,
							"YOUR_BOX_CLIENT_ID", "YOUR_BOX_CLIENT_SECRET"), 90);
				}
			}
		});
	}

	/**
	 * Signs in to OneDrive and writes an empty marker when the status is CONNECTED; the session is
	 * not kept, and any other status leaves the row unchanged.
	 */
	void linkOnedrive() {
		new LiveAuthClient(this, onedrive_initial.CLIENT_ID).login(this, onedrive_initial.SCOPES,
				new LiveAuthListener() {
					@Override
					public void onAuthComplete(LiveStatus status, LiveConnectSession session, Object userState) {
						if (status == LiveStatus.CONNECTED)
							saveMarker(0, "");
					}
				});
	}

	/**
	 * Asks for a Drive token on the first Google account on the device and, once granted, stores
	 * that account's name as the marker, which gdrive_initial reads to ask for the token again.
	 */
	void linkGoogledrive() {
		AccountManager am = AccountManager.get(this);
		Account[] accounts = am.getAccountsByType("com.google");
		if (accounts.length == 0) {
			Toast.makeText(getApplicationContext(), "No Google Account On This Device", Toast.LENGTH_LONG).show();
			return;
		}
		final Account account = accounts[0];
		// Passing this activity lets AccountManager show its own consent screen when needed; the
		// null handler means the callback runs on the main thread, where the toasts and list
		// refresh belong.
		am.getAuthToken(account, gdrive_initial.SCOPE, null, this, new AccountManagerCallback<Bundle>() {
			@Override
			public void run(AccountManagerFuture<Bundle> future) {
				try {
					// getResult throws if the user declines or the request fails, so the marker is
					// written only after a token was granted.
					future.getResult();
					saveMarker(1, account.name);
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "Cannot Connect To Google Drive", Toast.LENGTH_LONG).show();
				}
			}
		}, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs on the first start and after every other screen, so the checks limit
		// this to a pending Dropbox sign-in that succeeded.
		if (dropboxSession != null && dropboxSession.authenticationSuccessful()) {
			dropboxSession.finishAuthentication();
			AccessTokenPair tokens = dropboxSession.getAccessTokenPair();
			// Key and secret each end in a newline, the layout dropbox_initial reads back with two
			// readLine calls.
			saveMarker(2, tokens.key + "\n" + tokens.secret + "\n");
			// Clearing the session keeps a later resume from saving the tokens again.
			dropboxSession = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled Box sign-in returns another result code and writes nothing.
		if (requestCode == 90 && resultCode == RESULT_OK) {
			BoxAndroidOAuthData auth = data.getParcelableExtra(OAuthActivity.BOX_CLIENT_OAUTH);
			try {
				// Written as box_initial.saveAuth writes it.
				saveMarker(3, new BoxJSONParser(new AndroidBoxResourceHub()).convertBoxObjectToJSONString(auth));
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "Cannot Connect To Box", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Writes content to the row's marker file, replacing anything written before, and reports the
	 * link; a failed write is only printed, with no toast, but the list is redrawn either way.
	 */
	void saveMarker(int position, String content) {
		try {
			FileOutputStream fos = openFileOutput(markerNames[position], Context.MODE_PRIVATE);
			fos.write(content.getBytes());
			fos.close();
			Toast.makeText(getApplicationContext(), serviceNames[position] + " Linked", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		myad.notifyDataSetChanged();
	}

	public class myadapter extends BaseAdapter {

		@Override
		public int getCount() {
			return serviceNames.length;
		}

		@Override
		public Object getItem(int position) {
			return serviceNames[position];
		}

		@Override
		public long getItemId(int position) {
			return position + 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row is inflated anew, and its status is whether the marker file exists at the
			// moment it is drawn.
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.accounts_basic_list, parent, false);
			((TextView) view.findViewById(R.id.tv10)).setText(serviceNames[position]);
			((TextView) view.findViewById(R.id.tv11)).setText(
					getFileStreamPath(markerNames[position]).exists() ? "Linked" : "Not Linked");
			((ImageView) view.findViewById(R.id.ivl1)).setImageResource(icons[position]);
			return view;
		}
	}
}
