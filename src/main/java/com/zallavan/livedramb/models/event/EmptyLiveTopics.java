/*
 * Immutable event that carries a type string and a message. The constructor takes the type first,
 * then the message.
 */
package com.zallavan.livedramb.models.event;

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
