package com.Tq.C3Engine;

import android.app.Activity;
import android.util.Log;

// Logs an uncaught exception with its stack trace, then hands it on to the handler that was
// the default before registerHandler.
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "TexasOnline";
	private final Activity mActivity;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public ExceptionHandler(Activity activity) {
		mActivity = activity;
	}

	public void registerHandler() {
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "Uncaught exception in " + thread.getName() + " of " + mActivity.getLocalClassName(), ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
