/*
 * Pairs a type string with a topic string; the constructor takes the type first and the topic
 * second.
 */
package com.zallavan.livedrama.models.event;

public class RefreshLiveByTopic {

    private String topic;
    private String type;

    public RefreshLiveByTopic(String type, String topic) {
        this.type = type;
        this.topic = topic;
    }

    public String getTopic() {
        return topic;
    }

    public String getType() {
        return type;
    }
}
