/*
 * Describes a notification topic by a string id, a string-resource id for its title and a state
 * string, and converts lists of topics to and from JSON text. parseTopicList reads a JSON array
 * one element at a time into topics, and toJson writes a list back out. getDefaultTopics builds
 * the starting list of seven topics, each with state "1". setState is the only mutator.
 */
package com.zallavan.livedrama.models.data;

import com.zallavan.livedramb.R;

import e.e.c.f_2;

import java.util.ArrayList;

import org.json.JSONArray;

public class NotificationTopic {

    private String id;
    /**
     * Holds an Android string-resource id, not text, so it must be resolved against the app's
     * resources before it is shown.
     */
    private int title;
    private String state;

    public NotificationTopic(String id, int title, String state) {
        this.id = id;
        this.title = title;
        this.state = state;
    }

    public static ArrayList<NotificationTopic> parseTopicList(String jsonString){
        ArrayList<NotificationTopic> list = new ArrayList<>();
        try {
            f_2 gson = new f_2();
            // Each array element is turned back into its own JSON string and then converted to a
            // NotificationTopic by the object the code names gson.
            JSONArray kotobArray = new JSONArray(jsonString);
            for (int i = 0; i < kotobArray.length(); i++) {
                String kotoub_json = kotobArray.getJSONObject(i).toString();
                NotificationTopic getSongs = gson.i(kotoub_json, NotificationTopic.class);
                list.add(getSongs);
            }
        } catch (Exception e) {

        }
        return list;
    }

    public static String toJson(ArrayList<NotificationTopic> list){
        f_2 gson = new f_2();
        return gson.r(list);
    }

    /**
     * Builds a new list on every call, and every topic starts with state "1". Callers receive the
     * topics in the order they are added here.
     */
    public static ArrayList<NotificationTopic> getDefaultTopics() {
        ArrayList<NotificationTopic> topicList = new ArrayList<>();

        topicList.add(new NotificationTopic("arabic_sport", R.string.message_topic_notification_arabic_sport, "1"));
        topicList.add(new NotificationTopic("world_sport", R.string.message_topic_notification_world_sport, "1"));

        topicList.add(new NotificationTopic("arabic_series", R.string.message_topic_notification_arabic_series, "1"));
        topicList.add(new NotificationTopic("world_series", R.string.message_topic_notification_world_series, "1"));

        topicList.add(new NotificationTopic("arabic_news", R.string.message_topic_notification_arabic_news, "1"));
        topicList.add(new NotificationTopic("world_news", R.string.message_topic_notification_world_news, "1"));

        topicList.add(new NotificationTopic("music", R.string.message_topic_notification_music, "1"));

        return topicList;
    }

    public String getId() {
        return id;
    }

    public String getState() {
        return state;
    }

    public int getTitle() {
        return title;
    }

    public void setState(String state) {
        this.state = state;
    }
}
