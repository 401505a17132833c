/*
 * Shows a bottom-sheet menu for one conversation, built from a DialogModel JSON passed in the
 * arguments under "KEY_DATA". Delete, block and report first ask for confirmation in an
 * AlertDialog and then act on the conversation's first user; mute acts at once. onCreateView
 * parses the arguments and wires every click, so it must run before any handler, since each
 * handler reads the parsed dialog field. Every path ends by dismissing the sheet, and
 * onCreateDialog makes the sheet open fully expanded.
 */
package com.zallavan.livedramb.auth;

import android.app.Dialog;
import android.content.Context;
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
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.chat.model.DialogModel;
import com.zallavan.livedramb.chat.model.UserModel;
import com.zallavan.livedramb.chat.model.event.DeleteConversation;
import com.zallavan.livedramb.chat.model.event.MuteConversation;
import com.zallavan.livedramb.chat.services.ConnectXmpp;
import com.zallavan.livedramb.network.ReportRequest;
import com.zallavan.livedramb.storage.ChatDatabaseHelper;
import com.zallavan.livedramb.storage.PrefManager;
import com.zallavan.livedramb.util.ToastHelper;

public class ConversationOptionsDialog extends BottomSheetDialogFragment {
    /**
     * Conversation parsed in onCreateView; it stays null when the arguments carry no "KEY_DATA",
     * and every action below reads it, so callers must always supply that key.
     */
    private DialogModel dialog;

    /**
     * delete confirmation
     */
    private void onDeleteConfirmed(DialogInterface dialogInterface, int which) {
        // Only the conversation's first user is acted on, here and in block and report; the local
        // record for that user is removed first.
        ChatDatabaseHelper chatDatabaseHelper = new ChatDatabaseHelper(getContext());
        chatDatabaseHelper.deleteDialog(dialog.getUsers().get(0));

        // Subscribers learn of the deletion through the user's id, and the friend is then removed
        // over XMPP with the user serialized as JSON.
        org.greenrobot.eventbus.EventBus.getDefault().post(new DeleteConversation(dialog.getUsers().get(0).getId()));
        ConnectXmpp.deleteFriend(getContext(), UserModel.toJson(dialog.getUsers().get(0)));
        // Dismisses the whole bottom sheet, not just the confirmation alert.
        ConversationOptionsDialog.this.dismiss();
    }

    /**
     * delete cancellation
     */
    private void onDeleteCancelled(DialogInterface dialogInterface, int which) {
        // Cancelling also closes the sheet, so the user goes back to the screen beneath rather
        // than to the menu.
        ConversationOptionsDialog.this.dismiss();
    }

    /**
     * block confirmation
     */
    private void onBlockConfirmed(DialogInterface dialogInterface, int which) {
        // Blocking only hands the user JSON to ConnectXmpp; no local database record or EventBus
        // event is touched here.
        ConnectXmpp.blockFriend(getContext(), UserModel.toJson(dialog.getUsers().get(0)));
        ConversationOptionsDialog.this.dismiss();
    }

    /**
     * block cancelation
     */
    private void onBlockCancelled(DialogInterface dialogInterface, int which) {
        ConversationOptionsDialog.this.dismiss();
    }

    /**
     * report friend confirmation
     */
    private void onReportConfirmed(DialogInterface dialogInterface, int which) {
        // The thank-you toast appears before the request is queued, so the user sees it whatever
        // the request's outcome.
        ToastHelper.show(getContext().getResources().getString(R.string.message_thanks_for_reporting), getActivity(), -1);
        // The reporter is the signed-in user stored by PrefManager; the reported party is the
        // conversation's first user, sent as JSON.
        String userId = PrefManager.getUserInfo(getContext()).getId();
        ReportRequest reportRequest = new ReportRequest(getContext(), ReportRequest.getDefaultTag());
        reportRequest.report(userId, UserModel.toJson(dialog.getUsers().get(0)));
        ConversationOptionsDialog.this.dismiss();
    }

    /**
     * report friend cancelation
     */
    private void onReportCancelled(DialogInterface dialogInterface, int which) {
        ConversationOptionsDialog.this.dismiss();
    }

    /**
     * delete dialog click
     */
    private void showDeleteDialog(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.message_delete_conversation);
        builder.setMessage(R.string.message_delete_conversation_confirm);
        // The lambda's dialog parameter is the alert's DialogInterface and shadows the field; it
        // is only passed through.
        builder.setPositiveButton(R.string.message_ok, (dialog, which) -> onDeleteConfirmed(dialog, which))
                .setNegativeButton(R.string.message_cancel, (dialog, which) -> onDeleteCancelled(dialog, which))
                .show();
    }

    /**
     * stop notifications and enable it
     */
    private void toggleMute(View view) {
        ChatDatabaseHelper chatDatabaseHelper = new ChatDatabaseHelper(getContext());
        // Muted is a "0"/"1" string; "0" means notifications are on, so a click sets "1", and any
        // other value is treated as muted and set to "0".
        if (dialog.getMuted().equals("0")) {
            dialog.setMuted("1");
            // Memory and database are both updated, so the model posted below and the stored flag
            // agree.
            chatDatabaseHelper.setFriendMuted(dialog.getUsers().get(0), "1");
        } else {
            dialog.setMuted("0");
            chatDatabaseHelper.setFriendMuted(dialog.getUsers().get(0), "0");
        }

        // The whole updated model is posted so listeners can refresh that conversation's mute
        // state.
        org.greenrobot.eventbus.EventBus.getDefault().post(new MuteConversation(dialog));
        ConversationOptionsDialog.this.dismiss();
    }

    /**
     * block friend click
     */
    private void showBlockDialog(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.message_block_user);
        builder.setMessage(R.string.message_block_user_confirm);
        builder.setPositiveButton(R.string.message_ok, (dialog, which) -> onBlockConfirmed(dialog, which))
                .setNegativeButton(R.string.message_cancel, (dialog, which) -> onBlockCancelled(dialog, which))
                .show();
    }

    /**
     * report friend click
     */
    private void showReportDialog(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.message_report_user);
        builder.setMessage(R.string.message_report_user_confirm);
        builder.setPositiveButton(R.string.message_ok, (dialog, which) -> onReportConfirmed(dialog, which))
                .setNegativeButton(R.string.message_cancel, (dialog, which) -> onReportCancelled(dialog, which))
                .show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the activity's LayoutInflater service rather than the inflater passed in.
        final View dialogView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_friend_dialog_click, container, false);

        Bundle mArgs = getArguments();
        if (mArgs != null) {
            // The conversation arrives as a JSON string and is rebuilt with DialogModel.fromJson.
            String mUser = mArgs.getString("KEY_DATA");
            if (mUser != null) {
                dialog = DialogModel.fromJson(mUser);
            }
        }

        TextView delete = dialogView.findViewById(R.id.delete_dialog_textView);
        delete.setOnClickListener(view -> showDeleteDialog(view));

        //the text that informs about enabling or disabling notifications
        TextView disablenotif = dialogView.findViewById(R.id.mute_dialog_textView);
        // Label and icon name the action a click will take: with notifications on ("0") it offers
        // to stop them with the ringing bell, otherwise to enable them with the crossed-out bell.
        if (dialog.getMuted().equals("0")) {
            disablenotif.setText(getResources().getString(R.string.message_stop_Notifications));
            Drawable img = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_bell_ring_black_24dp, null);
            // setCompoundDrawables draws with the drawable's existing bounds, so they are set
            // first; the relative call on API 17 and up loads by resource id and places the icon
            // at the start side, left in LTR and right in RTL.
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                disablenotif.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_bell_ring_black_24dp, 0, 0, 0);
            } else {
                disablenotif.setCompoundDrawables(img, null, null, null);
            }
        } else {
            disablenotif.setText(getResources().getString(R.string.message_enable_Notifications));
            Drawable img = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_bell_off_black_24dp, null);
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                disablenotif.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_bell_off_black_24dp, 0, 0, 0);
            } else {
                disablenotif.setCompoundDrawables(img, null, null, null);
            }
        }
        // toggleMute flips the state and closes the sheet, so this label is never redrawn while
        // open.
        disablenotif.setOnClickListener(view -> toggleMute(view));

        TextView block = dialogView.findViewById(R.id.block_friend_textView);
        block.setOnClickListener(view -> showBlockDialog(view));

        TextView report = dialogView.findViewById(R.id.report_friend_textView);
        report.setOnClickListener(view -> showReportDialog(view));
        return dialogView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // BottomSheetDialogFragment creates a BottomSheetDialog, which makes this cast hold.
        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogi) {
                // design_bottom_sheet is the Material library's container for the sheet content;
                // it is looked up on show, once the view exists.
                FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior bhr = BottomSheetBehavior.from(bottomSheet);
                // With skipCollapsed, dragging down hides the sheet instead of stopping at the
                // peek height.
                bhr.setSkipCollapsed(true);
                // fully expanded state
                bhr.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return dialog;
    }
}
