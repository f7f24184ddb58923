/*
 * Holds a Wi-Fi multicast lock so the device keeps receiving multicast UDP packets.
 * EnableMulticast creates and acquires the lock, and DisableMulticast releases it and clears the
 * field.
 */
package com.priviria.multicasthelper;

import android.content.Context;
import android.net.wifi.WifiManager;

public class MulticastHelper {
			
	public static WifiManager.MulticastLock multicastLock;

	public static void EnableMulticast(Context appContext) {
		// allows receiving of multicast udp packets
		WifiManager wifi = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
	    multicastLock = wifi.createMulticastLock("candycave");
	    // Without reference counting, a single release frees the lock however many times it was
	    // acquired.
	    multicastLock.setReferenceCounted(false);
	    multicastLock.acquire();
	}
	
	public static void DisableMulticast() {
	    if (multicastLock != null) {
	        multicastLock.release();
	        multicastLock = null;
	    }
	}
	

}
