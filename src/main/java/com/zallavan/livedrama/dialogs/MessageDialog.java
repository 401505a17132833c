/*
 * Shows one bottom sheet whose title, body and button handlers are chosen by the "type" string in
 * its arguments, covering share, message of the day, rate, exit, update, logout and old-version
 * prompts. onCreateView reads that type into dialogType, and onDismiss later reads the same field
 * to write a per-type SharedPreferences record, so nothing is stored when the type argument was
 * missing. onCreateDialog only adjusts the sheet once it is shown. Button handlers reach outward
 * through Navigator, AppUtils, SettingsHelper and StartActivity, and most of them return early
 * when the fragment has no context or activity.
 */
package com.zallavan.livedrama.dialogs;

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
import com.zallavan.livedrama.activities.StartActivity;
import com.zallavan.livedrama.helper.AppInfo;
import com.zallavan.livedrama.helper.AppUtils;
import com.zallavan.livedrama.helper.Navigator;
import com.zallavan.livedrama.helper.SettingsHelper;
import com.zallavan.livedramb.R;

import java.util.Locale;

import m.a.a;

public class MessageDialog extends BottomSheetDialogFragment {

    /**
     * Set only in onCreateView from the "type" argument; it stays null when that argument is
     * absent, which makes both the content switch and onDismiss skip all type-specific work.
     */
    private String dialogType;

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Checked after super.onDismiss so the base dismissal runs whatever happens; the
        // SharedPreferences writes below need a context.
        if (getContext() == null || getActivity() == null || dialogType == null)
            return;

        switch (dialogType) {
            case "KEY_RATE": {
                // Stores the dismissal time under date_firstlaunch in the dramalive3 file, the
                // same file whose dontshowagain flag onRateOkClick sets.
                SharedPreferences.Editor edtTmp = getContext().getSharedPreferences("dramalive3", Context.MODE_PRIVATE).edit();
                edtTmp.putLong("date_firstlaunch", System.currentTimeMillis());
                edtTmp.apply();
                break;
            }
            case "KEY_MESSAGE_OF_DAY": {
                // remember that this message was shown
                SharedPreferences.Editor editor = getContext().getSharedPreferences("KEY_MESSAGE_OF_DAY", Context.MODE_PRIVATE).edit();
                // The preference key is the message link itself, so each distinct link gets its
                // own true flag; a new link from settings is a new key and starts unset.
                editor.putBoolean(SettingsHelper.getInstance(getContext()).getMessageOfDay().getLink(), true);
                editor.apply();
                break;
            }
            case "KEY_SHARE": {
                // save date
                SharedPreferences.Editor editor = getContext().getSharedPreferences("KEY_SHARE", Context.MODE_PRIVATE).edit();
                editor.putLong("KEY_SHARE_DATE_LASTSHOW", System.currentTimeMillis());
                editor.apply();
                break;
            }
        }
    }

    /**
     * Asks the system to uninstall the given package through ACTION_DELETE; EXTRA_RETURN_RESULT
     * makes the outcome come back to the activity's onActivityResult under request code 12.
     */
    private static void uninstallPackage(Activity activity, String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE);
        intent.setData(Uri.parse("package:" + packageName));
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        activity.startActivityForResult(intent, 12);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The base BottomSheetDialogFragment builds a BottomSheetDialog, which is why this cast
        // holds.
        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The sheet container is looked up only in the show listener, once the dialog's
                // views exist; if it is not found the behavior is left as it was.
                FrameLayout bottomSheet = dialog.findViewById(com.karumi.dexter.R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.c0(bottomSheet);
                    behavior.B0(true);
                    behavior.C0(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });
        return dialog;
    }

    private void onMessageOkClick(View view) {
        if (getContext() == null || getActivity() == null)
            return;

        // Opens the current message-of-the-day link, the same value onDismiss uses as its
        // preference key.
        Navigator.openLink(getContext(), SettingsHelper.getInstance(getContext()).getMessageOfDay().getLink());
        l();
    }

    private void onShareOkClick(View view) {
        if (getContext() == null || getActivity() == null)
            return;

        AppUtils.shareApp(getContext());
        l();
    }

    private void onExitOkClick(View view) {
        if (getContext() == null || getActivity() == null)
            return;

        // System.exit ends the whole process at once, so no further handler in this dialog runs
        // after it.
        System.exit(0);
    }

    private void onExitCancelClick(View view) {
        l();
    }

    private void onShareCancelClick(View view) {
        l();
    }

    private void onRateOkClick(View view) {
        if (getContext() == null || getActivity() == null)
            return;

        // Setting dontshowagain here is separate from the timestamp onDismiss writes to the same
        // file for KEY_RATE.
        SharedPreferences pref = getContext().getSharedPreferences("dramalive3", Context.MODE_PRIVATE);
        SharedPreferences.Editor edtTmp = pref.edit();
        edtTmp.putBoolean("dontshowagain", true);
        edtTmp.apply();

        // The store page is built from this fixed package name, not from the running app's own
        // package.
        final String app_package_name = "com.zallavan.livedrama";

        final Intent intent = new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse("https://play.google.com/store/apps/details?id=" + app_package_name));

        startActivity(intent);
        l();
    }

    private void onRateCancelClick(View view) {
        l();
    }

    private void onUpdateOkClick(View view) {
        if (getContext() == null || getActivity() == null)
            return;

        try {
            // Starts from the primary update URL and swaps to the alternative one when AppInfo
            // reports that the install did not come from the primary store.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(SettingsHelper.getInstance(getContext()).getUpdateInfo().getUpdateUrl()));

            if (!AppInfo.isPrimaryStore(getContext())) {
                i = new Intent(Intent.ACTION_VIEW, Uri.parse(SettingsHelper.getInstance(getContext()).getUpdateInfo().getAlternativeUpdateUrl()));
            }

            // Added before startActivity so the URL can open in its own task.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);

            // a forced update keeps the dialog open
            if (!SettingsHelper.getInstance(getContext()).getUpdateInfo().isForceUpdate()) {
                l();
            }

        } catch (Throwable e) {
            // Any failure above, such as a missing URL or no app able to open it, is only logged.
            a.a("Lana_test: UpdateDialog: onCreateDialog: error = %s", e.getMessage());
        }
    }

    private void onUpdateCancelClick(View view) {
        l();
    }

    private void onOldVersionsOkClick(Bundle arguments, View view) {
        if (getContext() == null || getActivity() == null)
            return;

        // KEY_DATA carries the package name to remove; without it the uninstall is skipped but the
        // rest of the handler still runs.
        if (arguments != null && arguments.getString("KEY_DATA") != null)
            MessageDialog.uninstallPackage(getActivity(), arguments.getString("KEY_DATA"));

        l();
    }

    private void onOldVersionsCancelClick(View view) {
        if (getContext() == null || getActivity() == null)
            return;

        l();
        // Startup on StartActivity resumes only through this cancel path; the OK path starts the
        // uninstall instead.
        StartActivity.getInstance().continueStartup();
    }

    private void onLogoutOkClick(View view) {
        if (getContext() == null || getActivity() == null)
            return;

        // Logs out before goToStart launches StartActivity and finishes the host activity.
        AppUtils.logout(getContext());
        Navigator.goToStart(getContext(), getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates through the activity's LayoutInflater service instead of the inflater passed
        // in; requireActivity throws IllegalStateException when the fragment is not attached.
        LayoutInflater vi = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = vi.inflate(R.layout.dialog_mod, container, false);

        // Without a context the bare layout is returned with its default texts and no listeners.
        if (getContext() == null || getActivity() == null)
            return rootView;

        final TextView txvTitle = rootView.findViewById(R.id.title_textView);
        final TextView txvBody = rootView.findViewById(R.id.body_textView);
        final Button btnOk = rootView.findViewById(R.id.ok_button);
        final Button btnCancel = rootView.findViewById(R.id.cancel_button);
        final Bundle arguments = getArguments();

        // Only a non-null type replaces dialogType; a missing type leaves the layout unfilled.
        if (arguments != null && arguments.getString("type") != null) {
            dialogType = arguments.getString("type");
        }

        if (dialogType != null) {
            switch (dialogType) {
                case "KEY_SHARE": {
                    txvTitle.setText(getText(R.string.about_message_share));
                    txvBody.setText(getText(R.string.about_message_share_2));
                    btnOk.setOnClickListener(this::onShareOkClick);
                    btnCancel.setOnClickListener(this::onShareCancelClick);
                    break;
                }
                case "KEY_MESSAGE_OF_DAY": {
                    txvTitle.setText(getText(com.wang.avi.R.string.app_name));

                    // Only Arabic has its own text here; every other language, French included,
                    // gets the default message. Only the OK button gets a handler for this type.
                    if (Locale.getDefault().getLanguage().equals("ar")) {
                        txvBody.setText(SettingsHelper.getInstance(getContext()).getMessageOfDay().getMessageAr());
                    } else {
                        txvBody.setText(SettingsHelper.getInstance(getContext()).getMessageOfDay().getMessage());
                    }

                    btnOk.setOnClickListener(this::onMessageOkClick);
                    break;
                }
                case "KEY_RATE": {
                    txvTitle.setText(getText(R.string.rate_title_message));
                    txvBody.setText(getText(R.string.rate_message));
                    btnOk.setOnClickListener(this::onRateOkClick);
                    btnCancel.setOnClickListener(this::onRateCancelClick);
                    break;
                }
                case "KEY_EXIT": {
                    txvTitle.setText(getText(com.wang.avi.R.string.app_name));
                    txvBody.setText(getText(R.string.message_confirm_exit));
                    btnOk.setOnClickListener(this::onExitOkClick);
                    btnCancel.setOnClickListener(this::onExitCancelClick);
                    break;
                }
                case "KEY_UPDATE": {
                    txvTitle.setText(getText(R.string.about_message_app_name));

                    // Picks the body by device language: "ar" gives the Arabic text, "fr" the
                    // French text, and anything else, such as "de", the default text.
                    if (Locale.getDefault().getLanguage().equals("ar")) {
                        txvBody.setText(SettingsHelper.getInstance(getContext()).getUpdateInfo().getUpdateMessageAr());
                    } else if (Locale.getDefault().getLanguage().equals("fr")) {
                        txvBody.setText(SettingsHelper.getInstance(getContext()).getUpdateInfo().getUpdateMessageFr());
                    } else {
                        txvBody.setText(SettingsHelper.getInstance(getContext()).getUpdateInfo().getUpdateMessage());
                    }

                    btnOk.setOnClickListener(this::onUpdateOkClick);

                    // A forced update hides the cancel button, so OK is the only visible action;
                    // the cancel listener is still attached below.
                    if (SettingsHelper.getInstance(getContext()).getUpdateInfo().isForceUpdate()) {
                        v(false);
                        btnCancel.setVisibility(View.GONE);
                    }

                    btnCancel.setOnClickListener(this::onUpdateCancelClick);
                    break;
                }
                case "KEY_LOGOUT": {
                    txvTitle.setText(getText(R.string.message_fg_expired_title));
                    txvBody.setText(getText(R.string.message_fg_expired_body));
                    btnOk.setOnClickListener(this::onLogoutOkClick);
                    // The logout prompt hides cancel, leaving OK as the only visible button.
                    v(false);
                    btnCancel.setVisibility(View.GONE);
                    break;
                }
                case "KEY_OLD_VERSIONS": {
                    txvTitle.setText(getText(R.string.delete_version_title_message));
                    txvBody.setText(getText(R.string.delete_version_message));
                    // A lambda is used so the arguments bundle read above reaches the handler
                    // together with the clicked view.
                    btnOk.setOnClickListener(v -> this.onOldVersionsOkClick(arguments, v));
                    btnCancel.setOnClickListener(this::onOldVersionsCancelClick);
                    break;
                }
            }
        }


        return rootView;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        // Inflates the same dialog_mod layout as onCreateView as the dialog's content; the content
        // view's parent gets a transparent background so only the layout's own drawing shows.
        final View contentView = View.inflate(getContext(), R.layout.dialog_mod, null);
        dialog.setContentView(contentView);
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }
}
