/*
 * Builds the app's dialog fragments and decides which prompt bar, if any, to place in a screen's
 * container. Most show methods fill a Bundle with string or int values ("type", "KEY_DATA",
 * "LIVE_MODEL", "url", "window", a frame number) or with JSON from a model's toJson. They set it
 * as the fragment's arguments, then pass the fragment manager and the class name to the fragment's
 * y method. getPendingPromptKey and showModBar share four SharedPreferences files. The first reads
 * timestamps and flags there to pick a key; the second builds the bar for that key, and its click
 * listeners write the same preferences, so each click delays or ends the next prompt of that kind.
 * Two static fields stop the multi-player and update dialogs from being created again while they
 * hold an instance.
 */
package com.zallavan.livedrama.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.zallavan.livedrama.ads.AdManager;
import com.zallavan.livedrama.billing.BillingCache;
import com.zallavan.livedrama.billing.dialog.UpgradeDialogLauncher;
import com.zallavan.livedrama.helper.AppInfo;
import com.zallavan.livedrama.helper.AppUtils;
import com.zallavan.livedrama.helper.Navigator;
import com.zallavan.livedrama.helper.SettingsHelper;
import com.zallavan.livedrama.models.data.AppModel;
import com.zallavan.livedrama.models.data.LiveModel;
import com.zallavan.livedrama.models.data.TopicModel;
import com.zallavan.livedramb.R;

import java.util.ArrayList;
import java.util.Locale;

import m.a.a;

public class DialogNavigator {

    /**
     * Set on the first call to showMultiPlayerDialog; while it is non-null, later calls create
     * nothing. It is public, so other code can clear it; this class never does.
     */
    public static LiveFragmentDialog multiPlayerDialog;
    /**
     * Same guard for showUpdateDialog, but private and never set back to null here, so at most one
     * update dialog is created while this class's static state lives.
     */
    private static MessageDialog updateDialog;

    /**
     * Returns the first due prompt in fixed priority: KEY_MESSAGE_OF_DAY, KEY_UPGRADE, KEY_SHARE,
     * KEY_RATE, or null when none is due. It also writes: the first time a timed check runs, it
     * stores the current time as that check's start and falls through, so that prompt is due only
     * after a full interval. Because a due key returns at once, the later checks, including their
     * first-time seeding, are not reached on that call.
     */
    public static String getPendingPromptKey(Activity activity) {

        // The seen flag is stored under the link itself as the key, so a new link from remote
        // config counts as unseen even when an older link was marked true.
        if (SettingsHelper.getRemoteConfig(activity).getMessageOfDay().getLink() != null) {

            SharedPreferences sharedPreferences = activity.getSharedPreferences("KEY_MESSAGE_OF_DAY", Context.MODE_PRIVATE);
            if (!sharedPreferences.getBoolean(SettingsHelper.getRemoteConfig(activity).getMessageOfDay().getLink(), false)) {
                return "KEY_MESSAGE_OF_DAY";
            }
        }

        SharedPreferences preferences = activity.getSharedPreferences("KEY_UPGRADE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        long millis = preferences.getLong("KEY_UPGRADE_DATE_LASTSHOW", 0);

        long millis2 = System.currentTimeMillis();

        // Zero means nothing was stored yet, so the time is seeded instead of prompting on the
        // first run.
        if (millis == 0) {
            editor.putLong("KEY_UPGRADE_DATE_LASTSHOW", millis2);
            editor.apply();
        } else {

            // Due once a full day has passed: 24*60*60*1000 = 86,400,000 ms, so a time stored at
            // 1,000 becomes due when now >= 86,401,000.
            if (millis2 >= (millis + (60L * 60L * 24L * 1000L))) {
                return "KEY_UPGRADE";
            }
        }

        SharedPreferences preferences2 = activity.getSharedPreferences("KEY_SHARE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor2 = preferences2.edit();

        long millis3 = preferences2.getLong("KEY_SHARE_DATE_LASTSHOW", 0);
        long millis4 = System.currentTimeMillis();

        if (millis3 == 0) {
            editor2.putLong("KEY_SHARE_DATE_LASTSHOW", millis4);
            editor2.apply();
        } else {
            // Three-day interval: due 259,200,000 ms after the stored share time.
            if (millis4 >= (millis3 + (60L * 60L * 24L * 1000L * 3L))) {
                return "KEY_SHARE";
            }
        }

        SharedPreferences sharedPreferences3 = activity.getSharedPreferences("dramalive3", Context.MODE_PRIVATE);
        // Once the rate bar itself is tapped, dontshowagain becomes true and this whole check is
        // skipped from then on.
        boolean show = sharedPreferences3.getBoolean("dontshowagain", false);
        if (!show) {

            SharedPreferences.Editor editor3 = sharedPreferences3.edit();
            long first_launch = sharedPreferences3.getLong("date_firstlaunch", 0);
            long date_now = System.currentTimeMillis();

            if (first_launch == 0) {
                editor3.putLong("date_firstlaunch", date_now);
                editor3.apply();
            } else {
                // Two days, 172,800,000 ms, counted from date_firstlaunch, which the rate bar's OK
                // button resets to the click time.
                long expectedDays = 1000L * 60L * 60L * 24L * 2L;
                if (date_now >= (first_launch + expectedDays)) {
                    return "KEY_RATE";
                }
            }
        }

        return null;
    }

    /**
     * Reuses MessageDialog with type KEY_OLD_VERSIONS and passes data through unchanged under
     * KEY_DATA; a null activity does nothing.
     */
    public static void showOldVersionsDialog(Activity activity, String data, FragmentManager fm) {

        if (activity != null) {
            Bundle bundle = new Bundle();
            bundle.putString("type", "KEY_OLD_VERSIONS");
            bundle.putString("KEY_DATA", data);

            MessageDialog optionsDialog = new MessageDialog();
            optionsDialog.setArguments(bundle);
            optionsDialog.y(fm,
                    MessageDialog.class.getName());
        }
    }

    /**
     * Creates a BackgroundOptionsDialog with no arguments; the null-context check is its only
     * guard.
     */
    public static void showAboutDialog(Context context, FragmentManager fm) {

        if (context != null) {
            BackgroundOptionsDialog dialog = new BackgroundOptionsDialog();
            dialog.y(fm,
                    BackgroundOptionsDialog.class.getName());
        }
    }

    /**
     * A null liveModel is stored as a null string under LIVE_MODEL instead of being passed to
     * toJson, so the argument key is present but holds no value.
     */
    public static void showLiveInfoDialog(Context context, LiveModel liveModel, FragmentManager fm) {

        if (context != null) {
            Bundle bundle = new Bundle();
            if (liveModel == null) {
                bundle.putString("LIVE_MODEL", null);
            } else {
                bundle.putString("LIVE_MODEL", LiveModel.toJson(liveModel));
            }

            CastDialog live = new CastDialog();
            live.setArguments(bundle);
            live.y(fm,
                    CastDialog.class.getName());
        }
    }

    /**
     * Uses the same OptionsDialog class as showVideoQualityDialog; only the type value
     * channelsView tells the two apart. There is no context parameter, so there is no null check
     * either.
     */
    public static void showChannelsDialog(FragmentManager fm) {

        Bundle bundle = new Bundle();
        bundle.putString("type", "channelsView");

        OptionsDialog optionsDialog = new OptionsDialog();
        optionsDialog.setArguments(bundle);
        optionsDialog.y(fm,
                OptionsDialog.class.getName());
    }

    public static void showProfileDialog(Context context, FragmentManager fm) {

        if (context != null) {
            CouponDialog couponDialog = new CouponDialog();
            couponDialog.y(fm,
                    CouponDialog.class.getName());
        }
    }

    /**
     * MessageDialog picks its content from the type argument; here that is KEY_EXIT.
     */
    public static void showExitDialog(Context context, FragmentManager fm) {

        if (context != null) {
            Bundle bundle = new Bundle();
            bundle.putString("type", "KEY_EXIT");

            MessageDialog optionsDialog = new MessageDialog();
            optionsDialog.setArguments(bundle);
            optionsDialog.y(fm,
                    MessageDialog.class.getName());
        }
    }

    /**
     * Skips the dialog when remote config disables logout. If reading that config throws, the
     * message goes to a.a and the dialog is still shown.
     */
    public static void showLogoutDialog(Context context, FragmentManager fm) {

        if (context != null) {

            try {
                if(SettingsHelper.getRemoteConfig(context).isLogoutDisabled()){
                    return;
                }
            } catch (Throwable t){
                a.a("Nora_test: showUpdateDialog: error = %s", t.getMessage());
            }

            Bundle bundle = new Bundle();
            bundle.putString("type", "KEY_LOGOUT");

            MessageDialog optionsDialog = new MessageDialog();
            optionsDialog.setArguments(bundle);
            optionsDialog.y(fm,
                    MessageDialog.class.getName());
        }
    }

    /**
     * type and button reach the arguments only when the dialog is first created. While
     * multiPlayerDialog holds an instance, calls with other values change nothing.
     */
    public static void showMultiPlayerDialog(Context context, String type, int button, FragmentManager fm) {

        if (context != null) {

            if (multiPlayerDialog == null) {

                multiPlayerDialog = new LiveFragmentDialog();
                Bundle bundle = new Bundle();
                bundle.putString("type", type);
                bundle.putInt("KEY_MULTY_PLAYER_FRAME", button);
                multiPlayerDialog.setArguments(bundle);

                multiPlayerDialog.y(fm,
                        LiveFragmentDialog.class.getName());
            }

        }
    }

    /**
     * The window itself is never passed on, only whether it is null, stored as the string window
     * or as null. LiveLongClickDialog shows its light row only when that argument is non-null.
     */
    public static void showLiveLongClickDialog(Context context,
                                               LiveModel liveModel,
                                               Window window,
                                               FragmentManager fm) {

        if (context != null) {
            Bundle bundle = new Bundle();
            bundle.putString("LIVE_MODEL", LiveModel.toJson(liveModel));

            if (window == null) {
                bundle.putString("window", null);
            } else {
                bundle.putString("window", "window");
            }

            LiveLongClickDialog dialog = new LiveLongClickDialog();
            dialog.setArguments(bundle);
            dialog.y(fm,
                    LiveLongClickDialog.class.getName());

        }
    }

    /**
     * Adds at most one prompt bar to container. It returns silently when any guard fails: null
     * activity or container, upgrades enabled with a purchase on record, AdManager.shouldSkipAd
     * true for the showMODBar tag, or no prompt due. Each case wires two listeners: tapping the
     * bar's root runs the action and records it, while the OK button only records it. Both hide
     * the whole container, not just the bar.
     */
    public static void showModBar(Activity activity, FrameLayout container, FragmentManager fm) {

        if (activity == null) {
            return;
        }

        if (container == null) {
            return;
        }

        // Users with a cached purchase skip the bar only while the upgrade feature is enabled in
        // remote config.
        if (SettingsHelper.getRemoteConfig(activity).getUpgradeConfig().isEnabled()
                && BillingCache.hasPurchases(activity)) {
            return;
        }

        if (AdManager.shouldSkipAd(activity, "showMODBar")) {
            return;
        }

        // This call may seed the timestamps described in getPendingPromptKey, so just reaching
        // this point starts those intervals.
        String type = getPendingPromptKey(activity);

        if (type == null) {
            return;
        }

        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; the view joins the container only at the end, after a case has
        // set up its listeners.
        View view = layoutInflater.inflate(R.layout.view_mod_bar, null, false);

        RelativeLayout modBarContainer = view.findViewById(R.id.root);
        TextView modBarMessageText = view.findViewById(R.id.message_textView);
        ImageButton okButton = view.findViewById(R.id.ok_button);

        switch (type) {

            case "KEY_RATE":

                modBarMessageText.setText(activity.getText(R.string.rate_message));

                // Tapping the message opts out for good through dontshowagain and opens the app's
                // details page with ACTION_VIEW.
                modBarContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        container.setVisibility(View.GONE);
                        SharedPreferences sharedPreferences = activity.getSharedPreferences("dramalive3", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("dontshowagain", true);
                        editor.apply();

                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.zallavan.livedrama"));
                        activity.startActivity(intent);
                    }
                });
                // OK restarts the two-day wait instead of opting out.
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        container.setVisibility(View.GONE);
                        SharedPreferences sharedPreferences = activity.getSharedPreferences("dramalive3", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putLong("date_firstlaunch", System.currentTimeMillis());
                        editor.apply();
                    }
                });

                break;

            case "KEY_UPGRADE":

                modBarMessageText.setText(activity.getText(R.string.message_remove_ads_2));

                // Opening the upgrade flow and pressing OK both reset the one-day timer, so the
                // upgrade bar can come back a day later either way.
                modBarContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UpgradeDialogLauncher.show(activity, fm);
                        container.setVisibility(View.GONE);
                        SharedPreferences sharedPreferences = activity.getSharedPreferences("KEY_UPGRADE", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putLong("KEY_UPGRADE_DATE_LASTSHOW", System.currentTimeMillis());
                        editor.apply();
                    }
                });
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        container.setVisibility(View.GONE);
                        SharedPreferences sharedPreferences = activity.getSharedPreferences("KEY_UPGRADE", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putLong("KEY_UPGRADE_DATE_LASTSHOW", System.currentTimeMillis());
                        editor.apply();
                    }
                });
                break;

            case "KEY_SHARE":

                modBarMessageText.setText(activity.getText(R.string.about_message_share_2));

                // Both paths reset the three-day share timer; only the bar tap calls
                // AppUtils.shareApp.
                modBarContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.shareApp(activity);
                        container.setVisibility(View.GONE);
                        SharedPreferences sharedPreferences = activity.getSharedPreferences("KEY_SHARE", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putLong("KEY_SHARE_DATE_LASTSHOW", System.currentTimeMillis());
                        editor.apply();
                    }
                });
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        container.setVisibility(View.GONE);
                        SharedPreferences sharedPreferences = activity.getSharedPreferences("KEY_SHARE", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putLong("KEY_SHARE_DATE_LASTSHOW", System.currentTimeMillis());
                        editor.apply();
                    }
                });
                break;

            case "KEY_MESSAGE_OF_DAY":

                // Devices whose default language is ar get getArabicText; every other locale gets
                // getText.
                if (Locale.getDefault().getLanguage().equals("ar")) {
                    modBarMessageText.setText(SettingsHelper.getRemoteConfig(activity).getMessageOfDay().getArabicText());
                } else {
                    modBarMessageText.setText(SettingsHelper.getRemoteConfig(activity).getMessageOfDay().getText());
                }

                // Both paths mark the current link as seen under its own key. This ends the prompt
                // until remote config supplies a different link.
                modBarContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Navigator.openLink(activity, SettingsHelper.getRemoteConfig(activity).getMessageOfDay().getLink());
                        container.setVisibility(View.GONE);
                        SharedPreferences sharedPreferences = activity.getSharedPreferences("KEY_MESSAGE_OF_DAY", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean(SettingsHelper.getRemoteConfig(activity).getMessageOfDay().getLink(), true);
                        editor.apply();
                    }
                });
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        container.setVisibility(View.GONE);
                        SharedPreferences sharedPreferences = activity.getSharedPreferences("KEY_MESSAGE_OF_DAY", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean(SettingsHelper.getRemoteConfig(activity).getMessageOfDay().getLink(), true);
                        editor.apply();
                    }
                });
                break;

            default:
                return;

        }

        // Reached only after one of the four cases has set up its listeners. Those listeners hide
        // container, and this added view with it.
        container.addView(view);
    }

    public static void showFeedbackDialog(Context context, FragmentManager fm) {

        if (context != null) {
            NotificationTopicsDialog dialog = new NotificationTopicsDialog();
            dialog.y(fm,
                    NotificationTopicsDialog.class.getName());
        }
    }

    /**
     * The AppModel is turned into JSON with toJson and handed over as KEY_DATA for
     * AppDownloadDialog.
     */
    public static void showAppDetailsDialog(Context context, AppModel appModel, FragmentManager fm) {
        if (context != null) {

            Bundle bundle = new Bundle();
            bundle.putString("KEY_DATA", AppModel.toJson(appModel));

            AppDownloadDialog messageDialog = new AppDownloadDialog();
            messageDialog.setArguments(bundle);
            messageDialog.y(fm,
                    AppDownloadDialog.class.getName());
        }
    }

    /**
     * The whole list becomes one JSON string under KEY_DATA, next to the caller's type, for
     * TopicSelectionDialog.
     */
    public static void showTopicsDialog(Context context, String type, ArrayList<TopicModel> topicModels, FragmentManager fm) {
        if (context != null) {
            Bundle bundle = new Bundle();
            bundle.putString("type", type);
            bundle.putString("KEY_DATA", TopicModel.toJson(topicModels));

            TopicSelectionDialog topicDialog = new TopicSelectionDialog();
            topicDialog.setArguments(bundle);
            topicDialog.y(fm,
                    TopicSelectionDialog.class.getName());
        }
    }

    /**
     * Returns without a dialog when the installed version name equals the one in remote config. If
     * that comparison throws, the message goes to a.a and the method carries on toward the dialog.
     */
    public static void showUpdateDialog(Context context, FragmentManager fm) {

        if (context != null) {

            try {
                String packageVersion = AppInfo.getVersionName(context);
                if (packageVersion.equals(SettingsHelper.getRemoteConfig(context).getUpdateConfig().getVersionName())) {
                    return;
                }
            } catch (Throwable t) {
                a.a("Nora_test: showUpdateDialog: error = %s", t.getMessage());
            }

            // Only the first call that gets past the version check creates the MessageDialog;
            // updateDialog keeps it afterwards.
            if (updateDialog == null) {

                Bundle bundle = new Bundle();
                bundle.putString("type", "KEY_UPDATE");

                updateDialog = new MessageDialog();
                updateDialog.setArguments(bundle);
                updateDialog.y(fm,
                        MessageDialog.class.getName());
            }
        }
    }

    public static void showSettingsDialog(Context context, FragmentManager fm) {

        if (context != null) {
            VersionFeatureDialog featureDialog = new VersionFeatureDialog();
            featureDialog.y(fm,
                    VersionFeatureDialog.class.getName());
        }
    }

    public static void showVideoQualityDialog(FragmentManager fm) {

        Bundle bundle = new Bundle();
        bundle.putString("type", "videoQuality");

        OptionsDialog optionsDialog = new OptionsDialog();
        optionsDialog.setArguments(bundle);
        optionsDialog.y(fm,
                OptionsDialog.class.getName());

    }

    /**
     * The url is passed on as given, with no check for null or empty values here.
     */
    public static void showWebViewDialog(Context context, String url, FragmentManager fm) {

        if (context != null) {

            Bundle bundle = new Bundle();
            bundle.putString("url", url);


            WebViewDialog webViewDialog = new WebViewDialog();
            webViewDialog.setArguments(bundle);
            webViewDialog.y(fm,
                    WebViewDialog.class.getName());
        }
    }

    public static void showRateDialog(Context context, FragmentManager fm) {

        if (context != null) {
            CouponDialog2 couponDialog2 = new CouponDialog2();
            couponDialog2.y(fm,
                    CouponDialog2.class.getName());
        }
    }


}
