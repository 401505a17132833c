/*
 * One bottom sheet serves two settings, chosen by the "type" argument: "videoQuality" edits the
 * video quality, and any other value edits the channels view. For the chosen setting, onCreateView
 * picks three things: a listener that writes the tapped option into the LocalSettingsModel, saves
 * it and dismisses; a map of option names in English, Arabic or French by device language; and the
 * currently stored value. All three go into one OptionAdapter shown in a vertical RecyclerView.
 */
package com.zallavan.livedramb.dialogs2;

import android.app.Dialog;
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
import com.zallavan.livedramb.adapter.OptionAdapter;
import com.zallavan.livedramb.adapters.layoutManager.WrapContentLinearLayoutManager;
import com.zallavan.livedramb.util.AppConstants;
import com.zallavan.livedramb.util.SettingsStore;
import com.zallavan.livedramb.models.data.LocalSettingsModel;

import java.util.HashMap;
import java.util.Locale;

public class OptionsDialog extends BottomSheetDialogFragment {
  /**
   * Read from the arguments in onCreateView and compared against "videoQuality" to pick the
   * branch.
   */
  private String type;

  @Override public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
  ) {
    View view = inflater.inflate(R.layout.dialog_gridview_without_header, container, false);

    Bundle arguments = this.getArguments();
    if (arguments != null) {
      if (arguments.getString("type") != null) {
        type = arguments.getString("type");
      }
    }

    OptionAdapter.OptionListener listener;
    HashMap<String, String> optionNames;
    String selectedOption;

    // Loaded once per view creation; both listener variants capture and change this same instance,
    // so each save writes back every field as it was loaded here plus the one option.
    LocalSettingsModel localSettingsModel = SettingsStore.getLocalSettings(getContext());

    // Only the exact string "videoQuality" takes this branch; any other type, such as "layout",
    // edits the channels view instead.
    if (type.equals("videoQuality")) {
      listener = new OptionAdapter.OptionListener() {
        @Override public void onOptionSelected(String option) {
          if (getContext() == null || getActivity() == null) return;

          localSettingsModel.setVideoQuality(option);
          SettingsStore.saveLocalSettings(getContext(), localSettingsModel);
          dismiss();
        }
      };
      // English is the default map. Language code "ar" or "fr" swaps in the matching map, and any
      // other language, such as "de", keeps English.
      optionNames = AppConstants.qualityNamesEn;

      if (Locale.getDefault().getLanguage().equals("ar")) {
        optionNames = AppConstants.qualityNamesAr;
      } else if (Locale.getDefault().getLanguage().equals("fr")) {
        optionNames = AppConstants.qualityNamesFr;
      }
      // The stored value goes to the adapter as the selected option, so the current choice can be
      // shown.
      selectedOption = localSettingsModel.getVideoQuality();
    } else {
      listener = new OptionAdapter.OptionListener() {
        @Override public void onOptionSelected(String option) {
          if (getContext() == null || getActivity() == null) return;

          localSettingsModel.setChannelsView(option);
          SettingsStore.saveLocalSettings(getContext(), localSettingsModel);
          dismiss();
        }
      };
      optionNames = AppConstants.layoutNamesEn;

      if (Locale.getDefault().getLanguage().equals("ar")) {
        optionNames = AppConstants.layoutNamesAr;
      } else if (Locale.getDefault().getLanguage().equals("fr")) {
        optionNames = AppConstants.layoutNamesFr;
      }
      // Same steps as the quality branch, applied to the channels-view setting and its name maps.
      selectedOption = localSettingsModel.getChannelsView();
    }

    // Without an activity no adapter is attached, and the sheet shows an empty list.
    if (getActivity() != null) {
      OptionAdapter adapter = new OptionAdapter(
          getActivity(), R.layout.item_dialog_option, optionNames, selectedOption, listener);
      final RecyclerView recyclerView = view.findViewById(R.id.recycleview);
      recyclerView.setLayoutManager(
          new WrapContentLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
      recyclerView.setAdapter(adapter);
    }

    return view;
  }

  @Override public void onDismiss(@NonNull DialogInterface dialog) {
    super.onDismiss(dialog);
  }

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

    // On show, the sheet container is expanded and set to skip the collapsed state, so it opens at
    // full height and hides on a drag down.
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
   * Inflates the same layout as content and clears its parent's background, so only the layout's
   * own drawing shows.
   */
  @Override public void setupDialog(@NonNull Dialog dialog, int style) {
    // For custom bottomsheet layouts
    View view = View.inflate(getContext(), R.layout.dialog_gridview_without_header, null);
    dialog.setContentView(view);
    ((View) view.getParent()).setBackgroundColor(
        getResources().getColor(android.R.color.transparent));
  }
}
