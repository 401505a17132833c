/*
 * Holds one Xtream source's connection settings (a URL, an agent string and two flags) and
 * converts them to and from JSON with Gson. fromJson and toJson each build a new Gson instance
 * that maps the four private fields by name, so renaming a field changes the JSON keys and stops
 * older saved text from being read back.
 */
package com.zallavan.livedramb.M3uPlayer.model;

import com.google.gson.Gson;

public class XtreamModel {
    private String url;
    private String agent;
    private boolean autoRefresh;
    private boolean acceptSSL;

    /**
     * Leaves both strings null and both flags false; Gson can build objects through this
     * constructor in fromJson.
     */
    public XtreamModel(){}

    public XtreamModel(String url, String agent, boolean autoRefresh, boolean acceptSSL) {
        this.url = url;
        this.agent = agent;
        this.autoRefresh = autoRefresh;
        this.acceptSSL = acceptSSL;
    }

    public static XtreamModel fromJson(String json){
        return new Gson().fromJson(json, XtreamModel.class);
    }

    public static String toJson(XtreamModel model){
        return new Gson().toJson(model);
    }

    public String getAgent() {
        return agent;
    }

    public String getUrl() {
        return url;
    }

    public boolean isAcceptSSL() {
        return acceptSSL;
    }

    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    public void setAcceptSSL(boolean acceptSSL) {
        this.acceptSSL = acceptSSL;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }
}
