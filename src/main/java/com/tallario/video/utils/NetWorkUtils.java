/*
 * Answers connectivity questions from the ConnectivityManager's active NetworkInfo; a null
 * context, a missing service or no active network all read as offline. activeInfo is the single
 * lookup behind isConnected, isWifi, isWifiConnected and getNetworkState. The local address and
 * reachability checks use java.net directly and swallow their failures into null or false.
 */
package com.tallario.video.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class NetWorkUtils {

    private static NetworkInfo activeInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    /** True when the active network is Wi-Fi, connected or not. */
    public static boolean isWifi(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifiConnected(Context context) {
        // Each half calls activeInfo on its own, so the active network is read twice.
        return isWifi(context) && isConnected(context);
    }

    /** "WIFI" or "MOBILE" for a connected network, null when offline. */
    public static String getNetworkState(Context context) {
        NetworkInfo info = activeInfo(context);
        if (info == null || !info.isConnected()) {
            return null;
        }
        // Every connected type other than Wi-Fi, not only cellular, reports "MOBILE".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }

    /** The first non-loopback IPv4 address of the device, or null. */
    public static String getAddress(Context context) {
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces may return null when the device has no interfaces. Addresses
            // are taken in enumeration order, IPv6 ones are skipped, and the first match wins, so
            // with several IPv4 interfaces the result depends on that order.
            while (nis != null && nis.hasMoreElements()) {
                Enumeration<InetAddress> addrs = nis.nextElement().getInetAddresses();
                while (addrs.hasMoreElements()) {
                    InetAddress addr = addrs.nextElement();
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Whether host answers within 3 s. Blocks: call it off the main thread. */
    public static boolean isPingSuccess(String host) {
        try {
            return InetAddress.getByName(host).isReachable(3000);
        } catch (Exception e) {
            // Any failure, including a host name that cannot be resolved, counts as unreachable.
            return false;
        }
    }
}
