package com.Tq.TexasClientAndroid;

import java.io.File;

// A second card, as the system names it in SECONDARY_STORAGE (paths separated by ':').
public class SdCardUtils {

	public static boolean isSecondSDcardMounted() {
		return getSecondExterPath() != null;
	}

	// The first secondary storage folder that exists and can be written, or null.
	public static String getSecondExterPath() {
		String strPaths = System.getenv("SECONDARY_STORAGE");
		if (strPaths == null) {
			return null;
		}
		for (String strPath : strPaths.split(File.pathSeparator)) {
			File dir = new File(strPath);
			if (dir.isDirectory() && dir.canWrite()) {
				return strPath;
			}
		}
		return null;
	}
}
