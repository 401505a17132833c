/*
 * Presents one of two single-choice settings lists in a bottom sheet, chosen by the "type"
 * argument: video quality when it equals "videoQuality", and channel view layout otherwise.
 * onCreateView loads LocalSettingsModel, picks a name map by device language along with the
 * currently selected value, and builds a SelectionAdapter. That adapter's listener writes the
 * chosen value into the same settings object, saves it and calls l(). onCreateDialog and
 * setupDialog configure the sheet in the same way as the package's other dialogs.
 */
package com.zallavan.livedrama.dialogs;

import android.app.Dialog;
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
import com.zallavan.livedrama.adapters.SelectionAdapter;
import com.zallavan.livedrama.adapters.layoutManager.WrapContentLinearLayoutManager;
import com.zallavan.livedrama.helper.AppConstants;
import com.zallavan.livedrama.helper.SettingsHelper;
import com.zallavan.livedrama.models.data.LocalSettingsModel;
import com.zallavan.livedramb.R;

import java.util.HashMap;
import java.util.Locale;

public class OptionsDialog extends BottomSheetDialogFragment {
    /**
     * Read from the "type" argument; only the exact string "videoQuality" selects the quality
     * list.
     */
    private String type;

    public OptionsDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike the sibling dialogs, this one inflates with the inflater passed in.
        final View view = inflater.inflate(R.layout.dialog_gridview_without_header, container, false);

        final Bundle args = getArguments();
        if ((args != null) && (args.getString("type") != null)) {
            type = args.getString("type");
        }

        HashMap<String, String> mTopicsMap;
        // Loaded once per view creation and captured by whichever listener is built below, so a
        // click saves this same instance with one field changed.
        final LocalSettingsModel settings = SettingsHelper.getLocalSettings(getContext());

        String selectedTopicId;
        final SelectionAdapter.OnItemClickListener onItemClickListener;

        // Any other value, for example "layout", falls through to the channels-view branch.
        if (type.equals("videoQuality")) {
            onItemClickListener = value -> {
                if ((getContext() != null) && (getActivity() != null)) {
                    settings.setVideoQuality(value);
                    SettingsHelper.saveLocalSettings(getContext(), settings);

                    l();
                }
            };

            // English names are the default, and only the language codes "ar" and "fr" switch
            // maps. For example, a device set to German keeps qualityNamesEn, while one set to
            // French gets qualityNamesFr. The layout branch below applies the same rule.
            mTopicsMap = AppConstants.qualityNamesEn;

            if (Locale.getDefault().getLanguage().equals("ar")) {
                mTopicsMap = AppConstants.qualityNamesAr;

            } else if (Locale.getDefault().getLanguage().equals("fr")) {
                mTopicsMap = AppConstants.qualityNamesFr;
            }

            // The current setting goes to the adapter as the preselected key.
            selectedTopicId = settings.getVideoQuality();

        } else {
            onItemClickListener = value -> {
                if ((getContext() != null) && (getActivity() != null)) {
                    settings.setChannelsView(value);
                    SettingsHelper.saveLocalSettings(getContext(), settings);

                    l();
                }
            };

            mTopicsMap = AppConstants.layoutNamesEn;

            if (Locale.getDefault().getLanguage().equals("ar")) {
                mTopicsMap = AppConstants.layoutNamesAr;

            } else if (Locale.getDefault().getLanguage().equals("fr")) {
                mTopicsMap = AppConstants.layoutNamesFr;
            }

            // Same idea for layouts: the stored channels view is the preselected key.
            selectedTopicId = settings.getChannelsView();
        }

        // Without an activity, no adapter is set and the list stays empty.
        if (getActivity() != null) {
            final SelectionAdapter adapter = new SelectionAdapter(getActivity(), R.layout.item_dialog_option,
                    mTopicsMap, selectedTopicId, onItemClickListener);

            final RecyclerView recyclerView = view.findViewById(R.id.recycleview);
            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
            recyclerView.setAdapter(adapter);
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
        // Runs at show time; if the design_bottom_sheet frame is absent, B0 and C0 are not called.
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
        // Inflates a separate copy of the layout as the dialog content and makes its parent
        // transparent.
        final View contentView = View.inflate(getContext(), R.layout.dialog_gridview_without_header, null);

        dialog.setContentView(contentView);
        View parent = (View)contentView.getParent();
        parent.setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }
}
