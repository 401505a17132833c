// Stand-in for ChatKit (com.github.stfalcon:chatkit), which no registry serves: own code, written from the app's callers.
package com.stfalcon.chatkit.commons.models;

import java.util.List;

/** One conversation in the dialogs list. */
public interface IDialog<MESSAGE extends IMessage> {
    String getId();

    String getDialogPhoto();

    String getDialogName();

    List<? extends IUser> getUsers();

    MESSAGE getLastMessage();

    int getUnreadCount();
}
