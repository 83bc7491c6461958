/*
 * Robolectric tests of the Google Drive entry. The first adds a Google account with a preset token
 * to the shadowed AccountManager, links Drive on the accounts screen, then opens it from the start
 * screen and browses the gdrive cloud folder. The second, with no account on the device, expects a
 * toast and the row to stay Not Linked.
 */
package com.lanviro.clouds;

import static com.lanviro.clouds.Flow.rows;
import static com.lanviro.clouds.Flow.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Google Drive, linked on the accounts screen with the device's Google account. */
@RunWith(CloudsTestRunner.class)
public class GdriveTest {
	@Test
	public void linkBrowseDownloadUpload() throws Exception {
		java.io.File cloud = Flow.cloud("gdrive");
		Account account = new Account("user@example.com", "com.google");
		AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
		shadowOf(am).addAccount(account);
		// Stores a token under gdrive_initial.SCOPE for the added account, so a token request for
		// that scope has one to return.
		am.setAuthToken(account, gdrive_initial.SCOPE, "drive-token");
		Flow.startApp();
		acc_status accounts = Robolectric.buildActivity(acc_status.class).setup().get();
		tap(accounts.listView, R.id.tv10, "Google Drive");
		// Linking is waited for rather than asserted at once; Google Drive's status is the second
		// row (index 1) of tv11.
		Flow.waitFor(() -> rows(accounts.listView, R.id.tv11).get(1).equals("Linked"));

		actdemo main = Flow.startApp();
		tap(main.listView, R.id.tv10, "Google Drive");
		gdrive_initial files = Flow.next(main, gdrive_initial.class);
		Flow.browse(files, files.listView, cloud);
	}

	@Test
	public void noGoogleAccountLinksNothing() {
		Flow.startApp();
		acc_status accounts = Robolectric.buildActivity(acc_status.class).setup().get();
		tap(accounts.listView, R.id.tv10, "Google Drive");
		assertEquals("No Google Account On This Device", ShadowToast.getTextOfLatestToast());
		assertEquals("Not Linked", rows(accounts.listView, R.id.tv11).get(1));
	}
}
