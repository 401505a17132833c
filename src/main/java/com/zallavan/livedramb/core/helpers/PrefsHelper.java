/*
 * Holds a shared, mutable preferences mode value that is zero until assigned.
 */
package com.zallavan.livedramb.core.helpers;

public class PrefsHelper {
    public static int PREFS_MODE;
}
