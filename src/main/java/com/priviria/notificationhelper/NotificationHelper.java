/*
 * Schedules local notifications through AlarmManager, which broadcasts back to this receiver at
 * the set time. The receiver then posts the notification unless the game has marked itself active.
 * Title, text, activity class name, request code and view name travel as intent extras. Tapping
 * the notification reopens that activity with "notification_view" set, which GetIntentData reads.
 * One request code identifies the alarm, its pending intents and the posted notification, so the
 * same code replaces or cancels that entry.
 */
package com.priviria.notificationhelper;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import java.util.Calendar;

public class NotificationHelper extends BroadcastReceiver {
	
	private final String TAG = "NotificationHelper";
	
	private static int REQUEST_CODE = 192837;
	/**
	 * Set by the game through SetActive; as a static field it exists only in the running process
	 * and starts as false in a new one.
	 */
	private static boolean AppIsActive = false;
		
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
	        Bundle extras = intent.getExtras();
	        String title = extras.getString("notification_title");
	        String text = extras.getString("notification_text");
	        String activityClassName = extras.getString("notification_activity");
	        int requestCode = extras.getInt("notification_requestCode");
	        String onOpenView = extras.getString("notification_view");
	        // While the game is marked active, the alarm fires silently.
	        if (!AppIsActive) {
	        	// The intent carries only the class name, so the activity class is resolved by
	        	// reflection.
	        	Class<?> activityClassType = Class.forName(activityClassName);
	        	ShowNotification(activityClassType, context, title, text, requestCode, onOpenView);
	        }
		} catch(Exception e) { 
        }
	}
	
	public static void SetActive(boolean active) {
		AppIsActive = active;
	}
	
	public static void ScheduleNotification(Activity activity, String title, String text, int seconds, int requestCode, String onOpenView) {
		Context appContext = activity.getApplicationContext();
		Calendar cal = Calendar.getInstance();
     	// The time is wall-clock, for example seconds = 3600 fires one hour from now.
     	cal.add(Calendar.SECOND, seconds);
	    Intent intent = new Intent(appContext, NotificationHelper.class);
	    intent.putExtra("notification_title", title);
	    intent.putExtra("notification_text", text);
	    intent.putExtra("notification_activity", activity.getClass().getName()); 
	    intent.putExtra("notification_requestCode", requestCode); 
	    intent.putExtra("notification_view", onOpenView);
	    // With FLAG_UPDATE_CURRENT, scheduling again with the same request code replaces the
	    // extras of the existing pending intent, so the later alarm overrides the earlier one.
	    PendingIntent sender = PendingIntent.getBroadcast(appContext, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    AlarmManager am = (AlarmManager) appContext.getSystemService(Activity.ALARM_SERVICE);
	    // RTC_WAKEUP wakes the device at that wall-clock time.
	    am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
	}
	
	public static void CancelNotification(Activity activity, String title, String text, int requestCode, String onOpenView) {
		Context appContext = activity.getApplicationContext();
		Intent intent = new Intent(appContext, NotificationHelper.class);
		intent.putExtra("notification_title", title);
		intent.putExtra("notification_text", text);
		intent.putExtra("notification_activity", activity.getClass().getName()); 
		intent.putExtra("notification_requestCode", requestCode); 
		intent.putExtra("notification_view", onOpenView);
		// Pending intents are matched by component and request code, not by extras, so only
		// requestCode decides which alarm is cancelled.
		PendingIntent sender = PendingIntent.getBroadcast(appContext, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) appContext.getSystemService(Activity.ALARM_SERVICE);
		am.cancel(sender);
	}
	
	public static void ShowNotification(Activity activity, String title, String text, int requestCode, String onOpenView) {
		Context appContext = activity.getApplicationContext();
		ShowNotification(activity.getClass(), appContext, title, text, requestCode, onOpenView);
	}
	
	public static void ShowNotification(Class<?> activityClassType, Context appContext, String title, String text, int requestCode, String onOpenView) {
		Intent resultIntent = new Intent(appContext, activityClassType);
		resultIntent.putExtra("notification_view", onOpenView);
		// FLAG_ONE_SHOT lets the tap intent be used only once.
		PendingIntent pendingIntent =  PendingIntent.getActivity(appContext, requestCode, resultIntent, PendingIntent.FLAG_ONE_SHOT);
		// The small icon is looked up by the resource name "icon" at run time rather than through
		// a compiled resource constant.
		NotificationCompat.Builder mBuilder =
		       new NotificationCompat.Builder(appContext)
		       		.setDefaults(Notification.DEFAULT_ALL)
		       		.setContentIntent(pendingIntent)
		       		.setSmallIcon(appContext.getResources().getIdentifier("icon", "drawable", appContext.getPackageName())) //not R.drawable.icon
		       		.setContentTitle(title)
		       		.setContentText(text)
		       		.setAutoCancel(true);
		NotificationManager mNotificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// requestCode doubles as the notification ID, so a new notification with the same code
		// replaces the one already shown.
		mNotificationManager.notify(requestCode, mBuilder.build());
	}
		
	public static String GetIntentData(Activity activity, String key) {
		Intent launchIntent = activity.getIntent();
		// Returns an empty string when there is no launch intent, no extras, or no such key.
		String value = "";
		if(launchIntent != null) {
			Bundle extras = launchIntent.getExtras();
			if(extras != null && extras.containsKey(key)) {
				value = extras.getString(key);
			}
		} 
		return value;
	}
	
}
