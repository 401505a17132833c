/*
 * Carries one dialog model, set in the constructor and returned unchanged by getDialog.
 */
package com.zallavan.livedramb.chat.model.event;

import com.zallavan.livedramb.chat.model.DialogModel;

public class MuteConversation {

    private DialogModel dialog;

    public MuteConversation(DialogModel dialog) {
        this.dialog = dialog;
    }

    public DialogModel getDialog() {
        return dialog;
    }
}
