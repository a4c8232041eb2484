/*
 * Answers connectivity questions through a ConnectivityManager that init fetches once and keeps in
 * static fields, so init must run before any of the three connection checks. Each check returns
 * false when the platform reports no network info. getClientIp does not use that state: it walks
 * the device's network interfaces and returns the first IPv4 address that is not loopback, or an
 * empty string.
 */
package com.velrotro.haierfreezer.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * 网络工具类
 */
public class NetWorkUtil {

    private static Context mContext;
    private static ConnectivityManager mConnManager;

    public static void init(Context context) {

        mContext = context;

        mConnManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * get a net status <br>
     * including wifi and mobile
     * 
     * @return is net connected
     */
    public static boolean isNetworkConnected() {

        // getActiveNetworkInfo can return null when no network is active, and that case counts as
        // disconnected.
        NetworkInfo netInfo = mConnManager.getActiveNetworkInfo();

        return netInfo != null ? netInfo.isConnected() : false;
    }

    /**
     * get wifi status
     * 
     * @return is wifi connected
     */
    public static boolean isWifiConnected() {

        // Asks about the Wi-Fi type only, so this can return false even while a mobile network is
        // connected.
        NetworkInfo netInfo = mConnManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        return netInfo != null ? netInfo.isConnected() : false;
    }

    /**
     * get mobile status
     * 
     * @return Is mobile connected
     */
    public static boolean isMobileConnected() {

        NetworkInfo netInfo = mConnManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        return netInfo != null ? netInfo.isConnected() : false;
    }
    
    // 获取本地IP函数  
    public String getClientIp() {  
        try {  
            for (Enumeration<NetworkInterface> en = NetworkInterface  
                    .getNetworkInterfaces(); en.hasMoreElements();) {  
                NetworkInterface intf = en.nextElement();  
                for (Enumeration<InetAddress> enumIpAddr = intf  
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {  
                    InetAddress inetAddress = enumIpAddr.nextElement();  
                    // Loopback and IPv6 addresses are skipped, and the first match in enumeration
                    // order wins, so with several interfaces the result depends on that order.
                    if (!inetAddress.isLoopbackAddress()  && inetAddress instanceof Inet4Address) {  
                        return inetAddress.getHostAddress().toString();  
                    }  
                }  
            }  
        } catch (Exception e) {  
            // Any failure during enumeration is only logged, then falls through to the
            // empty-string result.
            e.printStackTrace();  
        }  
        return "";  
    }
}
