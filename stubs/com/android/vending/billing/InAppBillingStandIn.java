// Stand-in for Google Play's billing service, which is not rebuilt. Its purchase screen ends unpaid,
// unless a test's own call to approvePurchases() lets purchases through; these stay owned until consumed.
package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation.ActivityResult;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class InAppBillingStandIn extends IInAppBillingService.Stub {
	private final Context context;
	private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>(); // token -> sku, purchase data, signature
	private boolean approve;

	public InAppBillingStandIn(Context context) {
		this.context = context;
	}

	public void approvePurchases() {
		approve = true;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			// Google Play's entries also give price, title and description; these hold only
			// productId and type.
			details.add(json("productId", sku, "type", type));
		}
		Bundle answer = ok();
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
				.putExtra("sku", sku).putExtra("developerPayload", developerPayload);
		Bundle answer = ok();
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_UPDATE_CURRENT));
		return answer;
	}

	// What the purchase screen started by BUY_INTENT gives back to the activity that started it.
	public ActivityResult answer(Intent screen) {
		if (!approve) {
			return new ActivityResult(Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
		}
		String sku = screen.getStringExtra("sku");
		String token = UUID.randomUUID().toString();
		String data = json("productId", sku, "developerPayload", screen.getStringExtra("developerPayload"), "purchaseToken", token);
		// Google Play signs purchase data with its RSA key in Base64; this signature is just the
		// hex hash code of the data.
		String[] item = { sku, data, Integer.toHexString(data.hashCode()) };
		owned.put(token, item);
		return new ActivityResult(Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", item[2]));
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		// The type argument is ignored here, so one list holds every owned item, where Google Play
		// answers per type.
		ArrayList<String> skus = new ArrayList<String>(), data = new ArrayList<String>(), signatures = new ArrayList<String>();
		for (String[] item : owned.values()) {
			skus.add(item[0]);
			data.add(item[1]);
			signatures.add(item[2]);
		}
		Bundle answer = ok();
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE", signatures);
		return answer;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return owned.remove(purchaseToken) != null ? 0 : 8; // 8: item not owned
	}

	private static Bundle ok() {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		return answer;
	}

	private static String json(String... pairs) {
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2) {
			values.put(pairs[i], pairs[i + 1]);
		}
		return new JSONObject(values).toString();
	}
}
