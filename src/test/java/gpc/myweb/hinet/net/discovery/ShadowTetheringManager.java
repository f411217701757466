package gpc.myweb.hinet.net.discovery;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's tethering service, which the host (Robolectric) lacks: without it the hidden
 * ConnectivityManager tethering calls that TetherStatus makes wait for the service for ever. The device
 * has one Wi-Fi interface, tethered when a test says so.
 */
@Implements(className = "android.net.TetheringManager", isInAndroidSdk = false, minSdk = 30)
public class ShadowTetheringManager {
	/**
	 * This is static, so it outlives the test that sets it. Reset it before any assertion, or
	 * later tests start with a tethered device.
	 */
	static boolean hotspot = false;

	@Implementation
	protected String[] getTetherableIfaces() {
		// wlan0 is always in exactly one of the two lists: tetherable while the hotspot is off,
		// tethered while it is on.
		return hotspot ? new String[0] : new String[] {"wlan0"};
	}

	@Implementation
	protected String[] getTetheredIfaces() {
		return hotspot ? new String[] {"wlan0"} : new String[0];
	}

	@Implementation
	protected String[] getTetherableWifiRegexs() {
		// Matches wlan0, so that interface counts as Wi-Fi tethering.
		return new String[] {"wlan\\d"};
	}
}
