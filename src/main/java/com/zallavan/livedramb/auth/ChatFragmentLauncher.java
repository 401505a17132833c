/*
 * Opens option dialogs for a conversation or for a message. Each static method serializes the
 * models to JSON strings in the fragment's arguments, then shows the fragment with its class name
 * as the tag; it does nothing when the activity is null.
 */
package com.zallavan.livedramb.auth;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.zallavan.livedramb.chat.model.DialogModel;
import com.zallavan.livedramb.chat.model.MessageModel;
import com.zallavan.livedramb.chat.model.UserModel;

public class ChatFragmentLauncher {

    public static void openDialogInfo(Activity activity, DialogModel dialogModel, FragmentManager mFragmentManager) {
        if (activity != null) {
            ConversationOptionsDialog dialogFragment = new ConversationOptionsDialog();
            Bundle args = new Bundle();
            args.putString("KEY_DATA", DialogModel.toJson(dialogModel));
            dialogFragment.setArguments(args);
            dialogFragment.show(mFragmentManager, ConversationOptionsDialog.class.getName());
        }
    }

    public static void openUserMessage(Activity activity, UserModel userModel, MessageModel messageModel, FragmentManager mFragmentManager) {
        if (activity != null) {
            MessageOptionsDialog dialogFragment = new MessageOptionsDialog();
            Bundle args = new Bundle();
            // The user JSON goes under "user_id" and the message JSON under "KEY_DATA", the same
            // key the conversation dialog uses for its model.
            args.putString("user_id", UserModel.toJson(userModel));
            args.putString("KEY_DATA", MessageModel.toJson(messageModel));
            dialogFragment.setArguments(args);
            dialogFragment.show(mFragmentManager, MessageOptionsDialog.class.getName());
        }
    }
}
