/*
 * Runs the three helpers once each, in the order a game might use them: the multicast lock,
 * billing connect, product details, a purchase, and listing and consuming purchases. It then
 * schedules, cancels and shows notifications and opens one. It prints results rather than
 * asserting, and drives Android's side by hand through PlayStore and the shadows.
 */
package com.priviria.inappbillinghelper;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.android.vending.billing.InAppBillingStandIn;
import com.priviria.multicasthelper.MulticastHelper;
import com.priviria.notificationhelper.NotificationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

// The start: Robolectric is Android, and this does the Unity game's part. mvn -q test -Dtest=UnityHostExample
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	@Test
	public void play() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Must come before Connect so the bind intent reaches InAppBillingStandIn.
		InAppBillingStandIn billing = PlayStore.register(activity); // Android's part

		MulticastHelper.EnableMulticast(activity);
		System.out.println("Multicast lock held: " + MulticastHelper.multicastLock.isHeld());
		MulticastHelper.DisableMulticast();
		InAppBillingHelper.Connect(activity);
		shadowOf(Looper.getMainLooper()).idle();
		InAppBillingHelper.GetSkuDetails(activity);
		// A fixed one-second wait for the product details message, which arrives later.
		Thread.sleep(1000);
		// approvePurchases is never called, so the purchase ends unpaid, GetPurchases prints an
		// empty list and consuming token-1 answers 8.
		System.out.println("InitiatePurchase: " + InAppBillingHelper.InitiatePurchase(activity, "1.gems", "player-1"));
		PlayStore.answerPurchase(activity, billing); // Android's part
		System.out.println("GetPurchases: " + InAppBillingHelper.GetPurchases(activity));
		System.out.println("ConsumePurchase: " + InAppBillingHelper.ConsumePurchase(activity, "token-1"));

		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		NotificationHelper.ScheduleNotification(activity, "Lives", "Your lives are full", 60, 1, "play");
		// Firing the alarm sends its broadcast; idling the looper then delivers it to
		// NotificationHelper.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		NotificationHelper.ScheduleNotification(activity, "Gems", "Gems are on sale", 120, 2, "shop");
		// Cancelling with the same arguments removes the alarm for id 2, so the Gems notice is
		// never posted.
		NotificationHelper.CancelNotification(activity, "Gems", "Gems are on sale", 2, "shop");
		NotificationHelper.ShowNotification(activity, "Map", "A new level is open", 3, "map");
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		for (StatusBarNotification posted : notifications.getActiveNotifications()) {
			System.out.println("Notification " + posted.getId() + ": " + shadowOf(posted.getNotification()).getContentTitle()
					+ " - " + shadowOf(posted.getNotification()).getContentText());
		}
		Intent opens = shadowOf(shadowOf(notifications).getNotification(3).contentIntent).getSavedIntent();
		// Starting an activity with the notification's saved intent acts as a tap; GetIntentData
		// then reads the map view from it.
		MainActivity opened = Robolectric.buildActivity(MainActivity.class, opens).setup().get();
		System.out.println("GetIntentData: " + NotificationHelper.GetIntentData(opened, "notification_view"));
		InAppBillingHelper.Disconnect(activity);
	}
}
