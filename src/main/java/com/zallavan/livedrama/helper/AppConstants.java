/*
 * Holds shared string constants: the two registration mode values that AccessStatus compares, four
 * supported package names, and lookup maps from labels shown in English, Arabic and French to
 * language, quality and layout codes.
 */
package com.zallavan.livedrama.helper;

import java.util.HashMap;

public class AppConstants {

    public static String modeRequired = "REGISTIRATION_REQUIRED";
    public static String modeOptional = "REGISTIRATION_OPTIONAL";

    public static final String[] supportedPackages = new String[]{
            "com.semprotech.lana", "com.semprotech.dramalive2", "com.semprotech.dramalive3", "com.otzeromestart.livedrama"
    };

    /**
     * Each map is filled through an anonymous HashMap subclass initializer; keys are labels as
     * displayed and values are the internal codes.
     */
    public static final HashMap<String, String> languageCodes = new HashMap<String, String>() {{
        put("English", "en");
        put("عربي", "ar");
        put("français", "fr");
    }};

    public static String qualityMin = "min";
    public static String qualityAuto = "auto";
    public static String qualityMax = "max";

    /**
     * All three quality maps share the same three values, so labels from any language resolve to
     * min, auto or max; looking up an unknown label returns null.
     */
    public static final HashMap<String, String> qualityNamesEn = new HashMap<String, String>() {{
        put("Lowest", qualityMin);
        put("Auto", qualityAuto);
        put("Best", qualityMax);
    }};

    public static final HashMap<String, String> qualityNamesAr = new HashMap<String, String>() {{
        put("الأدنى", qualityMin);
        put("تلقائي", qualityAuto);
        put("الأفضل", qualityMax);
    }};

    public static final HashMap<String, String> qualityNamesFr = new HashMap<String, String>() {{
        put("le plus bas", qualityMin);
        put("Auto", qualityAuto);
        put("meilleur", qualityMax);
    }};

    public static final HashMap<String, String> layoutNamesEn = new HashMap<String, String>() {{
        put("List", "list");
        put("Grid", "grid");
    }};

    public static final HashMap<String, String> layoutNamesAr = new HashMap<String, String>() {{
        put("قائمة", "list");
        put("شبكة", "grid");
    }};

    public static final HashMap<String, String> layoutNamesFr = new HashMap<String, String>() {{
        put("liste", "list");
        put("la grille", "grid");
    }};

}
