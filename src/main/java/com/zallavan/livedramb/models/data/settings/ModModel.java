/*
 * Holds two text values and a URL, which Gson reads from the keys mod_ar, mod_en and mod_url. They
 * are exposed through getters only.
 */
package com.zallavan.livedramb.models.data.settings;

public class ModModel {

    private String mod_ar;

    private String mod_en;

    private String mod_url;

    public ModModel() {
    }

    public String getModAr() {
        return mod_ar;
    }

    public String getModEn() {
        return mod_en;
    }

    public String getModUrl() {
        return mod_url;
    }

}
