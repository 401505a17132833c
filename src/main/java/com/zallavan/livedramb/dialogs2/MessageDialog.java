/*
 * Shows one bottom-sheet message whose text and button actions depend on the "type" string in its
 * arguments: deleting an old app version, a message of the day, share, update, exit, rate or
 * logout. onCreateView inflates the layout and stores the type in dialogType. It then fills the
 * title and body and binds the ok and cancel buttons to the matching handler. onDismiss reads the
 * same dialogType to save per-type state in shared preferences, and onCreateDialog makes the sheet
 * open fully expanded.
 */
package com.zallavan.livedramb.dialogs2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.activities.StartActivity;
import com.zallavan.livedramb.util.AppUtils;
import com.zallavan.livedramb.util.DeviceUtils;
import com.zallavan.livedramb.util.Navigator;
import com.zallavan.livedramb.util.SettingsStore;

import java.util.Locale;

import timber.log.Timber;

public class MessageDialog extends BottomSheetDialogFragment {

    /**
     * Set in onCreateView from the "type" argument and read again in onDismiss; while it is null
     * no buttons are bound and dismissal stores nothing.
     */
    private String dialogType;

    /**
     * Starts the system uninstall flow for pkgName through ACTION_DELETE on a package: URI;
     * EXTRA_RETURN_RESULT asks for the outcome to come back to the activity's onActivityResult
     * under request code 12.
     */
    private static void uninstallPackage(Activity activity, String pkgName) {
        Intent intent = new Intent(Intent.ACTION_DELETE);
        intent.setData(Uri.parse("package:" + pkgName));
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        activity.startActivityForResult(intent, 12);
    }

    private void onMessageOfDayClick(View v) {
        if (getContext() == null || getActivity() == null) {
            return;
        }
        // Opens the message-of-the-day link from the stored settings, then dismisses, which makes
        // onDismiss record this link as shown.
        Navigator.openUrl(getContext(), SettingsStore.getSettings(getContext()).getModModel().getModUrl());
        this.dismiss();
    }

    private void onShareClick(View v) {
        if (getContext() == null || getActivity() == null) {
            return;
        }
        AppUtils.shareApp(getContext());
        this.dismiss();
    }

    private void onExitClick(View v) {
        if (getContext() == null || getActivity() == null) {
            return;
        }
        // Ends the whole process instead of dismissing the sheet; the exit type has no onDismiss
        // bookkeeping.
        System.exit(0);
    }

    private void onExitCancelClick(View v) {
        this.dismiss();
    }

    private void onShareCancelClick(View v) {
        this.dismiss();
    }

    private void onRateClick(View v) {
        if (getContext() == null || getActivity() == null) {
            return;
        }

        // Sets dontshowagain in the same preferences file where onDismiss, run by the dismiss
        // below, also stamps date_firstlaunch.
        SharedPreferences prefs = getContext().getSharedPreferences("dramalive3", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("dontshowagain", true);
        editor.apply();
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.zallavan.livedramb")));
        this.dismiss();
    }

    private void onRateCancelClick(View v) {
        this.dismiss();
    }

    private void onUpdateClick(View v) {
        if (getContext() == null || getActivity() == null) {
            return;
        }
        try {

            Intent i = new Intent(Intent.ACTION_VIEW);
            // Starts with the store update URL and replaces it with getUpdateUrlDirect when
            // DeviceUtils.isStoreVersion returns false.
            i.setData(Uri.parse(SettingsStore.getSettings(getContext()).getAppVersionModel().getUpdateUrl()));
            if (!DeviceUtils.isStoreVersion(getContext())) {
                i.setData(Uri.parse(SettingsStore.getSettings(getContext()).getAppVersionModel().getUpdateUrlDirect()));
            }
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);

            // a forced update keeps the dialog open
            if (!SettingsStore.getSettings(getContext()).getAppVersionModel().isForceUpdate()) {
                this.dismiss();
            }

        } catch (Throwable th) {
            Timber.d("Lana_test: UpdateDialog: onCreateDialog: error = %s", th.getMessage());
        }

    }

    private void onUpdateCancelClick(View v) {
        this.dismiss();
    }

    /**
     * The arguments come from the lambda in onCreateView; KEY_DATA holds the package name to
     * uninstall, and without it the sheet just closes.
     */
    private void onDeleteVersionClick(Bundle arguments, View view) {
        if (getContext() == null || getActivity() == null) {
            return;
        }

        if (arguments != null && arguments.getString("KEY_DATA") != null) {
            MessageDialog.uninstallPackage(getActivity(), arguments.getString("KEY_DATA"));
        }
        this.dismiss();
    }

    private void onDeleteCancelClick(View v) {
        if (getContext() == null || getActivity() == null) {
            return;
        }

        // Closes the prompt, then asks the StartActivity instance from getInstance to continue to
        // its next screen.
        this.dismiss();
        StartActivity.getInstance().navigateToNextScreen();
    }

    private void onLogoutClick(View v) {
        if (getContext() == null || getActivity() == null) {
            return;
        }

        // Clears the login, then starts StartActivity and finishes the host activity; the sheet is
        // not dismissed here, and the logout type makes it non-cancelable.
        AppUtils.logout(getContext());
        Navigator.openStart(getContext(), getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // requireActivity throws IllegalStateException when the fragment has no activity, before
        // the null check below is reached.
        View rootView = ((LayoutInflater) requireActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_mod, viewGroup, false);

        if (getContext() == null || getActivity() == null) {
            return rootView;
        }

        TextView title = rootView.findViewById(R.id.title_textView);
        TextView message = rootView.findViewById(R.id.body_textView);
        Button okButton = rootView.findViewById(R.id.ok_button);
        Button cancelButton = rootView.findViewById(R.id.cancel_button);

        // A missing or null type leaves dialogType unchanged; if it is still null the bare layout
        // is returned with no listeners.
        Bundle arguments = getArguments();
        if (arguments != null && arguments.getString("type") != null) {
            dialogType = arguments.getString("type");
        }

        if (dialogType == null) {
            return rootView;
        }

        switch (dialogType) {
            case "KEY_OLD_VERSIONS":
                title.setText(getText(R.string.delete_version_title_message));
                message.setText(getText(R.string.delete_version_message));
                // The lambda captures the arguments bundle so the ok handler can read KEY_DATA.
                okButton.setOnClickListener((v) -> this.onDeleteVersionClick(arguments, v));
                cancelButton.setOnClickListener(this::onDeleteCancelClick);
                break;
            case "KEY_MESSAGE_OF_DAY":
                title.setText(getText(R.string.app_name));
                // Arabic locales get the Arabic text and all others the English one; only the ok
                // button gets a listener for this type.
                if (Locale.getDefault().getLanguage().equals("ar")) {
                    message.setText(SettingsStore.getSettings(getContext()).getModModel().getModAr());
                } else {
                    message.setText(SettingsStore.getSettings(getContext()).getModModel().getModEn());
                }
                okButton.setOnClickListener(this::onMessageOfDayClick);
                break;
            case "KEY_SHARE":
                title.setText(getText(R.string.about_message_share));
                message.setText(getText(R.string.about_message_share_2));
                okButton.setOnClickListener(this::onShareClick);
                cancelButton.setOnClickListener(this::onShareCancelClick);
                break;
            case "KEY_UPDATE":
                title.setText(getText(R.string.about_message_app_name));
                // Picks text by the default locale's language code: "ar", then "fr", else the
                // default message; a fr_CA device, for example, has language "fr" and shows
                // getUpdateMessageFr.
                if (Locale.getDefault().getLanguage().equals("ar")) {
                    message.setText(SettingsStore.getSettings(getContext()).getAppVersionModel().getUpdateMessageAr());
                } else if (Locale.getDefault().getLanguage().equals("fr")) {
                    message.setText(SettingsStore.getSettings(getContext()).getAppVersionModel().getUpdateMessageFr());
                } else {
                    message.setText(SettingsStore.getSettings(getContext()).getAppVersionModel().getUpdateMessage());
                }
                okButton.setOnClickListener(this::onUpdateClick);

                // For a forced update, back presses and outside taps cannot close the sheet and
                // cancel is hidden, leaving only the update button, which then keeps the sheet
                // open.
                if (SettingsStore.getSettings(getContext()).getAppVersionModel().isForceUpdate()) {
                    this.setCancelable(false);
                    cancelButton.setVisibility(View.GONE);
                }

                cancelButton.setOnClickListener(this::onUpdateCancelClick);
                break;
            case "KEY_EXIT":
                title.setText(getText(R.string.app_name));
                message.setText(getText(R.string.message_confirm_exit));
                okButton.setOnClickListener(this::onExitClick);
                cancelButton.setOnClickListener(this::onExitCancelClick);
                break;
            case "KEY_RATE":
                title.setText(getText(R.string.rate_title_message));
                message.setText(getText(R.string.rate_message));
                okButton.setOnClickListener(this::onRateClick);
                cancelButton.setOnClickListener(this::onRateCancelClick);
                break;
            case "KEY_LOGOUT":
                title.setText(getText(R.string.message_fg_expired_title));
                message.setText(getText(R.string.message_fg_expired_body));
                okButton.setOnClickListener(this::onLogoutClick);
                this.setCancelable(false);
                cancelButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Runs for every dismissal, whether by button, back press or outside tap.
        super.onDismiss(dialogInterface);

        if (getContext() == null || getActivity() == null || dialogType == null) {
            return;
        }

        switch (dialogType) {
            case "KEY_RATE":
                SharedPreferences prefs = getContext().getSharedPreferences("dramalive3", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // Resets date_firstlaunch to now whenever the rate sheet closes, including after
                // the user rated.
                editor.putLong("date_firstlaunch", System.currentTimeMillis());
                editor.apply();
                break;
            case "KEY_MESSAGE_OF_DAY":
                SharedPreferences messageShown = getContext().getSharedPreferences("KEY_MESSAGE_OF_DAY", Context.MODE_PRIVATE);
                SharedPreferences.Editor messageEdit = messageShown.edit();
                // The current URL itself is the boolean key, in a file named after the type, so a
                // new URL counts as not yet shown.
                messageEdit.putBoolean(SettingsStore.getSettings(getContext()).getModModel().getModUrl(), true);
                messageEdit.apply();
                break;
            case "KEY_SHARE":
                SharedPreferences prefs1 = getContext().getSharedPreferences("KEY_SHARE", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor1 = prefs1.edit();
                // Stores when the share prompt last closed, in milliseconds since the epoch.
                editor1.putLong("KEY_SHARE_DATE_LASTSHOW", System.currentTimeMillis());
                editor1.apply();
                break;
            default:
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The Material sheet container is looked up when the dialog is shown, after its
                // content has been set.
                FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    // open the sheet fully expanded
                    BottomSheetBehavior<FrameLayout> bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                    // With the collapsed state skipped, dragging down hides the sheet instead of
                    // stopping at the peek height.
                    bottomSheetBehavior.setSkipCollapsed(true);
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });
        return dialog;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {

        // Sets a fresh dialog_mod view as the content and clears the parent container's
        // background, so only the layout's own background shows.
        View contentView = View.inflate(getContext(), R.layout.dialog_mod, null);
        dialog.setContentView(contentView);

        View parent = (View) contentView.getParent();
        parent.setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }
}
