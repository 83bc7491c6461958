/*
 * Links Dropbox from the accounts screen, where pausing and resuming runs onResume to finish the
 * sign-in and write the "Dropbox" marker. It then opens Dropbox from the main screen through
 * dropbox_initial and runs Flow.browse on the file list.
 */
package com.lanviro.clouds;

import static com.lanviro.clouds.Flow.tap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Dropbox, linked on the accounts screen, against the cloud stand-in server. */
@RunWith(CloudsTestRunner.class)
public class DropboxTest {
	@Test
	public void linkBrowseDownloadUpload() throws Exception {
		java.io.File cloud = Flow.cloud("dropbox");
		Flow.startApp();
		ActivityController<acc_status> accounts = Robolectric.buildActivity(acc_status.class).setup();
		tap(accounts.get().listView, R.id.tv10, "Dropbox");
		// The sign-in screen comes and goes.
		accounts.pause().resume();

		actdemo main = Flow.startApp();
		tap(main.listView, R.id.tv10, "Dropbox");
		dropbox_files files = Flow.next(Flow.next(main, dropbox_initial.class), dropbox_files.class);
		Flow.browse(files, files.listView, cloud);
	}
}
