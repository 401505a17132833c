/*
 * Describes a notification topic by a string id, a string-resource title and a state string, and
 * converts lists of topics to and from JSON with Gson. defaultTopics builds the seven built-in
 * topics, each with state "1". toJson and fromJsonList let such a list be stored as text and read
 * back later.
 */
package com.zallavan.livedramb.models.data;

import com.google.gson.Gson;
import com.zallavan.livedramb.R;

import java.util.ArrayList;

import org.json.JSONArray;

public class NotificationTopic {
    private String id;

    /**
     * Holds an Android string resource id, not display text, so it must be resolved through
     * resources before it is shown.
     */
    private int title;

    /**
     * Kept as a string. defaultTopics sets "1" for every topic, and afterwards setState is the
     * only way to change it.
     */
    private String state;

    public NotificationTopic(String id, int title, String state) {
        this.id = id;
        this.title = title;
        this.state = state;
    }

    /**
     * Parses each array element on its own through Gson. Any exception, including malformed JSON,
     * is caught, so the caller gets the topics read before the failure or an empty list, and never
     * an exception.
     */
    public static ArrayList<NotificationTopic> fromJsonList(String json) {
        ArrayList<NotificationTopic> itemDetails = new ArrayList<>();
        try {
            Gson gson = new Gson();
            JSONArray infoJsonArray = new JSONArray(json);
            for (int i = 0; i < infoJsonArray.length(); i++) {
                itemDetails.add(gson.fromJson((infoJsonArray.getJSONObject(i)).toString(), NotificationTopic.class));
            }
        } catch (Exception ignored) {
        }
        return itemDetails;
    }

    public static String toJson(ArrayList<NotificationTopic> bo) {
        return new Gson().toJson(bo);
    }

    /**
     * Builds a new list on every call, so a caller can change states without affecting later
     * defaults. The order is fixed as written.
     */
    public static ArrayList<NotificationTopic> defaultTopics() {
        ArrayList<NotificationTopic> topics = new ArrayList<>();
        topics.add(new NotificationTopic("arabic_sport", R.string.message_topic_notification_arabic_sport, "1"));
        topics.add(new NotificationTopic("world_sport", R.string.message_topic_notification_world_sport, "1"));
        topics.add(new NotificationTopic("arabic_series", R.string.message_topic_notification_arabic_series, "1"));
        topics.add(new NotificationTopic("world_series", R.string.message_topic_notification_world_series, "1"));
        topics.add(new NotificationTopic("arabic_news", R.string.message_topic_notification_arabic_news, "1"));
        topics.add(new NotificationTopic("world_news", R.string.message_topic_notification_world_news, "1"));
        topics.add(new NotificationTopic("music", R.string.message_topic_notification_music, "1"));
        return topics;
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
