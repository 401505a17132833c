/*
 * Describes a topic by id, name and image URL, and converts it to and from JSON with Gson, either
 * singly or as a list. The field names are the JSON keys that Gson reads and writes.
 */
package com.zallavan.livedramb.models.data;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;

public class TopicModel {
    private String id_topic;
    private String name_topic;
    private String img_url_topic;

    public TopicModel(String id_topic, String name_topic, String img_url_topic) {
        this.id_topic = id_topic;
        this.name_topic = name_topic;
        this.img_url_topic = img_url_topic;
    }

    /**
     * Parses one array element at a time. Any exception stops parsing, and whatever was collected
     * so far is returned, possibly an empty list.
     */
    public static ArrayList<TopicModel> fromJsonList(String json) {
        ArrayList<TopicModel> topicModels = new ArrayList<>();
        try {
            Gson gson = new Gson();
            JSONArray infoJsonArray = new JSONArray(json);
            for (int i = 0; i < infoJsonArray.length(); i++) {
                topicModels.add(gson.fromJson((infoJsonArray.getJSONObject(i)).toString(), TopicModel.class));
            }
        } catch (Exception ignored) {
        }
        return topicModels;
    }

    public static TopicModel fromJson(String json) {
        // A null input is replaced by the JSON of a topic with three empty strings, so the caller
        // gets a blank TopicModel rather than null.
        if (json == null) {
            json = toJson(new TopicModel("", "", ""));
        }

        return new Gson().fromJson(json, TopicModel.class);
    }

    public static String toJson(TopicModel bo) {
        return new Gson().toJson(bo);
    }

    public static String listToJson(ArrayList<TopicModel> bo) {
        return new Gson().toJson(bo);
    }

    public String getIdTopic() {
        return id_topic;
    }

    public String getImgUrlTopic() {
        return img_url_topic;
    }

    public String getNameTopic() {
        return name_topic;
    }
}
