/*
 * Reads the device's IP address from the Java network interfaces and classifies the active
 * connection through ConnectivityManager. Both methods return an empty string instead of throwing
 * when nothing fits.
 */
package cn.com.seltenex.comm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Network facts of this device, read for each event.
 */
class NetworkUtils {

    /**
     * The first address that is not a loopback one, IPv4 when useIPv4 is true, else IPv6; "" when
     * there is none.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            // A null interface enumeration or any lookup failure lands in the catch below, so the
            // caller gets "" rather than an exception.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // The family test compares a boolean with useIPv4, so when useIPv4 is false
                    // any address that is not an Inet4Address passes.
                    if (!address.isLoopbackAddress() && (address instanceof Inet4Address) == useIPv4) {
                        // The first match wins, in the order the system lists interfaces and their
                        // addresses.
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * "WIFI", or "2G", "3G", "4G" or "5G" from the mobile subtype; "" with no connection.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No active network and a network that exists but is not connected both give "", the same
        // value as an unknown mobile subtype.
        if (info == null || !info.isConnected()) return "";
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return "WIFI";
        // Connection types other than Wi-Fi and mobile, such as Ethernet, end here with "".
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) return "";
        // The subtype picks the generation: for example, NETWORK_TYPE_HSPAP gives "3G" and
        // NETWORK_TYPE_LTE gives "4G".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            // Any subtype not listed above, NETWORK_TYPE_UNKNOWN included, maps to "".
            default:
                return "";
        }
    }
}
