/*
 * Drives the app's local screens under Robolectric: the main screen with its linked accounts and
 * menu, the About and How-to screens, deact's file manager with v = 2 and its picker with v = 1.
 * Each test starts from a fresh apptest folder on the simulated external storage, which holds an
 * empty sub folder and the 5-byte a.txt, and removes that folder afterwards. The helpers reach
 * list rows, context menu actions and the new-folder dialog the way a user would.
 */
package com.lanviro.clouds;

import static com.lanviro.clouds.Flow.rows;
import static com.lanviro.clouds.Flow.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** Main screen, About, How to use, local files, upload picker. */
@RunWith(CloudsTestRunner.class)
public class AppTest {
	File dir = new File(Flow.STORAGE, "apptest");

	@Before
	public void makeFiles() throws Exception {
		// Removing first clears anything left by a run that stopped before its cleanup.
		removeFiles();
		new File(dir, "sub").mkdirs();
		Files.write(new File(dir, "a.txt").toPath(), "hello".getBytes());
	}

	@After
	public void removeFiles() throws Exception {
		Flow.delete(dir);
	}

	@Test
	public void mainScreenListsLinkedAccountsAndStartsEachScreen() throws Exception {
		// Empty marker files count as links, so the main list is expected to hold just these two
		// services.
		RuntimeEnvironment.getApplication().openFileOutput("Onedrive", 0).close();
		RuntimeEnvironment.getApplication().openFileOutput("box.txt", 0).close();
		// The folder is removed so that the check below shows starting the app creates it.
		Flow.delete(new File(Flow.STORAGE, "Clouds Downloads"));
		actdemo main = Flow.startApp();
		assertEquals("View Information On How To Use The App From Options", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(Flow.STORAGE, "Clouds Downloads").isDirectory());
		assertEquals(Arrays.asList("OneDrive", "Box"), rows(main.listView, R.id.tv10));
		tap(main.listView, R.id.tv10, "Box");
		assertEquals(box_initial.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		main.onOptionsItemSelected(new RoboMenuItem(R.id.about));
		assertTrue(text(Flow.next(main, about.class)).contains("Google Drive"));
		main.onOptionsItemSelected(new RoboMenuItem(R.id.howto));
		assertTrue(text(Flow.next(main, howto.class)).contains("long-press a file"));

		// The buttons are siblings of the list: child 1 opens deact with v = 2, and child 2 opens
		// the accounts screen.
		ViewGroup buttons = (ViewGroup) main.listView.getParent();
		buttons.getChildAt(1).performClick();
		assertEquals(2, Flow.next(main, deact.class).mode);
		buttons.getChildAt(2).performClick();
		Flow.next(main, acc_status.class);
	}

	@Test
	public void localFilesOpenCopyCutDeleteAndNewFolder() throws Exception {
		Flow.startApp();
		deact d = Robolectric.buildActivity(deact.class, new Intent().putExtra("v", 2)).setup().get();
		// The manager opens at /storage, where making a folder is refused.
		assertEquals("/storage", d.pathView.getText().toString());
		newFolder(d, "x");
		assertEquals("Cannot Create Folder At System Storage Level", ShadowToast.getTextOfLatestToast());
		tap(d.listView, R.id.ltv, "emulated");
		tap(d.listView, R.id.ltv, "0");
		// gone exists while apptest is listed, so it gets a row, and it is deleted before that row
		// is tapped.
		new File(dir, "gone").mkdir();
		tap(d.listView, R.id.ltv, "apptest");
		// A folder removed after it was listed opens empty.
		new File(dir, "gone").delete();
		tap(d.listView, R.id.ltv, "gone");
		assertEquals(0, d.listView.getAdapter().getCount());
		d.onBackPressed();
		// Back from the empty folder returns to apptest, where the size of a.txt shows as "5
		// Bytes".
		assertEquals("5 Bytes", rows(d.listView, R.id.mtv2).get(rows(d.listView, R.id.ltv).indexOf("a.txt")));

		tap(d.listView, R.id.ltv, "a.txt");
		Intent view = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("file://" + dir + "/a.txt", view.getDataString());
		// The type comes from the .txt extension.
		assertEquals("text/plain", view.getType());

		// A cut pasted into the folder it came from keeps the file.
		longPress(d, "a.txt", "Cut");
		d.pasteButton.performClick();
		assertEquals("hello", new String(Files.readAllBytes(new File(dir, "a.txt").toPath())));

		longPress(d, "a.txt", "Copy");
		// After Copy the paste bar shows until a paste.
		assertEquals(View.VISIBLE, d.pasteBar.getVisibility());
		tap(d.listView, R.id.ltv, "sub");
		d.pasteButton.performClick();
		assertEquals("File Copied", ShadowToast.getTextOfLatestToast());
		assertEquals("hello", new String(Files.readAllBytes(new File(dir, "sub/a.txt").toPath())));
		assertTrue(new File(dir, "a.txt").exists());

		// This a.txt is the copy inside sub, the folder still shown, so the move below takes it
		// out of sub.
		longPress(d, "a.txt", "Cut");
		d.onBackPressed();
		assertEquals(dir.getPath(), d.pathView.getText().toString());
		newFolder(d, "moved");
		assertEquals("Folder Created", ShadowToast.getTextOfLatestToast());
		// Making a folder with a name already used only reports it.
		newFolder(d, "moved");
		assertEquals("Folder Already Exists", ShadowToast.getTextOfLatestToast());
		tap(d.listView, R.id.ltv, "moved");
		d.pasteButton.performClick();
		assertEquals("File Moved", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(dir, "moved/a.txt").exists());
		assertFalse(new File(dir, "sub/a.txt").exists());

		// Deleting the only file in moved leaves the list empty.
		longPress(d, "a.txt", "Delete");
		assertFalse(new File(dir, "moved/a.txt").exists());
		assertEquals(0, d.listView.getAdapter().getCount());

		// Home from moved goes up to apptest.
		d.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertEquals(dir.getPath(), d.pathView.getText().toString());
	}

	@Test
	public void pickerReturnsTheLongPressedFileOrNothing() throws Exception {
		Flow.startApp();
		deact d = Robolectric.buildActivity(deact.class, new Intent().putExtra("v", 1)).setup().get();
		tap(d.listView, R.id.ltv, "emulated");
		tap(d.listView, R.id.ltv, "0");
		tap(d.listView, R.id.ltv, "apptest");
		longPress(d, "a.txt", "Upload");
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		assertEquals(dir + "/a.txt", shadowOf(d).getResultIntent().getStringExtra("path"));

		deact back = Robolectric.buildActivity(deact.class, new Intent().putExtra("v", 1)).setup().get();
		// Leaving the picker takes two back presses at its start folder, and it returns an empty
		// path.
		back.onBackPressed();
		assertEquals("Press Back Again To Go To Main Page", ShadowToast.getTextOfLatestToast());
		assertFalse(back.isFinishing());
		back.onBackPressed();
		assertTrue(back.isFinishing());
		assertEquals("", shadowOf(back).getResultIntent().getStringExtra("path"));
	}

	static String text(Activity screen) {
		return ((TextView) screen.findViewById(R.id.tv1)).getText().toString();
	}

	/** A long press on the row named name, then action from its context menu. */
	static void longPress(deact d, String name, String action) {
		int position = rows(d.listView, R.id.ltv).indexOf(name);
		ContextMenuBuilder menu = new ContextMenuBuilder(d);
		// The menu is built as a long press would build it, with the row's position in the menu
		// info, and the item whose title matches is then chosen.
		d.onCreateContextMenu(menu, d.listView, new AdapterView.AdapterContextMenuInfo(null, position, position));
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).getTitle().equals(action))
				d.onContextItemSelected(menu.getItem(i));
	}

	static void newFolder(deact d, String name) {
		d.onOptionsItemSelected(new RoboMenuItem(R.id.make_folder));
		// Where the menu item shows no dialog, as at /storage, nothing is typed.
		if (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing())
			return;
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.det1)).setText(name);
		ShadowDialog.getLatestDialog().findViewById(R.id.dbt1).performClick();
	}
}
