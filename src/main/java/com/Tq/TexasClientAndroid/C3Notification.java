/*
 * Posts a notification that reopens TexasClientActivity when tapped and is removed once tapped.
 */
package com.Tq.TexasClientAndroid;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class C3Notification {

	// Posted under ID_GAME_NOTIFY_NOTIFICATION, which onResume removes; the alarm's id is the
	// request code of the intent that opens the game.
	public static void doNotify(Context context, String strTicker, String strTitle, String strText, int nAlarmID) {
		Intent intent = new Intent(context, TexasClientActivity.class);
		// With FLAG_UPDATE_CURRENT, a later call with the same nAlarmID reuses the existing
		// pending intent for that request code, while different ids give separate pending intents.
		PendingIntent contentIntent = PendingIntent.getActivity(context, nAlarmID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setTicker(strTicker)
				.setContentTitle(strTitle)
				.setContentText(strText)
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.build();

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id is the same every time, so a newer notification replaces the one
		// already shown instead of stacking under it.
		nm.notify(TexasClientActivity.ID_GAME_NOTIFY_NOTIFICATION, notification);
	}
}
