/*
 * Bottom sheet with three ways to set the stored background: from the gallery, from a color
 * picker, or back to the default. Each click handler returns early when the fragment has no
 * context or activity, calls l(), then acts. The color and default paths load LocalSettingsModel
 * through SettingsHelper, change only its background value and save it back. They then ask the
 * HomeActivity instance, if one exists, to refresh its layout. onCreateDialog adds a show listener
 * that sets up the sheet's BottomSheetBehavior each time it is displayed.
 */
package com.zallavan.livedrama.dialogs;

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

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zallavan.livedrama.activities.HomeActivity;
import com.zallavan.livedrama.helper.GalleryHelper;
import com.zallavan.livedrama.helper.SettingsHelper;
import com.zallavan.livedrama.models.data.LocalSettingsModel;
import com.zallavan.livedramb.R;

import e.c.a.c_2;
import e.c.a.k.a;
import e.c.a.k.b;

public class BackgroundOptionsDialog extends BottomSheetDialogFragment {

    /**
     * Both the context and the activity are checked before l(), because GalleryHelper.openGallery
     * needs both of them.
     */
    private void onGalleryClick(View view) {
        if (getContext() == null || getActivity() == null) {
            return;
        }
        l();
        GalleryHelper.openGallery(getContext(), getActivity(), 2);
    }

    private void onColorClick(View view) {
        if (getContext() == null || getActivity() == null) {
            return;
        }
        l();
        Context context = getContext();
        showColorPicker(context);
    }

    /**
     * Stores an empty background string with the same load, change and save steps as the color
     * picker callback, so the other fields of the loaded model are saved back as they were read.
     */
    private void onDefaultClick(View view) {
        if (getContext() == null || getActivity() == null) {
            return;
        }
        l();
        LocalSettingsModel localSettings = SettingsHelper.getLocalSettings(getContext());
        localSettings.setBackground("");
        SettingsHelper.saveLocalSettings(getContext(), localSettings);
        // The setting is saved even when getInstance() returns null; only the refresh is skipped.
        if (HomeActivity.getInstance() != null) {
            HomeActivity.getInstance().refreshLayout();
        }
    }

    // Lets the user pick a background color and stores it in the local settings
    private static void showColorPicker(Context context) {
        b builder = b
                .m(context);
        builder.k(context.getResources().getString(R.string.message_choose_color));
        builder.g(Color.RED);
        builder.l(c_2.c_3.FLOWER);
        builder.c(12);
        // The OK callback saves the chosen color as its decimal int text. Color.RED (0xFFFF0000)
        // would be saved as "-65536", because the top alpha bit makes the int negative.
        builder.j(context.getResources().getString(R.string.message_ok), new a() {
            @Override
            public void a(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                // context is the one passed into this static method, so the save does not depend
                // on the fragment still being attached when the user confirms.
                LocalSettingsModel localSettings = SettingsHelper.getLocalSettings(context);
                localSettings.setBackground(Integer.toString(selectedColor));
                SettingsHelper.saveLocalSettings(context, localSettings);
                if (HomeActivity.getInstance() != null) {
                    HomeActivity.getInstance().refreshLayout();
                }
            }
        });

        // The cancel listener is empty, so cancelling leaves the stored background as it was.
        builder.i(context.getResources().getString(R.string.message_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.b().show();
    }

    /**
     * Inflates through the activity's LAYOUT_INFLATER_SERVICE rather than the inflater passed in,
     * so requireActivity() throws if the fragment has no activity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LayoutInflater li = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.dialog_background_options, container, false);

        TextView galleryTextView = view.findViewById(R.id.gallery_textView);
        galleryTextView.setOnClickListener(this::onGalleryClick);
        TextView colorTextView = view.findViewById(R.id.color_textView);
        colorTextView.setOnClickListener(this::onColorClick);
        TextView defaultTextView = view.findViewById(R.id.default_textView);
        defaultTextView.setOnClickListener(this::onDefaultClick);

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * The show listener runs on every display and looks the sheet container up by id. If the
     * container is absent, no B0 or C0 call is made.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog1) {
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
