/*
 * Holds version and update details that Gson fills from settings JSON: a version string for each
 * platform, an update message in three languages, two update links and a force-update flag.
 */
package com.zallavan.livedramb.models.data.settings;

public class AppVersionModel {

    /**
     * JSON keys must match these field names exactly, and the names mix camelCase and snake_case.
     */
    private String androidAppVersion;
    private String iosAppVersion;
    private String app_version;
    private String update_message;
    private String update_message_ar;
    private String update_message_fr;
    private String update_url;
    private String update_url_direct;
    /**
     * Stays false when the key is missing, since Gson keeps the field default.
     */
    private boolean forceUpdate;

    public AppVersionModel() {
    }

    public String getAndroidAppVersion() {
        return androidAppVersion;
    }

    public String getUpdateMessage() {
        return update_message;
    }

    public String getUpdateMessageAr() {
        return update_message_ar;
    }

    public String getUpdateMessageFr() {
        return update_message_fr;
    }

    public String getUpdateUrl() {
        return update_url;
    }

    public String getUpdateUrlDirect() {
        return update_url_direct;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }
}
