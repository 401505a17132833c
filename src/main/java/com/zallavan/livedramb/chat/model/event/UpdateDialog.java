/*
 * Carries one message model, set once at construction and returned as the same reference by
 * getMessageModel.
 */
package com.zallavan.livedramb.chat.model.event;

import com.zallavan.livedramb.chat.model.MessageModel;

public class UpdateDialog {

    private MessageModel messageModel;

    public UpdateDialog(MessageModel messageModel) {
        this.messageModel = messageModel;
    }

    public MessageModel getMessageModel() {
        return messageModel;
    }
}
