/*
 * Checks that EnableMulticast holds a Wi-Fi multicast lock that one DisableMulticast releases even
 * after an extra acquire, that the field is then cleared, and that a second DisableMulticast with
 * no lock does not throw.
 */
package com.priviria.multicasthelper;

import static org.junit.Assert.*;

import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MulticastHelperTest {
	@Test
	public void enableHoldsALockThatOneDisableReleases() {
		MulticastHelper.EnableMulticast(RuntimeEnvironment.getApplication());
		WifiManager.MulticastLock lock = MulticastHelper.multicastLock;
		assertTrue(lock.isHeld());
		lock.acquire();
		MulticastHelper.DisableMulticast();
		assertFalse(lock.isHeld());
		assertNull(MulticastHelper.multicastLock);
		MulticastHelper.DisableMulticast();
	}
}
