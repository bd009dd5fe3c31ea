/*
 * Receives the "game_receiver" broadcasts scheduled by C3AlarmManager.alarmNotify and passes their
 * title, text, ticker and alarm id to C3Notification.doNotify; the id lets
 * C3AlarmManager.cancelNotify clear that notification later.
 */
package com.Tq.TexasClientAndroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class C3BroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String strAction = intent.getAction();  
        if (strAction.equals("game_receiver")) {  
            Log.v("MyService", "Cocos2dxPushService onReceive");  
            Bundle bundle = intent.getExtras();  
            String title = bundle.getString("title");  
            String text = bundle.getString("text");  
            String ticker = bundle.getString("ticker");  
            // getInt yields 0 when the id extra is absent.
            int nAlarmID = bundle.getInt("id");
            C3Notification.doNotify(context, ticker, title, text, nAlarmID);
            
        }

	}

}
