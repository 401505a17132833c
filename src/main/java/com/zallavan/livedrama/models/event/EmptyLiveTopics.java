/*
 * Pairs a type string with a message string; note that the constructor takes the type first and
 * the message second.
 */
package com.zallavan.livedrama.models.event;

public class EmptyLiveTopics {

    private String message;
    private String type;

    public EmptyLiveTopics(String type, String message) {
        this.type = type;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }
}
