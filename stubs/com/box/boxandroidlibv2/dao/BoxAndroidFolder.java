// Stand-in for the Box Android SDK's BoxAndroidFolder (not served here): the served BoxFolder.
package com.box.boxandroidlibv2.dao;

import com.box.boxjavalibv2.dao.BoxFolder;

public class BoxAndroidFolder extends BoxFolder {
}
