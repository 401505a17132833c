/*
 * Lets the user tick notification topics in a bottom sheet and saves the choices only when the
 * action button is pressed. onCreateView loads the topic list from SettingsHelper and passes it to
 * NotificationTopicsAdapter. The adapter callback edits that same list in place, marking each
 * topic "1" when selected and "0" otherwise. btn_action saves the list and calls l();
 * cancel_button calls l() without saving. setupDialog sets a separately inflated copy of the
 * layout as the dialog content over a transparent parent.
 */
package com.zallavan.livedrama.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zallavan.livedrama.adapters.NotificationTopicsAdapter;
import com.zallavan.livedrama.adapters.layoutManager.WrapContentLinearLayoutManager;
import com.zallavan.livedrama.helper.SettingsHelper;
import com.zallavan.livedrama.models.data.NotificationTopic;
import com.zallavan.livedramb.R;

import java.util.ArrayList;

public class NotificationTopicsDialog extends BottomSheetDialogFragment {

    public NotificationTopicsDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final LayoutInflater baseInflater = (LayoutInflater) requireActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @SuppressLint("InflateParams")
        final View view = baseInflater.inflate(R.layout.dialog_notification_topics, container, false);

        if ((getContext() != null) && (getActivity() != null)) {
            // This list is the state shared by the adapter callback and the save button; edits
            // accumulate here until btn_action writes them.
            final ArrayList<NotificationTopic> mNotificationTopics = SettingsHelper.getNotificationTopics(getContext());

            final NotificationTopicsAdapter adapter = new NotificationTopicsAdapter(getActivity(), mNotificationTopics, (notificationTopic, position, selected) -> {
                // Example: deselecting the topic at position 2 sets its state to "0", and the set
                // call below stores the object back at index 2.
                if (selected) {
                    notificationTopic.setState("1");

                } else {
                    notificationTopic.setState("0");
                }
                // The state is already changed on the object itself; this puts that same object
                // back at its own index.
                mNotificationTopics.set(position, notificationTopic);
            });

            RecyclerView recyclerView = view.findViewById(R.id.recycleview);
            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
            recyclerView.setAdapter(adapter);

            view.findViewById(R.id.btn_action).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ((getContext() != null) && (getActivity() != null)) {
                        SettingsHelper.saveNotificationTopics(getContext(), mNotificationTopics);
                        l();
                    }
                }
            });

            view.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike btn_action, this path never calls saveNotificationTopics and has no
                    // context guard, so edits made in the list are not written.
                    l();
                }
            });
        }

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // Runs once the dialog is shown; a missing design_bottom_sheet frame skips the B0 and C0
        // calls.
        dialog.setOnShowListener(dialogInterface -> {
            FrameLayout bottomSheet = dialog.findViewById(com.karumi.dexter.R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.B0(true);
                behavior.C0(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        return dialog;
    }

    @Override
    public void setupDialog(@androidx.annotation.NonNull Dialog dialog, int i) {
        // Builds a second instance of the same layout, separate from the one onCreateView returns,
        // and makes it the dialog's content view.
        final View contentView = View.inflate(getContext(), R.layout.dialog_notification_topics, null);

        dialog.setContentView(contentView);
        View parent = (View)contentView.getParent();
        // The view that holds the content gets a transparent background, so the layout's own
        // background is what shows.
        parent.setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }
}
