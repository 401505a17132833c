/*
 * Shows a bottom sheet of actions for one chat conversation: delete it, mute or unmute it, block
 * the other user, or report them. onCreateView parses the conversation from the "KEY_DATA"
 * argument into the dialogModel field, which every handler then reads. Delete, block and report
 * first open an AlertDialog and act only in its positive-button handler, while mute acts at once.
 * Each action targets the first user in the conversation's user list, and every confirm, cancel
 * and mute handler ends by calling l().
 */
package com.zallavan.livedrama.auth;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.d.f_2;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zallavan.livedrama.chat.model.DialogModel;
import com.zallavan.livedrama.chat.model.UserModel;
import com.zallavan.livedrama.chat.model.event.DeleteConversation;
import com.zallavan.livedrama.chat.model.event.MuteConversation;
import com.zallavan.livedrama.chat.services.ConnectXmpp;
import com.zallavan.livedrama.network.ReportRequest;
import com.zallavan.livedrama.util.ChatDatabaseHelper;
import com.zallavan.livedrama.util.PrefManager;
import com.zallavan.livedrama.helper.ToastHelper;
import com.zallavan.livedramb.R;

import org.greenrobot.eventbus.EventBus;

public class FriendDialogFragment extends BottomSheetDialogFragment {

    /**
     * Assigned only in onCreateView. The handlers read it without checks and use entry 0 of its
     * user list, so the argument must hold DialogModel JSON with at least one user.
     */
    private DialogModel dialogModel;

    /**
     * Positive button of the delete confirmation. In order, it removes the first user's
     * conversation through ChatDatabaseHelper, hands a DeleteConversation event carrying that
     * user's id to the EventBus instance, and passes the user as JSON to ConnectXmpp.deleteFriend.
     */
    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        ChatDatabaseHelper chatDatabaseHelper = new ChatDatabaseHelper(getContext());
        chatDatabaseHelper.deleteDialog(dialogModel.getUserModels().get(0));
        EventBus.c().n(new DeleteConversation(dialogModel.getUserModels().get(0).getId()));
        ConnectXmpp.deleteFriend(getContext(), UserModel.toJson(dialogModel.getUserModels().get(0)));
        l();
    }

    private void onDeleteCancelled(DialogInterface dialog, int which) {
        l();
    }

    /**
     * Unlike delete, blocking only calls ConnectXmpp with the first user as JSON. The local
     * database and the event bus are left untouched.
     */
    private void onBlockConfirmed(DialogInterface dialog, int which) {
        ConnectXmpp.blockFriend(getContext(), UserModel.toJson(dialogModel.getUserModels().get(0)));
        l();
    }

    private void onBlockCancelled(DialogInterface dialog, int which) {
        l();
    }

    /**
     * The thanks toast is shown before sendReport is called, so it does not depend on that call's
     * result. The report pairs the logged-in user's id from PrefManager with the reported user as
     * JSON.
     */
    private void onReportConfirmed(DialogInterface dialog, int which) {
        ToastHelper.show(getContext().getResources().getString(R.string.message_thanks_for_reporting), getActivity(), -1);
        new ReportRequest(getContext(), ReportRequest.defaultTag()).sendReport(PrefManager.getUserInfo(getContext()).getId(), UserModel.toJson(dialogModel.getUserModels().get(0)));
        l();
    }

    private void onReportCancelled(DialogInterface dialog, int which) {
        l();
    }

    /**
     * Delete, block and report build the same kind of AlertDialog: two strings plus message_ok and
     * message_cancel buttons whose lambdas forward to the matching confirm and cancel handlers.
     * Nothing changes until one of those buttons is pressed.
     */
    private void showDeleteDialog(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.k(R.string.message_delete_conversation);
        builder.e(R.string.message_delete_conversation_confirm);
        builder.setPositiveButton(R.string.message_ok, (dialog, which) -> onDeleteConfirmed(dialog, which))
                .setNegativeButton(R.string.message_cancel, (dialog, which) -> onDeleteCancelled(dialog, which))
                .l();
    }

    /**
     * Flips the flag: "0" becomes "1", and any other value, "1" included, becomes "0". The model
     * and the database get the same new value, and the MuteConversation event carries the updated
     * dialogModel.
     */
    private void toggleMute(View view) {
        ChatDatabaseHelper chatDatabaseHelper = new ChatDatabaseHelper(getContext());
        if (dialogModel.getMuted().equals("0")) {
            dialogModel.setMuted("1");
            chatDatabaseHelper.setFriendMuted(dialogModel.getUserModels().get(0), "1");
        } else {
            dialogModel.setMuted("0");
            chatDatabaseHelper.setFriendMuted(dialogModel.getUserModels().get(0), "0");
        }
        EventBus.c().n(new MuteConversation(dialogModel));
        l();
    }

    private void showBlockDialog(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.k(R.string.message_block_user);
        builder.e(R.string.message_block_user_confirm);
        builder.setPositiveButton(R.string.message_ok, (dialog, which) -> onBlockConfirmed(dialog, which))
                .setNegativeButton(R.string.message_cancel, (dialog, which) -> onBlockCancelled(dialog, which))
                .l();
    }

    private void showReportDialog(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.k(R.string.message_report_user);
        builder.e(R.string.message_report_user_confirm);
        builder.setPositiveButton(R.string.message_ok, (dialog, which) -> onReportConfirmed(dialog, which))
                .setNegativeButton(R.string.message_cancel, (dialog, which) -> onReportCancelled(dialog, which))
                .l();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater parameter is not used; the layout comes from the activity's layout inflater
        // service. attachToRoot is false because the view is returned rather than attached here.
        View view = ((LayoutInflater) (getActivity().getSystemService("layout_inflater"))).inflate(R.layout.dialog_friend_dialog_click, container, false);

        Bundle arguments = getArguments();
        // If the arguments or the "KEY_DATA" string are null, dialogModel is not assigned.
        if (arguments != null && arguments.getString("KEY_DATA") != null) {
            dialogModel = DialogModel.fromJson(arguments.getString("KEY_DATA"));
        }
        TextView deleteDialogTextView = view.findViewById(R.id.delete_dialog_textView);

        deleteDialogTextView.setOnClickListener(this::showDeleteDialog);

        final TextView muteDialogTextView = view.findViewById(R.id.mute_dialog_textView);

        // The label and icon match the current state. "0" shows message_stop_Notifications with
        // the ringing bell, and any other value shows message_enable_Notifications with the
        // bell_off icon.
        if (dialogModel.getMuted().equals("0")) {
            muteDialogTextView.setText(getResources().getString(R.string.message_stop_Notifications));
            Drawable img = f_2.e(getResources(), R.drawable.ic_bell_ring_black_24dp, null);
            // setCompoundDrawables uses whatever bounds the drawable already has, so the bounds
            // are set from its minimum size before the pre-17 branch below uses it.
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            if (Build.VERSION.SDK_INT >= 17) {
                // From API 17 the icon goes on the start side, which follows right-to-left
                // layouts, and is sized from its intrinsic bounds.
                muteDialogTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_bell_ring_black_24dp, 0, 0, 0);
            } else {
                muteDialogTextView.setCompoundDrawables(img, null, null, null);
            }
        } else {
            muteDialogTextView.setText(getResources().getString(R.string.message_enable_Notifications));
            Drawable img = f_2.e(getResources(), R.drawable.ic_bell_off_black_24dp, null);
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            if (Build.VERSION.SDK_INT >= 17) {
                muteDialogTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_bell_off_black_24dp, 0, 0, 0);
            } else {
                muteDialogTextView.setCompoundDrawables(img, null, null, null);
            }
        }

        muteDialogTextView.setOnClickListener(this::toggleMute);

        TextView blockFriendTextView = view.findViewById(R.id.block_friend_textView);
        blockFriendTextView.setOnClickListener(this::showBlockDialog);


        TextView reportFriendTextView = view.findViewById(R.id.report_friend_textView);
        reportFriendTextView.setOnClickListener(this::showReportDialog);

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // Open the bottom sheet fully expanded once it is shown
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetBehavior behavior = BottomSheetBehavior.from((FrameLayout) ((BottomSheetDialog) dialog)
                        .findViewById(R.id.design_bottom_sheet));
                behavior.B0(true);
                behavior.C0(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return dialog;
    }
}
