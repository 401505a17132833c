/*
 * Read-only holder for one mod entry: Arabic text, English text and a URL, exposed only through
 * getters.
 */
package com.zallavan.livedrama.models.data.settings;

public class ModModel {

    private String mod_ar;
    private String mod_en;
    private String mod_url;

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
