/*
 * Browses a Google Drive account. A worker thread reads the account name from the "Googledrive"
 * marker, gets an OAuth token for it from AccountManager, builds a Drive client that sends that
 * token with each request, and then lists the root. All Drive calls run on new threads and report
 * back through myhandler, which applies their results on the UI thread. folderStack holds folder
 * ids with "root" at the bottom: tapping a folder pushes its id, home and back pop, and list
 * always shows the top. A download is written to the path kept in fpath, which the finish message
 * opens; an upload goes into the folder that was on top when it started.
 */
package com.lanviro.clouds;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

/**
 * The Google Drive screen: signs in with the linked Google account's token, lists the current
 * folder, opens subfolders on tap, downloads a tapped file to "Clouds Downloads" on external
 * storage and uploads a picked file into the current folder.
 */
public class gdrive_initial extends ActionBarActivity {
	/**
	 * The "oauth2:" prefix makes AccountManager read the rest as an OAuth2 scope; acc_status asks
	 * for the same string, so the grant made there covers the request here.
	 */
	static final String SCOPE = "oauth2:" + DriveScopes.DRIVE;
	/**
	 * Rows with this MIME type open as folders; every other row offers a download.
	 */
	static final String FOLDER_TYPE = "application/vnd.google-apps.folder";
	ListView listView;
	/**
	 * Starts empty, so the list shows nothing until the first listing arrives; message 90 replaces
	 * it as a whole.
	 */
	List<com.google.api.services.drive.model.File> items = new ArrayList<com.google.api.services.drive.model.File>();
	myadapter adapter;
	/**
	 * Folder ids from the root down to the folder shown; a size of 1 means the root is shown, and
	 * back and home do not pop below it.
	 */
	Stack<String> folderStack = new Stack<String>();
	AlertDialog.Builder dialogBuilder;
	ProgressDialog progressDialog;
	Drive drive;
	/**
	 * Set by the download thread and read when message 91 arrives, so it holds the path of the
	 * latest download started.
	 */
	String fpath;
	/**
	 * Position of the file the download dialog is about, set just before the dialog shows.
	 */
	int selectedIndex;
	/**
	 * Created on the UI thread: 90 listing ready (obj: the files), 91 download finished, 92
	 * download started, 93 upload finished, 94 error (obj: the message).
	 */
	myhandler mh;
	/**
	 * Stays 1 until back is pressed once at the root; the next press at the root leaves and resets
	 * it.
	 */
	int backPressCount = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dropbox_files);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		listView = (ListView) findViewById(R.id.lv1);
		mh = new myhandler();
		adapter = new myadapter();
		listView.setAdapter(adapter);
		progressDialog = new ProgressDialog(this);
		// The progress dialog cannot be closed by the user; only messages 91, 93 and 94 dismiss
		// it.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		folderStack.push("root");

		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setMessage("Do You Wish to Download?");
		dialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The item is taken before the thread starts, so a listing that arrives during the
				// download does not change which file is fetched.
				final com.google.api.services.drive.model.File item = items.get(selectedIndex);
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Message 92 shows the progress dialog on the UI thread before the
						// transfer starts.
						mh.sendEmptyMessage(92);
						// The file keeps its Drive name; if "Clouds Downloads" does not exist,
						// FileOutputStream throws and message 94 reports it.
						fpath = Environment.getExternalStorageDirectory() + "/Clouds Downloads/" + item.getName();
						try (FileOutputStream fos = new FileOutputStream(fpath)) {
							drive.files().get(item.getId()).executeMediaAndDownloadTo(fos);
							mh.sendEmptyMessage(91);
						} catch (Exception e) {
							mh.obtainMessage(94, "Error Downloading File " + e.getMessage()).sendToTarget();
						}
					}
				}).start();
			}
		});
		dialogBuilder.setNegativeButton("NO", null);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A folder tap pushes the folder's id and relists; a file tap only records the
				// position and asks first.
				if (FOLDER_TYPE.equals(items.get(position).getMimeType())) {
					folderStack.push(items.get(position).getId());
					list();
				} else {
					selectedIndex = position;
					dialogBuilder.show();
				}
			}
		});

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The "Googledrive" marker holds the linked account's name.
					DataInputStream dis = new DataInputStream(openFileInput("Googledrive"));
					Account account = new Account(dis.readLine(), "com.google");
					dis.close();
					// This call blocks, which is why the whole setup runs on a worker thread.
					final String token = AccountManager.get(gdrive_initial.this).blockingGetAuthToken(account, SCOPE, true);
					drive = new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(),
							new HttpRequestInitializer() {
								@Override
								public void initialize(HttpRequest request) {
									// Each request carries the token fetched above as a Bearer
									// authorization header.
									request.getHeaders().setAuthorization("Bearer " + token);
								}
							}).setApplicationName("Clouds").build();
					// list is called only after drive is set, because its thread reads drive.
					list();
				} catch (Exception e) {
					// Any failure here, a missing marker included, leaves drive unset and ends in
					// the toast.
					mh.obtainMessage(94, "Cannot Connect To Google Drive").sendToTarget();
				}
			}
		}).start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_drive_files, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Home goes up one folder; at the root it only says so.
			if (folderStack.size() > 1) {
				folderStack.pop();
				list();
			} else {
				Toast.makeText(getApplicationContext(), "Already In Root Folder", Toast.LENGTH_SHORT).show();
			}
		}
		return true;
	}

	/** Lists the folder on top of folderStack on a worker thread; message 90 shows it. */
	public void list() {
		// The folder is read before the thread starts, so a push or pop made just before the call
		// decides which folder is listed.
		final String folder = folderStack.peek();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The query keeps the direct children of the folder that are not in the trash,
					// and fetches only the id, name and type that the rows and taps use.
					mh.obtainMessage(90, drive.files().list().setQ("'" + folder + "' in parents and trashed=false")
							.setFields("files(id,name,mimeType)").execute().getFiles()).sendToTarget();
				} catch (Exception e) {
					mh.obtainMessage(94, "Error Reading Folder " + e.getMessage()).sendToTarget();
				}
			}
		}).start();
	}

	public void upload(View view) {
		// deact started with v = 1 acts as a picker and returns the chosen path under "path", or
		// an empty one when the user leaves without picking.
		Intent intent = new Intent(this, deact.class);
		intent.putExtra("v", 1);
		startActivityForResult(intent, 90);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the picker's request code 90 with RESULT_OK goes on.
		if (requestCode != 90 || resultCode != RESULT_OK)
			return;
		final String path = data.getStringExtra("path");
		// An empty path means the picker was left without a choice.
		if (path.equals("")) {
			Toast.makeText(getApplicationContext(), "No File Selected to Upload", Toast.LENGTH_SHORT).show();
			return;
		}
		progressDialog.setTitle("Uploading File");
		progressDialog.setMessage("Please Wait...");
		progressDialog.show();
		// The target folder is fixed now, so moving to another folder during the upload does not
		// change where the file goes.
		final String folder = folderStack.peek();
		new Thread(new Runnable() {
			@Override
			public void run() {
				File local = new File(path);
				com.google.api.services.drive.model.File meta = new com.google.api.services.drive.model.File();
				meta.setName(local.getName());
				meta.setParents(Collections.singletonList(folder));
				try {
					// The new Drive file takes the local file's name and a generic binary type,
					// with the folder taken above as its only parent.
					drive.files().create(meta, new FileContent("application/octet-stream", local)).execute();
					mh.sendEmptyMessage(93);
					// The relisting reads the top of folderStack at this moment, which is the
					// folder shown and not always the folder uploaded into.
					list();
				} catch (Exception e) {
					mh.obtainMessage(94, "Error Uploading File " + e.getMessage()).sendToTarget();
				}
			}
		}).start();
	}

	public class myhandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 90) {
				// The whole list is swapped in before the redraw, so every row comes from the new
				// listing.
				items = (List<com.google.api.services.drive.model.File>) msg.obj;
				adapter.notifyDataSetChanged();
			} else if (msg.what == 91) {
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), "File Downloaded", Toast.LENGTH_SHORT).show();
				// Opens the downloaded file with a viewer chosen by its extension; for report.txt
				// the type is text/plain.
				File fn = new File(fpath);
				String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
						MimeTypeMap.getFileExtensionFromUrl(fn.getName()));
				// With no type known for the extension, any viewer may take the file.
				if (type == null)
					type = "*/*";
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(fn), type);
				startActivity(intent);
			} else if (msg.what == 92) {
				progressDialog.setTitle("Downloading File");
				progressDialog.setMessage("Please Wait...");
				progressDialog.show();
			} else if (msg.what == 93) {
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), "File Uploaded", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 94) {
				// Errors dismiss the progress dialog whether or not one was showing.
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), (String) msg.obj, Toast.LENGTH_LONG).show();
			}
		}
	}

	public class myadapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.singlerow, parent, false);
			// The folder flag picks both the label and the icon.
			boolean folder = FOLDER_TYPE.equals(items.get(position).getMimeType());
			((TextView) view.findViewById(R.id.ltv)).setText(items.get(position).getName());
			((TextView) view.findViewById(R.id.mtv2)).setText(folder ? "Folder" : "File");
			((ImageView) view.findViewById(R.id.iv1)).setImageResource(folder ? R.drawable.b : R.drawable.a);
			return view;
		}
	}

	@Override
	public void onBackPressed() {
		// Back first goes up a folder; at the root the first press only warns, and the second
		// leaves the screen.
		if (folderStack.size() > 1) {
			folderStack.pop();
			list();
		} else if (backPressCount == 1) {
			Toast.makeText(getApplicationContext(), "Press Back Again To Go To Main Page", Toast.LENGTH_SHORT).show();
			backPressCount++;
		} else {
			backPressCount = 1;
			super.onBackPressed();
		}
	}
}
