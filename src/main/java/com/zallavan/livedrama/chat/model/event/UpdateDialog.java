/*
 * Carries one message model, set in the constructor and returned unchanged by getMessageModel.
 */
package com.zallavan.livedrama.chat.model.event;

import com.zallavan.livedrama.chat.model.MessageModel;

public class UpdateDialog {

    private MessageModel messageModel;

    public UpdateDialog(MessageModel messageModel){
        this.messageModel = messageModel;
    }

    public MessageModel getMessageModel() {
        return messageModel;
    }

}
