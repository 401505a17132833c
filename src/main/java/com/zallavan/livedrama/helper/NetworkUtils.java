/*
 * Reports whether the device has a usable network connection, returning false for a null context
 * or a missing ConnectivityManager. From Android Q it inspects the active network's capabilities;
 * earlier releases use the older NetworkInfo connected state.
 */
package com.zallavan.livedrama.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import m.a.a;

public class NetworkUtils {

    /**
     * Check for network availability.
     *
     * @param context the app context
     * @return return true if the network is available.
     */
    public static boolean isOnline(Context context) {
        if (context == null)
            return false;

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (manager != null) {
            // Only cellular, Wi-Fi and Ethernet transports count. Null capabilities or any other
            // transport alone fall through to false. The check is for the transport's presence,
            // not for validated internet access.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());

                if (capabilities != null) {
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        return true;
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return true;
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        return true;
                    }

                }
            } else {

                try {
                    NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
                    // An exception from this lookup is caught, and the method then ends with
                    // false.
                    return activeNetwork != null && activeNetwork.isConnected();
                } catch (Exception e) {
                    a.a("Nora_test: NetManage: isOnline: error = %s", e.getMessage());
                }

            }
        }


        return false;
    }
}
