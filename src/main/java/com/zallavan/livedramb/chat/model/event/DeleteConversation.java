/*
 * Carries the id of one conversation, set once in the constructor.
 */
package com.zallavan.livedramb.chat.model.event;

public class DeleteConversation {

    private String id;

    public DeleteConversation(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
