/*
 * Bottom sheet with two casting options for a live item: open the system wireless display
 * settings, or send the item to a web caster. The item arrives as a JSON string in the LIVE_MODEL
 * argument and is parsed in onCreateView. If the argument is missing, the web caster option only
 * shows a message. Both options close the sheet after acting.
 */
package com.zallavan.livedramb.dialogs2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.models.data.LiveModel;
import com.zallavan.livedramb.util.AppUtils;

public class CastDialog extends BottomSheetDialogFragment {

    /**
     * Stays null when there is no LIVE_MODEL argument, or when the view was created while the
     * context or activity was missing.
     */
    private LiveModel liveModel;

    private void onMiraCastClick(View v) {
        if (getContext() != null && getActivity() != null) {
            AppUtils.openWifiDisplaySettings(getContext(), getActivity());
            dismiss();
        }
    }

    private void onWebCasterClick(View v) {
        if (getContext() != null && getActivity() != null) {
            if (liveModel == null) {
                // Without a parsed item the web caster path cannot run, so a long toast explains
                // the limit; the sheet still closes below.
                Toast.makeText(getContext(), getText(R.string.message_web_caster_limit), Toast.LENGTH_LONG).show();
            } else {
                AppUtils.castToWebCaster(getContext(), getActivity(), liveModel);
            }
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LayoutInflater layoutInflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = layoutInflater.inflate(R.layout.dialog_cast, container, false);
        final Context context = getContext();
        final Activity activity = getActivity();
        // Returning early leaves both options without click listeners, so tapping them does
        // nothing.
        if (context == null || activity == null) {
            return layout;
        }

        Bundle bundle = getArguments();
        // The argument is read on every view creation, so a recreated sheet parses the same JSON
        // again.
        if (bundle != null && bundle.getString("LIVE_MODEL") != null) {
            liveModel = LiveModel.fromJson(bundle.getString("LIVE_MODEL"));
        }

        layout.findViewById(R.id.mira_cast_textView).setOnClickListener(this::onMiraCastClick);
        layout.findViewById(R.id.web_caster_textView).setOnClickListener(this::onWebCasterClick);
        return layout;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Same expand-on-show setup as the other sheets: the sheet opens fully expanded and skips
        // the collapsed step when dragged down.
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(dialog1 -> {
            FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior behaviour = BottomSheetBehavior.from(bottomSheet);
                behaviour.setSkipCollapsed(true);
                behaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        return dialog;
    }
}
