/*
 * Holds a topic's id, name and image URL, and converts single topics or lists of them to and from
 * JSON text through the object the code names gson. parseTopicList reads a JSON array one element
 * at a time, and fromJson replaces null input with a serialized topic made of three empty strings.
 */
package com.zallavan.livedrama.models.data;

import e.e.c.f_2;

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

    public static ArrayList<TopicModel> parseTopicList(String jsonString){
        ArrayList<TopicModel> list = new ArrayList<>();
        try {
            f_2 gson = new f_2();
            JSONArray kotobArray = new JSONArray(jsonString);
            for (int i = 0; i < kotobArray.length(); i++) {
                String kotoub_json = kotobArray.getJSONObject(i).toString();
                TopicModel getSongs = gson.i(kotoub_json, TopicModel.class);
                list.add(getSongs);
            }
        } catch (Exception e) {

        }
        return list;
    }

    public static TopicModel fromJson(String jsonString){
        // Null input is replaced by the JSON form of an all-empty topic, so the null case goes
        // through the same conversion as real input.
        if (jsonString == null)
            jsonString = toJson(new TopicModel("","","") );

        f_2 gson = new f_2();
        return gson.i(jsonString, TopicModel.class);
    }

    public static String toJson(TopicModel model){
        f_2 gson = new f_2();
        return gson.r(model);
    }

    public static String listToJson(ArrayList<TopicModel> list){
        f_2 gson = new f_2();
        return gson.r(list);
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
