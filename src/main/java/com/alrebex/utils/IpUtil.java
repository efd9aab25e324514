/*
 * Finds an IPv4 address for the device by scanning its network interfaces in the order the system
 * lists them.
 */
package com.alrebex.utils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class IpUtil {

    /**
     * The device's own IPv4 address on its first interface that is up and not loopback; "" when
     * there is none.
     */
    public static String getClientIp() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // A raw length of 4 means IPv4; 16-byte IPv6 addresses are passed over.
                    if (address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | RuntimeException e) {
            return "";
        }
        return "";
    }
}
