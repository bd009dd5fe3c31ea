package com.Tq.TexasClientAndroid;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;

import com.Tq.C3Engine.ShadowRelayNative;
import com.android.vending.billing.UnpaidBillingService;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

// Starts the game as a device would: `mvn -q test -Dtest=StartGame`. Robolectric is the host,
// the engine is the stand-in in stubs/, and Play's billing service is UnpaidBillingService.
@RunWith(RobolectricTestRunner.class)
public class StartGame {

	// The host's part: a mounted card, an ANDROID_ID, the manifest's permissions, and Play's
	// billing service behind its bind intent.
	static void playHost(IBinder billingService) {
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f9c2a7d41b0e865");
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, "com.android.vending.BILLING");
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "InAppBillingService"), billingService);
		ShadowRelayNative.reset();
	}

	// Launches the activity and waits until the resources are on the card and the GL view is made.
	static ActivityController<TexasClientActivity> launch() throws InterruptedException {
		final ActivityController<TexasClientActivity> controller = Robolectric.buildActivity(TexasClientActivity.class).setup();
		waitFor(() -> glView(controller.get()) != null);
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	// Lets the main looper run until done holds, for at most ten seconds.
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	// The alert dialog that the main looper shows last.
	static AlertDialog shownDialog() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static C3DemoGLSurfaceView glView(TexasClientActivity activity) {
		ViewGroup frame = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		return frame.getChildCount() > 0 ? (C3DemoGLSurfaceView) frame.getChildAt(0) : null;
	}

	// Runs work on the GL thread and waits until it, and all that was queued before it, is done.
	static void onGLThread(C3DemoGLSurfaceView view, final Runnable work) throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				work.run();
				done.countDown();
			}
		});
		if (!done.await(10, TimeUnit.SECONDS)) {
			throw new AssertionError("the GL thread did not answer");
		}
	}

	// The surface a device would make for the view: created, sized, and one frame drawn.
	static void playSurface(TexasClientActivity activity) throws InterruptedException {
		final C3DemoGLSurfaceView view = glView(activity);
		final C3Render renderer = view.mRenderer;
		onGLThread(view, new Runnable() {
			@Override
			public void run() {
				renderer.onSurfaceCreated(null, null);
				renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
				renderer.onDrawFrame(null);
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		flushGLThread(view);
	}

	// Waits until all that was queued on the GL thread is done.
	static void flushGLThread(C3DemoGLSurfaceView view) throws InterruptedException {
		onGLThread(view, new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	@Test
	public void start() throws InterruptedException {
		playHost(new UnpaidBillingService());
		ActivityController<TexasClientActivity> first = launch();
		TexasClientActivity activity = first.get();
		File resDir = new File(activity.getSDPath());
		System.out.println("resources copied into " + resDir + ": " + String.join(", ", resDir.list()));
		C3DemoGLSurfaceView view = glView(activity);
		System.out.println("GL view created: " + view.getWidth() + "x" + view.getHeight());

		playSurface(activity);
		AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		System.out.println("friend-notification alarm every " + alarm.getIntervalMs() / 1000 + " s");
		first.pause().stop().destroy();

		ShadowRelayNative.reset();
		ActivityController<TexasClientActivity> second = Robolectric.buildActivity(TexasClientActivity.class).setup();
		System.out.println("second launch: GL view " + (glView(second.get()) != null ? "made at once, no copy" : "missing"));
		playSurface(second.get());
		System.out.println("engine calls of the second launch: " + ShadowRelayNative.calls.size());
	}
}
