/*
 * Shows a searchable grid of topics in a bottom sheet and records the one the user taps.
 * onCreateView reads a "type" string and a topic list parsed from "KEY_DATA", then builds a
 * TopicsAdapter with both. It connects the SearchView so that each text change runs the adapter's
 * filter. A tap goes through onTopicSelected, which saves the topic under the type, hands an
 * UpdateSelectedLiveTopic event to EventBus, hides the keyboard and calls l(). The search field's
 * close button also calls l().
 */
package com.zallavan.livedrama.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zallavan.livedrama.adapters.TopicsAdapter;
import com.zallavan.livedrama.adapters.layoutManager.WrapContentGridLayoutManager;
import com.zallavan.livedrama.helper.KeyboardUtils;
import com.zallavan.livedrama.helper.SettingsHelper;
import com.zallavan.livedrama.models.data.TopicModel;
import com.zallavan.livedrama.models.event.UpdateSelectedLiveTopic;
import com.zallavan.livedramb.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class TopicSelectionDialog extends BottomSheetDialogFragment {
    /**
     * Both fields are filled together from the arguments; type decides where saveSelectedTopic
     * stores the choice and is also passed to the adapter.
     */
    private ArrayList<TopicModel> topics;
    private String type;

    public TopicSelectionDialog() {
    }

    private void onTopicSelected(TopicModel topic) {
        if ((getContext() != null) && (getActivity() != null)) {
            // Saving comes before the event is handed to EventBus.getDefault() through n, so the
            // stored selection is already updated when the event goes out.
            SettingsHelper.saveSelectedTopic(getContext(), type, topic);

            EventBus.getDefault().n(new UpdateSelectedLiveTopic());
            KeyboardUtils.hideKeyboard(getActivity());
            l();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final LayoutInflater baseInflater = (LayoutInflater) requireActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @SuppressLint("InflateParams")
        final View view = baseInflater.inflate(R.layout.dialog_gridview_with_header, container, false);

        if ((getContext() != null) && (getActivity() != null)) {
            final Bundle args = getArguments();
            // The topic list is parsed only when "type" is present; "KEY_DATA" is read without a
            // null check of its own.
            if ((args != null) && (args.getString("type") != null)) {
                type = args.getString("type");
                topics = TopicModel.parseTopicList(args.getString("KEY_DATA"));
            }

            final TopicsAdapter adapter = new TopicsAdapter(getActivity(), topics, model -> onTopicSelected(model), type);
            final SearchView searchView = view.findViewById(R.id.searchView);
            // The SearchView's inner text field is fetched by id so it can be restyled with a
            // toolbar-colored background and white text.
            SearchView.SearchAutoComplete text = (SearchView.SearchAutoComplete)searchView.findViewById(com.appnext.R.id.search_src_text);
            text.setBackgroundColor(getResources().getColor(R.color.colorToolbar));
            text.setTextColor(Color.WHITE);

            // setIconified(false) opens the field right away; clearFocus then drops the focus that
            // opening gives it, so the field starts expanded but unfocused.
            searchView.setIconified(false);
            searchView.clearFocus();

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean a(String newText) {
                    Filter filter = adapter.createFilter();
                    filter.filter(newText);

                    return true;
                }

                @Override
                public boolean b(String query) {
                    return false;
                }
            });

            // This listener replaces the one SearchView set on its own close button, so a tap
            // calls l() and hides the keyboard instead of only clearing the text.
            searchView.findViewById(com.appnext.R.id.search_close_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ((getContext() != null) && (getActivity() != null)) {
                        l();
                        KeyboardUtils.hideKeyboard(getActivity());
                    }
                }
            });

            final RecyclerView recyclerView = view.findViewById(R.id.recycleview);
            recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getContext(), 4));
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
        // Runs at show time; if the design_bottom_sheet frame is not found, the B0 and C0 calls
        // are skipped.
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
        // A separate copy of the layout becomes the dialog content, and its parent's background is
        // made transparent.
        final View contentView = View.inflate(getContext(), R.layout.dialog_gridview_with_header, null);

        dialog.setContentView(contentView);
        View parent = (View)contentView.getParent();
        parent.setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }
}
