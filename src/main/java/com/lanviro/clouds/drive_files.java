/*
 * A browser for a cloud drive, reached through a LiveConnectClient built from the shared session
 * in globaldata. folderStack keeps the chain of opened folder ids with the root at the bottom, and
 * getfiles asynchronously fetches the folder on top and fills items for myAdapter. Tapping an
 * entry whose id contains "file" asks for confirmation, downloads it on a worker thread into
 * "Clouds Downloads" on external storage and then opens it in a viewer app. createFile starts
 * deact in upload mode, and the path it returns is uploaded into the folder on top of the stack
 * before that folder is listed again. Worker threads and SDK callbacks signal the main thread
 * through myhandler with numeric codes that show, change or dismiss the one shared progressDialog.
 */
package com.lanviro.clouds;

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

import com.microsoft.live.LiveConnectClient;
import com.microsoft.live.LiveDownloadOperation;
import com.microsoft.live.LiveDownloadOperationListener;
import com.microsoft.live.LiveOperation;
import com.microsoft.live.LiveOperationException;
import com.microsoft.live.LiveOperationListener;
import com.microsoft.live.LiveUploadOperationListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONObject;

public class drive_files extends ActionBarActivity 
{
	ListView listView;
	/**
	 * Entries of the folder shown; getfiles clears it at once and refills it when the response
	 * arrives.
	 */
	ArrayList<info> items=new ArrayList<info>();
	myAdapter adapter;
	/**
	 * The top is the folder being shown; the root id at the bottom is never popped because home
	 * and back check for it first.
	 */
	Stack<String> folderStack=new Stack<String>();
	ProgressDialog progressDialog;
	/**
	 * fpath is the local path of the latest download, read by the handler when opening it;
	 * uploadPath is the file chosen in deact.
	 */
	String fpath,uploadPath;
	AlertDialog.Builder confirmBuilder;
	int bytesRemaining;
	int totalBytes;
	/**
	 * Row chosen for download, set on tap and read by the YES button's worker thread.
	 */
	int selectedIndex;
	private LiveConnectClient connectClient;
	myhandler handler;
	int backPressCount=1;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drive_files);
    
		listView=(ListView)findViewById(R.id.lv1);
		adapter=new myAdapter();
		progressDialog=new ProgressDialog(this);
		progressDialog.setTitle("Downloading File");
		progressDialog.setMessage("Please wait");
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		
		
		confirmBuilder=new AlertDialog.Builder(this);
		confirmBuilder.setMessage("Do You Wish to Download?");
		// YES starts the download on a new thread, so downloadFile reports back through handler
		// messages.
		confirmBuilder.setPositiveButton("YES",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				new Thread(new Runnable() {
					
				
					public void run() {
						downloadFile(selectedIndex);
						
					}
				}).start();
			}
		});
		confirmBuilder.setNegativeButton("NO",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				
			}
		});
		
		// The built dialog is discarded here; show() on the builder creates and shows a fresh
		// dialog on each tap.
		confirmBuilder.create();
		handler=new myhandler();
		listView.setAdapter(adapter);
		connectClient=new LiveConnectClient(globaldata.mSession);
		// The root is pushed before the first fetch so later peek calls always find an entry.
		folderStack.push("me/skydrive");
		getfiles("me/skydrive");
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				info i1=items.get(position);
			
				// Any id containing "file" is treated as a file to download; every other id is
				// opened as a folder and pushed.
				if(i1.id.indexOf("file")!= -1)
				{
					selectedIndex=position;
					confirmBuilder.show();
						
				}
				else
				{
					getfiles(i1.id);
					folderStack.push(i1.id);
				}
			}
		});
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_drive_files, menu);
		return true;
	}
	

	public boolean onOptionsItemSelected(MenuItem item) 
	{
		int id = item.getItemId();

		if (id == android.R.id.home)
		{
		// Home pops one folder and lists the new top, but stays put at the root.
		String currentFolder=folderStack.peek();
		if(currentFolder.equals("me/skydrive"))
		{
			Toast.makeText(getApplicationContext(), "Already In Root Folder", Toast.LENGTH_SHORT).show();
		}
		else
		{
			folderStack.pop();
			getfiles(folderStack.peek());
        }

		}
		
		return true;
	}

	void getfiles(String s)
	{
		// Clearing and refreshing before the request empties the list while the response is
		// awaited.
		items.clear();
		adapter.notifyDataSetChanged();
		
		// Asks for "<folder id>/files"; each object in the response's "data" array gives a name
		// and id, with optString giving "" for a missing key.
		connectClient.getAsync(s + "/files", new LiveOperationListener() {
			
			public void onError(LiveOperationException exception, LiveOperation operation) {
				Toast.makeText(getApplicationContext(), "Error reading file: " + exception.getMessage(),Toast.LENGTH_LONG).show();
			}

			public void onComplete(LiveOperation operation) 
			{
				JSONObject result = operation.getResult();

				JSONArray data = result.optJSONArray("data");
				
				
				for (int i = 0; i < data.length(); i++) 
				{
				
					final JSONObject entry = data.optJSONObject(i);
					String id= entry.optString("id");
					String name= entry.optString("name");
				
					items.add(new info(name,id));
							
				}  
			
				adapter.notifyDataSetChanged();

			}
			
		});
	}

	public void downloadFile(int i)
	{
		// The file is saved under its cloud name, and fpath keeps the same path for the viewer the
		// handler opens.
		final File localFile=new File(Environment.getExternalStorageDirectory()+"/Clouds Downloads/"+items.get(i).name);
		fpath=Environment.getExternalStorageDirectory()+"/Clouds Downloads/"+items.get(i).name;
		// Code 90 shows the download dialog on the main thread, since this method runs on a worker
		// thread.
		handler.sendEmptyMessage(90);
		// The download address is the file's id followed by "/content?download=true".
		connectClient.downloadAsync(items.get(i).id+"/content?download=true", localFile, new LiveDownloadOperationListener() {
			
			public void onDownloadFailed(LiveOperationException exception,LiveDownloadOperation operation) 
			{
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), exception.getMessage(), Toast.LENGTH_LONG).show();
			}
			
			public void onDownloadCompleted(LiveDownloadOperation operation)
			{
				try
				{
					operation.getStream();
					Toast.makeText(getApplicationContext(), "File Downloaded", Toast.LENGTH_LONG).show();
					progressDialog.dismiss();
					// Code 91 dismisses the dialog and opens the saved file with a type guessed
					// from its extension.
					handler.sendEmptyMessage(91);
		
				}
				catch(Exception ex)
				{
					Toast.makeText(getApplicationContext(), "Error Downloading File"+ex.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
			
			// Records the SDK's latest totals in the activity's fields.
			public void onDownloadProgress(int totalBytes, int bytesRemaining,LiveDownloadOperation operation) 
			{
				drive_files.this.bytesRemaining=bytesRemaining;
				drive_files.this.totalBytes=totalBytes;

				
			}
		});
			
		
	}

	/**
	 * Opens the local browser in upload mode; request code 90 is matched in onActivityResult.
	 */
	public void createFile(View v)
	{
		Intent in=new Intent(this,deact.class);
		in.putExtra("v", 1);
		startActivityForResult(in, 90);
	}

	 protected void onActivityResult(int requestCode, int resultCode, Intent data)
	 {
	        super.onActivityResult(requestCode, resultCode, data);
	       
	        if(requestCode==90 && resultCode==RESULT_OK)
	        {	
	        	uploadPath=data.getStringExtra("path");
	        	// An empty path comes from backing out of deact at its root, so nothing is
	        	// uploaded.
	        	if(uploadPath.equals(""))
	        	{
	        		Toast.makeText(getApplicationContext(), "No File Selected to Upload", Toast.LENGTH_SHORT).show();
	        		progressDialog.dismiss();
	
	        	}
	        	else{
	        	// Uploading runs on a new thread: code 101 shows the upload dialog, the file is
	        	// streamed into the folder on top of the stack, and on completion the stream is
	        	// closed, code 100 dismisses the dialog and the folder is listed again.
	        	new Thread(new Runnable() {
					
					
					public void run() 
					{
						handler.sendEmptyMessage(101);

						 File file = new File(uploadPath);
						 
					        final String fileName = file.getName();
					        
					        // Opening an input stream to the file.
							try {
								final FileInputStream fis = new FileInputStream(uploadPath);
						        connectClient.uploadAsync(folderStack.peek(), fileName, fis, new LiveUploadOperationListener() {
						            // On failure the stream is closed, ignoring a close error, and
						            // the dialog dismissed before the error is shown.
						            public void onUploadFailed(LiveOperationException exception,LiveOperation operation) 
						            
						            {
						            	try
						            	{
						            		fis.close();
						            	}
						            	catch (IOException ioe)
						            	{
						            	}
						            	progressDialog.dismiss();
						            	Toast.makeText(getApplicationContext(), "Error uploading file:" + exception.getMessage(), Toast.LENGTH_LONG).show();
									}
						            
						            public void onUploadCompleted(LiveOperation operation)
						            {	try 
						            	{
							                fis.close();
							                handler.sendEmptyMessage(100);
							                getfiles(folderStack.peek());
							
										}
								
						            	catch (IOException ioe) 
						            	{
						            		Toast.makeText(getApplicationContext(), "Error uploading file:" + ioe.getMessage(), Toast.LENGTH_LONG).show();

						            	}
							            Toast.makeText(getApplicationContext(), "File Uploaded", Toast.LENGTH_LONG).show();
							            
						            } 

						        	public void onUploadProgress(int totalBytes, int bytesRemaining, LiveOperation operation) 
						       	 	{
						      
						        		// Each progress report sends code 93, which only acts when
						        		// uploadPath is empty.
						        		handler.sendEmptyMessage(93);

						        	}
								 
							});

						} 
					    catch (final IOException e) 
					    { 
							// Opening the file failed on the worker thread, so the dialog and
							// message are run on the main thread through the handler.
							handler.post(new Runnable() {
								public void run() {
									progressDialog.dismiss();
									Toast.makeText(getApplicationContext(), "Error uploading file:" + e.getMessage(), Toast.LENGTH_LONG).show();
								}
							});
						}
					    catch (Exception e) 
					    {
							
						}
						        
					}
				}).start();
	        }
	        		
	        }
	        	
	}

	/**
	 * One drive entry: its display name and the id used for listing, downloading and the
	 * file-or-folder test.
	 */
	class info
	{
		String name;
		String id;
		public info(String name, String id) {
			super();
			this.name = name;
			this.id = id;
		}
		
		

	}
	
/**
 * Rows reuse deact's layout; the id decides the icon and whether the second line reads File or
 * Folder.
 */
public class myAdapter extends BaseAdapter
{

		@Override
		public int getCount() 
		{
			return items.size();
		}

		@Override
		public Object getItem(int i) 
		{
			return items.get(i);
		}

		@Override
		public long getItemId(int i) 
		{
			return i*10;
		}

		@Override
		public View getView(int i, View myrow, ViewGroup parent) 
		{		
			LayoutInflater inf=LayoutInflater.from(parent.getContext());
			View view=inf.inflate(R.layout.singlerow, parent,false);
			TextView tv1,tv2;
			ImageView imv1;
			tv1=(TextView)view.findViewById(R.id.ltv);
			tv2=(TextView)view.findViewById(R.id.mtv2);
			imv1=(ImageView)view.findViewById(R.id.iv1);
			
			tv1.setText(items.get(i).name);
			if(items.get(i).id.contains("file"))
			{
				imv1.setImageResource(R.drawable.a);
				tv2.setText("File");
			}
			else
			{
				imv1.setImageResource(R.drawable.b);
				tv2.setText("Folder");
			}
			
			
			return view;
		}
	
}
	
/**
 * Created in onCreate, so it runs messages on the main thread: 90 and 101 show the download and
 * upload dialogs, 91 dismisses and opens the download, 92 shows a fetching message, 93 checks for
 * an empty upload path, and 100 dismisses the dialog.
 */
public class myhandler extends Handler
{
	public void handleMessage(Message msg)
	{
		if(msg.what==90)
		{
			progressDialog.setTitle("Downloading File");
			progressDialog.setMessage("Please wait");
			progressDialog.show();
		}
		
		else if(msg.what==91)
		{
			progressDialog.dismiss();
			File fn=new File(fpath);
			
			MimeTypeMap myMime = MimeTypeMap.getSingleton();
            Intent newIntent = new Intent(Intent.ACTION_VIEW);
            String mimeType = myMime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(fn.getName()));
            if(mimeType==null)
            	mimeType="*/*";
            Uri data = Uri.fromFile(fn);
          
            newIntent.setDataAndType(data, mimeType);
  
            startActivity(newIntent);		
		
		}
		
		else if(msg.what==92)
		{
			progressDialog.setMessage("Fetching Files.....");
			progressDialog.show();
		}

		else if(msg.what==93)
		{
		
			// Dismisses the dialog with a notice only when no upload path is set; with a path the
			// upload dialog stays up.
			if(uploadPath.equals(""))
			{
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), "No File Selected To Upload", Toast.LENGTH_SHORT).show();
			}
			
			
		}
		
		else if(msg.what==100)
		{
			progressDialog.dismiss();
		}
		
		else if(msg.what==101)
		{
			progressDialog.setTitle("Uploading File");
			progressDialog.setMessage("Please Wait.....");
			progressDialog.show();
	
		}
	     super.handleMessage(msg);
		
	}
	
}

	/**
	 * At the root the first press only warns and sets the count to 2; the next press closes the
	 * activity and resets it to 1. Below the root a press pops one folder and lists its parent.
	 */
	public void onBackPressed() 
	{
		
		if(backPressCount==1)
		{
			String currentFolder=folderStack.peek();
			if(currentFolder.equals("me/skydrive"))
			{
				Toast.makeText(getApplicationContext(), "Press Back Again To Go To Main Page", Toast.LENGTH_SHORT).show();
				backPressCount++;
			}
			else
			{
				folderStack.pop();
				getfiles(folderStack.peek());
	        }
			
			
		}
		else
		{
			super.onBackPressed();
			backPressCount=1;
		}
		
	}
}
