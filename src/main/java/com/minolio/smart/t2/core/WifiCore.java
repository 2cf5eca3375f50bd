/*
 * Reads Wi-Fi state from the system WifiManager and ConnectivityManager: the phone's own MAC, the
 * BSSID of the joined access point, DHCP details and connection status. It also offers a ping
 * helper that runs the system ping binary. The manager is fetched once from the T2App instance
 * when the class loads.
 */
package com.minolio.smart.t2.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.minolio.smart.t2.T2App;

/**
 * Wifi 相关操作类
 */
public class WifiCore {
    /**
     * Obtained at class load, so T2App.getInstance() must already be set the first time any
     * WifiCore method is used.
     */
    private static WifiManager mManager = (WifiManager) T2App.getInstance().getSystemService(Context.WIFI_SERVICE);

    public static WifiInfo getWifiInfo() {
        return mManager.getConnectionInfo();
    }

    public static DhcpInfo getDhcpInfo() {
        return mManager.getDhcpInfo();
    }

    /** 手机本身的Mac地址*/
    public static String getMobileMac() {
        WifiInfo info = getWifiInfo();
        // Colons are stripped, so "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF".
        return info == null ? null : info.getMacAddress().replace(":", "");
    }

    public static byte[] getMobileMacByte() {

        String mac = getMobileMac();
        return mac == null ? null : IscUtils.getMacBytes(mac);
    }

    /** 连接的Wifi路由的Mac地址*/
    public static String getWifiMac() {
        WifiInfo info = getWifiInfo();
        // Unlike getMobileMac, the BSSID keeps its colon-separated form.
        return info == null ? null : info.getBSSID();
    }

    public static byte[] getWifiMacByte() {

        String mac = getWifiMac();
        return mac == null ? null : IscUtils.getMacBytes(mac);
    }

    public static boolean isConnectWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifiNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (mWifiNetworkInfo != null) {
            // Reports that the phone has joined a Wi-Fi network, not merely that Wi-Fi is on.
            return mWifiNetworkInfo.isConnected();
        }

        return false;
    }

    public static boolean ping(int count, String domain) {

        boolean isSuccess = false;

        Process process;

        try {

            // Blocks until ping exits; exit status 0 counts as success, and a non-zero status or
            // any exception, including an interrupted wait, yields false.
            process = Runtime.getRuntime().exec("/system/bin/ping -c " + count + " " + domain);

            int status = process.waitFor();

            if (status == 0) {

                isSuccess = true;

            }

        } catch (Exception ex) {

        }

        return isSuccess;
    }
}
