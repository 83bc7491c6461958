/*
 * Robolectric tests of OneDrive. The first links it on the accounts screen, opens it from the
 * start screen through onedrive_initial to drive_files, browses the onedrive cloud folder, then
 * taps the same row again to unlink. The second opens onedrive_initial with no session and expects
 * it to finish with a toast and start nothing.
 */
package com.lanviro.clouds;

import static com.lanviro.clouds.Flow.rows;
import static com.lanviro.clouds.Flow.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The accounts screen for OneDrive, and OneDrive. */
@RunWith(CloudsTestRunner.class)
public class OneDriveTest {
	@Test
	public void linkBrowseDownloadUploadThenUnlink() throws Exception {
		java.io.File cloud = Flow.cloud("onedrive");
		// Before anything is linked, the start screen lists no cloud; the same check after
		// unlinking ends the test.
		assertTrue(rows(Flow.startApp().listView, R.id.tv10).isEmpty());
		acc_status accounts = Robolectric.buildActivity(acc_status.class).setup().get();
		assertEquals(Arrays.asList("Not Linked", "Not Linked", "Not Linked", "Not Linked"), rows(accounts.listView, R.id.tv11));
		tap(accounts.listView, R.id.tv10, "OneDrive");
		// Unlike Google Drive's, OneDrive's status is asserted right after the tap, and it is the
		// first of the four rows.
		assertEquals("Linked", rows(accounts.listView, R.id.tv11).get(0));

		actdemo main = Flow.startApp();
		tap(main.listView, R.id.tv10, "OneDrive");
		drive_files files = Flow.next(Flow.next(main, onedrive_initial.class), drive_files.class);
		Flow.browse(files, files.listView, cloud);

		tap(accounts.listView, R.id.tv10, "OneDrive");
		assertEquals("Not Linked", rows(accounts.listView, R.id.tv11).get(0));
		assertTrue(rows(Flow.startApp().listView, R.id.tv10).isEmpty());
	}

	@Test
	public void withoutASessionTheStartScreenSaysSo() {
		// Nothing in this test has logged in, so no connected session is there to be restored.
		onedrive_initial start = Robolectric.buildActivity(onedrive_initial.class).setup().get();
		assertEquals("Cannot Connect To OneDrive", ShadowToast.getTextOfLatestToast());
		assertTrue(start.isFinishing());
		assertNull(shadowOf(start).getNextStartedActivity());
	}
}
