/*
 * Holds one topics row and builds lists of them from JSON or from plain id strings. uid starts at
 * 0 and type at null until setType is called, so an unsaved instance gets a fresh key through the
 * nullif in TopicDao_Impl's INSERT.
 */
package com.zallavan.livedrama.db;

import e.e.c.f_2;

import java.util.ArrayList;

import org.json.JSONArray;

public class TopicData {
    public int uid;

    public TopicData(String id_topic, String name_topic, String img_url_topic) {
        this.id_topic = id_topic;
        this.name_topic = name_topic;
        this.img_url_topic = img_url_topic;
    }

    public String id_topic;

    public String name_topic;

    public String img_url_topic;

    public String type;

    // Parses a JSON array of topic objects; stops silently on the first error
    public static ArrayList<TopicData> fromJson(String json) {
        ArrayList<TopicData> arr = new ArrayList<>();
        // Elements parsed before a failure stay in the result; text that JSONArray rejects gives
        // an empty list.
        try {
            f_2 gson = new f_2();
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                arr.add(gson.i(jsonArray.getJSONObject(i).toString(), TopicData.class));
            }
        } catch (Exception ignored) {
        }
        return arr;
    }

    // Each id is used as both id and name, with an empty image url
    public static ArrayList<TopicData> fromIds(ArrayList<String> ids) {
        ArrayList<TopicData> arr = new ArrayList<>();
        try {
            // A null ids list throws inside the try, so the method returns an empty list.
            for (int i = 0; i < ids.size(); i++) {
                arr.add(new TopicData(ids.get(i), ids.get(i), ""));
            }
        } catch (Exception ignored) {
        }
        return arr;
    }

    public void setType(String type) {
        this.type = type;
    }
}
