/*
 * Opens the app's dialog fragments and fills a banner bar, all through static methods that take a
 * context or activity and a FragmentManager. Most methods build a fresh dialog and put its inputs
 * into an arguments Bundle: a "type" string, JSON from the model classes, or plain strings. They
 * then show it with the dialog's class name as the fragment tag. pickPromptKey reads timestamps
 * and flags from several SharedPreferences files to choose which banner is due. showModBar renders
 * that banner, and its click handlers write back the same preferences, so the next pick sees the
 * new state. Two static fields keep the multi-player and update dialogs from opening again while
 * they are set.
 */
package com.zallavan.livedramb.dialogs2;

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

import com.zallavan.livedramb.R;
import com.zallavan.livedramb.ads.AdHelper;
import com.zallavan.livedramb.premium.PremiumUtils;
import com.zallavan.livedramb.premium.ui.PremiumDialogLauncher;
import com.zallavan.livedramb.util.Navigator;
import com.zallavan.livedramb.util.AppUtils;
import com.zallavan.livedramb.util.SettingsStore;
import com.zallavan.livedramb.util.DeviceUtils;
import com.zallavan.livedramb.models.data.AppModel;
import com.zallavan.livedramb.models.data.LiveModel;
import com.zallavan.livedramb.models.data.TopicModel;

import java.util.ArrayList;
import java.util.Locale;

import timber.log.Timber;

public class DialogLauncher {

    /**
     * Holds the multi-player dialog once it is shown. While it is non-null, showMultiPlayerDialog
     * does nothing, so it must be set back to null before that dialog can open again. Being public
     * and static, it outlives any single activity.
     */
    public static LiveFragmentDialog multiPlayerDialog;
    /**
     * Set on the first call of showUpdateDialog that gets past the version check, and never
     * cleared in this class. The update dialog is therefore built at most once while the class
     * stays loaded.
     */
    private static MessageDialog updateDialog;
    /**
     * Returns the banner key that is due, or null. It checks in a fixed priority: message of the
     * day, then upgrade, then share, then rate. The first due key wins and the later checks do not
     * run. The upgrade, share and rate checks each store the current time on their first run and
     * fire only on a later call once their interval has passed, so a fresh install gets no timed
     * banner on the first call. If the message-of-the-day check returns early, the later
     * timestamps are not recorded on that call.
     */
    public static String pickPromptKey(Activity activity) {
        // MESSAGE OF DAY
        if (SettingsStore.getSettings(activity).getModModel().getModUrl() != null) {
            // The message-of-the-day flag is keyed by the URL itself. A new URL from the settings
            // reads false and the message shows. A URL already tapped or closed in showModBar
            // reads true.
            SharedPreferences dontshowagain = activity.getSharedPreferences("KEY_MESSAGE_OF_DAY", Context.MODE_PRIVATE);
            boolean downloaded = dontshowagain.getBoolean(SettingsStore.getSettings(activity).getModModel().getModUrl(), false);
            if (!downloaded) {
                return "KEY_MESSAGE_OF_DAY";
            }
        }
        // SHOW UPGRADE
        //shared preferences for upgrade
        SharedPreferences dontshowagainUpgrade = activity.getSharedPreferences("KEY_UPGRADE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorUpgrade = dontshowagainUpgrade.edit();

        long dateLastShownUpgrade = dontshowagainUpgrade.getLong("KEY_UPGRADE_DATE_LASTSHOW", 0); //get last date answer
        long currentDateUpgrade = System.currentTimeMillis(); //get current date
        // A stored 0 means the timestamp was never set. The current time is saved, and control
        // moves on to the share check without firing.
        if (dateLastShownUpgrade == 0) {
            editorUpgrade.putLong("KEY_UPGRADE_DATE_LASTSHOW", currentDateUpgrade);
            editorUpgrade.apply();
        } else {
            //one day since last shown
            if (currentDateUpgrade >= dateLastShownUpgrade + (24 * 3600 * 1000)) {
                return "KEY_UPGRADE";
            }
        }
        //-----------------------------------------------------------------------------------------
        //SHOW SHARE
        //-----------------------------------------------------------------------------------------
        SharedPreferences dontshowagainShare = activity.getSharedPreferences("KEY_SHARE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorShare = dontshowagainShare.edit();
        long dateLastShownShare = dontshowagainShare.getLong("KEY_SHARE_DATE_LASTSHOW", 0); //get last date answer
        long currentDateShare = System.currentTimeMillis(); //get current date
        // Same first-run rule as the upgrade check: save the time now and let the rate check run.
        if (dateLastShownShare == 0) {
            editorShare.putLong("KEY_SHARE_DATE_LASTSHOW", currentDateShare);
            editorShare.apply();
        } else {
            //three days since last shown
            if (currentDateShare >= dateLastShownShare + (3 * 24 * 3600 * 1000)) {
                return "KEY_SHARE";
            }
        }
        //-----------------------------------------------------------------------------------------
        //SHOW RATE
        //-----------------------------------------------------------------------------------------
        SharedPreferences dontshowagain = activity.getSharedPreferences("dramalive3", Context.MODE_PRIVATE);
        // Once the user has tapped the rate banner, this flag is true and the whole block is
        // skipped, so KEY_RATE is not returned again.
        if (!dontshowagain.getBoolean("dontshowagain", false)) {
            SharedPreferences.Editor editor = dontshowagain.edit();
            long dateLastShown = dontshowagain.getLong("date_firstlaunch", 0); //get last date answer
            long currentDate = System.currentTimeMillis(); //get current date
            if (dateLastShown == 0) {
                //save timestamp for first launch
                editor.putLong("date_firstlaunch", currentDate);
                editor.apply();
            } else {
                // 2 * 1000 * 3600 * 24 is 172,800,000 ms, two days after date_firstlaunch. Closing
                // the rate banner rewrites date_firstlaunch, which restarts this two-day wait.
                if (currentDate >= dateLastShown + (2 * 1000 * 3600 * 24)) {
                    return "KEY_RATE";
                }
            }
        }
        // Null means no banner is due, and showModBar then adds nothing.
        return null;
    }

    /**
     * Shows the shared MessageDialog in its old-versions mode, with the caller's text under
     * KEY_DATA. A null activity returns without showing anything.
     */
    public static void showOldVersionsDialog(Activity activity, String versionInfo, FragmentManager fragmentManager) {
        if (activity == null) {
            return;
        }
        MessageDialog messageDialog = new MessageDialog();
        Bundle dataToSend = new Bundle();
        dataToSend.putString("type", "KEY_OLD_VERSIONS");
        dataToSend.putString("KEY_DATA", versionInfo);
        messageDialog.setArguments(dataToSend);
        messageDialog.show(fragmentManager, MessageDialog.class.getName());
    }

    public static void showInfoDialog(Context context, FragmentManager fragmentManager) {
        if (context == null) {
            return;
        }
        BackgroundOptionsDialog backgroundOptionsDialog = new BackgroundOptionsDialog();
        backgroundOptionsDialog.show(fragmentManager, BackgroundOptionsDialog.class.getName());
    }

    public static void showLiveModelDialog(Context context, LiveModel liveModel, FragmentManager fragmentManager) {
        if (context == null) {
            return;
        }
        CastDialog castDialog = new CastDialog();
        Bundle dataToSend = new Bundle();
        // A null model is still written as a LIVE_MODEL entry, so the key exists but reads null in
        // the dialog.
        if (liveModel == null) {
            dataToSend.putString("LIVE_MODEL", null);
        } else {
            dataToSend.putString("LIVE_MODEL", LiveModel.toJson(liveModel));
        }
        castDialog.setArguments(dataToSend);
        castDialog.show(fragmentManager, CastDialog.class.getName());
    }


    /**
     * Unlike most methods here, there is no context check. The shared OptionsDialog picks its
     * content from the type string, here channelsView.
     */
    public static void showChannelsDialog(FragmentManager fragmentManager) {
        OptionsDialog optionsDialog = new OptionsDialog();
        Bundle dataToSend = new Bundle();
        dataToSend.putString("type", "channelsView");
        optionsDialog.setArguments(dataToSend);
        optionsDialog.show(fragmentManager, OptionsDialog.class.getName());
    }

    public static void showNoticeDialog(Context context, FragmentManager fragmentManager) {
        if (context == null) {
            return;
        }
        CouponDialog couponDialog = new CouponDialog();
        couponDialog.show(fragmentManager, CouponDialog.class.getName());
    }

    public static void showExitDialog(Context context, FragmentManager fragmentManager) {
        if (context == null) {
            return;
        }
        // MessageDialog serves the exit, logout, update and old-versions prompts; only the type
        // argument differs.
        MessageDialog exitDialog = new MessageDialog();
        //Pass data to dialog
        Bundle dataToSend = new Bundle();
        dataToSend.putString("type", "KEY_EXIT");
        exitDialog.setArguments(dataToSend);
        exitDialog.show(fragmentManager, MessageDialog.class.getName());
    }

    public static void showLogoutDialog(Context context, FragmentManager fragmentManager) {
        if (context == null) {
            return;
        }
        // The logout prompt is skipped when the settings report FG as active. Any exception thrown
        // while reading the settings is only logged, and the prompt is then shown anyway.
        try {
            if (SettingsStore.getSettings(context).isFgActive()) {
                return;
            }
        } catch (Throwable e) {
            Timber.d("Nora_test: showUpdateDialog: error = %s", e.getMessage());
        }

        MessageDialog logoutDialog = new MessageDialog();
        //Pass data to dialog
        Bundle dataToSend = new Bundle();
        dataToSend.putString("type", "KEY_LOGOUT");
        logoutDialog.setArguments(dataToSend);
        logoutDialog.show(fragmentManager, MessageDialog.class.getName());
    }

    public static void showMultiPlayerDialog(Context context, String type, int frame, FragmentManager fragmentManager) {
        if (context == null) {
            return;
        }
        // Guarded by the static field, so a call made while a multi-player dialog is held is
        // ignored, and its type and frame are dropped.
        if (multiPlayerDialog == null) {
            //Create dialog
            multiPlayerDialog = new LiveFragmentDialog();
            //Pass data to dialog
            Bundle dataToSend = new Bundle();
            dataToSend.putString("type", type);
            // The frame index goes in as an int under KEY_MULTY_PLAYER_FRAME for the dialog to
            // read back.
            dataToSend.putInt("KEY_MULTY_PLAYER_FRAME", frame);
            multiPlayerDialog.setArguments(dataToSend);
            multiPlayerDialog.show(fragmentManager, LiveFragmentDialog.class.getName());
        }
    }

    public static void showLiveLongClickDialog(Context context, LiveModel liveModel, Window window, FragmentManager fragmentManager) {
        if (context == null) {
            return;
        }
        //Create dialog
        LiveLongClickDialog liveLongClickDialog = new LiveLongClickDialog();
        Bundle dataToSend = new Bundle();
        // The model is sent as a JSON string, because it goes into the Bundle as a string and not
        // as the object.
        dataToSend.putString("LIVE_MODEL", LiveModel.toJson(liveModel));
        // The Window itself is not passed, only whether there is one, as the string "window" or
        // null. LiveLongClickDialog builds its light row only when this entry is non-null.
        if (window == null) {
            dataToSend.putString("window", null);
        } else {
            //show turn on light
            dataToSend.putString("window", "window");
        }
        liveLongClickDialog.setArguments(dataToSend);
        liveLongClickDialog.show(fragmentManager, LiveLongClickDialog.class.getName());
    }

    /**
     * Fills modBar with a banner for the key chosen by pickPromptKey, or returns early and leaves
     * it untouched. It returns early on a null argument, when billing is available and the user is
     * premium, and when AdHelper.canShowAds returns true. Each key's case sets the text, a tap
     * handler on the whole banner and a handler on the close button. Both handlers hide modBar and
     * write the preference that pickPromptKey reads, which resets or ends that banner's schedule.
     */
    public static void showModBar(final Activity activity, FrameLayout modBar, FragmentManager fragmentManager) {
        if (activity == null || modBar == null) {
            return;
        }
        //-----------------------------------------------------------------------------------------
        //NO BAR FOR PREMIUM USERS WHILE UPGRADE IS ENABLED
        //-----------------------------------------------------------------------------------------
        if (SettingsStore.getSettings(activity).getAdsModel().isBillingAvailable() && PremiumUtils.isPremium(activity)) {
            return;
        }
        if (AdHelper.canShowAds(activity, "showMODBar")) {
            return;
        }

        // pickPromptKey runs only after the guards above, so its first-run timestamp writes happen
        // only on calls that get this far.
        String key = pickPromptKey(activity);
        if (key == null) {
            return;
        }


        //Create view
        LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the view is attached only by the addView call at the end of
        // the method.
        View promptView = li.inflate(R.layout.view_mod_bar, null, false);
        //Assign views
        RelativeLayout rootView = promptView.findViewById(R.id.root);
        final TextView messageTextView = promptView.findViewById(R.id.message_textView);
        final ImageButton closeBtn = promptView.findViewById(R.id.ok_button);

        switch (key) {
            case "KEY_UPGRADE":
                messageTextView.setText(activity.getText(R.string.message_remove_ads_2));
                // Tapping the banner opens the premium dialog. Both tapping and closing restamp
                // KEY_UPGRADE_DATE_LASTSHOW, so the banner waits another day.
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PremiumDialogLauncher.show(activity, fragmentManager);
                        modBar.setVisibility(View.GONE);
                        SharedPreferences dontshowagainUpgrade = activity.getSharedPreferences("KEY_UPGRADE", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = dontshowagainUpgrade.edit();
                        editor.putLong("KEY_UPGRADE_DATE_LASTSHOW", System.currentTimeMillis());
                        editor.apply();
                    }
                });
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        modBar.setVisibility(View.GONE);
                        SharedPreferences dontshowagainUpgrade = activity.getSharedPreferences("KEY_UPGRADE", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = dontshowagainUpgrade.edit();
                        editor.putLong("KEY_UPGRADE_DATE_LASTSHOW", System.currentTimeMillis());
                        editor.apply();
                    }
                });
                break;
            case "KEY_RATE":
                messageTextView.setText(activity.getText(R.string.rate_message));
                // Tapping sets dontshowagain for good and opens the store page. Closing instead
                // rewrites date_firstlaunch, so the rate banner comes back after two more days.
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        modBar.setVisibility(View.GONE);
                        SharedPreferences dontshowagain = activity.getSharedPreferences("dramalive3", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = dontshowagain.edit();
                        editor.putBoolean("dontshowagain", true);
                        editor.apply();
                        //Open play store
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.zallavan.livedramb"));
                        activity.startActivity(intent);

                    }
                });
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        modBar.setVisibility(View.GONE);
                        SharedPreferences dontshowagain = activity.getSharedPreferences("dramalive3", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = dontshowagain.edit();
                        editor.putLong("date_firstlaunch", System.currentTimeMillis());
                        editor.apply();
                    }
                });

                break;
            case "KEY_MESSAGE_OF_DAY":

                // Arabic locales get the Arabic text from the settings model; every other language
                // gets the English text.
                if (Locale.getDefault().getLanguage().equals("ar")) {
                    messageTextView.setText(SettingsStore.getSettings(activity).getModModel().getModAr());
                } else {
                    messageTextView.setText(SettingsStore.getSettings(activity).getModModel().getModEn());
                }

                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping opens the message URL. Both tapping and closing store true under
                        // that URL, so pickPromptKey skips this message from then on, while a
                        // different URL would show.
                        Navigator.openUrl(activity, SettingsStore.getSettings(activity).getModModel().getModUrl());
                        modBar.setVisibility(View.GONE);
                        SharedPreferences dontshowagain = activity.getSharedPreferences("KEY_MESSAGE_OF_DAY", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = dontshowagain.edit();
                        editor.putBoolean(SettingsStore.getSettings(activity).getModModel().getModUrl(), true);
                        editor.apply();
                    }
                });
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        modBar.setVisibility(View.GONE);
                        SharedPreferences dontshowagain = activity.getSharedPreferences("KEY_MESSAGE_OF_DAY", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = dontshowagain.edit();
                        editor.putBoolean(SettingsStore.getSettings(activity).getModModel().getModUrl(), true);
                        editor.apply();
                    }
                });

                break;
            case "KEY_SHARE":
                messageTextView.setText(activity.getText(R.string.about_message_share_2));
                // Tapping shares the app. Both tapping and closing restamp
                // KEY_SHARE_DATE_LASTSHOW, which restarts the three-day wait.
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppUtils.shareApp(activity);
                        modBar.setVisibility(View.GONE);
                        SharedPreferences dontshowagainShare = activity.getSharedPreferences("KEY_SHARE", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = dontshowagainShare.edit();
                        editor.putLong("KEY_SHARE_DATE_LASTSHOW", System.currentTimeMillis());
                        editor.apply();
                    }
                });
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        modBar.setVisibility(View.GONE);
                        SharedPreferences dontshowagainShare = activity.getSharedPreferences("KEY_SHARE", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = dontshowagainShare.edit();
                        editor.putLong("KEY_SHARE_DATE_LASTSHOW", System.currentTimeMillis());
                        editor.apply();
                    }
                });

                break;
            // An unknown key returns before addView, leaving modBar empty.
            default:
                return;
        }

        //Show view
        modBar.addView(promptView);
    }

    public static void showFeedbackDialog(Context context, FragmentManager fragmentManager) {
        if (context == null) {
            return;
        }
        NotificationTopicsDialog questionsDialog = new NotificationTopicsDialog();
        questionsDialog.show(fragmentManager, NotificationTopicsDialog.class.getName());
    }

    public static void showAppDialog(Context context, AppModel appModel, FragmentManager fragmentManager) {
        if (context == null) {
            return;
        }
        AppDownloadOptionsDialog appDialog = new AppDownloadOptionsDialog();
        //Pass data to dialog
        Bundle dataToSend = new Bundle();
        // The app model goes to the dialog as a JSON string under KEY_DATA.
        dataToSend.putString("KEY_DATA", AppModel.toJson(appModel));
        appDialog.setArguments(dataToSend);
        appDialog.show(fragmentManager, AppDownloadOptionsDialog.class.getName());
    }

    public static void showTopicsDialog(Context context, String type, ArrayList<TopicModel> topics, FragmentManager fragmentManager) {
        if (context == null) {
            return;
        }
        TopicSelectDialog channelTopicDialog = new TopicSelectDialog();

        //Pass data to dialog
        Bundle dataToSend = new Bundle();
        dataToSend.putString("type", type);
        // The whole topic list is serialized to a single JSON string, sent next to the caller's
        // type string.
        dataToSend.putString("KEY_DATA", TopicModel.listToJson(topics));
        channelTopicDialog.setArguments(dataToSend);
        channelTopicDialog.show(fragmentManager, TopicSelectDialog.class.getName());
    }

    public static void showUpdateDialog(Context context, FragmentManager fragmentManager) {
        if (context == null) {
            return;
        }
        //Skip the update dialog when the installed version is the latest one
        try {
            // When the installed version name equals the Android version in the settings, no
            // dialog is created. A thrown exception is only logged, and the method goes on to show
            // the dialog.
            if (DeviceUtils.getVersionName().equals(SettingsStore.getSettings(context).getAppVersionModel().getAndroidAppVersion())) {
                return;
            }
        } catch (Throwable e) {
            Timber.d("Nora_test: showUpdateDialog: error = %s", e.getMessage());
        }

        // Only the first call that reaches this point creates and shows the dialog; see
        // updateDialog.
        if (updateDialog == null) {
            updateDialog = new MessageDialog();

            //Pass data to dialog
            Bundle dataToSend = new Bundle();
            dataToSend.putString("type", "KEY_UPDATE");
            updateDialog.setArguments(dataToSend);
            updateDialog.show(fragmentManager, MessageDialog.class.getName());
        }
    }

    public static void showPromptDialog(Context context, FragmentManager fragmentManager) {
        if (context == null) {
            return;
        }
        VersionFeatureDialog promptDialog = new VersionFeatureDialog();
        promptDialog.show(fragmentManager, VersionFeatureDialog.class.getName());
        // The intro hint is marked as shown right after show() is called, before the user has
        // closed the dialog.
        SettingsStore.markHintShown(context, "intro");
    }


    public static void showVideoQualityDialog(FragmentManager fragmentManager) {
        OptionsDialog optionsDialog = new OptionsDialog();
        Bundle dataToSend = new Bundle();
        // Same OptionsDialog as showChannelsDialog, with its content selected by the type
        // videoQuality. There is no context check here either.
        dataToSend.putString("type", "videoQuality");
        optionsDialog.setArguments(dataToSend);
        optionsDialog.show(fragmentManager, OptionsDialog.class.getName());
    }

    public static void showUrlDialog(Context context, String url, FragmentManager fragmentManager) {
        if (context == null) {
            return;
        }
        WebViewDialog webViewDialog = new WebViewDialog();
        Bundle dataToSend = new Bundle();
        // The URL string goes to WebViewDialog unchanged under the url key.
        dataToSend.putString("url", url);
        webViewDialog.setArguments(dataToSend);
        webViewDialog.show(fragmentManager, WebViewDialog.class.getName());
    }

    public static void showMoreDialog(Context context, FragmentManager fragmentManager) {
        if (context == null) {
            return;
        }
        MoreDialog moreDialog = new MoreDialog();
        moreDialog.show(fragmentManager, MoreDialog.class.getName());
    }

}
