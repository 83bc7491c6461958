/*
 * Home screen that lists the cloud accounts linked on this device and opens the screen for the one
 * tapped. onStart rebuilds accountNames from which private marker files exist, and both the
 * adapter and the click listener read that same list by position. onCreate also creates a
 * downloads folder on external storage. The options menu opens the about and how-to screens.
 */
package com.lanviro.clouds;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class actdemo extends ActionBarActivity {
	/**
	 * Display labels, rebuilt in onStart. The click listener and the adapter compare these exact
	 * strings, so a label changed here must change in all three places.
	 */
	ArrayList<String> accountNames = new ArrayList<String>();
	ListView listView;
	myadapter myad;
	private static final String ACCESS_KEY_NAME = "ACCESS_KEY";
	private static final String ACCESS_SECRET_NAME = "ACCESS_SECRET";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_actdemo);
		// Creates the download target that box_files writes into. mkdirs returns false without
		// throwing when the folder already exists, so this is repeated on every launch.
		new File(Environment.getExternalStorageDirectory(), "Clouds Downloads").mkdirs();
		
		Toast.makeText(getApplicationContext(),
				"View Information On How To Use The App From Options",
				Toast.LENGTH_LONG).show();
	
		myad = new myadapter();
		listView = (ListView) findViewById(R.id.llv);
		listView.setAdapter(myad);
		// The list is still empty at this point; onStart runs after onCreate and fills it.
		myad.notifyDataSetChanged();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Dispatch is by label text, not by position. A label that matches no branch does
				// nothing when tapped.
				if (accountNames.get(position).equals("OneDrive")) {
					startActivity(new Intent(getApplicationContext(),
							onedrive_initial.class));
				} else if (accountNames.get(position).equals("Dropbox")) {
					startActivity(new Intent(getApplicationContext(),
							dropbox_initial.class));
				} else if (accountNames.get(position).equals("Google Drive")) {
					startActivity(new Intent(getApplicationContext(),
							gdrive_initial.class));
				}else if (accountNames.get(position).equals("Box")) {
					startActivity(new Intent(getApplicationContext(),
							box_initial.class));
				}

			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_actdemo, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.about) {
			Intent in = new Intent(getApplicationContext(), about.class);
			startActivity(in);
		} else if (id == R.id.howto) {
			Intent in = new Intent(getApplicationContext(), howto.class);
			startActivity(in);
		}
		return true;
	}

	public void details(View v) {
		Intent in = new Intent(this, deact.class);
		// The same deact screen is opened by box_files.upload with 1 in this extra and a request
		// for a result.
		in.putExtra("v", 2);
		startActivity(in);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Clearing first keeps entries from doubling when the user returns from another screen.
		// The order is fixed: OneDrive, Google Drive, Dropbox, Box. For example, if only "Dropbox"
		// and "box.txt" exist, the list is ["Dropbox", "Box"] at positions 0 and 1.
		accountNames.clear();
		if (getFileStreamPath("Onedrive").exists()) {
			accountNames.add("OneDrive");
		}
		if (getFileStreamPath("Googledrive").exists()) {
			accountNames.add("Google Drive");
		}
		if (getFileStreamPath("Dropbox").exists()) {
			accountNames.add("Dropbox");
		}
		// "box.txt" is the file in which box_initial stores the Box OAuth data.
		if (getFileStreamPath("box.txt").exists()) {
			accountNames.add("Box");
		}
		myad.notifyDataSetChanged();
	}

	public void acc_status(View v) {
		Intent in = new Intent(this, acc_status.class);
		startActivity(in);
	}

	public class myadapter extends BaseAdapter {

		@Override
		public int getCount() {
			return accountNames.size();
		}

		@Override
		public Object getItem(int position) {
			return accountNames.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are shifted by one, so position 0 has id 1; the click listener uses
			// position, not id.
			return position + 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.accounts_basic_list, parent, false);

			TextView tv1 = (TextView) view.findViewById(R.id.tv10);
			TextView tv2 = (TextView) view.findViewById(R.id.tv11);
			ImageView iv1 = (ImageView) view.findViewById(R.id.ivl1);

			tv1.setText(accountNames.get(position));
			tv2.setText(null);

			// A label with no matching branch keeps the layout's default image.
			if (accountNames.get(position).equals("OneDrive")) {
				iv1.setImageResource(R.drawable.od);
			}
			if (accountNames.get(position).equals("Google Drive")) {
				iv1.setImageResource(R.drawable.gd);
			}
			if (accountNames.get(position).equals("Dropbox")) {
				iv1.setImageResource(R.drawable.db);
			}
			if (accountNames.get(position).equals("Box")) {
				iv1.setImageResource(R.drawable.bx);
			}
			return view;
		}
	}
	
	
}
