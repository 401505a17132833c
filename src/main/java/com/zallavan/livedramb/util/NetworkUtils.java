/*
 * Reports whether the device has an active network connection, using NetworkCapabilities on API 29
 * and later and the older NetworkInfo before that; a null context or no active network gives
 * false.
 */
package com.zallavan.livedramb.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import timber.log.Timber;

public class NetworkUtils {

    public static boolean isOnline(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager ConnectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (ConnectMgr != null) {
            // On Q and later, only cellular, Wi-Fi or Ethernet transports count. Any other
            // transport, or null capabilities when no network is active, returns false. The check
            // looks at the transport only, not at whether the network actually reaches the
            // internet.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                NetworkCapabilities capabilities =
                        ConnectMgr.getNetworkCapabilities(ConnectMgr.getActiveNetwork());
                if (capabilities != null) {
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        return true;
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return true;
                    } else return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                }
            } else {
                // Below Q, exceptions from the connectivity service are logged and treated as
                // offline.
                try {
                    NetworkInfo activeInfo = ConnectMgr.getActiveNetworkInfo();
                    if (activeInfo != null && activeInfo.isConnected()) {
                        return true;
                    }
                } catch (Exception ex) {
                    Timber.d("Mira_test: NetManage: isOnline: error = %s", ex.getMessage());
                }
            }
        }

        return false;
    }
}
