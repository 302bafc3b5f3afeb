/*
 * Scans the device's network interfaces and returns the hardware address of the first one whose
 * name contains etherName and reports an address, as upper-case colon-separated hex, or null when
 * nothing matches or enumeration fails.
 */
package com.ralviria.tytv.util;

import android.util.Log;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class GetMacUtil {
	public static String getInterfaceMac(String etherName) {
		String strMacAddr = null;
		try {
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			if (en == null)
				return strMacAddr;
			int index = 0;
			while (en.hasMoreElements()) {
				NetworkInterface intf = en.nextElement();
				String name = intf.getName();
				Log.d("", "interface[" + index++ + "] name is [" + name + "]");

				if (name != null) {
					// This is a substring match, so a short name like "eth" also matches "eth0"
					// and "eth1", and the first such interface wins.
					if (name.contains(etherName)) {
						try {
							byte[] bMacAddr = intf.getHardwareAddress();
							StringBuffer buf = new StringBuffer();
							if (bMacAddr != null) {
								for (int i = 0; i < bMacAddr.length; i++) {
									if (i != 0) {
										buf.append(':');
									}
									// Masking with 0xFF turns a signed byte into 0..255, so byte
									// -1 becomes "ff" instead of a negative hex string.
									String s = Integer.toHexString(bMacAddr[i] & 0xFF);
									// A one-digit value gets a leading "0", so 0x0A gives "0a".
									buf.append(s.length() == 1 ? 0 + s : s);
								}
								strMacAddr = buf.toString().toUpperCase();
								Log.d("", "interface: NAME[" + name + "], MAC[" + strMacAddr + "]");
								// The loop stops only once an address has been built; a matching
								// interface with no hardware address lets the search go on.
								break;
							}
						} catch (SocketException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return strMacAddr;
	}
}
