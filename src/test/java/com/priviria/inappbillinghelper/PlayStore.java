package com.priviria.inappbillinghelper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation.ActivityResult;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.InAppBillingStandIn;

import org.robolectric.shadows.ShadowActivity;

// Android's part for the billing stand-in, for the tests and the start.
class PlayStore {
	// Binds the stand-in for the intent that InAppBillingHelper.Connect sends.
	static InAppBillingStandIn register(MainActivity activity) {
		InAppBillingStandIn billing = new InAppBillingStandIn(activity);
		// This is matched against the intent Connect binds, so its action and package must stay
		// the same.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "Billing"), billing);
		return billing;
	}

	// Opens the purchase screen that InitiatePurchase asked for, and hands its answer back to the activity.
	static int answerPurchase(MainActivity activity, InAppBillingStandIn billing) {
		ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
		// Sending starts the saved purchase intent, so it becomes the next started activity.
		request.send();
		ActivityResult result = billing.answer(shadowOf(activity.getApplication()).getNextStartedActivity());
		// The result goes back with the request code the helper chose, as Android would return it.
		shadowOf(activity).callOnActivityResult(request.requestCode, result.getResultCode(), result.getResultData());
		return request.requestCode;
	}
}
