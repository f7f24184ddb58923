/*
 * Binds to the store's in-app billing service and exposes static calls that a Unity game uses to
 * buy, consume, list and price products. Connect stores the bound service interface in a shared
 * static field, and Disconnect and every billing method check that field first, so nothing works
 * until the connection callback has fired. InitiatePurchase only launches the purchase screen
 * under request code 9001, and MainActivity.onActivityResult delivers the outcome. ConsumePurchase
 * and GetPurchases block on the service and return a code or a JSON array string. GetSkuDetails
 * queries on a background thread and answers through a Unity message.
 */
package com.priviria.inappbillinghelper;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class InAppBillingHelper {
	/**
	 * Null until onServiceConnected runs and again after onServiceDisconnected; all billing calls
	 * read this shared field.
	 */
	public static IInAppBillingService mService;
	public static ServiceConnection mServiceConn;
	/**
	 * Compared against the service's RESPONSE_CODE values, where 0 means success.
	 */
	public static int SUCCESS = 0;
	/**
	 * Returned for local failures, such as no connection or a remote exception, and used by
	 * MainActivity as the default when no response code is present.
	 */
	public static int OTHER_ERROR = 9;
	
	public static void Connect(final Activity activity) {
		// connect to in app purchasing service
		mServiceConn = new ServiceConnection() {
	       @Override
	       public void onServiceDisconnected(ComponentName name) {
	           mService = null;
	       }
	       @Override
	       public void onServiceConnected(ComponentName name, IBinder service) {
	           mService = IInAppBillingService.Stub.asInterface(service);
	           // Tells Unity the service is ready; purchase calls made before this arrives return
	           // errors because mService is still null.
	           UnityPlayer.UnitySendMessage("CandyCave", "OnServiceConnected", "0");           
	       }
		};
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Makes the intent explicit so that only the store package can answer the bind.
		serviceIntent.setPackage("com.android.vending");
		activity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);		
	}
	
	public static void Disconnect(final Activity activity) {
		// Unbinding is skipped once the service has already disconnected and mService has been
		// cleared.
		if(mService != null) {
			activity.unbindService(mServiceConn);
		}
	}
	
	public static int InitiatePurchase(final Activity activity, String productId, String developerPayload) {
		int returnValue = OTHER_ERROR;
		if(mService != null) {
			// get purchase info
			Bundle buyIntentBundle = null;
			try {
				// Requests billing API version 3 for a one-time "inapp" product; the payload is
				// passed through to the purchase data.
				buyIntentBundle = mService.getBuyIntent(3, activity.getPackageName(), productId, "inapp", developerPayload);
			} catch (RemoteException e) { 
				e.printStackTrace();
				return OTHER_ERROR;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// show purchase options
			try {
				// 9001 must match the request code checked in MainActivity.onActivityResult; the
				// empty Intent and zero flags add nothing to the launch.
				activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 9001, new Intent(), 0, 0, 0);
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
				return OTHER_ERROR;
			}
			// return success response to Unity
			returnValue = SUCCESS;
		}
		// SUCCESS only means the purchase screen was shown; the real outcome arrives later in
		// onActivityResult.
		return returnValue;
	}
	
	public static int ConsumePurchase(final Activity activity, String purchaseToken) {
		if(mService != null) {
			try {
				// Passes the service's response code straight back, where 0 means the purchase was
				// consumed.
				return mService.consumePurchase(3, activity.getPackageName(), purchaseToken);
			} catch (RemoteException e) {
				e.printStackTrace();				
			}
		}
		return OTHER_ERROR;
	}
	
	public static void GetSkuDetails(final Activity activity) {
		if(mService != null) {
			// have to spawn new thread
			new Thread(new Runnable() {
				public void run() {
					// The product IDs queried are fixed here.
					ArrayList<String> skuList = new  ArrayList<String>();
					skuList.add("1.gems");
					skuList.add("2.gems");
					skuList.add("3.gems");
					skuList.add("4.gems");
					Bundle querySkus = new Bundle();
					querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
					Bundle skuDetails;
					try {
						skuDetails = mService.getSkuDetails(3, activity.getPackageName(), "inapp", querySkus);
						int response = skuDetails.getInt("RESPONSE_CODE");
						if(response == SUCCESS) {
							ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
							// Each DETAILS_LIST entry is already a JSON object string, so they are
							// joined with commas between them; for entries A and B, i reaches 1
							// then 2, giving "[A,B]".
							String jsonResponse = "[";
							int i = 0;
						    for (String thisResponse : responseList) {
						      jsonResponse = jsonResponse + thisResponse;
						      i++;
						      if(i < responseList.size()) {
						    	  jsonResponse = jsonResponse + ",";
						      }
						    }
						    jsonResponse = jsonResponse + "]";
						    UnityPlayer.UnitySendMessage("CandyCave", "OnGetSkuDetailsResult", jsonResponse);
						}
					} catch (RemoteException e) {
						// On a remote failure Unity receives "9" instead of a JSON array.
						UnityPlayer.UnitySendMessage("CandyCave", "OnGetSkuDetailsResult", Integer.toString(OTHER_ERROR));
					}
				  }
			}).start();
		  }		
	}
	
	public static String GetPurchases(final Activity activity) {
		if(mService != null) {
			Bundle ownedItems;
			try {
				// A null continuation token requests only the first page of owned items.
				ownedItems = mService.getPurchases(3, activity.getPackageName(), "inapp", null);
				int response = ownedItems.getInt("RESPONSE_CODE"); 
				if (response == SUCCESS) {
					String jsonResponse = "[";
					ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
					ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					ArrayList<String>  signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE");
					// The sku, data and signature lists are parallel and are read at the same
					// index i.
					int size = purchaseDataList.size();
					for (int i = 0; i < size; i++) {
						String purchaseData = purchaseDataList.get(i);
						String signature = signatureList.get(i);
						String sku = ownedSkus.get(i);
						String purchase = "{";
						purchase = purchase + "\"sku\":\"" + sku + "\"," ;
						// purchaseData is inserted unquoted because it is already JSON, while sku
						// and signature are quoted strings, giving for example
						// {"sku":"1.gems","purchaseData":{...},"signature":"..."}.
						purchase = purchase + "\"purchaseData\":" + purchaseData + ",";
						purchase = purchase + "\"signature\":\"" + signature + "\"}" ;
						// separator only between entries
						if(i + 1 < size) {
							purchase = purchase +  ",";
						}
						jsonResponse = jsonResponse + purchase;
					}
					jsonResponse = jsonResponse + "]";
					return jsonResponse;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
				return "[false]";
			}
		}
		// "[false]" is returned when the service is not connected or the response code is not
		// success.
		return "[false]";
	}
	
}
