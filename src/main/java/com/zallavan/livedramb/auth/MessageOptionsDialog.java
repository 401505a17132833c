/*
 * Shows a bottom-sheet menu for one chat message, with the message JSON under "KEY_DATA" and the
 * viewer's UserModel JSON under "user_id". When the message's sender has the viewer's id, only
 * copy is offered; otherwise the sender's avatar and name are shown with start-chat and report.
 * Report asks for confirmation and then sends the viewer's id with the whole message JSON.
 */
package com.zallavan.livedramb.auth;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.chat.model.MessageModel;
import com.zallavan.livedramb.chat.model.UserModel;
import com.zallavan.livedramb.network.ReportRequest;
import com.zallavan.livedramb.storage.ChatNavigator;
import com.zallavan.livedramb.storage.MiscUtils;
import com.zallavan.livedramb.util.AppUtils;
import com.zallavan.livedramb.util.ToastHelper;

public class MessageOptionsDialog extends BottomSheetDialogFragment {
    /**
     * The viewer, parsed as a full UserModel from the "user_id" argument, used to tell own
     * messages apart and as reporter.
     */
    private UserModel user;
    /**
     * The message the menu acts on; its user is the sender.
     */
    private MessageModel message;

    private void onReportConfirmed(DialogInterface dialog, int which) {
        ToastHelper.show(getContext().getResources().getString(R.string.message_thanks_for_reporting), getActivity(), -1);
        ReportRequest reportRequest = new ReportRequest(getContext(), ReportRequest.getDefaultTag());
        // The reporter is the viewer and the payload is the entire message JSON, which carries the
        // sender.
        reportRequest.report(user.getId(), MessageModel.toJson(message));
        MessageOptionsDialog.this.dismiss();
    }

    private void onReportCancelled(DialogInterface dialog, int which) {
        MessageOptionsDialog.this.dismiss();
    }

    private void onStartChat(View view) {
        // Dismissing first keeps the sheet from staying over the chat that opens next.
        dismiss();
        // Opens a one-to-one chat with the message's sender, not with the viewer.
        ChatNavigator.openChatFragment(getContext(), UserModel.toJson(message.getUser()));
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

    private void onCopyMessage(View view) {
        // The toast is shown before the copy is made.
        Toast.makeText(getContext(), R.string.message_copied, Toast.LENGTH_SHORT).show();
        MiscUtils.copyMessageToClipboard(getActivity(), message);
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View dialogView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_room_message_click, container, false);

        Bundle mArgs = getArguments();
        // Both fields are parsed only when "KEY_DATA" is present, yet the code below reads message
        // and this.user unconditionally, so callers must pass both keys.
        if (mArgs != null && mArgs.getString("KEY_DATA") != null) {
            user = UserModel.fromJson(mArgs.getString("user_id"));
            message = MessageModel.fromJson(mArgs.getString("KEY_DATA"));
        }

        // This local user is the sender and shadows the field; this.user below is the viewer.
        UserModel user = message.getUser();
        LinearLayout startChatLayout = dialogView.findViewById(R.id.start_chat_linearlayout);
        TextView report = dialogView.findViewById(R.id.report_message_textView);
        // Users are matched by id, so an own message hides the sender row and the report option.
        if (message.getUser().getId().equals(this.user.getId())) {
            startChatLayout.setVisibility(View.GONE);
            report.setVisibility(View.GONE);
        } else {
            ImageView imageView = dialogView.findViewById(R.id.imageView);

            // Glide loads the avatar only when its URL is not blank, and only while the
            // activity is alive; otherwise the fixed avatar resource is set.
            if (!MiscUtils.isBlank(user.getAvatar())) {
                if (AppUtils.isActivityAlive(getContext())) {
                    com.bumptech.glide.Glide.with(getContext()).load(user.getAvatar()).placeholder(user.getAvatarResource()).into(imageView);
                }
            } else {
                imageView.setImageResource(user.getAvatarResource());
            }

            TextView textView_userName = dialogView.findViewById(R.id.user_name_textview);
            textView_userName.setText(message.getUser().getName());
            startChatLayout.setOnClickListener(view -> onStartChat(view));
            report.setOnClickListener(view -> showReportDialog(view));
        }

        // Copy is wired for every message, the viewer's own included.
        TextView copyMessage = dialogView.findViewById(R.id.copy_message_textView);
        copyMessage.setOnClickListener(view -> onCopyMessage(view));
        return dialogView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast holds because BottomSheetDialogFragment creates a BottomSheetDialog.
        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogi) {
                // The Material library's sheet container exists only once shown, so the behavior
                // is fetched here.
                FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior bhr = BottomSheetBehavior.from(bottomSheet);
                // Dragging down then hides the sheet instead of leaving it at the peek height.
                bhr.setSkipCollapsed(true);
                // fully expanded state
                bhr.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return dialog;
    }
}
