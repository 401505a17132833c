/*
 * Holds app-wide constants: registration-mode strings, a list of package names, and maps from
 * display labels for language, video quality and layout to short codes, with one map per language
 * for quality and layout.
 */
package com.zallavan.livedramb.util;

import java.util.HashMap;

public class AppConstants {

    /**
     * LicenseChecker compares these with equals, so only the string contents matter.
     */
    public static String registrationRequired = "REGISTIRATION_REQUIRED";
    public static String registrationOptional = "REGISTIRATION_OPTIONAL";

    public static final String[] knownPackages = {"com.semprotech.lana", "com.semprotech.dramalive2",
            "com.semprotech.dramalive3", "com.otzeromestart.livedrama"};

    /**
     * The codes are locale language codes; "عربي" maps to "ar", the value MessageDialog compares
     * with Locale.getDefault().getLanguage().
     */
    public static final HashMap<String, String> languageCodes = new HashMap<String, String>() {
        {
            put("English", "en");
            put("عربي", "ar");
            put("français", "fr");
        }
    };

    /**
     * Shared by all three quality maps, so labels in each language resolve to the same code;
     * "Best", "الأفضل" and "meilleur" all give "max".
     */
    public static String qualityMin = "min";
    public static String qualityAuto = "auto";
    public static String qualityMax = "max";

    public static final HashMap<String, String> qualityNamesEn = new HashMap<String, String>() {
        {
            put("Lowest", qualityMin);
            put("Auto", qualityAuto);
            put("Best", qualityMax);
        }
    };

    public static final HashMap<String, String> qualityNamesAr = new HashMap<String, String>() {
        {
            put("الأدنى", qualityMin);
            put("تلقائي", qualityAuto);
            put("الأفضل", qualityMax);
        }
    };

    public static final HashMap<String, String> qualityNamesFr = new HashMap<String, String>() {
        {
            put("le plus bas", qualityMin);
            put("Auto", qualityAuto);
            put("meilleur", qualityMax);
        }
    };

    /**
     * Every language's layout labels map to the same two codes, "list" and "grid".
     */
    public static final HashMap<String, String> layoutNamesEn = new HashMap<String, String>() {
        {
            put("List", "list");
            put("Grid", "grid");
        }
    };

    public static final HashMap<String, String> layoutNamesAr = new HashMap<String, String>() {
        {
            put("قائمة", "list");
            put("شبكة", "grid");
        }
    };

    public static final HashMap<String, String> layoutNamesFr = new HashMap<String, String>() {
        {
            put("liste", "list");
            put("la grille", "grid");
        }
    };
}
