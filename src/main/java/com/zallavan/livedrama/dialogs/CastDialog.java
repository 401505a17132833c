/*
 * Bottom sheet with two casting choices: a mira cast entry that opens the Wi-Fi display settings,
 * and a web caster entry that passes a LiveModel to AppUtils. The model arrives as JSON in the
 * "LIVE_MODEL" argument and is parsed in onCreateView. The web entry can cast only if that
 * argument was set before the sheet was shown.
 */
package com.zallavan.livedrama.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zallavan.livedrama.helper.AppUtils;
import com.zallavan.livedrama.models.data.LiveModel;
import com.zallavan.livedramb.R;

public class CastDialog extends BottomSheetDialogFragment {

    /**
     * Stays null when the argument is missing; onWebCastClick then shows the web caster limit
     * message instead of casting.
     */
    private LiveModel liveModel;

    /**
     * Here l() comes after the action, whereas BackgroundOptionsDialog calls it first.
     */
    private void onMiraCastClick(View view) {
        if (getContext() == null || getActivity() == null) {
            return;
        }
        AppUtils.openWifiDisplaySettings(getContext(), getActivity());
        l();
    }

    private void onWebCastClick(View view) {
        if (getContext() == null || getActivity() == null) {
            return;
        }
        // Both branches fall through to l(), whether casting started or only the toast appeared.
        if (liveModel == null) {
            Toast.makeText(getContext(), getText(R.string.message_web_caster_limit), Toast.LENGTH_LONG).show();
        } else {
            AppUtils.castVideoToWebCaster(getContext(), getActivity(), liveModel);
        }
        l();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LayoutInflater li = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.dialog_cast, container, false);

        // Listeners are attached only when the fragment is attached; otherwise the view is
        // returned with entries that do nothing on click.
        if (getContext() != null && getActivity() != null) {

            Bundle b = getArguments();
            // A null on the first getString skips parsing, so fromJson never receives null from
            // this call.
            if (b != null && b.getString("LIVE_MODEL") != null) {
                liveModel = LiveModel.fromJson(b.getString("LIVE_MODEL"));
            }

            view.findViewById(R.id.mira_cast_textView).setOnClickListener(this::onMiraCastClick);
            view.findViewById(R.id.web_caster_textView).setOnClickListener(this::onWebCastClick);

        }

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog1) {
                // Same sheet setup as the other dialogs in this package: the container is found
                // when the sheet is shown, and its behavior gets B0(true) and C0(3).
                FrameLayout bottomSheet = dialog.findViewById(com.karumi.dexter.R.id.design_bottom_sheet);

                if (bottomSheet != null) {
                    BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);

                    behavior.B0(true);
                    behavior.C0(3);

                }
            }
        });
        return dialog;
    }

}
