/*
 * Drives the game's friend notification through Robolectric, with the host, launch and surface set
 * up by StartGame before each test so that an alarm is already scheduled. One test fires that
 * alarm with the game in the background, checks the notification it posts, and checks that
 * resuming removes it. The other checks that scheduling again still leaves a single alarm.
 */
package com.Tq.TexasClientAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.android.vending.billing.UnpaidBillingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FriendNotificationTest {
	private ActivityController<TexasClientActivity> controller;
	private AlarmManager alarms;

	@Before
	public void start() throws Exception {
		StartGame.playHost(new UnpaidBillingService());
		controller = StartGame.launch();
		StartGame.playSurface(controller.get());
		alarms = (AlarmManager) controller.get().getSystemService(Context.ALARM_SERVICE);
	}

	@Test
	public void firedAlarmNotifiesAndResumingTheGameClearsIt() throws Exception {
		// The activity is paused and stopped before the alarm fires, so the notification is
		// checked for a game in the background.
		controller.pause().stop();
		// Sends the alarm's PendingIntent as the alarm manager would. Idling the main looper then
		// runs what it dispatched, so the notification exists before it is read.
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();

		NotificationManager nm = (NotificationManager) controller.get().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(nm).getNotification(TexasClientActivity.ID_GAME_NOTIFY_NOTIFICATION);
		assertEquals(controller.get().getString(R.string.app_name), shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(controller.get().getString(R.string.notify_context), shown.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(TexasClientActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

		// Bringing the activity back to the front must cancel the notification posted under the
		// same id.
		controller.restart().resume();
		assertNull(shadowOf(nm).getNotification(TexasClientActivity.ID_GAME_NOTIFY_NOTIFICATION));
	}

	@Test
	public void aSecondScheduleReplacesTheAlarm() {
		controller.get().addNoticfy();
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
	}
}
