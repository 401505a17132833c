/*
 * Read-only holder for app update settings. It holds the Android version string, a force-update
 * flag, an update message with Arabic and French variants, and two update URLs. Nothing in the
 * class sets its fields.
 */
package com.zallavan.livedrama.models.data.settings;

public class AppVersionModel {

    private String androidAppVersion;
    private String app_version;
    private boolean forceUpdate;
    private String iosAppVersion;
    private String update_message;
    private String update_message_ar;
    private String update_message_fr;
    private String update_url;
    private String update_url_direct;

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
