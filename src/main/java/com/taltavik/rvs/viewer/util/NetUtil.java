/*
 * Finds this device's IPv4 address by walking the network interfaces, skipping those that are down
 * or loopback and returning the first IPv4 address found; IPv6 addresses are passed over.
 */
package com.taltavik.rvs.viewer.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public final class NetUtil {

    private NetUtil() {
    }

    /**
     * @return the first IPv4 address of an interface that is up and not a loopback, "" when none
     */
    public static String getLocalIp() {
        try {
            // Interfaces come in the order the platform lists them, which decides which address
            // counts as first.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while listing ends the search, and the method returns "".
            e.printStackTrace();
        }
        return "";
    }
}
