package com.lanviro.clouds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cloudstandin.CloudServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** What a user does on the screens, as the tests need it. */
class Flow {
	/**
	 * The path a device gives external storage; the download folder and deact's paths sit under
	 * it.
	 */
	static final File STORAGE = new File("/storage/emulated/0");

	/** External storage at /storage/emulated/0, as a device has it, and the app started from its launcher. */
	static actdemo startApp() {
		STORAGE.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(STORAGE.getPath()));
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.lanviro.clouds");
		// Checks that the manifest's launcher entry is actdemo, not merely that actdemo can be
		// built.
		assertTrue(launch.getComponent().getClassName().equals(actdemo.class.getName()));
		return Robolectric.buildActivity(actdemo.class, launch).setup().get();
	}

	/** Builds the activity that from last started, as Android would. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue(intent.getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main thread until condition holds, while the worker threads go on. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// At most 500 rounds of 20 ms, about 10 seconds, before the final assert fails.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			Thread.sleep(20);
			// Idling the main looper delivers the handler messages that worker threads posted.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}

	/** A step that failed ends with a toast telling so, and with no dialog left showing. */
	static void failsWithAToast() throws Exception {
		// A failed step shows a toast and dismisses the progress dialog.
		waitFor(() -> ShadowToast.getLatestToast() != null && !ShadowDialog.getLatestDialog().isShowing());
	}

	/** The service's folder in the stand-in clouds, holding Docs/report.txt and notes.txt. */
	static File cloud(String service) throws Exception {
		// Each service has its own folder under the clouds.dir system property.
		File cloud = new File(System.getProperty("clouds.dir"), service);
		delete(cloud);
		new File(cloud, "Docs").mkdirs();
		Files.write(new File(cloud, "Docs/report.txt").toPath(), "report".getBytes());
		Files.write(new File(cloud, "notes.txt").toPath(), "notes".getBytes());
		try {
			// Serves every service's folder. A BindException means a server from an earlier test
			// is already listening, so it is ignored.
			CloudServer.start(cloud.getParentFile());
		} catch (BindException alreadyRunning) {
		}
		return cloud;
	}

	static void delete(File dir) throws Exception {
		if (dir.exists())
			Files.walk(dir.toPath()).map(p -> p.toFile()).sorted((a, b) -> b.getPath().compareTo(a.getPath()))
					.forEach(File::delete);
	}

	/**
	 * On a browser showing the cloud's root: open Docs, download report.txt and open it, upload a
	 * file picked in deact into Docs, which then lists it, and go up with home. A download with no
	 * "Clouds Downloads" folder and an upload into a folder gone from the cloud fail with a toast.
	 */
	static void browse(Activity screen, final ListView list, File cloud) throws Exception {
		waitFor(() -> rows(list, R.id.ltv).equals(Arrays.asList("Docs", "notes.txt")));
		tap(list, R.id.ltv, "Docs");
		waitFor(() -> rows(list, R.id.ltv).equals(Arrays.asList("report.txt")));

		File downloaded = new File(STORAGE, "Clouds Downloads/report.txt");
		// With no Clouds Downloads folder the output file cannot be opened, so this first download
		// must end in a toast.
		delete(downloaded.getParentFile());
		download(list, "report.txt");
		failsWithAToast();
		assertNull(shadowOf(screen).peekNextStartedActivity());
		downloaded.getParentFile().mkdirs();
		download(list, "report.txt");
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent view = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(downloaded), view.getData());
		assertEquals("report", new String(Files.readAllBytes(downloaded.toPath())));

		((ViewGroup) list.getParent()).getChildAt(1).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(1, pick.getIntExtra("v", 0));
		// An empty path is how deact reports that nothing was picked.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("path", ""));
		waitFor(() -> "No File Selected to Upload".equals(ShadowToast.getTextOfLatestToast()));
		File local = new File(STORAGE, "up.txt");
		Files.write(local.toPath(), "uploaded".getBytes());
		// Docs is moved away on the cloud meanwhile, so the upload into it fails.
		new File(cloud, "Docs").renameTo(new File(cloud, "Moved"));
		ShadowToast.reset();
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("path", local.getPath()));
		failsWithAToast();
		new File(cloud, "Moved").renameTo(new File(cloud, "Docs"));
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("path", local.getPath()));
		waitFor(() -> rows(list, R.id.ltv).equals(Arrays.asList("report.txt", "up.txt")));
		assertEquals("uploaded", new String(Files.readAllBytes(new File(cloud, "Docs/up.txt").toPath())));

		screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		waitFor(() -> rows(list, R.id.ltv).equals(Arrays.asList("Docs", "notes.txt")));
	}

	/** Taps the file named name and says YES to downloading it. */
	static void download(ListView list, String name) throws Exception {
		// Reset so the waits below see only this tap's dialog and toast.
		ShadowDialog.reset();
		ShadowToast.reset();
		tap(list, R.id.ltv, name);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The first text view of each row: the names the list shows. */
	static List<String> rows(ListView list, int textId) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
		return names;
	}

	static void tap(ListView list, int textId, String name) {
		// Clicks the first row whose text equals name, passing the position as the id too.
		int position = rows(list, textId).indexOf(name);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}
}
