/*
 * Works out whether Wi-Fi tethering is active by calling ConnectivityManager tethering methods
 * through reflection. Three private helpers fetch the tetherable interfaces, the tethered
 * interfaces and the Wi-Fi interface name patterns. getTetherType matches interface names against
 * those patterns and keeps the outcome in the wifiTethered and wifiTetherable fields.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

public final class TetherStatus {

  ConnectivityManager connectivity;
  WifiManager wifi;
  Context context;

  boolean wifiTethered = false;
  boolean wifiTetherable = false;

  public TetherStatus(Context ctx) {
    connectivity =
            (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
    context = ctx;
  }

  /**
   * If the method lookup fails, m stays null and invoke throws, which is caught, so the helper
   * returns null; the other two helpers behave the same way.
   */
  private String[] listTetherableIfaces() {
    Method m = null;
    try {
      m = ConnectivityManager.class.getDeclaredMethod("getTetherableIfaces");
      m.setAccessible(true);
    } catch (Exception e) {
      e.printStackTrace();
    }
    String[] res = null;
    try {
      res = (String[]) m.invoke(connectivity);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return res;
  }

  private String[] listTetheredIfaces() {
    Method m = null;
    try {
      m = ConnectivityManager.class.getDeclaredMethod("getTetheredIfaces");
      m.setAccessible(true);
    } catch (Exception e) {
      e.printStackTrace();
    }
    String[] res = null;
    try {
      res = (String[]) m.invoke(connectivity);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return res;
  }

  private String[] listTetherableWifiRegexs() {
    Method m = null;
    try {
      m = ConnectivityManager.class.getDeclaredMethod("getTetherableWifiRegexs");
      m.setAccessible(true);
    } catch (Exception e) {
      e.printStackTrace();
    }
    String[] res = null;
    try {
      res = (String[]) m.invoke(connectivity);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return res;
  }
  /**
   * -1=unknown
   * 0=ready
   * 1=running
   */
  public final int getTetherType() {
    try {
      String[] sa = listTetherableIfaces();
      String[] ta = listTetheredIfaces();
      // Null from either list means a reflective call failed, so the status is unknown (-1).
      if (sa == null || ta == null) return -1;
      if (ta != null && sa != null) {
        // If the pattern list is null, iterating it throws, and the outer catch turns that into
        // -1.
        String[] wa = listTetherableWifiRegexs();
        // Both flags are reset on each call so a result from an earlier call can't carry over.
        wifiTethered = false;
        wifiTetherable = false;
        // An interface counts as Wi-Fi when its whole name matches any one of the patterns, since
        // String.matches requires a full match.
        for (String iface : ta) {
          for (String regex : wa) {
            if (iface.matches(regex)) {
              wifiTethered = true;
            }
          }
        }
        for (String iface : sa) {
          for (String regex : wa) {
            if (iface.matches(regex)) {
              wifiTetherable = true;
            }
          }
        }
      }
      // Tethered takes priority over tetherable: 1 when a Wi-Fi interface is tethered, else 0 when
      // one could be, else -1.
      if (wifiTethered) {
        return 1;
      }
      if (wifiTetherable) {
        return 0;
      }
    } catch (Exception ignore) {
    }
    return -1;
  }

}
