/*
 * Browses a Dropbox account folder by folder in a list, downloads a tapped file to external
 * storage and opens it, and uploads a file picked in another activity into the folder on view.
 * Dropbox calls run on short-lived worker threads. Those threads report to the UI thread through
 * mh with integer message codes, and mh then updates the spinner, toasts and list. currentFolder
 * is the shared navigation state: taps, the home button and back change it and then call list(),
 * and uploads are written beneath it. fileList and entries are kept index-aligned, so a row
 * position picks both the shown item and its Dropbox entry.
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

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.exception.DropboxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Lists the Dropbox folder in currentFolder, opens subfolders on tap, downloads a tapped file to
 * "Clouds Downloads" on external storage and uploads a picked file into the current folder.
 */
public class dropbox_files extends ActionBarActivity {


    ListView listView;
    AlertDialog.Builder dialogBuilder;
    ProgressDialog progressDialog;

    /**
     * Rows shown by myadapter, replaced as a whole on the UI thread after each listing; index i
     * matches entries at index i.
     */
    ArrayList<FileItem> fileList;
    /**
     * Dropbox entries from the last listing, read by position on a tap to tell folders from files.
     */
    ArrayList<DropboxAPI.Entry> entries;

    /**
     * fpath is the local path of the last download, written by the download thread before message
     * 91 and read by the handler to open the file.
     */
    String parent, fpath;
    /**
     * Row tapped last; the download thread reads it for the file name and remote path.
     */
    int selectedIndex;
    myadapter adapter;
    /**
     * Dropbox path of the folder on view: "/" for the root, otherwise an absolute path such as
     * "/Photos".
     */
    private String currentFolder = "/";
    /**
     * Created in onCreate on the UI thread, so worker threads post UI work through it: 90 listing
     * ready, 91 download finished, 92 download started, 93 upload finished, 94 error (obj: the
     * message).
     */
    myhandler mh;
    /**
     * 1 means the next back press at root only warns; 2 means it leaves the activity.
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

        fileList = new ArrayList<FileItem>();
        adapter = new myadapter();
        listView.setAdapter(adapter);


        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage("Do You Wish to Download?");
        dialogBuilder.create();
        // The user can't dismiss the spinner; handler messages 90, 91, 93 and 94 close it, as does
        // an empty upload pick.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        list();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                // Folders open in place by changing currentFolder and listing again; files ask
                // before downloading.
                if (entries.get(position).isDir) {
                    currentFolder = fileList.get(position).path;
                    list();
                } else {
                    // show() builds a new dialog from the builder, so it carries the YES and NO
                    // buttons even though they are set below this listener.
                    dialogBuilder.show();
                }
            }
        });

        dialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The download runs off the UI thread; message 92 opens the spinner before the
                // transfer, and 91 or 94 closes it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mh.sendEmptyMessage(92);
                        // For example, "report.pdf" is saved as <external storage>/Clouds
                        // Downloads/report.pdf, and FileOutputStream replaces any existing file of
                        // that name.
                        File f = new File(Environment.getExternalStorageDirectory() + "/Clouds Downloads/" + fileList.get(selectedIndex).name);
                        fpath = Environment.getExternalStorageDirectory() + "/Clouds Downloads/" + fileList.get(selectedIndex).name;
                        try (FileOutputStream fos = new FileOutputStream(f)) {
                            // getFile streams the remote file at the row's path into fos, and
                            // try-with-resources closes the stream on success or failure.
                            globaldata.mApi.getFile(fileList.get(selectedIndex).path, null, fos, new ProgressListener() {
                                @Override
                                public void onProgress(long bytes, long total) {

                                }
                            });
                            mh.sendEmptyMessage(91);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mh.obtainMessage(94, "Error Downloading File " + e.getMessage()).sendToTarget();
                        }
                    }
                }).start();
            }
        });

        dialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_drive_files, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // At "/" the parent would be null, so the root is checked first; "/Photos/2020" goes
            // to "/Photos", and "/Photos" goes to "/".
            if (!currentFolder.equals("/")) {
                File f = new File(currentFolder);
                currentFolder = f.getParent();
                list();
            } else {
                Toast.makeText(getApplicationContext(), "Already In Root Folder", Toast.LENGTH_SHORT).show();
            }
        }
        // Returns true for every item, so none falls through to the default handling.
        return true;
    }

    /**
     * Clears the rows right away and refills them on a worker thread; the new rows and entries
     * take the place of the old ones on the UI thread, and the adapter is refreshed when message
     * 90 arrives.
     */
    public void list() {
        // Clearing first empties the list view while the new listing loads.
        fileList.clear();
        adapter.notifyDataSetChanged();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Fetches at most 1000 children of currentFolder, including the contents list.
                    DropboxAPI.Entry dirent = globaldata.mApi.metadata(currentFolder, 1000, null, true, null);
                    // New on every listing, so each row of newFileList matches the entry at its
                    // position.
                    final ArrayList<DropboxAPI.Entry> newEntries = new ArrayList<DropboxAPI.Entry>();
                    final ArrayList<FileItem> newFileList = new ArrayList<FileItem>();
                    for (DropboxAPI.Entry ent : dirent.contents) {
                        newEntries.add(ent);

                        if (ent.isDir)
                            newFileList.add(new FileItem(ent.fileName(), ent.path, "Dir"));
                        else
                            newFileList.add(new FileItem(ent.fileName(), ent.path, "File"));
                    }
                    // The swap is posted before message 90 on the same handler queue, so it runs
                    // first and the adapter sees the new lists when notified. It also keeps the
                    // adapter's data from changing off the UI thread.
                    mh.post(new Runnable() {
                        @Override
                        public void run() {
                            entries = newEntries;
                            fileList = newFileList;
                        }
                    });
                    mh.sendEmptyMessage(90);
                } catch (DropboxException e) {
                    // A failed listing is only logged; no message 90 is sent, so the rows stay
                    // cleared.
                    e.printStackTrace();
                }

            }
        }).start();

    }

    /**
     * Takes a View so it can serve as a click handler; it asks deact for a file with request code
     * 90, answered in onActivityResult.
     */
    public void upload(View view) {
        Intent intent = new Intent(this, deact.class);
        intent.putExtra("v", 1);
        startActivityForResult(intent, 90);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handled whatever the request or result code; an empty path means no file was chosen.
        final String path = data.getStringExtra("path");
        if (path.equals("")) {
            progressDialog.dismiss();
            Toast.makeText(getApplicationContext(), "No File Selected to Upload", Toast.LENGTH_SHORT).show();

        } else {

            progressDialog.setTitle("Uploading File");
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();

            final File f = new File(path);
            final String fileName = f.getName();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try (FileInputStream fis = new FileInputStream(f)) {
                        // The remote path joins the folder and the local name: "/Docs" with
                        // "notes.txt" gives "/Docs/notes.txt", and "/" gives "/notes.txt".
                        // f.length() gives the byte count sent.
                        globaldata.mApi.putFileOverwrite(new File(currentFolder, fileName).getPath(), fis, f.length(), null);
                        // The handler lists the folder again at message 93, and the new file shows
                        // once it gets message 90.
                        mh.sendEmptyMessage(93);
                    } catch (DropboxException | IOException e) {
                        e.printStackTrace();
                        mh.obtainMessage(94, "Error Uploading File " + e.getMessage()).sendToTarget();
                    }
                }
            }).start();
        }
    }

    /**
     * One list row; type is "Dir" or "File", and the adapter shows anything other than "File" as a
     * folder.
     */
    class FileItem {
        String name, path, type;

        FileItem(String name, String path, String type) {
            this.name = name;
            this.path = path;
            this.type = type;
        }
    }

    public class myhandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Refreshes the rows after list() has swapped in new data; dismissing does nothing
            // when no spinner shows.
            if (msg.what == 90) {
                adapter.notifyDataSetChanged();
                progressDialog.dismiss();
            } else if (msg.what == 91) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "File Downloaded", Toast.LENGTH_SHORT).show();

                File fn = new File(fpath);
                MimeTypeMap map = MimeTypeMap.getSingleton();
                // Takes the text after the last dot as the extension for the MIME lookup.
                String ext = fn.getName().substring(fn.getName().lastIndexOf(".") + 1);
                String type = map.getMimeTypeFromExtension(ext);

                if (type == null)
                    type = "*/*";

                // Lets any app that views this MIME type open the downloaded file.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri data = Uri.fromFile(fn);

                intent.setDataAndType(data, type);

                startActivity(intent);
            } else if (msg.what == 92) {
                progressDialog.setTitle("Downloading File");
                progressDialog.setMessage("Please Wait...");
                progressDialog.show();
            } else if (msg.what == 93) {
                Toast.makeText(getApplicationContext(), "File Uploaded", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
                list();
            } else if (msg.what == 94) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), (String) msg.obj, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Reads the fileList field on each call, so a swapped-in list takes effect at the next
     * notifyDataSetChanged.
     */
    public class myadapter extends BaseAdapter {

        @Override
        public int getCount() {
            return fileList.size();
        }

        @Override
        public Object getItem(int position) {
            return fileList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position serves as the ID, so IDs are not stable across listings.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows are reused, and every view is set below so no stale name or icon
            // remains.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.singlerow, parent, false);
            }

            TextView tv = (TextView) convertView.findViewById(R.id.ltv);
            TextView tv1 = (TextView) convertView.findViewById(R.id.mtv2);
            ImageView imv = (ImageView) convertView.findViewById(R.id.iv1);

            tv.setText(fileList.get(position).name);
            if (fileList.get(position).type.equals("File")) {
                imv.setImageResource(R.drawable.a);
                tv1.setText("File");
            } else {
                imv.setImageResource(R.drawable.b);
                tv1.setText("Folder");
            }

            return convertView;
        }
    }
    @Override
    public void onBackPressed() {
        // Back moves up one folder like the home button, and only at the root does it count
        // presses.
        if (!currentFolder.equals("/")) {
            File f = new File(currentFolder);
            currentFolder = f.getParent();
            list();
        } else {
            // The first press at the root only warns; the second resets the count and leaves the
            // activity.
            if (backPressCount == 1) {
                Toast.makeText(getApplicationContext(), "Press Back Again To Go To Main Page", Toast.LENGTH_SHORT).show();
                backPressCount++;
            } else {
                backPressCount = 1;
                super.onBackPressed();
            }
        }
    }
}
