/*
 * Schedules, cancels and clears game notifications through AlarmManager broadcasts. alarmNotify
 * packs a JSON request into a "game_receiver" intent keyed by the alarm id, and
 * C3BroadcastReceiver later turns it into a notification; cancelAlarm and cancelNotify remove the
 * pending alarm and the shown notification for that same id.
 */
package com.Tq.TexasClientAndroid;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

//知识点：
//1. JSONObject 访问
//2. AlarmManager 与 PendingIntent \ BroadcastReceiver 联合使用

public class C3AlarmManager {
	
	//定时时间(秒)；ID；通知文字；是否重复；
	public static void alarmNotify(Context context,String content)
	{
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		try{
			JSONObject object = new JSONObject(content);
			
			// Any value other than "once" schedules a repeating alarm; a missing key means a
			// single shot.
			String strRepeatTime = object.optString("repeatTime", "once");
			
			Intent intent = new Intent("game_receiver");
			Bundle bundle = new Bundle();
			
			int nAlaramDelalt = object.optInt("delalt", 0);
			bundle.putInt("delalt", nAlaramDelalt);
			
			int nAlaramID = object.optInt("id", 0);
			bundle.putInt("id", nAlaramID);
			
			String strTitle = object.optString("title", "null");
			bundle.putString("title", strTitle);
			String strText = object.optString("text", "null");
			bundle.putString("text", strText);
			
			String strTicker = object.optString("ticker", "null");
			bundle.putString("ticker", strTicker);
			
			intent.putExtras(bundle);
			// The alarm id is the request code, so each id gets its own PendingIntent and
			// FLAG_UPDATE_CURRENT swaps in new extras for a reused id. Malformed JSON falls into
			// the catch below and schedules nothing.
			PendingIntent sender = PendingIntent.getBroadcast(context, nAlaramID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			if(strRepeatTime.equals("once"))
			{
				am.set(
						AlarmManager.RTC,
						System.currentTimeMillis() + nAlaramDelalt*1000, 
						sender
				);
			}
			else
			{
				// The delay doubles as the period: delalt 60 fires 60000 ms from now, then every
				// 60000 ms.
				am.setRepeating(
						AlarmManager.RTC,
						System.currentTimeMillis() + nAlaramDelalt*1000,
						nAlaramDelalt*1000, 
						sender
				);
			}
		}
		catch(JSONException jsonEx)
		{
			
		}
	}
	
	public static void cancelAlarm(Context context,int nAlaramID)
	{
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent("game_receiver");
		// PendingIntent matching ignores extras, so the bare action plus the id finds the alarm
		// from alarmNotify; FLAG_NO_CREATE yields null when none is pending.
		PendingIntent sender = PendingIntent.getBroadcast(context, nAlaramID, intent, PendingIntent.FLAG_NO_CREATE);
		if (sender != null) {  
		    Log.v("MyService", "found localPendingIntent to cancel");  
		    am.cancel(sender);  
		}  
	}
	
	public static void cancelNotify(Context context,int nAlarmID)
	{
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(nAlarmID);
	}
}
