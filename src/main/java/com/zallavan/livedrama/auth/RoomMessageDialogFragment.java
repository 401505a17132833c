/*
 * Shows a bottom sheet of actions for one chat room message: open a private chat with its sender,
 * report the message, or copy it. onCreateView parses the message from "KEY_DATA" and a UserModel
 * from "user_id" into the two fields the handlers read. When the sender's id matches otherUser's
 * id, the chat and report rows are hidden, so only copy remains. Otherwise the sender's avatar and
 * name are filled in. Reporting goes through a confirmation AlertDialog before anything is sent.
 */
package com.zallavan.livedrama.auth;

import android.app.Dialog;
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

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zallavan.livedrama.chat.model.MessageModel;
import com.zallavan.livedrama.chat.model.UserModel;
import com.zallavan.livedrama.network.ReportRequest;
import com.zallavan.livedrama.app.util.AppUtils;
import com.zallavan.livedrama.util.ChatNavigator;
import com.zallavan.livedrama.helper.ContextUtils;
import com.zallavan.livedrama.helper.ToastHelper;
import com.zallavan.livedramb.R;

public class RoomMessageDialogFragment extends BottomSheetDialogFragment {
    private MessageModel message;
    /**
     * Parsed from the "user_id" argument as UserModel JSON. Its id is compared with the sender's
     * id to choose which rows show, and it is the id sent with a report.
     */
    private UserModel otherUser;

    private void onReportConfirmed(DialogInterface dialog, int which) {
        ToastHelper.show(getContext().getResources().getString(R.string.message_thanks_for_reporting), getActivity(), -1);
        // The report pairs otherUser's id with the whole message as JSON. The thanks toast is
        // shown before sendReport is called.
        new ReportRequest(getContext(), ReportRequest.defaultTag()).sendReport(otherUser.getId(), MessageModel.toJson(message));
        l();
    }

    private void onReportCancelled(DialogInterface dialog, int which) {
        l();
    }

    private void openChat(View view) {
        // l() is called before navigating. The chat partner is the message's sender, serialised to
        // JSON, not otherUser.
        l();
        ChatNavigator.openChatFragment(getContext(), UserModel.toJson(message.getUser()));
    }

    private void showReportDialog(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.k(R.string.message_report_user);
        builder.e(R.string.message_report_user_confirm);
        builder.setPositiveButton(R.string.message_ok, (dialog, which) -> onReportConfirmed(dialog, which))
                .setNegativeButton(R.string.message_cancel, (dialog, which) -> onReportCancelled(dialog, which))
                .l();
    }

    /**
     * The toast comes first; AppUtils then copies the message model to the clipboard through the
     * activity.
     */
    private void copyMessage(View view) {
        Toast.makeText(getContext(), R.string.message_copied, Toast.LENGTH_SHORT).show();
        AppUtils.copyMessageToClipboard(getActivity(), message);
        l();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = ((LayoutInflater) (getActivity().getSystemService("layout_inflater"))).inflate(R.layout.dialog_room_message_click, container, false);

        Bundle arguments = getArguments();
        // Both fields are set together, and only when KEY_DATA is present. The code below reads
        // message and otherUser without checks, so callers must pass both KEY_DATA and user_id.
        if (arguments != null && arguments.getString("KEY_DATA") != null) {
            otherUser = UserModel.fromJson(arguments.getString("user_id"));
            message = MessageModel.fromJson(arguments.getString("KEY_DATA"));
        }

        UserModel muser = message.getUser();

        LinearLayout chatStartLinearLayout = view.findViewById(R.id.start_chat_linearlayout);
        TextView reportFriendTextView = view.findViewById(R.id.report_message_textView);
        // Own messages cannot be reported and offer no chat
        if (message.getUser().getId().equals(otherUser.getId())) {
            chatStartLinearLayout.setVisibility(View.GONE);
            reportFriendTextView.setVisibility(View.GONE);
        } else {
            ImageView imageView = view.findViewById(R.id.imageView);
            // With a non-empty avatar URL, the image loads through Glide only while ContextUtils
            // reports the context alive; otherwise nothing is set. An empty URL uses the sender's
            // local avatar resource directly.
            if (!AppUtils.isEmpty(muser.getAvatarUrl())) {
                if (ContextUtils.isContextAlive(getContext())) {
                    Glide.u(getContext())
                            .s(muser.getAvatarUrl())
                            .X(muser.getAvatarResource())
                            .into(imageView);
                }
            } else {
                imageView.setImageResource(muser.getAvatarResource());
            }

            TextView room_name_textView = view.findViewById(R.id.user_name_textview);

            room_name_textView.setText(message.getUser().getName());

            chatStartLinearLayout.setOnClickListener(this::openChat);

            reportFriendTextView.setOnClickListener(this::showReportDialog);

        }

        // Copy is wired in both branches, so it is the one action left when the sender matches
        // otherUser.
        TextView copyMessageTextView = view.findViewById(R.id.copy_message_textView);
        copyMessageTextView.setOnClickListener(this::copyMessage);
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
