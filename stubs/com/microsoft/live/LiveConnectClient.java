// Replacement of the Live SDK's LiveConnectClient (not served here), with only the calls the app
// makes. It works on the onedrive/ subfolder of the stand-in clouds folder (system property
// clouds.dir), off the main thread, and calls back on the main thread as the SDK does. Ids are
// shaped like OneDrive's: the root is "me/skydrive", others "folder.<hex>" and "file.<hex>", <hex>
// being the item's path below onedrive/ in hexadecimal UTF-8.
package com.microsoft.live;

import android.os.Handler;
import android.os.Looper;

import cloudstandin.CloudServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

public class LiveConnectClient {
	private interface Work {
		void run() throws Exception;
	}

	private final Handler main = new Handler(Looper.getMainLooper());

	public LiveConnectClient(LiveConnectSession session) {
	}

	/** path: "<folder id>/files"; the result is {"data":[{"id","name"}..]}. */
	public void getAsync(final String path, final LiveOperationListener listener) {
		final LiveOperation op = new LiveOperation();
		async(op, () -> {
			File[] children = fileOf(path.substring(0, path.lastIndexOf("/files"))).listFiles();
			if (children == null)
				throw new LiveOperationException("Folder Not Found");
			Arrays.sort(children);
			JSONArray data = new JSONArray();
			for (File child : children)
				data.put(new JSONObject().put("id", idOf(child)).put("name", child.getName()));
			op.result = new JSONObject().put("data", data);
		}, () -> {
			if (op.error == null)
				listener.onComplete(op);
			else
				listener.onError(op.error, op);
		});
	}

	/** path: "<file id>/content..."; writes the file's bytes into file. */
	public void downloadAsync(final String path, final File file, final LiveDownloadOperationListener listener) {
		final LiveDownloadOperation op = new LiveDownloadOperation();
		op.file = file;
		async(op, () -> {
			Files.copy(fileOf(path.substring(0, path.indexOf("/content"))).toPath(), file.toPath(),
					StandardCopyOption.REPLACE_EXISTING);
		}, () -> {
			if (op.error == null)
				listener.onDownloadCompleted(op);
			else
				listener.onDownloadFailed(op.error, op);
		});
	}

	/** Stores in, under name, in the folder folderId; the result is the new file's {"id","name"}. */
	public void uploadAsync(final String folderId, final String name, final InputStream in,
			final LiveUploadOperationListener listener) {
		final LiveOperation op = new LiveOperation();
		async(op, () -> {
			File target = new File(fileOf(folderId), name);
			Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			op.result = new JSONObject().put("id", idOf(target)).put("name", name);
		}, () -> {
			if (op.error == null)
				listener.onUploadCompleted(op);
			else
				listener.onUploadFailed(op.error, op);
		});
	}

	private void async(final LiveOperation op, final Work work, final Runnable done) {
		new Thread(() -> {
			try {
				work.run();
			} catch (LiveOperationException e) {
				op.error = e;
			} catch (Exception e) {
				op.error = new LiveOperationException(e.toString());
			}
			main.post(done);
		}).start();
	}

	private static File root() {
		return new File(System.getProperty("clouds.dir"), "onedrive");
	}

	static File fileOf(String id) {
		if (id.equals("me/skydrive"))
			return root();
		return new File(root(), CloudServer.unhex(id.substring(id.indexOf('.') + 1)));
	}

	static String idOf(File file) {
		String relative = file.getPath().substring(root().getPath().length() + 1);
		return (file.isDirectory() ? "folder." : "file.") + CloudServer.hex(relative);
	}
}
