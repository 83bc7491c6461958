/*
 * Browses a Box account one folder at a time, starting at folder id "0", through the client that
 * box_initial stores in globaldata.mClient. list fetches a folder's entries on a worker thread and
 * posts them through the Handler, which swaps items and refreshes the adapter. Tapping a folder
 * lists it; tapping a file asks for confirmation, downloads it into "Clouds Downloads" and opens
 * it in a viewer. Uploads take a path returned from deact. Back and Up look up the parent folder
 * over the network, and at the root Back needs two presses to close. currentfolder, items,
 * selectedIndex and backPressCount are shared by the UI thread and the worker threads.
 */
package com.lanviro.clouds;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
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

import com.box.boxandroidlibv2.dao.BoxAndroidFile;
import com.box.boxandroidlibv2.dao.BoxAndroidFolder;
import com.box.boxjavalibv2.dao.BoxFile;
import com.box.boxjavalibv2.dao.BoxFolder;
import com.box.boxjavalibv2.dao.BoxTypedObject;
import com.box.boxjavalibv2.filetransfer.IFileTransferListener;
import com.box.restclientv2.exceptions.BoxSDKException;
import com.box.restclientv2.requestsbase.BoxFileUploadRequestObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class box_files extends ActionBarActivity {
	ListView lv;
	ArrayList<BoxTypedObject> items = new ArrayList<BoxTypedObject>();
	MyAdapter adapter;
	/**
	 * "0" is the id treated as the root; the back and home handlers compare against it.
	 */
	String currentfolder = "0";
	/**
	 * A value of 1 means the next Back press at the root only shows a hint and raises this to 2;
	 * the press after that finishes the activity.
	 */
	int backPressCount = 1;
	/**
	 * Set when a file is tapped and read by the YES button, which indexes items as they are when
	 * YES is pressed.
	 */
	int selectedIndex = 0;
	AlertDialog.Builder ad;
	/**
	 * Created on the UI thread, so posted runnables run there. Worker threads use it for dialogs,
	 * toasts and adapter updates.
	 */
	Handler h;
	ProgressDialog pd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_box_files);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		lv = (ListView) findViewById(R.id.listView);
		h = new Handler();
		ad = new AlertDialog.Builder(this);
		ad.setMessage("Do You Wish to Download?");
		ad.setPositiveButton("YES", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only file rows set selectedIndex, which matches this cast.
				downloadFile((BoxAndroidFile) items.get(selectedIndex));
			}
		});

		ad.setNegativeButton("NO", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		ad.create();

		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The dialog cannot be cancelled by the user and stays up until a completion or error path
		// dismisses it.
		pd.setCancelable(false);
		pd.setCanceledOnTouchOutside(false);

		adapter = new MyAdapter();
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (items.get(position) instanceof BoxAndroidFolder) {
					BoxAndroidFolder folder = (BoxAndroidFolder) items
							.get(position);
					list(folder.getId());
					// list has already set currentfolder to this id.
					currentfolder = folder.getId();
				} else if (items.get(position) instanceof BoxAndroidFile) {
					selectedIndex = position;
					h.post(new Runnable() {
						public void run() {
							ad.show();
						}
					});
				}
			}
		});
		list(currentfolder);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_drive_files, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Up goes to the parent like Back does, but at the root it only shows a toast and never
		// finishes.
		if (id == android.R.id.home) {

			new Thread(new Runnable() {
				public void run() {
					if (currentfolder.equals("0")) {
						h.post(new Runnable()
						{
							public void run()
							{
								Toast.makeText(getApplicationContext(), "Already In Root Folder", Toast.LENGTH_LONG).show();
							}
						});
					} else {
						try {
							// getFolder is a network call, so it runs on this worker thread. The
							// parent's id becomes current and is then listed. On an exception only
							// the trace is printed.
							currentfolder = globaldata.mClient.getFoldersManager().getFolder(currentfolder, null).getParent().getId();
							list(currentfolder);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			}).start();
		}
		return true;
	}

	public void downloadFile(final BoxAndroidFile file) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// For example, a file named report.pdf goes to <external storage>/Clouds
					// Downloads/report.pdf.
					final File f = new File(Environment.getExternalStorageDirectory().getPath()+"/Clouds Downloads/"+file.getName());
					System.out.println(f.getAbsolutePath());
					globaldata.mClient.getFilesManager().downloadFile(file.getId(), f,
							new IFileTransferListener() {

						@Override
						public void onProgress(long bytesTransferred) {
							// Every progress callback posts another show, setting the title and
							// message each time.
							h.post(new Runnable()
							{
								public void run()
								{
									pd.setTitle("Downloading File");
									pd.setMessage("Please Wait...");
									pd.show();
								}
							});
						}

						@Override
						public void onIOException(IOException e) {}


						@Override
						public void onComplete(String status) {
							// A failed transfer ends in the catch below, where the SDK throws it.
							if (IFileTransferListener.STATUS_FAIL.equals(status))
								return;
							h.post(new Runnable()
							{
								public void run()
								{
									pd.dismiss();
									Toast.makeText(getApplicationContext(), "File Downloaded", Toast.LENGTH_SHORT).show();
									MimeTypeMap map = MimeTypeMap.getSingleton();
									String ext = MimeTypeMap.getFileExtensionFromUrl(f.getName());
									String type = map.getMimeTypeFromExtension(ext);

									if (type == null)
										type = "*/*";
									Intent in=new Intent(Intent.ACTION_VIEW);
									Uri data = Uri.fromFile(f);           
									in.setDataAndType(data, type);
									startActivity(in);
								}
							});
						}

						@Override
						public void onCanceled() {}
					}, null);
				} catch (final Exception e) {
					e.printStackTrace();
					// Any exception from the transfer ends here, which dismisses the spinner and
					// shows the message.
					h.post(new Runnable()
					{
						public void run()
						{
							pd.dismiss();
							Toast.makeText(getApplicationContext(), "Error Downloading File "+e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}

	public void upload(View v) {
		Intent in=new Intent(this,deact.class);
		in.putExtra("v",1);
		// onActivityResult reads the chosen file's path from the "path" extra of the returned
		// intent.
		startActivityForResult(in, 90);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		final String path = data.getStringExtra("path");
		final String name = new File(path).getName();
		// An empty path means no file was chosen, so only a toast is shown.
		if (!path.equals("")) {
			int duplicate=0;
			// Only file entries in the folder now listed are compared, and only by name. For
			// example, /sdcard/a.txt is refused when a.txt is listed, while a folder named a.txt
			// does not count.
			for (int i=0; i<items.size(); i++)
			{
				if(items.get(i) instanceof BoxAndroidFile)
				{
					final BoxAndroidFile f = (BoxAndroidFile)items.get(i);
					if(f.getName().equals(name))
					{
						duplicate=1;
						break;
					}
				}
			}
			if(duplicate==0)
			{
				new Thread(new Runnable() {
					public void run() {
						BoxFileUploadRequestObject upload;
						try {
							File file = new File(path);
							// The file is uploaded into currentfolder under the local file's own
							// name.
							upload = BoxFileUploadRequestObject.uploadFileRequestObject(
									currentfolder, file.getName(), file);
							upload.setListener(new IFileTransferListener() {
								public void onProgress(long bytesTransferred) {
									h.post(new Runnable()
									{
										public void run()
										{
											pd.setTitle("Uploading File");
											pd.setMessage("Please Wait...");
											pd.show();
										}
									});


								}

								@Override
								public void onIOException(IOException e) {}

								@Override
								public void onComplete(String status) {
									h.post(new Runnable()
									{
										public void run()
										{
											Toast.makeText(getApplicationContext(), "File Uploaded", Toast.LENGTH_SHORT).show();
										}
									});


								}

								@Override
								public void onCanceled() {
								}
							});

							// The upload blocks this worker thread until it ends. The folder is
							// then listed again so the new file shows up.
							globaldata.mClient.getFilesManager().uploadFile(upload);
							list(currentfolder);
							pd.dismiss();
						}
						catch (final BoxSDKException | InterruptedException e1) {
							h.post(new Runnable()
							{
								public void run()
								{
									pd.dismiss();
									Toast.makeText(getApplicationContext(), "Error Uploading File "+e1.getMessage(), Toast.LENGTH_LONG).show();
								}
							});
						}
					}
				}).start();
			}
			else
			{
				Toast.makeText(getApplicationContext(), "You cannot upload same file again", Toast.LENGTH_SHORT).show();

			}
		}else {
			h.post(new Runnable()
			{
				public void run()
				{
					pd.dismiss();
					Toast.makeText(getApplicationContext(), "No File Selected to Upload", Toast.LENGTH_SHORT).show();
				}
			});
		}

	}

	public void list(String s) {
		// Set before the thread starts, so callers see the new folder at once, while the entries
		// arrive later.
		currentfolder = s;
		new Thread(new Runnable() {
			public void run() {

				try {
					final ArrayList<BoxTypedObject> entries = globaldata.mClient.getFoldersManager().getFolderItems(currentfolder, null).getEntries();
					h.post(new Runnable() {
						public void run() {
							// The fetched list replaces items on the UI thread, so the adapter
							// always sees one whole list. On a fetch error items keep the previous
							// folder's entries.
							items = entries;
							adapter.notifyDataSetChanged();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onBackPressed() {
		new Thread(new Runnable() {
			public void run() {

				// At the root: the first press posts the hint and counts 1→2, and the second press
				// finishes and resets the count to 1.
				if (currentfolder.equals("0")) {
					if (backPressCount == 1) {
						h.post(new Runnable() {
							public void run() {
								Toast.makeText(getApplicationContext(),
										"Press Back Again To Go To Main Page",
										Toast.LENGTH_SHORT).show();
								backPressCount++;
							}
						});

					} else {
						h.post(new Runnable() {
							public void run() {
								finish();
								backPressCount = 1;
							}
						});
					}
				} else {

					try {
						// Below the root Back moves to the parent folder; backPressCount is left
						// as it is.
						currentfolder = globaldata.mClient
								.getFoldersManager()
								.getFolder(currentfolder, null)
								.getParent().getId();
						list(currentfolder);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		}).start();
	}

	class MyAdapter extends BaseAdapter {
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
			// A new row is inflated on every call; convertView is not reused.
			View view = ((LayoutInflater) box_files.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.singlerow, parent, false);
			ImageView iv = (ImageView) view.findViewById(R.id.iv1);
			TextView tv1 = (TextView) view.findViewById(R.id.ltv);
			TextView tv2 = (TextView) view.findViewById(R.id.mtv2);

			// Entries that are neither folder nor file keep the layout's default text and image.
			if (items.get(position) instanceof BoxFolder) {
				BoxFolder folder = (BoxFolder) items.get(position);
				tv1.setText(folder.getName());
				tv2.setText("Folder");
				iv.setImageResource(R.drawable.b);
			} else if (items.get(position) instanceof BoxFile) {
				BoxFile file = (BoxFile) items.get(position);
				tv1.setText(file.getName());
				tv2.setText("File");
				iv.setImageResource(R.drawable.a);
			}
			return view;
		}
	}

}
