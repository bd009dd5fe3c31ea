/*
 * Checks the game's start on a Robolectric host: the resource copy onto the card, the arguments
 * the engine shadow records, the alarm interval taken from the engine, how the card version
 * decides whether to copy again, and how getSDPath reports a bad card. Each test begins from
 * playHost, which also clears the recorded engine calls.
 */
package com.Tq.TexasClientAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Environment;

import com.Tq.C3Engine.ShadowRelayNative;
import com.android.vending.billing.UnpaidBillingService;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Computed when the test instance is built, so a later change to the external storage
	 * directory does not move it.
	 */
	private final File resDir = new File(Environment.getExternalStorageDirectory(), TexasClientActivity.mStrResDir);

	@Before
	public void host() {
		StartGame.playHost(new UnpaidBillingService());
	}

	private String cardVersion() throws IOException {
		return new Ini(new File(resDir, "version.dat").getPath()).getValue("version");
	}

	private void putCardVersion(String version) throws IOException {
		resDir.mkdirs();
		try (FileWriter writer = new FileWriter(new File(resDir, "version.dat"))) {
			// Written as key=value so that cardVersion reads it back through Ini.
			writer.write("version=" + version + "\n");
		}
	}

	@Test
	public void startCopiesResourcesAndStartsTheEngine() throws Exception {
		TexasClientActivity activity = StartGame.launch().get();
		assertEquals("1010", cardVersion());
		C3DemoGLSurfaceView view = StartGame.glView(activity);
		assertNotNull(view);

		StartGame.playSurface(activity);
		String size = view.getWidth() + ", " + view.getHeight();
		// The shadow records arguments with Arrays.deepToString, so the expected line is the
		// arguments joined by ", " in brackets. The resource directory is passed as both library
		// and document path.
		assertEquals("InitC3Engine[" + size + ", 32820, true, " + resDir + ", " + resDir + ", 02:00:00:00:00:00, 1]",
				ShadowRelayNative.callsOf("InitC3Engine").get(0));
		String login = ShadowRelayNative.callsOf("nativeSendLoginInfoToServer").get(0);
		// DeviceID and IP vary with the host, so only field order, MAC and version name are fixed.
		// The line itself serves as the failure message.
		assertTrue(login, login.matches("nativeSendLoginInfoToServer\\[DeviceID:.*\\|Mac:02:00:00:00:00:00\\|IP:.*\\|VersionName:1.0\\|\\]"));
		AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// The engine gives seconds and the alarm holds milliseconds: 3600 s becomes 3600000 ms.
		assertEquals(ShadowRelayNative.NOTIFY_INTERVAL * 1000L, shadowOf(am).getNextScheduledAlarm().getIntervalMs());
	}

	@Test
	public void anOlderCardVersionIsReplacedAndANewerOneStartsAtOnce() throws Exception {
		putCardVersion("1000");
		StartGame.launch();
		assertEquals("1010", cardVersion());

		putCardVersion("1011");
		TexasClientActivity activity = Robolectric.buildActivity(TexasClientActivity.class).setup().get();
		// A newer card version needs no copy, so the GL view exists right after setup without
		// waiting, and the version stays as it was.
		assertNotNull(StartGame.glView(activity));
		assertEquals("1011", cardVersion());
	}

	@Test
	public void anEmptyInstallRecordReadsAsNoInstallTime() throws Exception {
		resDir.mkdirs();
		new FileWriter(new File(resDir, "Install.dat")).close();
		assertEquals(0, C3LocationUtils.GetOldAppInstallTime(resDir.getPath()));
	}

	@Test
	public void getSDPathFallsBackToThePrimaryCardAndTellsThePlayer() throws Exception {
		TexasClientActivity activity = StartGame.launch().get();
		String primary = Environment.getExternalStorageDirectory().getPath();

		ShadowEnvironment.setExternalStorageDirectory(Paths.get(primary, "absent"));
		assertEquals(primary + "/absent/" + TexasClientActivity.mStrResDir, activity.getSDPath());
		assertEquals("Your SDCard can not write!", shadowOf(StartGame.shownDialog()).getMessage());
		assertEquals("++== SDCard can not write! ==++", ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		activity.getSDPath();
		assertEquals("SDCard not exist!", shadowOf(StartGame.shownDialog()).getMessage());
		// The removed card shows a dialog but no toast, so the count stays at the one toast from
		// the unwritable card.
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
