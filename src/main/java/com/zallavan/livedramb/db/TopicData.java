/*
 * Row type for the `topics` table, built directly, from a JSON array or from a list of ids. Newly
 * built objects keep uid 0, which the insert turns into a new id. Both builders swallow exceptions
 * and return whatever they built before the failure.
 */
package com.zallavan.livedramb.db;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;

public class TopicData {

    public TopicData(String id_topic, String name_topic, String img_url_topic) {
        this.id_topic = id_topic;
        this.name_topic = name_topic;
        this.img_url_topic = img_url_topic;

    }

    /**
     * Stays 0 unless assigned or read from JSON; the insert then allocates a fresh id.
     */
    public int uid;

    public String id_topic;

    public String name_topic;

    public String img_url_topic;

    public String type;

    /**
     * Each array element is turned back into a string and filled in by Gson, matching JSON keys to
     * field names. If the third element fails, the first two are returned; an invalid array string
     * gives an empty list.
     */
    public static ArrayList<TopicData> parseTopics(String jsonArray) {
        ArrayList<TopicData> topics = new ArrayList<>();
        try {

            Gson gson = new Gson();

            JSONArray lives = new JSONArray(jsonArray);
            for (int i = 0; i < lives.length(); i++) {
                String json = lives.getJSONObject(i).toString();
                TopicData aux = gson.fromJson(json, TopicData.class);
                topics.add(aux);
            }
        } catch (Exception ignored) {
        }
        return topics;
    }

    // Each id also serves as the topic name; no image URL is set.
    public static ArrayList<TopicData> fromIds(ArrayList<String> topics) {
        ArrayList<TopicData> output = new ArrayList<>();
        try {
            // A null list throws inside the try and yields an empty list.
            for (int i = 0; i < topics.size(); i++) {
                output.add(new TopicData(topics.get(i), topics.get(i), ""));
            }
        } catch (Exception ignored) {
        }
        return output;
    }

    /**
     * fromIds never sets type, so without this call rows are stored with NULL type, which get and
     * deleteByType can never match.
     */
    public void setType(String type) {
        this.type = type;
    }
}
