/*
 * Immutable event that pairs a type string with a topic string. The constructor takes the type
 * first, then the topic.
 */
package com.zallavan.livedramb.models.event;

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
