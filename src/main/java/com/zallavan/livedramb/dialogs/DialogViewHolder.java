/*
 * Lets the ChatKit adapter bind each row first through super.onBind, then sets the online dot and
 * mute icon from the DialogModel. Whether either appears depends on the number of users in the
 * dialog and on its online and muted values.
 */
package com.zallavan.livedramb.dialogs;

import android.view.View;
import android.widget.ImageView;

import com.zallavan.livedramb.R;
import com.zallavan.livedramb.chat.model.DialogModel;
import com.stfalcon.chatkit.dialogs.DialogsListAdapter;

/**
 * This is the view holder for an item of the dialogs list.
 * <p>
 * Shows the online and mute indicators.
 */
public class DialogViewHolder extends DialogsListAdapter.DialogViewHolder<DialogModel> {

    private final View onlineIndicator;
    private final ImageView muteIndicator;

    public DialogViewHolder(View itemView) {
        super(itemView);
        onlineIndicator = itemView.findViewById(R.id.onlineIndicator);
        muteIndicator = itemView.findViewById(R.id.muteIndicator);
    }

    @Override
    public void onBind(DialogModel dialog) {
        super.onBind(dialog);
        // A dialog with more than one user hides the online dot; the mute icon is not touched in
        // that branch, so a reused row keeps the visibility set by its previous bind.
        if (dialog.getUsers().size() > 1) {
            onlineIndicator.setVisibility(View.GONE);
        } else {
            boolean isOnline = dialog.isOnline();
            onlineIndicator.setVisibility(View.VISIBLE);
            if (isOnline) {
                onlineIndicator.setBackgroundResource(R.drawable.shape_bubble_online);
            } else {
                onlineIndicator.setBackgroundResource(R.drawable.shape_bubble_offline);
            }

            // "0" means the dialog is not muted
            if (dialog.getMuted().equals("0")) {
                muteIndicator.setVisibility(View.GONE);
            } else {
                muteIndicator.setVisibility(View.VISIBLE);
            }
        }
    }
}
