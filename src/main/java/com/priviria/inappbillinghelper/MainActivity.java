/*
 * Catches the result of the purchase screen launched with request code 9001 and forwards it to
 * Unity, as the purchase JSON on success or as the numeric response code otherwise.
 */
package com.priviria.inappbillinghelper;

import android.content.Intent;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

public class MainActivity extends UnityPlayerNativeActivity {
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 9001) {
			// A missing extra defaults to OTHER_ERROR, so it is reported as a failure.
			int responseCode = data.getIntExtra("RESPONSE_CODE", InAppBillingHelper.OTHER_ERROR); // 0 = success
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA"); // json response
			// Both checks must pass; a cancelled purchase, for instance, fails the first one and
			// sends its response code as a string.
			if (resultCode == RESULT_OK && responseCode == InAppBillingHelper.SUCCESS) {
				UnityPlayer.UnitySendMessage("CandyCave", "OnInAppBillingResult", purchaseData);
	   		} else {
	   			UnityPlayer.UnitySendMessage("CandyCave", "OnInAppBillingResult", Integer.toString(responseCode));
	   		}
		}
	}
}
