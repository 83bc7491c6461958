// Part of the replacement of the Live SDK (not served here); see LiveConnectClient.
package com.microsoft.live;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LiveDownloadOperation extends LiveOperation {
	File file;

	public InputStream getStream() throws IOException {
		return new FileInputStream(file);
	}
}
