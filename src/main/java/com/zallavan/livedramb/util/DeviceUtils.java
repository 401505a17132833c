package com.zallavan.livedramb.util;

import android.content.Context;
import android.content.res.Configuration;

import com.zallavan.livedramb.BuildConfig;

public class DeviceUtils {

    public static String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    /**
     * The package that installed the app, "" when it was side-loaded.
     */
    public static String getStore(Context context) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer == null ? "" : installer;
    }

    public static boolean isStoreVersion(Context context) {
        return getStore(context).equals("com.android.vending");
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
