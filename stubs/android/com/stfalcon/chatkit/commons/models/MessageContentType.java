// Stand-in for ChatKit (com.github.stfalcon:chatkit), which no registry serves: own code, written from the app's callers.
package com.stfalcon.chatkit.commons.models;

/** Marks a message that carries content besides text. */
public interface MessageContentType extends IMessage {

    /** A message with a picture; it is shown by the image holders when getImageUrl() is not null. */
    interface Image extends MessageContentType {
        String getImageUrl();
    }
}
