/*
 * Reduces registration mode and login state to a status number from 1 to 5 and exposes boolean
 * views of it. Each public method recomputes the status from preferences on every call.
 */
package com.zallavan.livedramb.util;

import android.content.Context;

import com.zallavan.livedramb.storage.MiscUtils;
import com.zallavan.livedramb.storage.PrefManager;

public class LicenseChecker {

    /**
     * Taken from the optional constant, so as set here getStatus yields 2, 3 or 4 from login state
     * alone, making isUnavailable and isRegistrationRequired return false.
     */
    private static final String registrationMode = AppConstants.registrationOptional;

    private static int getStatus(Context context) {
        if (registrationMode.equals(AppConstants.registrationRequired)) {
            return 1; // registration required
        }

        if (registrationMode.equals(AppConstants.registrationOptional)) {
            if (!PrefManager.isLoggedIn(context)) {
                return 2; // not logged in
            }

            // A logged-in user whose stored email MiscUtils.isNotLoggedInAddress flags gets status
            // 3 rather than 4.
            if (PrefManager.getUserInfo(context) != null && MiscUtils.isNotLoggedInAddress((
                    PrefManager.getUserInfo(context)).getEmail())) {
                return 3; // logged in, but the address counts as not logged in
            }

            return 4; // logged in
        }

        return 5; // unknown registration mode
    }

    public static boolean isUnavailable(Context appCompatActivity) {
        int status = getStatus(appCompatActivity);
        return status == 5;
    }

    public static boolean isActive(Context appCompatActivity) {
        int status = getStatus(appCompatActivity);
        // isActive covers all three login-based statuses; isAllowed and isLimited split them, with
        // 4 allowed and 2 or 3 limited.
        return status == 2 || status == 3 || status == 4;
    }

    public static boolean isRegistrationRequired(Context appCompatActivity) {
        int status = getStatus(appCompatActivity);
        return status == 1;
    }

    public static boolean isAllowed(Context appCompatActivity) {
        int status = getStatus(appCompatActivity);
        return status == 1 || status == 4;
    }

    public static boolean isLimited(Context appCompatActivity) {
        int status = getStatus(appCompatActivity);
        return status == 2 || status == 3;
    }

    public static boolean isRestricted(Context appCompatActivity) {
        int status = getStatus(appCompatActivity);
        // Equals isLimited plus the unknown-mode status 5.
        return status == 2 || status == 3 || status == 5;
    }
}
