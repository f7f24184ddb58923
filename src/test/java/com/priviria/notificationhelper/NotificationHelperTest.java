/*
 * Checks NotificationHelper through Robolectric's notification and alarm manager shadows. It
 * covers each notification's text, icon, auto-cancel flag and tap intent. It also covers an alarm
 * that broadcasts back to NotificationHelper and posts only while the app is not active, and the
 * cancelling of that alarm.
 */
package com.priviria.notificationhelper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.priviria.inappbillinghelper.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {
	/**
	 * JUnit builds a new instance per test, so each test has its own activity and shadows.
	 */
	private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	private final ShadowNotificationManager notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));

	@Test
	public void shownNotificationsEachOpenTheirOwnView() {
		NotificationHelper.ShowNotification(activity, "Gems", "Come back", 1, "shop");
		NotificationHelper.ShowNotification(activity, "Map", "New level", 2, "map");
		Notification shown = notifications.getNotification(1);
		assertEquals("Gems", shadowOf(shown).getContentTitle());
		assertEquals("Come back", shadowOf(shown).getContentText());
		assertNotEquals(0, shown.icon);
		// The icon must be the app's drawable resource named icon, not 0.
		assertEquals(activity.getResources().getIdentifier("icon", "drawable", activity.getPackageName()), shown.icon);
		assertNotEquals(0, shown.flags & Notification.FLAG_AUTO_CANCEL);
		// Building an activity from the saved intent acts as a tap; it must still open shop after
		// the map notification was posted with id 2.
		MainActivity opened = Robolectric.buildActivity(MainActivity.class, shadowOf(shown.contentIntent).getSavedIntent()).setup().get();
		assertEquals("shop", NotificationHelper.GetIntentData(opened, "notification_view"));
		// An extra that was never set reads as an empty string, not null.
		assertEquals("", NotificationHelper.GetIntentData(opened, "notification_title"));
		Intent second = shadowOf(notifications.getNotification(2).contentIntent).getSavedIntent();
		assertEquals("map", second.getStringExtra("notification_view"));
	}

	@Test
	public void alarmPostsTheScheduledNotificationUnlessTheAppIsActive() {
		long now = System.currentTimeMillis();
		NotificationHelper.ScheduleNotification(activity, "Lives", "Full again", 60, 3, "play");
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// 60 seconds become 60000 ms; the 1000 ms delta covers the time between taking now and
		// scheduling.
		assertEquals(now + 60000, alarm.triggerAtTime, 1000);
		Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
		// The alarm's broadcast targets NotificationHelper itself, which also posts the
		// notification.
		assertEquals(NotificationHelper.class.getName(), broadcast.getComponent().getClassName());
		NotificationHelper.SetActive(true);
		// While active, the broadcast posts nothing.
		activity.sendBroadcast(broadcast);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(notifications.getNotification(3));
		NotificationHelper.SetActive(false);
		activity.sendBroadcast(broadcast);
		shadowOf(Looper.getMainLooper()).idle();
		// Inactive, the same broadcast posts it under id 3 as scheduled.
		assertEquals("Full again", shadowOf(notifications.getNotification(3)).getContentText());
	}

	@Test
	public void cancelRemovesTheScheduledAlarm() {
		NotificationHelper.ScheduleNotification(activity, "Lives", "Full again", 60, 4, "play");
		NotificationHelper.CancelNotification(activity, "Lives", "Full again", 4, "play");
		// An empty list shows that cancel matched the alarm made from the same arguments.
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}
}
