/*
 * Reads the installed app's version code and name from the package manager, falling back to 0 or
 * an empty string when the app's own package info can't be found.
 */
package com.Tq.TexasClientAndroid;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class ApkVersionUpdate {

	public static int GetVersionCode(Context context) {
		PackageInfo info = GetPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	public static String GetVersionName(Context context) {
		PackageInfo info = GetPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	/**
	 * Looks up this app's own package with no flags; a NameNotFoundException is logged and becomes
	 * null, which both getters turn into their fallback.
	 */
	private static PackageInfo GetPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			BaseCode.LogMsg("=====package info not found: " + e);
			return null;
		}
	}
}
