/*
 * Robolectric tests of the activity's UI paths into and out of the native engine. They cover
 * engine dialogs, the edit box, touches, a picked album photo, the exit and no-network dialogs,
 * and the jump to Play's store. Native calls are read back from ShadowRelayNative, after
 * StartGame.flushGLThread has run the work queued for the GL thread.
 */
package com.Tq.TexasClientAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import com.Tq.C3Engine.ShadowRelayNative;
import com.android.vending.billing.UnpaidBillingService;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class EngineDialogsTest {
	private TexasClientActivity activity;

	/**
	 * Runs before each test, so every test gets a freshly launched activity over
	 * UnpaidBillingService.
	 */
	@Before
	public void launch() throws Exception {
		StartGame.playHost(new UnpaidBillingService());
		activity = StartGame.launch().get();
		StartGame.playSurface(activity);
	}

	/**
	 * Idles the main looper after the click, so the work the click posts, such as dismissing the
	 * dialog, has run before anything is asserted.
	 */
	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The engine's title and message appear unchanged in the alert.
	 */
	@Test
	public void engineMessageShowsADialog() {
		activity.showDialog("Table", "You won the pot");
		AlertDialog dialog = StartGame.shownDialog();
		assertEquals("Table", shadowOf(dialog).getTitle());
		assertEquals("You won the pot", shadowOf(dialog).getMessage());
	}

	/**
	 * maxLength 5 installs a LengthFilter, so "Alice123" set into the box keeps only "Alice".
	 * Pressing OK sends that text to nativeInsertText once the GL queue has been flushed.
	 */
	@Test
	public void editDialogOkSendsTheTextLimitedToMaxLength() throws Exception {
		activity.showEditTextDialog("Nickname", "Bob", 0, 0, 0, 5);
		AlertDialog dialog = StartGame.shownDialog();
		EditText edit = (EditText) shadowOf(dialog).getView();
		assertEquals("Bob", edit.getText().toString());
		edit.setText("Alice123");
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		StartGame.flushGLThread(StartGame.glView(activity));
		assertEquals(Arrays.asList("nativeInsertText[Alice]"), ShadowRelayNative.callsOf("nativeInsertText"));
	}

	/**
	 * A single-finger down at (12, 34) reaches nativeTouchesBegin with pointer id 0 as its only
	 * pointer.
	 */
	@Test
	public void touchReachesTheEngineWithItsPointer() throws Exception {
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 12f, 34f, 0);
		StartGame.glView(activity).dispatchTouchEvent(down);
		StartGame.flushGLThread(StartGame.glView(activity));
		assertEquals(Arrays.asList("nativeTouchesBegin[0, [0], [12.0], [34.0]]"), ShadowRelayNative.callsOf("nativeTouchesBegin"));
	}

	// The album's answer for a picked image: one row whose DATA column is the file's path.
	private static BaseCursor albumRow(final String path) {
		// moveToFirst always succeeds and getString returns the path for any index, so only the
		// lookup of the DATA column matters; any other column gives -1.
		return new BaseCursor() {
			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public int getColumnIndex(String column) {
				return MediaStore.Images.Media.DATA.equals(column) ? 0 : -1;
			}

			@Override
			public String getString(int column) {
				return path;
			}

			// The row holds nothing to release.
			@Override
			public void close() {
			}
		};
	}

	@Test
	public void pickedPhotoReachesTheEngineWithItsType() throws Exception {
		// Each path is paired with the type the engine should get: jpg gives 1, an upper-case PNG
		// still gives 2, gif gives 3, and bmp falls back to 1.
		String[][] photos = { { "/sdcard/DCIM/me.jpg", "1" }, { "/sdcard/DCIM/me.PNG", "2" }, { "/sdcard/DCIM/me.gif", "3" },
				{ "/sdcard/DCIM/me.bmp", "1" } };
		for (String[] photo : photos) {
			activity.openAlbum();
			ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
			assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
			Uri picked = Uri.parse("content://album/images/7");
			// The content resolver answers the picked Uri with albumRow, so the activity resolves
			// the Uri to the file path.
			shadowOf(activity.getContentResolver()).setCursor(picked, albumRow(photo[0]));
			shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
			StartGame.flushGLThread(StartGame.glView(activity));
			List<String> uploads = ShadowRelayNative.callsOf("nativeUploadProfile");
			// Only the last upload is checked, since each pass of the loop adds one more.
			assertEquals("nativeUploadProfile[" + photo[0] + ", " + photo[1] + "]", uploads.get(uploads.size() - 1));
		}
	}

	/**
	 * Back opens the exit prompt. Cancel dismisses it and the process keeps running; a second
	 * prompt's OK kills the process.
	 */
	@Test
	public void exitDialogCancelGoesOnAndOkEndsTheProcess() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = StartGame.shownDialog();
		assertEquals(activity.getString(R.string.dlg_exit_message), shadowOf(dialog).getMessage());
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		click(StartGame.shownDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/**
	 * With no active network, launching shows dlg_not_network and creates no GL view, and that
	 * dialog's negative button kills the process.
	 */
	@Test
	public void withoutNetworkTheDialogEndsTheGame() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		TexasClientActivity offline = Robolectric.buildActivity(TexasClientActivity.class).setup().get();
		AlertDialog dialog = StartGame.shownDialog();
		assertEquals(offline.getString(R.string.dlg_not_network), shadowOf(dialog).getMessage());
		assertEquals(null, StartGame.glView(offline));
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/**
	 * Opens Play's downloads screen in the com.android.vending package, then kills the process.
	 */
	@Test
	public void moveToGooglePlayOpensTheStoreAndEndsTheProcess() throws Exception {
		activity.moveToGooglePlay();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.google.android.finsky.VIEW_MY_DOWNLOADS", store.getAction());
		assertEquals("com.android.vending", store.getComponent().getPackageName());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
