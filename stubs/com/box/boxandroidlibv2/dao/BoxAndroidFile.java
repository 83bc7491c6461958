// Stand-in for the Box Android SDK's BoxAndroidFile (not served here): the served BoxFile.
package com.box.boxandroidlibv2.dao;

import com.box.boxjavalibv2.dao.BoxFile;

public class BoxAndroidFile extends BoxFile {
}
