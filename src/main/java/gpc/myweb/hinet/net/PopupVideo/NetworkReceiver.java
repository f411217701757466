/*
 * Drives the GMSService server from three kinds of broadcast. A share-list update restarts the
 * server only if it is already running, and the service action toggles it. Connectivity or
 * tethering changes start it when on Wi-Fi or when Wi-Fi tethering is active, and stop it
 * otherwise.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final class NetworkReceiver extends BroadcastReceiver {
  final GMSService service;

  NetworkReceiver(GMSService gmsservice) {
    super();
    this.service = gmsservice;
  }

  public final void onReceive(Context context, Intent intent) {
    String intentAction = intent.getAction();
    if (intentAction.equals("gpc.myweb.hinet.net.PopupVideo.UpdateShareList")) {
      if (GMSService.isRunning) {
        service.startServer();
      }
    } else if (intentAction.equals("gpc.myweb.hinet.net.PopupVideo.GMSService")) {
      // toggle the service
      if (GMSService.isRunning != true) {
        service.startServer();
      } else {
        service.stopServer();
      }
    } else if (intentAction.equals(ConnectivityManager.CONNECTIVITY_ACTION) || intentAction.equals("android.net.conn.TETHER_STATE_CHANGED")) {
      ConnectivityManager coMan = (ConnectivityManager) service.service.getSystemService(Context.CONNECTIVITY_SERVICE);
      boolean wifiTethered = false;
      // getTetherType returns 1 only when a tethered interface matches a Wi-Fi tether pattern; 0
      // or -1 leave wifiTethered false.
      int tether = new TetherStatus(service.service).getTetherType();
      if(tether==1) 
        wifiTethered = true;
      // A null active network means no connection and counts as not Wi-Fi, so the server stops
      // unless Wi-Fi tethering is on.
      NetworkInfo ni = coMan.getActiveNetworkInfo();
      if ((ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI) || wifiTethered) {
        service.startServer();
      } else {
        service.stopServer();
      }
    }
  }

}
