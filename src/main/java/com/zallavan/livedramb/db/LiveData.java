/*
 * Holds one row of the lives table as public fields, which LiveDao_Impl's insert binding writes to
 * the database, and builds lists of these rows from JSON text through Gson.
 */
package com.zallavan.livedramb.db;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;

public class LiveData {
    /**
     * A uid of 0, the default, is bound as NULL by the insert's nullif rather than written as 0.
     */
    public int uid;
    public int order_id;
    public String id_live;
    public String name;
    public String url;
    public String img_url;
    public String type;
    public String agent;
    public String backup;
    public String id_topic;
    public String name_topic;
    public String img_url_topic;

    public boolean is_favorite;

    public Date lastPlayTime;
    public int lastSource;

    public LiveData() {
    }

    /**
     * Each array element is re-serialized and handed to Gson, which fills fields by matching JSON
     * keys to field names such as id_live. Any exception stops parsing and returns what was built
     * so far. If the third element is not an object, the list holds the first two; text that
     * cannot be parsed gives an empty list.
     */
    public static ArrayList<LiveData> fromJson(String jsonObjects) {
        ArrayList<LiveData> topics = new ArrayList<>();
        try {
            Gson gson = new Gson();
            JSONArray array = new JSONArray(jsonObjects);
            for (int i = 0; i < array.length(); i++) {
                String item = array.getJSONObject(i).toString();
                topics.add(gson.fromJson(item, LiveData.class));
            }
        } catch (Exception e) {
        }
        return topics;
    }

    public String getAgent() {
        return agent;
    }

    public String getBackup() {
        return backup;
    }

    public String getIdLive() {
        return id_live;
    }

    public String getIdTopic() {
        return id_topic;
    }

    public String getImgUrl() {
        return img_url;
    }

    public String getUrl() {
        return url;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }

    public void setBackup(String backup) {
        this.backup = backup;
    }

    public void setIdLive(String id) {
        this.id_live = id;
    }

    public void setIdTopic(String id_topic) {
        this.id_topic = id_topic;
    }

    public void setImgUrl(String img_url) {
        this.img_url = img_url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
