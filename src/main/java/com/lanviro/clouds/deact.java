/*
 * A local file browser that lists one directory at a time and runs in one of two modes chosen by
 * the caller's "v" extra. In mode 1 a long press on a file offers Upload, which returns its path
 * as the activity result. In mode 2 it offers cut, copy and delete, with a paste bar that writes
 * the held file into whichever folder is open later. getdata rebuilds the rows and writes the
 * current directory into pathView, and paste, delete, folder creation and navigation all read that
 * text back as their working directory. Back and home climb to the parent until rootPath is
 * reached.
 */
package com.lanviro.clouds;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class deact extends ActionBarActivity 
{
	/**
	 * Hidden at start and shown after Cut or Copy; paste and cancel hide it again.
	 */
	LinearLayout pasteBar;
	Button pasteButton,cancelButton;
	Dialog dialog;
	EditText folderNameField;
	/**
	 * Rows of the directory shown; getdata clears and refills it, and list positions index
	 * straight into it.
	 */
	ArrayList<details>files=new ArrayList<details>();
	Myadapter adapter;
	/**
	 * backPressCount is 1 normally and 2 after one back press at rootPath, so a second press there
	 * closes the activity.
	 */
	int mode,backPressCount=1;
	ListView listView;
	TextView pathView;
	/**
	 * status is "cut", "copy" or "" and decides in paste whether the source is deleted;
	 * file_to_copy and file_name hold the source path and its bare name between the menu choice
	 * and the paste.
	 */
	String rootPath="/storage",status="",file_name="",file_to_copy="";
	 /**
	  * Saved in onCreateContextMenu so onContextItemSelected can tell which row was long-pressed.
	  */
	 AdapterView.AdapterContextMenuInfo info;
	
     
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deact);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		// 1 gives the Upload menu, 2 the cut/copy/delete menu; any other value adds no menu items.
		mode=getIntent().getIntExtra("v", 0);
			
		pasteBar=(LinearLayout)findViewById(R.id.ll);
		pasteBar.setVisibility(View.GONE);

		pathView=(TextView)findViewById(R.id.tv1);
		pathView.setText(rootPath);
		
		pasteButton=(Button)findViewById(R.id.bt4);
		cancelButton=(Button)findViewById(R.id.bt5);
		
		listView=(ListView)findViewById(R.id.lv1);
		
		adapter=new Myadapter();
		listView.setAdapter(adapter);
		registerForContextMenu(listView);
		getdata(rootPath);
	
		listView.setOnItemClickListener(new  AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				details d1=files.get(position);
				// Folders are stored with size -1, so a tap on one descends into it instead of
				// opening it.
				if(d1.fsize==-1)
				{
					getdata(files.get(position).fpath);
									
				}
				else
				{
					File fn=new File(files.get(position).fpath);
					
					MimeTypeMap myMime = MimeTypeMap.getSingleton();
                    Intent newIntent = new Intent(Intent.ACTION_VIEW);
                    String mimeType = myMime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(fn.getName()));
                    if(mimeType==null)
                    	mimeType="*/*";
                    Uri data = Uri.fromFile(fn);
                  
                    newIntent.setDataAndType(data, mimeType);
  
                    startActivity(newIntent);
				
					
				}
				
			}
			
		});
		
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{
		info=(AdapterView.AdapterContextMenuInfo) menuInfo;
		
		// Folders get no context menu; only plain files can be uploaded, moved, copied or deleted.
		if(files.get(info.position).fsize!=-1)
		{
			super.onCreateContextMenu(menu, v, menuInfo);
			menu.setHeaderTitle("Select The Action");
			if(mode==1)
			{
				menu.add(0,v.getId(),0,"Upload");
			}
			else if(mode==2)
			{
				menu.add(0,v.getId(),0,"Cut");
				menu.add(0,v.getId(),0,"Copy");
				menu.add(0,v.getId(),0,"Delete");

			}
		}
		
		
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		
		if (item.getTitle()=="Cut")
		{
			// Cut and Copy only record the source and show the paste bar; nothing is written until
			// paste runs.
			file_to_copy=files.get(info.position).fpath;
			file_name=files.get(info.position).fname;

			status="cut";
			pasteBar.setVisibility(View.VISIBLE);
	
		} 
		
		else if (item.getTitle()=="Copy")
		{	
				file_to_copy=files.get(info.position).fpath;
				file_name=files.get(info.position).fname;

				status="copy";
				
				pasteBar.setVisibility(View.VISIBLE);
				
			
		} 
		
		else if(item.getTitle()=="Delete")
		{
			
			file_to_copy=files.get(info.position).fpath;
			file_name=files.get(info.position).fname;
		

			// After the delete the current folder is listed again so the removed entry leaves the
			// list.
			File file=new File(file_to_copy);
			file.delete();
			Toast.makeText(this,"File Deleted" , Toast.LENGTH_LONG).show();
			getdata(""+pathView.getText());
			
			
			
		}
		else if(item.getTitle()=="Upload")
		{
			
			// The chosen path goes back to the caller under "path" with RESULT_OK, and the browser
			// closes.
			Intent intent=new Intent();
			intent.putExtra("path", files.get(info.position).fpath);
			setResult(RESULT_OK, intent);
			finish();
						
		}
		
		else
		return false;
		return true;
	}

	public void getdata(String path)
	{
		// Old rows are cleared first so two listings never mix, and pathView is set before reading
		// so other methods see the new directory even if it lists nothing.
		files.clear();
		pathView.setText(path);
		File dir=new File(path);
		File[] children=dir.listFiles();
		// listFiles gives null when the path is not a readable directory; an empty array turns
		// that into an empty listing.
		if(children==null)
			children=new File[0];
		for(int i=0;i<children.length;i++)
		{
			// Entries the app cannot read are left out; files keep their byte length and
			// directories get the -1 folder marker.
			if(children[i].canRead())
	
				
				{	if(children[i].isFile())
					files.add(new details(children[i].getName(),children[i].length(),children[i].getPath()));
					else
					files.add(new details(children[i].getName(),-1,children[i].getPath()));
				}
								
		}
		
		adapter.notifyDataSetChanged();
		
	}

	public void paste(View v)
	{
		// The target is the open folder plus the source's name; if that is the source file itself,
		// writing would open the output over the input, so the paste is refused.
		String target=pathView.getText()+"/"+file_name;
		if(new File(target).equals(new File(file_to_copy)))
		{
			Toast.makeText(this, "File Is Already In This Folder", Toast.LENGTH_LONG).show();
			return;
		}
		try (FileInputStream fin=new FileInputStream(file_to_copy);
			FileOutputStream fout=new FileOutputStream(target)) {
			// Copies in blocks of up to 10000 bytes until end of stream or until the count reaches
			// the size taken before copying, e.g. a 25000-byte file is copied as 10000, 10000 and
			// 5000, then the count equals the size and the loop ends.
			byte buffer[]=new byte[10000];
			long filesize=new File(file_to_copy).length();
			int nread=0,bytes_read=0;
			do
			{
				nread=fin.read(buffer,0,buffer.length);
				if(nread==-1)
					break;
				bytes_read+=nread;
			
				fout.write(buffer,0,nread);
				
			}while(bytes_read!=filesize);
			
		} catch (Exception e) 
		{
		
			e.printStackTrace();
			Toast.makeText(this, "Error Pasting File "+e.getMessage(), Toast.LENGTH_LONG).show();
			// On any error the method returns before the cut branch, so the source is kept and the
			// paste bar stays visible.
			return;
		}	
		// The source is deleted only after the full write, which turns a cut into a move; a copy
		// leaves it in place.
		if(status=="copy")
		{
			Toast.makeText(this, "File Copied", Toast.LENGTH_LONG).show();
			pasteBar.setVisibility(View.GONE);

			
		}
		else if(status=="cut")
		{
			File file=new File(file_to_copy);
			file.delete();
			Toast.makeText(this, "File Moved", Toast.LENGTH_LONG).show();
			pasteBar.setVisibility(View.GONE);

		
		}
		getdata(""+pathView.getText());
	}

	/**
	 * Drops the held file and its mode, so nothing remains to paste.
	 */
	public void cancel(View v)
	{
		pasteBar.setVisibility(View.GONE);
		file_name="";
		file_to_copy="";
		status="";
		
	}
	
/**
 * Builds one row per entry, inflating a fresh view on each call; folders get icon b and no size,
 * files get icon a and their size in bytes.
 */
public class Myadapter extends BaseAdapter
{

	@Override
	public int getCount() 
	{
		return files.size();
	
	}

	@Override
	public Object getItem(int position) 
	{
		return files.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position+1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		LayoutInflater inf=LayoutInflater.from(parent.getContext());
		View myrow=inf.inflate(R.layout.singlerow, parent,false);
		details d=files.get(position);
		TextView tv1=(TextView)myrow.findViewById(R.id.ltv);
		TextView tv3=(TextView)myrow.findViewById(R.id.mtv2);
		ImageView iv1=(ImageView)myrow.findViewById(R.id.iv1);
		tv1.setText(d.fname);
		
		if(d.fsize==-1)
		iv1.setImageResource(R.drawable.b);
		
		else
		{
			iv1.setImageResource(R.drawable.a);
			tv3.setText(d.fsize+" Bytes");
	
		}
		
	
		return myrow;
	}
	
}

// A size of -1 marks a folder
class details
{
	String fpath;
	String fname;
	long fsize;
	details(String fn,long fs,String fp)
	{
		fname=fn;
		fsize=fs;
		fpath=fp;
	}
}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_deact, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		// New folders are refused at rootPath itself; elsewhere a dialog takes a name and creates
		// it under the open folder.
		if (id == R.id.make_folder){
			
			if(pathView.getText().equals(rootPath))
			Toast.makeText(getApplicationContext(), "Cannot Create Folder At System Storage Level", Toast.LENGTH_SHORT).show();
	
			else{

			dialog=new Dialog(this);
			dialog.setContentView(R.layout.newfolder_dialog);
			dialog.setTitle("Create Folder");
			
			folderNameField=(EditText)dialog.findViewById(R.id.det1);
			final Button dbt1=(Button)dialog.findViewById(R.id.dbt1);
		dbt1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					String name=""+folderNameField.getText();
					File file=new File(pathView.getText()+"/"+name);
					// An existing name only clears the field and reports; either way the dialog
					// closes and the folder is listed again.
					if(file.exists()){
						folderNameField.setText("");
						Toast.makeText(getApplicationContext(), "Folder Already Exists", Toast.LENGTH_LONG).show();
						dialog.dismiss();
					}
					else
					{
					file.mkdir();	
					Toast.makeText(getApplicationContext(),"Folder Created",Toast.LENGTH_LONG).show();
					dialog.dismiss();
					
					}
		
					getdata(""+pathView.getText());
				}
			});
		
			dialog.show();
			}
			

		}
		
		
		
		// Home goes to the parent folder the same way a back press does below rootPath, without
		// the double-press exit.
		if (id == android.R.id.home)
		{
			String currentPath=""+pathView.getText();
			if(currentPath.equals(rootPath))
			Toast.makeText(this, "Already In Root Folder", Toast.LENGTH_SHORT).show();
	
			else
			{
			File file=new File(currentPath);
			String path=file.getParent();
			getdata(path);
			}
		}
		return true;
	}

	@Override
	public void onBackPressed() 
	{
		// Below rootPath back moves to the parent; at rootPath the first press only warns and the
		// second sends an empty path and closes.
		String currentPath=""+pathView.getText();
		if(currentPath.equals(rootPath))
		{
			if(backPressCount==1)
			{
				Toast.makeText(getApplicationContext(), "Press Back Again To Go To Main Page", Toast.LENGTH_LONG).show();
				backPressCount++;
			}
			else{
					Intent intent=new Intent();
					// An empty path tells the caller that no file was chosen, which drive_files
					// checks for.
					intent.putExtra("path", "");
					setResult(RESULT_OK, intent);
					super.onBackPressed();
					backPressCount=1;
				}
		}
	
		else
		{
			File file=new File(currentPath);
			String path=file.getParent();
			getdata(path);
		}
	}
}
