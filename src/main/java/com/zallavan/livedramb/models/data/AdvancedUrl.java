/*
 * Packs a stream address, its user agent, an SSL flag and a header map into a JSON string, and
 * rewrites such strings. create builds the JSON from plain values, and updateAgentAndSsl parses
 * it, changes the agent and SSL flag, and serializes it again. Gson maps JSON keys to the field
 * names, so renaming a field changes the stored format and breaks strings already saved.
 */
package com.zallavan.livedramb.models.data;

import com.google.gson.Gson;
import com.zallavan.livedramb.util.StringUtils;

import java.util.HashMap;

public class AdvancedUrl {
    private String url;
    private String acceptSSL;
    private String agent;

    private HashMap<String, String> headers;

    public static AdvancedUrl fromJson(String jsonModel) {
        Gson gson = new Gson();

        return gson.fromJson(jsonModel, AdvancedUrl.class);
    }

    public static String toJson(AdvancedUrl advancedUrl) {
        Gson gson = new Gson();

        return gson.toJson(advancedUrl);
    }

    /**
     * Returns JSON text, not an object, and the header map gets only the "referer" entry.
     */
    public static String create(String url, String userAgent, String acceptSSL, String referer) {
        AdvancedUrl advancedUrl = new AdvancedUrl();
        advancedUrl.setUrl(url);
        advancedUrl.setAgent(userAgent);
        advancedUrl.setAcceptSSL(acceptSSL);

        HashMap<String, String> headers = new HashMap<>();
        headers.put("referer",referer);
        advancedUrl.setHeaders(headers);

        return toJson(advancedUrl);
    }

    public static String updateAgentAndSsl(String jsonString, String globalAgent, boolean globalAcceptSsl) {
        AdvancedUrl url = fromJson(jsonString);

        // The agent is swapped only when the stored agent is "shai" and the new one is non-empty
        // and not "shai". For example, stored "shai" with global "X" becomes "X", while a stored
        // "Y" stays "Y".
        if (!StringUtils.isEmpty(globalAgent) && !globalAgent.equals("shai") &&
                !StringUtils.isEmpty(url.getAgent()) && url.getAgent().equals("shai")) {
            url.setAgent(globalAgent);
        }

        // The SSL flag is always overwritten, as "1" or "0", whatever the parsed JSON held.
        if (globalAcceptSsl) {
            url.setAcceptSSL("1");
        } else {
            url.setAcceptSSL("0");
        }

        return toJson(url);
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
