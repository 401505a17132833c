/*
 * Lets the user turn notification topics on or off in a bottom sheet, saving the choices only when
 * the action button is pressed. onCreateView loads the topic list from SettingsStore and shows it
 * in a vertical RecyclerView through NotificationTopicAdapter. The adapter's callback writes "1"
 * or "0" into the matching entry of that same list. The action button saves the edited list and
 * dismisses; the cancel button dismisses without calling save.
 */
package com.zallavan.livedramb.dialogs2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.adapter.NotificationTopicAdapter;
import com.zallavan.livedramb.adapters.layoutManager.WrapContentLinearLayoutManager;
import com.zallavan.livedramb.util.SettingsStore;
import com.zallavan.livedramb.models.data.NotificationTopic;

import java.util.ArrayList;

public class NotificationTopicsDialog extends BottomSheetDialogFragment {

  @Override public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
  ) {

    LayoutInflater mInflater = (LayoutInflater) requireActivity().getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);

    View view = mInflater.inflate(R.layout.dialog_notification_topics, container, false);

    if (getContext() == null || getActivity() == null) return view;

    // This one list is shared by the adapter callback and the action button; edits stay in it
    // until saveNotificationTopics is called.
    ArrayList<NotificationTopic> topics =
        SettingsStore.getNotificationTopics(getContext());

    NotificationTopicAdapter adapter = new NotificationTopicAdapter(
        getActivity(), topics, (topic, position, isChecked) -> {
      // State is kept as a string flag: checked becomes "1" and unchecked becomes "0".
      if (isChecked) {
        topic.setState("1");
      } else {
        topic.setState("0");
      }

      // Writes the topic back at the position the adapter reports, so that position must match the
      // topic's index in topics.
      topics.set(position, topic);
    });

    final RecyclerView recyclerView = view.findViewById(R.id.recycleview);
    recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(),
                                                                     RecyclerView.VERTICAL,
                                                                     false));
    recyclerView.setAdapter(adapter);

    view.findViewById(R.id.btn_action).setOnClickListener(
        v -> {
          if (getContext() == null || getActivity() == null) return;

          SettingsStore.saveNotificationTopics(getContext(), topics);
          dismiss();
        });

    // Cancel only dismisses; nothing is written to SettingsStore.
    view.findViewById(R.id.cancel_button).setOnClickListener(v -> dismiss());

    return view;
  }

  @Override public void onDismiss(@NonNull DialogInterface dialog) {
    super.onDismiss(dialog);
  }

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

    // On show, the sheet is forced to full height, and the collapsed state is skipped so a drag
    // down hides it.
    bottomSheetDialog.setOnShowListener(dialog -> {
      FrameLayout bottomSheet =
          bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
      if (bottomSheet != null) {
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setSkipCollapsed(true);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
      }
    });

    return bottomSheetDialog;
  }

  /**
   * Inflates the same layout as the dialog's content and makes its parent container transparent,
   * so only what the layout itself draws is visible.
   */
  @Override public void setupDialog(@NonNull Dialog dialog, int style) {
    // For custom bottomsheet layouts
    View view = View.inflate(getContext(), R.layout.dialog_notification_topics, null);
    dialog.setContentView(view);
    ((View) view.getParent()).setBackgroundColor(
        getResources().getColor(android.R.color.transparent));
  }
}
