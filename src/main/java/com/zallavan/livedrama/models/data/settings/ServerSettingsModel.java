/*
 * Read-only holder for server settings. It holds two admin email fields, URLs for the main, file,
 * live, log, redirect, smart-search and sport servers, a tutorial video and an XMPP address. Only
 * getters exist, so nothing here can change these values.
 */
package com.zallavan.livedrama.models.data.settings;

public class ServerSettingsModel {

    private String admin_email;
    private String admin_email_paid;
    private String fgcode_url;
    private String file_server_url;
    private String live_url;
    private String log_url;
    private String redirect_url;
    private String server_url;
    private String smart_search_url;
    private String sport_server_url;
    private String tutorial_video;
    /**
     * Named as an IP but kept as text; nothing here checks its form.
     */
    private String xmpp_ip;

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
