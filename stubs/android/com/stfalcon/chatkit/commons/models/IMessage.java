// Stand-in for ChatKit (com.github.stfalcon:chatkit), which no registry serves: own code, written from the app's callers.
package com.stfalcon.chatkit.commons.models;

import java.util.Date;

/** A chat message; the adapter tells own messages from incoming ones by getUser().getId(). */
public interface IMessage {
    String getId();

    String getText();

    IUser getUser();

    Date getCreatedAt();
}
