// Stand-in for the Box Android SDK's AndroidBoxResourceHub (not served here): the served
// BoxResourceHub, making folders and files BoxAndroidFolder and BoxAndroidFile.
package com.box.boxandroidlibv2.jsonparsing;

import com.box.boxandroidlibv2.dao.BoxAndroidFile;
import com.box.boxandroidlibv2.dao.BoxAndroidFolder;
import com.box.boxjavalibv2.dao.BoxResourceType;
import com.box.boxjavalibv2.dao.IBoxType;
import com.box.boxjavalibv2.jsonparsing.BoxResourceHub;

public class AndroidBoxResourceHub extends BoxResourceHub {
	@Override
	protected Class getObjectClassGivenConcreteIBoxType(IBoxType type) {
		if (type == BoxResourceType.FOLDER)
			return BoxAndroidFolder.class;
		if (type == BoxResourceType.FILE)
			return BoxAndroidFile.class;
		return super.getObjectClassGivenConcreteIBoxType(type);
	}
}
