/*
 * Wraps a stream address with its user agent, SSL-acceptance flag and extra headers, and converts
 * it to and from a JSON string with Gson. create builds that JSON with a single referer header.
 * applyAgentAndSsl reads such a JSON string back, adjusts it from the caller's settings and
 * re-serializes it. Because LiveModel passes its url and backup URLs straight into
 * applyAgentAndSsl, those strings must hold this JSON rather than plain addresses.
 */
package com.zallavan.livedrama.models.data;

import com.google.gson.Gson;
import com.zallavan.livedrama.helper.StringUtils;

import java.util.HashMap;

public class AdvancedUrl {

    private String url;
    private String agent;
    /**
     * When set by applyAgentAndSsl this is "1" or "0"; create stores whatever string the caller
     * passes.
     */
    private String acceptSSL;
    private HashMap<String, String> headers;

    public static AdvancedUrl fromJson(String data) {
        return new Gson ().fromJson (data, AdvancedUrl.class);
    }

    public static String toJson(AdvancedUrl advancedUrl) {
        return new Gson ().toJson (advancedUrl);
    }

    /**
     * The headers map always gets exactly one entry, keyed "referer", even when referer is null.
     */
    public static String create(String url, String agent, String acceptSSL, String referer) {
        AdvancedUrl advancedUrl = new AdvancedUrl ();
        advancedUrl.setUrl (url);
        advancedUrl.setAgent (agent);
        advancedUrl.setAcceptSSL (acceptSSL);
        HashMap<String, String> headers = new HashMap<> ();
        headers.put ("referer", referer);
        advancedUrl.setHeaders (headers);

        return toJson (advancedUrl);
    }

    /**
     * The agent is replaced only when the stored agent is exactly "shai" and the given one is
     * non-empty and not "shai". acceptSSL is overwritten every time. Example: stored "shai" with
     * agent "X" and certificate true gives agent "X" and acceptSSL "1", while a stored "Y" keeps
     * "Y". Input that is not valid JSON makes Gson throw out of this method.
     */
    public static String applyAgentAndSsl(String url, String agent, boolean certificate) {
        AdvancedUrl advancedUrl = AdvancedUrl.fromJson (url);

        if (!StringUtils.isEmpty (agent) && !agent.equals ("shai")) {
            if (!StringUtils.isEmpty (advancedUrl.getAgent ()) && advancedUrl.getAgent ().equals ("shai")) {
                advancedUrl.setAgent (agent);
            }
        }
        if (certificate) {
            advancedUrl.setAcceptSSL ("1");
        } else {
            advancedUrl.setAcceptSSL ("0");
        }

        return toJson (advancedUrl);
    }

    public String getAgent() {
        return agent;
    }

    public void setAcceptSSL(String acceptSSL) {
        this.acceptSSL = acceptSSL;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
