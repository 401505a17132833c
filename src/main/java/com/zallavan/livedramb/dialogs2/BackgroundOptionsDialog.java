/*
 * Bottom sheet with three ways to set the app background: pick a gallery image, pick a solid
 * colour, or go back to the default. Each choice first closes the sheet. The gallery choice then
 * hands off to the image picker. The colour choice opens a colour wheel, and the default choice
 * writes the setting at once. The colour and default paths both read the local settings from
 * SettingsStore, change the background field and save it back. They then ask the running
 * HomeActivity, if there is one, to re-apply its window style so the change shows straight away.
 * The sheet opens fully expanded.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.activities.HomeActivity;
import com.zallavan.livedramb.models.data.LocalSettingsModel;
import com.zallavan.livedramb.util.ImagePicker;
import com.zallavan.livedramb.util.SettingsStore;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

public class BackgroundOptionsDialog extends BottomSheetDialogFragment {
    private void onGalleryClick(View v) {
        // The context and activity checks let a late click, arriving after the fragment has
        // detached, do nothing instead of reaching a null host.
        if (getContext() != null && getActivity() != null) {
            // The sheet is dismissed before the picker is launched, so it is not left open behind
            // the picker.
            dismiss();
            ImagePicker.pickImage(getContext(), getActivity(), 2);
        }
    }

    private void onColorClick(View v) {
        if (getContext() != null && getActivity() != null) {
            dismiss();
            // showColorPicker is static and captures only the context, so its OK handler does not
            // depend on this fragment, which is already dismissed by then.
            showColorPicker(getContext());
        }
    }

    private void onDefaultClick(View v) {
        if (getContext() != null && getActivity() != null) {
            dismiss();
            // An empty value restores the default background
            LocalSettingsModel localSettings = SettingsStore.getLocalSettings(getContext());
            localSettings.setBackground("");
            SettingsStore.saveLocalSettings(getContext(), localSettings);
            // getInstance can return null when that screen is not available; the new value is
            // still saved, but nothing is restyled here.
            if (HomeActivity.getInstance() != null) {
                HomeActivity.getInstance().applyWindowStyle();
            }
        }
    }

    /**
     * Builds a FLOWER-style colour wheel with density 12, starting at red. On OK, the chosen ARGB
     * int is stored as its signed decimal string. For example, opaque red 0xFFFF0000 is saved as
     * "-65536", because the top alpha bit makes the int negative. The Cancel listener is empty, so
     * cancelling only closes the picker and leaves the settings untouched.
     */
    private static void showColorPicker(final Context context) {
        ColorPickerDialogBuilder builder = ColorPickerDialogBuilder.with(context);
        builder.setTitle(context.getResources().getString(R.string.message_choose_color));
        builder.initialColor(Color.RED);
        builder.wheelType(ColorPickerView.WHEEL_TYPE.FLOWER);
        builder.density(12);
        builder.setPositiveButton(context.getResources().getString(R.string.message_ok), new ColorPickerClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int color, Integer[] colors) {
                LocalSettingsModel localSettings = SettingsStore.getLocalSettings(context);
                localSettings.setBackground(Integer.toString(color));
                SettingsStore.saveLocalSettings(context, localSettings);
                if (HomeActivity.getInstance() != null) {
                    HomeActivity.getInstance().applyWindowStyle();
                }
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.message_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.build().show();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflater is taken from the activity's system service rather than the one passed in.
        // The layout is not attached to container because the dialog attaches it itself.
        LayoutInflater layoutInflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = layoutInflater.inflate(R.layout.dialog_background_options, container, false);

        TextView galleryTv = layout.findViewById(R.id.gallery_textView);
        galleryTv.setOnClickListener(this::onGalleryClick);

        TextView appleTv = layout.findViewById(R.id.color_textView);
        appleTv.setOnClickListener(this::onColorClick);

        TextView defaultTv = layout.findViewById(R.id.default_textView);
        defaultTv.setOnClickListener(this::onDefaultClick);

        return layout;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The cast holds because BottomSheetDialogFragment creates a BottomSheetDialog. The sheet
        // container is looked up in the show listener, once the dialog is on screen. skipCollapsed
        // makes a downward drag hide the sheet instead of stopping at peek height.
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
