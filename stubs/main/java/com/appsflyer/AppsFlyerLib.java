/*
 * Stand-in for the AppsFlyer analytics SDK: only the static trackEvent that
 * TexasClientActivity.AFTrackEvent calls. It sends nothing; it logs the event with its values.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
	public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		Log.i("AppsFlyerLib", "trackEvent " + eventName + " " + eventValues);
	}
}
