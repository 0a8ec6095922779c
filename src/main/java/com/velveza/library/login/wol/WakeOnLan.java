/*
 * Reads the broadcast address and port from preferences on the caller's thread, then starts a
 * background thread. That thread opens one broadcast-enabled UDP socket, sends one packet per MAC
 * of the server and closes the socket in finally. The caller returns at once, and errors are only
 * printed.
 */
package com.velveza.library.login.wol;

import android.content.Context;
import android.content.SharedPreferences;

import com.velveza.library.login.Server;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Wakes a saved NAS: a magic packet (6 x 0xFF, then the MAC 16 times) for each of its MAC addresses,
 * sent by UDP to the broadcast address and port of the settings "WolAddress" / "WolPort".
 */
public class WakeOnLan {

    public static void wake_on_lan(Context context, final Server server) {
        SharedPreferences prefs = context.getSharedPreferences("AiData_State", Context.MODE_PRIVATE);
        final String address = prefs.getString("WolAddress", "255.255.255.255");
        final int port = prefs.getInt("WolPort", 9);
        new Thread(new Runnable() {
            @Override
            public void run() {
                DatagramSocket socket = null;
                try {
                    socket = new DatagramSocket();
                    socket.setBroadcast(true);
                    // A MAC that magicPacket rejects is skipped. A parse error thrown inside
                    // magicPacket ends the whole loop, so the MACs after it get no packet.
                    for (String mac : server.getMacArray()) {
                        byte[] packet = magicPacket(mac);
                        if (packet != null) {
                            socket.send(new DatagramPacket(packet, packet.length, InetAddress.getByName(address), port));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (socket != null) {
                        socket.close();
                    }
                }
            }
        }).start();
    }

    private static byte[] magicPacket(String mac) {
        String[] parts = mac.trim().split("[:-]");
        // Only an address of six colon- or dash-separated parts is accepted. For example,
        // "00-11-22-33-44-55" passes, while "001122334455" gives one part and returns null.
        if (parts.length != 6) {
            return null;
        }
        // 6 + 16 * 6 = 102 bytes.
        byte[] packet = new byte[6 + 16 * 6];
        for (int i = 0; i < 6; i++) {
            packet[i] = (byte) 0xff;
        }
        for (int i = 6; i < packet.length; i++) {
            // Index i takes part (i - 6) % 6, so bytes 6, 12, 18 and so on hold the first part. A
            // part that is not hex makes parseInt throw.
            packet[i] = (byte) Integer.parseInt(parts[(i - 6) % 6], 16);
        }
        return packet;
    }
}
