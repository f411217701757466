/*
 * Listens on the manager's multicast socket until manager.stopped is set, passing each packet from
 * another address to manager.handlePacket. Except in Server_Only mode, it first multicasts the
 * notify header followed by ACK to the group on port 1900, then logs once the loop ends.
 */
package gpc.myweb.hinet.net.discovery;

import android.util.Log;

import java.net.DatagramPacket;
import java.net.InetAddress;

final class SsdpMonitorThread extends Thread {
    final SsdpManager manager;

    SsdpMonitorThread(final SsdpManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public final void run() {
        if (manager.mode != ServerMode.Server_Only) {
            try {
                // A failed send is only printed, and the receive loop still starts.
                byte[] sendData = new StringBuilder(String.valueOf(SsdpManager.notifyHeader)).append("ACK\r\n").toString().getBytes();
                DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, InetAddress.getByName(SsdpManager.groupAddress), 1900);
                manager.multicastSocket.send(sendPacket);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // One buffer and packet are reused; handlePacket gets the whole buffer from getData along
        // with the packet, whose length marks the received bytes.
        byte[] receiveData = new byte[manager.packetSize];
        DatagramPacket packet = new DatagramPacket(receiveData, receiveData.length);
        // stopped is checked only between receives, and exceptions from receive or handlePacket
        // are swallowed so the loop continues.
        while (!manager.stopped) {
            try {
                manager.multicastSocket.receive(packet);
                // ignore packets sent from this device
                if (!packet.getAddress().toString().equals(manager.localAddressText)) {
                    byte[] bytes = packet.getData();
                    if (bytes != null) {
                        manager.handlePacket(bytes, packet);
                    }
                }
            } catch (Exception ex) {
            }
        }
        Log.i("example", "Un-monitor udp with examplesoft_share_v101 @ " + manager.localIp + " MODE=" + manager.mode);
    }
}
