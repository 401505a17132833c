/*
 * Carries one id string, set at construction and returned by getId.
 */
package com.zallavan.livedrama.chat.model.event;

public class DeleteConversation {
    private String id;

    public DeleteConversation(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
