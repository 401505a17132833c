/*
 * Event that pairs a type string with a list of TopicModel. The list is stored and returned as the
 * same reference, so any change a receiver makes is seen by every other holder of that list.
 */
package com.zallavan.livedramb.models.event;

import com.zallavan.livedramb.models.data.TopicModel;

import java.util.ArrayList;

public class RefreshLiveTopics {
    private String type;
    private ArrayList<TopicModel> topicModelArrayList;

    public RefreshLiveTopics(String type, ArrayList<TopicModel> topicModelArrayList) {
        this.type = type;
        this.topicModelArrayList = topicModelArrayList;
    }

    public ArrayList<TopicModel> getTopicModels() {
        return topicModelArrayList;
    }

    public String getType() {
        return type;
    }
}
