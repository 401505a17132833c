/*
 * Shows a searchable four-column grid of topics in a bottom sheet and records the one the user
 * taps. The "type" and a JSON topic list under "KEY_DATA" come in as arguments. A tap saves the
 * topic for that type in SettingsStore, posts UpdateSelectedLiveTopic on the default EventBus,
 * hides the keyboard and dismisses. The grid is filtered only when a search query is submitted,
 * and the search close button dismisses the whole sheet.
 */
package com.zallavan.livedramb.dialogs2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.adapter.TopicAdapter;
import com.zallavan.livedramb.adapters.layoutManager.WrapContentGridLayoutManager;
import com.zallavan.livedramb.util.KeyboardUtils;
import com.zallavan.livedramb.util.SettingsStore;
import com.zallavan.livedramb.models.data.TopicModel;
import com.zallavan.livedramb.models.event.UpdateSelectedLiveTopic;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class TopicSelectDialog extends BottomSheetDialogFragment {
  /**
   * Keys the stored selection in SettingsStore and is also passed to the adapter.
   */
  private String type;
  /**
   * Parsed from "KEY_DATA" and handed to TopicAdapter as its data.
   */
  private ArrayList<TopicModel> topics;

  private void onTopicSelected(TopicModel topicModel) {
    if (getContext() == null || getActivity() == null) return;

    // The topic is saved before the event is posted, so subscribers that read SettingsStore on
    // receiving it see the new selection.
    SettingsStore.setSelectedTopic(getContext(), type, topicModel);

    EventBus.getDefault().post(new UpdateSelectedLiveTopic());

    KeyboardUtils.hideKeyboard(getActivity());
    this.dismiss();
  }

  @Override public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
  ) {

    LayoutInflater mInflater = (LayoutInflater) requireActivity().getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);

    View view = mInflater.inflate(R.layout.dialog_gridview_with_header, container, false);

    if (getContext() == null || getActivity() == null) return view;

    Bundle arguments = this.getArguments();
    if (arguments != null) {
      // "KEY_DATA" is parsed only when a "type" argument is present.
      if (arguments.getString("type") != null) {
        type = arguments.getString("type");
        topics = TopicModel.fromJsonList(arguments.getString("KEY_DATA"));
      }
    }

    TopicAdapter adapter = new TopicAdapter(
        getActivity(), this.topics, TopicSelectDialog.this::onTopicSelected,
        type);

    SearchView searchView = view.findViewById(R.id.searchView);
    androidx.appcompat.widget.SearchView.SearchAutoComplete searchText = searchView.findViewById(
        R.id.search_src_text);
    searchText.setBackgroundColor(getResources().getColor(R.color.colorToolbar));
    searchText.setTextColor(Color.WHITE);
    // Expanding the search field and then clearing its focus shows the text box open without focus
    // landing on it when the sheet appears.
    searchView.setIconified(false);
    searchView.clearFocus();

    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override public boolean onQueryTextSubmit(String query) {
        // Filtering runs only on submit, with a new filter each time. onQueryTextChange returns
        // false, so typing alone leaves the grid as it is until the query is submitted.
        adapter.createFilter().filter(query);
        return true;
      }

      @Override public boolean onQueryTextChange(String newText) {
        return false;
      }
    });

    // Overrides the close button's click listener: instead of only clearing the query, it
    // dismisses the sheet and hides the keyboard.
    searchView.findViewById(R.id.search_close_btn).setOnClickListener(view1 -> {
      if (getContext() == null || getActivity() == null) return;

      TopicSelectDialog.this.dismiss();
      KeyboardUtils.hideKeyboard(getActivity());
    });

    final RecyclerView recyclerView = view.findViewById(R.id.recycleview);
    // Lays topics out in a grid of 4 columns.
    recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getContext(), 4));
    recyclerView.setAdapter(adapter);

    return view;
  }

  @Override public void onDismiss(@NonNull DialogInterface dialog) {
    super.onDismiss(dialog);
  }

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

    // On show, the sheet is expanded to full height and set to skip the collapsed state.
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
   * Inflates the same layout as content with a transparent parent background.
   */
  @Override public void setupDialog(@NonNull Dialog dialog, int style) {
    // For custom bottomsheet layouts
    View view = View.inflate(getContext(), R.layout.dialog_gridview_with_header, null);
    dialog.setContentView(view);
    ((View) view.getParent()).setBackgroundColor(
        getResources().getColor(android.R.color.transparent));
  }
}
