package com.Tq.TexasClientAndroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class C3BroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String s = intent.getAction();  
        if (s.equals("game_receiver") == true) {  
            Log.v("MyService", "Cocos2dxPushService onReceive");  
            Bundle b = intent.getExtras();  
            String title = b.getString("title");  
            String text = b.getString("text");  
            String tiker = b.getString("ticker");  
            int nAlarmID = b.getInt("id");
            C3Notification.doNotify(context, tiker, title, text, nAlarmID);
            
        }

	}

}
