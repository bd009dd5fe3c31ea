/*
 * Keeps, in static fields, the activity and the listener that init receives, while end destroys
 * the native engine through RelayNative; onResume and onPause do nothing.
 */
package com.Tq.C3Engine;

import android.app.Activity;

public class Cocos2dxHelper {
	private static Activity sActivity;
	private static Cocos2dxHelperListener sListener;

	public interface Cocos2dxHelperListener {
		void showDialog(String pTitle, String pMessage);

		void showEditTextDialog(String pTitle, String pContent, int pInputMode, int pInputFlag, int pReturnType, int pMaxLength);

		void runOnGLThread(Runnable pRunnable);
	}

	public static void init(Activity activity, Cocos2dxHelperListener listener) {
		sActivity = activity;
		sListener = listener;
	}

	public static void onResume() {
	}

	public static void onPause() {
	}

	public static void end() {
		RelayNative.DestroyC3Engine();
	}
}
