/*
 * Read-only holder for server addresses, contact emails and a tutorial video link. All of them are
 * strings that Gson fills from keys with the same names as the fields. There are no setters, so
 * the values change only when a new settings JSON is parsed.
 */
package com.zallavan.livedramb.models.data.settings;

public class ServerSettingsModel {

    /**
     * If a key is missing from the JSON, its field stays null, and so does the result of its
     * getter.
     */
    private String server_url;
    private String xmpp_ip;
    private String sport_server_url;
    private String redirect_url;
    private String log_url;
    private String file_server_url;
    private String fgcode_url;
    private String smart_search_url;
    private String admin_email;
    private String admin_email_paid;
    private String tutorial_video;
    private String live_url;

    public ServerSettingsModel() {
    }

    public String getAdminEmail() {
        return admin_email;
    }

    public String getAdminEmailPaid() {
        return admin_email_paid;
    }

    public String getFileServerUrl() {
        return file_server_url;
    }

    public String getLiveUrl() {
        return live_url;
    }

    public String getLogUrl() {
        return log_url;
    }

    public String getRedirectUrl() {
        return redirect_url;
    }

    public String getServerUrl() {
        return server_url;
    }

    public String getSmartSearchUrl() {
        return smart_search_url;
    }

    public String getSportServerUrl() {
        return sport_server_url;
    }

    public String getTutorialVideo() {
        return tutorial_video;
    }

    public String getXmppIp() {
        return xmpp_ip;
    }
}
