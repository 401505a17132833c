/*
 * Holds one row of the lives table as public fields, which the DAO adapter binds column by column,
 * and parses a JSON array of such rows. Gson fills fields by their own names, such as id_live or
 * is_favorite, so the JSON keys must use those names. Absent keys leave a field at 0, false or
 * null.
 */
package com.zallavan.livedrama.db;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;

public class LiveData {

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

    public String getUrl() {
        return url;
    }

    public String getImgUrl() {
        return img_url;
    }

    public String getIdLive() {
        return id_live;
    }

    public String getIdTopic() {
        return id_topic;
    }

    public String getAgent() {
        return agent;
    }

    public String getBackup() {
        return backup;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImgUrl(String imgUrl) {
        this.img_url = imgUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIdLive(String idLive) {
        this.id_live = idLive;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setIdTopic(String idTopic) {
        this.id_topic = idTopic;
    }

    public void setAgent(String key) {
        this.agent = key;
    }

    public void setBackup(String backup) {
        this.backup = backup;
    }

    /**
     * Splits the input with JSONArray, turns each element back into a string and hands it to Gson.
     * Any exception ends the loop and is swallowed, so bad input or a non-object element yields
     * only the elements parsed before it, possibly an empty list, but never null.
     */
    public static ArrayList<LiveData> parseList(String json) {
        ArrayList<LiveData> data = new ArrayList<>();

        try {
            Gson gson = new Gson();
            JSONArray cookieList = new JSONArray(json);
            int length = cookieList.length();
            for (int i = 0; i < length; i++) {
                String mejson = cookieList.getJSONObject(i).toString();
                LiveData model = gson.fromJson(mejson, LiveData.class);
                data.add(model);
            }
        } catch (Exception ignored) {
        }
        return data;
    }
}
