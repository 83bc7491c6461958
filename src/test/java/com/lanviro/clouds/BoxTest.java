/*
 * Links Box on the accounts screen by running the sign-in activity it starts and handing that
 * activity's result back, then opens Box from the main screen and runs Flow.browse against its
 * cloud folder. Last it picks up.txt again for Docs, which already holds it, and expects the
 * refusal toast.
 */
package com.lanviro.clouds;

import static com.lanviro.clouds.Flow.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.box.boxandroidlibv2.activities.OAuthActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Box, linked on the accounts screen, against the cloud stand-in server. */
@RunWith(CloudsTestRunner.class)
public class BoxTest {
	@Test
	public void linkBrowseDownloadUploadAndRefuseTheSameName() throws Exception {
		java.io.File cloud = Flow.cloud("box");
		Flow.startApp();
		acc_status accounts = Robolectric.buildActivity(acc_status.class).setup().get();
		tap(accounts.listView, R.id.tv10, "Box");
		Intent signIn = shadowOf(accounts).getNextStartedActivity();
		OAuthActivity screen = Robolectric.buildActivity(OAuthActivity.class, signIn).setup().get();
		// receiveResult passes the sign-in outcome to acc_status.onActivityResult, which writes
		// the box.txt marker.
		shadowOf(accounts).receiveResult(signIn, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

		actdemo main = Flow.startApp();
		tap(main.listView, R.id.tv10, "Box");
		box_files files = Flow.next(Flow.next(main, box_initial.class), box_files.class);
		Flow.browse(files, files.lv, cloud);

		tap(files.lv, R.id.ltv, "Docs");
		Flow.waitFor(() -> Flow.rows(files.lv, R.id.ltv).equals(Arrays.asList("report.txt", "up.txt")));
		shadowOf(files).receiveResult(new Intent(files, deact.class), Activity.RESULT_OK,
				new Intent().putExtra("path", new java.io.File(Flow.STORAGE, "up.txt").getPath()));
		assertEquals("You cannot upload same file again", ShadowToast.getTextOfLatestToast());
	}
}
