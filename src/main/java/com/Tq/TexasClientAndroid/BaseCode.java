/*
 * Static helpers for debug logging under the TexasOnline tag, for checking the active network, and
 * for getting the MAC address as the running TexasClientActivity reports it.
 */
package com.Tq.TexasClientAndroid;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class BaseCode {
	private static final String TAG = "TexasOnline";

	public static void LogMsg(String strMsg) {
		Log.d(TAG, strMsg);
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, so a missing network and one not yet connected both count
		// as offline.
		return info != null && info.isConnected();
	}

	public static String getLocalMacAddress() {
		return TexasClientActivity.mInstance.getLocalMacAddress();
	}
}
