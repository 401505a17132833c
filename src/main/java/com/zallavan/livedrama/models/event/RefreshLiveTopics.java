/*
 * Pairs a type string with a list of TopicModel items. The list reference passed to the
 * constructor is stored and returned unchanged, so the sender and any reader share the same list
 * object.
 */
package com.zallavan.livedrama.models.event;

import com.zallavan.livedrama.models.data.TopicModel;

import java.util.ArrayList;

public class RefreshLiveTopics {


    private ArrayList<TopicModel> topicModelArrayList;
    private String type;

    public RefreshLiveTopics(String type,ArrayList<TopicModel> topicModelArrayList) {
        this.type = type;
        this.topicModelArrayList = topicModelArrayList;
    }

    public ArrayList<TopicModel> getTopicModelArrayList() {
        return topicModelArrayList;
    }

    public String getType() {
        return type;
    }
}
