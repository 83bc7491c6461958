// Stand-in for the cloud servers the app talks to (Dropbox API v1, Box API 2.0, Google Drive v3),
// which can't be had here. One HTTPS server on 127.0.0.1:443 answers the calls the SDKs make,
// from files on disk: each service's files are in its subfolder (dropbox/, box/, gdrive/) of the
// stand-in clouds folder. The SDKs keep their own hosts: stubs/hosts maps them to 127.0.0.1, and
// the server's key is the one the build makes (javax.net.ssl.trustStore, also what the JVM
// trusts). Box and Drive ids are the item's path below the service's folder in hexadecimal UTF-8;
// their roots are "0" and "root". Run: CloudServer <stand-in clouds folder>.
package cloudstandin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CloudServer implements HttpHandler {
	private static final String FOLDER_TYPE = "application/vnd.google-apps.folder";
	private final File root;
	private final Gson gson = new Gson();

	CloudServer(File root) {
		this.root = root;
	}

	public static void main(String[] args) throws Exception {
		start(new File(args[0]));
	}

	public static HttpsServer start(File root) throws Exception {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", new CloudServer(root));
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			// Every request is answered whatever its Authorization header holds, unlike the real
			// services, which refuse a request without a valid token.
			String host = ex.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
			String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8");
			if (host.endsWith("dropbox.com"))
				dropbox(ex, path);
			else if (host.endsWith("box.com"))
				box(ex, path);
			else
				drive(ex, path);
		} catch (Exception e) {
			// Any failure comes back as 404 with the exception text as body, where the real
			// services send other codes and their own error JSON.
			send(ex, 404, e.toString().getBytes(StandardCharsets.UTF_8));
		}
		ex.close();
	}

	/** metadata with contents, file download with x-dropbox-metadata, files_put. */
	private void dropbox(HttpExchange ex, String path) throws IOException {
		String name = path.replaceFirst("^/1/(metadata|files|files_put)/dropbox", "");
		File file = new File(new File(root, "dropbox"), name);
		if (path.startsWith("/1/files_put/")) {
			Files.copy(body(ex), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			json(ex, 200, dropboxEntry(file, false));
		} else if (!file.exists()) {
			send(ex, 404, "{\"error\": \"Path not found\"}".getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/1/files/")) {
			ex.getResponseHeaders().add("x-dropbox-metadata", gson.toJson(dropboxEntry(file, false)));
			send(ex, 200, Files.readAllBytes(file.toPath()));
		} else {
			json(ex, 200, dropboxEntry(file, true));
		}
	}

	/**
	 * Entries carry only path, is_dir, bytes, rev and root; Dropbox's v1 metadata also has fields
	 * such as size, modified and hash, which are left out here.
	 */
	private Map<String, Object> dropboxEntry(File file, boolean withContents) {
		Map<String, Object> entry = map("path", "/" + relative("dropbox", file), "is_dir", file.isDirectory(),
				"bytes", file.isDirectory() ? 0 : file.length(), "rev", Long.toHexString(file.lastModified()),
				"root", "dropbox");
		if (withContents && file.isDirectory()) {
			List<Object> contents = new ArrayList<Object>();
			for (File child : children(file))
				contents.add(dropboxEntry(child, false));
			entry.put("contents", contents);
		}
		return entry;
	}

	/** folder items, folder with its parent, file content, multipart upload. */
	private void box(HttpExchange ex, String path) throws IOException {
		String[] parts = path.split("/");
		if (path.equals("/api/2.0/files/content")) {
			Map<String, byte[]> form = multipart(ex);
			Map<?, ?> meta = gson.fromJson(new String(form.get("metadata"), StandardCharsets.UTF_8), Map.class);
			File file = new File(fileOf("box", new String(form.get("parent_id"), StandardCharsets.UTF_8), "0"),
					(String) meta.get("name"));
			// A file of the same name is overwritten, whereas Box answers an upload whose name is
			// taken in that folder with a 409 conflict.
			Files.write(file.toPath(), form.get("filename"));
			json(ex, 201, map("total_count", 1, "entries", Arrays.asList(boxItem(file))));
			return;
		}
		File file = fileOf("box", parts[3], "0");
		if (!file.exists()) {
			send(ex, 404, new byte[0]);
		} else if (path.endsWith("/content")) {
			send(ex, 200, Files.readAllBytes(file.toPath()));
		} else if (path.endsWith("/items")) {
			List<Object> entries = new ArrayList<Object>();
			for (File child : children(file))
				entries.add(boxItem(child));
			json(ex, 200, map("total_count", entries.size(), "entries", entries));
		} else {
			Map<String, Object> folder = boxItem(file);
			if (!file.equals(new File(root, "box")))
				folder.put("parent", boxItem(file.getParentFile()));
			json(ex, 200, folder);
		}
	}

	private Map<String, Object> boxItem(File file) {
		return map("type", file.isDirectory() ? "folder" : "file", "id", idOf("box", file, "0"), "name",
				file.getName());
	}

	/** files list by parent, download with alt=media, resumable upload in two steps. */
	private void drive(HttpExchange ex, String path) throws IOException {
		String query = ex.getRequestURI().getQuery();
		if (path.equals("/drive/v3/files")) {
			// Only the parent clause of q is read, and the whole folder comes back in one answer
			// with no nextPageToken, whereas Drive applies the rest of the query and may split
			// results into pages.
			Matcher parent = Pattern.compile("'([^']*)' in parents").matcher(query);
			parent.find();
			List<Object> files = new ArrayList<Object>();
			for (File child : children(fileOf("gdrive", parent.group(1), "root")))
				files.add(driveFile(child));
			json(ex, 200, map("files", files));
		} else if (path.startsWith("/drive/v3/files/")) {
			send(ex, 200, Files.readAllBytes(fileOf("gdrive", path.substring(16), "root").toPath()));
		} else if (ex.getRequestMethod().equals("POST")) {
			Map<?, ?> meta = gson.fromJson(new String(body(ex).readAllBytes(), StandardCharsets.UTF_8), Map.class);
			File file = new File(fileOf("gdrive", (String) ((List<?>) meta.get("parents")).get(0), "root"),
					(String) meta.get("name"));
			ex.getResponseHeaders().add("Location",
					"https://www.googleapis.com/upload/drive/v3/files?uploadType=resumable&upload_id="
							+ idOf("gdrive", file, "root"));
			send(ex, 200, new byte[0]);
		} else {
			File file = fileOf("gdrive", query.replaceFirst(".*upload_id=", ""), "root");
			Files.copy(body(ex), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			json(ex, 200, driveFile(file));
		}
	}

	private Map<String, Object> driveFile(File file) {
		return map("id", idOf("gdrive", file, "root"), "name", file.getName(), "mimeType",
				file.isDirectory() ? FOLDER_TYPE : "application/octet-stream");
	}

	private File fileOf(String service, String id, String rootId) {
		return new File(new File(root, service), id.equals(rootId) ? "" : unhex(id));
	}

	private String idOf(String service, File file, String rootId) {
		String relative = relative(service, file);
		return relative.isEmpty() ? rootId : hex(relative);
	}

	private String relative(String service, File file) {
		return new File(root, service).toPath().relativize(file.toPath()).toString();
	}

	public static String hex(String text) {
		StringBuilder hex = new StringBuilder();
		for (byte b : text.getBytes(StandardCharsets.UTF_8))
			hex.append(String.format("%02x", b));
		return hex.toString();
	}

	public static String unhex(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return new String(bytes, StandardCharsets.UTF_8);
	}

	private static File[] children(File folder) {
		File[] children = folder.listFiles();
		Arrays.sort(children);
		return children;
	}

	/** The request body; gzip only when Content-Encoding says gzip. */
	private static InputStream body(HttpExchange ex) throws IOException {
		boolean gzip = "gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"));
		return gzip ? new GZIPInputStream(ex.getRequestBody()) : ex.getRequestBody();
	}

	/** The parts of a multipart/form-data body by name, read byte for byte as ISO-8859-1. */
	private static Map<String, byte[]> multipart(HttpExchange ex) throws IOException {
		String boundary = ex.getRequestHeaders().getFirst("Content-Type").replaceFirst(".*boundary=([^;]*).*", "$1");
		String body = new String(body(ex).readAllBytes(), StandardCharsets.ISO_8859_1);
		Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
		for (String part : body.split("--" + Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(part);
			if (split > 0 && name.find())
				parts.put(name.group(1), part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
		}
		return parts;
	}

	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return map;
	}

	private void json(HttpExchange ex, int code, Object value) throws IOException {
		ex.getResponseHeaders().add("Content-Type", "application/json");
		send(ex, code, gson.toJson(value).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}
}
