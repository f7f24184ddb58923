/*
 * Drives InAppBillingHelper against an InAppBillingStandIn that PlayStore binds in Robolectric for
 * each test's own activity. The @Before step connects and then runs the main looper, so the
 * service callback fires before any test body. Results sent to the game are read back from
 * UnityPlayer.messages through lastMessage. Purchases go through buy, which starts one and has
 * PlayStore answer the purchase screen.
 */
package com.priviria.inappbillinghelper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.vending.billing.InAppBillingStandIn;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingHelperTest {
	private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	/**
	 * Registered in a field initializer so the bind intent is routed before connect() runs; JUnit
	 * builds a new instance, activity and billing for each test.
	 */
	private final InAppBillingStandIn billing = PlayStore.register(activity);

	@Before
	public void connect() {
		// messages is static, so it is cleared to keep earlier tests' messages out of the counts.
		UnityPlayer.messages.clear();
		InAppBillingHelper.Connect(activity);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Checks that the newest message went to CandyCave with the given method and returns its
	 * payload.
	 */
	private String lastMessage(String method) {
		String[] message = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
		assertEquals("CandyCave", message[0]);
		assertEquals(method, message[1]);
		return message[2];
	}

	private String buy(String sku, String payload) {
		assertEquals(InAppBillingHelper.SUCCESS, InAppBillingHelper.InitiatePurchase(activity, sku, payload));
		// 9001 is the request code InitiatePurchase started the purchase screen with, and the
		// answer is delivered under it.
		assertEquals(9001, PlayStore.answerPurchase(activity, billing));
		return lastMessage("OnInAppBillingResult");
	}

	@Test
	public void connectsToTheServiceAndDisconnects() {
		assertSame(billing, InAppBillingHelper.mService);
		assertEquals("0", lastMessage("OnServiceConnected"));
		InAppBillingHelper.Disconnect(activity);
		assertTrue(shadowOf(activity.getApplication()).getUnboundServiceConnections().contains(InAppBillingHelper.mServiceConn));
	}

	@Test
	public void sendsTheDetailsOfTheFourProducts() throws Exception {
		InAppBillingHelper.GetSkuDetails(activity);
		// Polls up to 100 times 50 ms, about 5 s, until a second message follows
		// OnServiceConnected, since the details answer comes later.
		for (int i = 0; i < 100 && UnityPlayer.messages.size() < 2; i++) {
			Thread.sleep(50);
		}
		JSONArray details = new JSONArray(lastMessage("OnGetSkuDetailsResult"));
		assertEquals(4, details.length());
		assertEquals("4.gems", details.getJSONObject(3).getString("productId"));
	}

	@Test
	public void purchaseEndsUnpaidUnlessApproved() throws Exception {
		// Unapproved, the screen answers response code 1, which reaches the game as the payload
		// "1".
		assertEquals("1", buy("1.gems", "player-7"));
		billing.approvePurchases();
		JSONObject purchase = new JSONObject(buy("2.gems", "player-7"));
		assertEquals("2.gems", purchase.getString("productId"));
		assertEquals("player-7", purchase.getString("developerPayload"));
	}

	@Test
	public void listsAndConsumesOwnedPurchases() throws Exception {
		assertEquals("[]", InAppBillingHelper.GetPurchases(activity));
		billing.approvePurchases();
		String token = new JSONObject(buy("1.gems", "a")).getString("purchaseToken");
		buy("3.gems", "b");
		JSONArray owned = new JSONArray(InAppBillingHelper.GetPurchases(activity));
		assertEquals(2, owned.length());
		// Items come back in purchase order, as the LinkedHashMap in InAppBillingStandIn keeps
		// them.
		assertEquals("3.gems", owned.getJSONObject(1).getString("sku"));
		assertEquals(token, owned.getJSONObject(0).getJSONObject("purchaseData").getString("purchaseToken"));
		assertTrue(owned.getJSONObject(0).has("signature"));
		assertEquals(0, InAppBillingHelper.ConsumePurchase(activity, token));
		assertEquals(1, new JSONArray(InAppBillingHelper.GetPurchases(activity)).length());
		// A second consume of the same token answers 8, as it is no longer owned.
		assertEquals(8, InAppBillingHelper.ConsumePurchase(activity, token));
	}

	@Test
	public void answersErrorsWhenNotConnected() {
		InAppBillingHelper.mService = null;
		assertEquals(InAppBillingHelper.OTHER_ERROR, InAppBillingHelper.InitiatePurchase(activity, "1.gems", "a"));
		assertEquals(InAppBillingHelper.OTHER_ERROR, InAppBillingHelper.ConsumePurchase(activity, "token"));
		assertEquals("[false]", InAppBillingHelper.GetPurchases(activity));
		InAppBillingHelper.GetSkuDetails(activity);
		// Only the OnServiceConnected message from connect() remains.
		assertEquals(1, UnityPlayer.messages.size());
	}
}
