/*
 * Builds and drives a settings screen: onCreateView inflates the layout, loads the local settings
 * and provider settings once through SettingsHelper, then runs a chain of setup methods that each
 * bind one row, fill it through a matching update method and attach a click handler. Click
 * handlers mostly flip a value in the shared localSettings or xtreamModel object and save it, or
 * open a dialog or link. Row text is redrawn by the preference listener, which reloads the model
 * from storage and reruns the update methods whenever the matching key in the AppPrefs file
 * changes. That listener is registered in onResume and removed in onPause. The purchase and
 * refresh events are received between onStart and onStop and rerun the premium and coupon updates
 * on the UI thread.
 */
package com.zallavan.livedrama.fragments;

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
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zallavan.livedrama.M3uPlayer.model.XtreamModel;
import com.zallavan.livedrama.activities.HomeActivity;
import com.zallavan.livedrama.billing.event.NewPurchase;
import com.zallavan.livedrama.chat.model.UserModel;
import com.zallavan.livedrama.auth.AuthenticationDialog;
import com.zallavan.livedrama.chatfragments.PrivateMessagingFragment;
import com.zallavan.livedrama.util.ImageHelper;
import com.zallavan.livedrama.util.PrefManager;
import com.zallavan.livedrama.common.util.StringHelper;
import com.zallavan.livedrama.dialogs.DialogNavigator;
import com.zallavan.livedrama.helper.AccessStatus;
import com.zallavan.livedrama.helper.AppConstants;
import com.zallavan.livedrama.helper.AppUtils;
import com.zallavan.livedrama.helper.Navigator;
import com.zallavan.livedrama.helper.SettingsHelper;
import com.zallavan.livedrama.helper.StringUtils;
import com.zallavan.livedrama.helper.ToastHelper;
import com.zallavan.livedrama.models.data.LocalSettingsModel;
import com.zallavan.livedrama.models.data.settings.SocialModel;
import com.zallavan.livedrama.models.event.RefreshSettings;
import com.zallavan.livedrama.billing.BillingCache;
import com.zallavan.livedrama.billing.dialog.UpgradeDialogLauncher;
import com.zallavan.livedramb.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import logging.core.Logger;

/**
 * Fragment for the settings screen; its fields are filled in onCreateView, so every update and
 * handler assumes that method has already run.
 */
public class SettingsFragment extends Fragment {
    /**
     * Created in onCreateView and attached to the AppPrefs file only while the fragment is
     * resumed; it keeps the two model fields and their rows in step with saved changes.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
    /**
     * Hidden by both updatePremiumState and setupContactUs when a purchase exists, so it must be
     * bound before setupPremiumCard runs.
     */
    TextView contactUsView;
    /**
     * Provider settings loaded once in onCreateView and replaced by the listener on
     * KEY_XTREAM_SETTINGS; the toggles change this same object and save it.
     */
    private XtreamModel xtreamModel;
    private TextView startupChannelStatus;
    private View notificationLine;
    private Button premiumAccountButton;
    private Button dedicatedSupportButton;
    private Button couponButton;
    private CheckBox notificationsCheckBox;
    private LinearLayout messageNotificationsLayout;
    private CheckBox messageNotificationsCheckBox;
    private TextView videoQualityStatus;
    private CheckBox serverCheckBox;
    private TextView xtreamAgentStatus;
    private CheckBox xtreamAutoRefreshCheckBox;
    private CheckBox xtreamAcceptSslCheckBox;
    /**
     * Kept from onCreateView so setupSocialButtons can inflate one button per social link.
     */
    private LayoutInflater layoutInflater;
    private TextView startupChannelTitle;
    /**
     * Local settings loaded in onCreateView and replaced on each KEY_LOCAL_SETTINGS change;
     * toggles change it in place and then save the whole object.
     */
    private LocalSettingsModel localSettings;
    private TextView channelsViewStatus;
    View contactUsLine;

    /**
     * Only the FG activation type gets a working customize-notification row; any other type hides
     * the row and its divider.
     */
    private void setupCustomizeNotification(View view) {
        if (getContext() == null)
            return;

        if (SettingsHelper.getActivationType(getContext()).equals("FG")) {
            view.findViewById(R.id.customize_notification_textvew).setOnClickListener(this::onCustomizeNotificationClicked);
        } else {
            view.findViewById(R.id.customize_notification_textvew).setVisibility(View.GONE);
            view.findViewById(R.id.customize_notification_line).setVisibility(View.GONE);
        }
    }

    /**
     * Both the context and the activity are checked because the dialog needs a context and the
     * confirm step navigates through the activity.
     */
    private void showLogoutDialog() {

        if (getActivity() == null) {
            return;
        }
        if (getContext() == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.k(R.string.message_logout);
        builder.e(R.string.message_logout_confirm);
        // OK runs onLogoutConfirmed; Cancel has no listener, so it only closes the dialog.
        builder.setPositiveButton(R.string.message_ok, this::onLogoutConfirmed).setNegativeButton(R.string.message_cancel, null).l();
    }

    // FG activation has fixed provider settings, so the agent, auto refresh and SSL rows are read-only or hidden
    private void setupFgViews(View view) {
        ((TextView) view.findViewById(R.id.xtream_agent_title_TextView)).setText(R.string.message_loading_channel_from_fg);

        view.findViewById(R.id.xtream_agent_FrameLayout).setFocusable(false);
        view.findViewById(R.id.xtream_agent_FrameLayout).setClickable(false);

        xtreamAgentStatus = (TextView) view.findViewById(R.id.xtream_agent_status_TextView);
        // Shows the agent from the FG settings rather than from xtreamModel, and the row is not
        // clickable, so the agent cannot be changed here.
        xtreamAgentStatus.setText(SettingsHelper.getFgSettings(getContext()).getAgent());

        view.findViewById(R.id.auto_refresh_line).setVisibility(View.GONE);
        view.findViewById(R.id.xtream_auto_refresh_FrameLayout).setVisibility(View.GONE);

        view.findViewById(R.id.accept_ssl_line).setVisibility(View.GONE);
        view.findViewById(R.id.xtream_accept_ssl_FrameLayout).setVisibility(View.GONE);

        // In FG mode the logout row gets the same confirm dialog as in the Xtream and M3U modes.
        view.findViewById(R.id.xtream_logout_FrameLayout).setOnClickListener(this::onXtreamLogoutClicked);
    }

    /**
     * The three views are stored in fields so updateMessageNotifications can later rerun from the
     * preference listener; that method does nothing until all three are bound.
     */
    private void setupMessageNotifications(View view) {
        if (getContext() == null)
            return;

        messageNotificationsCheckBox = (CheckBox) view.findViewById(R.id.message_notifications_checkBox);
        messageNotificationsLayout = (LinearLayout) view.findViewById(R.id.message_notifications_FrameLayout);
        notificationLine = view.findViewById(R.id.notification_line);
        updateMessageNotifications();
        messageNotificationsLayout.setOnClickListener(this::toggleMessageNotifications);
    }

    private void onSocialClicked(SocialModel model, View view) {
        Navigator.openLink(getContext(), model.getLink());
    }

    /**
     * The checkbox is kept in a field because onCustomizeNotificationClicked reads its checked
     * state at click time.
     */
    private void setupNotifications(View view) {
        if (getContext() == null)
            return;

        notificationsCheckBox = (CheckBox) view.findViewById(R.id.notifications_checkBox);
        updateNotifications();
        view.findViewById(R.id.notifications_FrameLayout).setOnClickListener(this::toggleNotifications);
    }

    /**
     * Shared by the Xtream and M3uUrl activation types: agent, auto refresh and SSL rows are
     * editable, and the logout row asks for confirmation.
     */
    private void setupXtreamViews(View view) {
        setupXtreamAgent(view);
        setupXtreamAutoRefresh(view);
        setupXtreamAcceptSsl(view);
        view.findViewById(R.id.xtream_logout_FrameLayout).setOnClickListener(this::onLogoutClicked);
    }

    private void onRateClicked(View view) {
        Navigator.openLink(getContext(), SettingsHelper.getAppSettings(getContext()).getRate().getUrl());
    }

    /**
     * Opens a private chat with the given id as the peer, shown under the support-team name; does
     * nothing if the fragment has no context or activity.
     */
    private void openSupportChat(String email) {
        if (getContext() != null && getActivity() != null) {
            Fragment fragment = new PrivateMessagingFragment();
            Bundle bundle = new Bundle();
            // The third argument is passed as the literal "m".
            UserModel user = new UserModel(email,
                    getContext().getResources().getString(R.string.message_support_team),
                    "m");
            // The peer goes to the chat fragment as JSON under ATTR_FRIEND, and "activity" tells
            // it where it was opened from.
            bundle.putString("ATTR_FRIEND", UserModel.toJson(user));
            bundle.putString("activity", "ACTIVITY_CHAT");
            fragment.setArguments(bundle);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().m();
            transaction.q(R.id.flContent, fragment);
            transaction.f(this.getClass().getSimpleName());
            transaction.h();
        }
    }

    /**
     * Must run after the premium and coupon buttons are bound in onCreateView, since both are used
     * here without null checks.
     */
    private void setupPremiumCard(View view) {
        if (getContext() == null)
            return;

        // The coupon button is offered only to FG activation; for every other type it is hidden.
        if (SettingsHelper.getActivationType(getContext()).equals("FG")) {
            couponButton.setOnClickListener(this::onCouponClicked);
            updateCouponButton();
        } else {
            couponButton.setVisibility(View.GONE);
        }

        // With premium disabled, updatePremiumState is not called, so an existing purchase then
        // neither relabels nor hides anything on this card.
        if (SettingsHelper.getAppSettings(getContext()).getPremium().isEnabled()) {
            updatePremiumState();
            premiumAccountButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UpgradeDialogLauncher.show(getActivity(), requireActivity().getSupportFragmentManager());
                }
            });
        } else {
            premiumAccountButton.setVisibility(View.GONE);
        }

        // The whole card is hidden only when both buttons end up hidden; for example premium
        // enabled with a purchase hides the coupon but keeps the relabelled premium button, so the
        // card stays.
        if (couponButton.getVisibility() == View.GONE && premiumAccountButton.getVisibility() == View.GONE) {
            view.findViewById(R.id.premium_acount_cardView).setVisibility(View.GONE);
        }
    }

    private void onShareClicked(View view) {
        AppUtils.shareApp(getContext());
    }

    private void setupPrivacyPolicy(View view) {
        view.findViewById(R.id.privacy_policy_FrameLayout).setOnClickListener(this::onPrivacyPolicyClicked);
    }

    /**
     * Both text views are stored so updateStartupChannel can refresh them later from the
     * preference listener.
     */
    private void setupStartupChannel(View view) {
        if (getContext() == null) {
            return;
        }
        startupChannelStatus = (TextView) view.findViewById(R.id.startup_channel_status_TextView);
        startupChannelTitle = (TextView) view.findViewById(R.id.startup_channel_title_TextView);
        updateStartupChannel();
        view.findViewById(R.id.startup_channel_FrameLayout).setOnClickListener(this::onStartupChannelClicked);
    }

    private void onOurAppsClicked(View view) {
        Navigator.openShows(getContext());
    }

    /**
     * Any error while reading the support settings or binding the row is caught and logged, so the
     * rest of onCreateView still runs.
     */
    private void setupTutorialVideo(View view) {
        try {
            if (getContext() == null) {
                return;
            }

            TextView tutorialVideo = (TextView) view.findViewById(R.id.video_FrameLayout);
            View lineView = (View) view.findViewById(R.id.video_line);

            // An empty tutorial URL hides the row and its divider; otherwise the click handler
            // reads the URL again when tapped, so a later settings change is used.
            if (StringHelper.isEmpty(SettingsHelper.getAppSettings(getContext()).getSupport().getTutorialVideoUrl())) {
                tutorialVideo.setVisibility(View.GONE);
                lineView.setVisibility(View.GONE);
            } else {
                tutorialVideo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Navigator.openLink(getContext(), SettingsHelper.getAppSettings(getContext()).getSupport().getTutorialVideoUrl());
                    }
                });
            }
        } catch (Throwable e) {
            Logger.log("mira_test: tutorialVideo: error = %s", e.getMessage());
        }

    }

    /**
     * Skips quietly when the provider settings or the checkbox are missing, because the preference
     * listener can call it before or without those being set up.
     */
    private void updateXtreamAcceptSsl() {
        if (xtreamModel == null)
            return;

        if (xtreamAcceptSslCheckBox == null)
            return;

        if (xtreamModel.isAcceptSsl()) {
            xtreamAcceptSslCheckBox.setText(getResources().getString(R.string.message_Enabled));
            xtreamAcceptSslCheckBox.setChecked(true);
        } else {
            xtreamAcceptSslCheckBox.setText(getResources().getString(R.string.message_Disabled));
            xtreamAcceptSslCheckBox.setChecked(false);
        }
    }

    private void onVersionClicked(View view) {
        DialogNavigator.showVersion(getContext(), getActivity().getSupportFragmentManager());
    }

    /**
     * Only the checkbox is null-checked; localSettings is assumed loaded because onCreateView sets
     * it before any setup method runs.
     */
    private void updateServerCheck() {

        if (serverCheckBox == null)
            return;


        if (localSettings.isServerCheck()) {
            serverCheckBox.setText(getResources().getString(R.string.message_Enabled));
            serverCheckBox.setChecked(true);
        } else {
            serverCheckBox.setText(getResources().getString(R.string.message_Disabled));
            serverCheckBox.setChecked(false);
        }
    }

    private void updateCouponButton() {

        if (getContext() == null)
            return;

        if (couponButton == null)
            return;

        // A date is shown only when a coupon is active and its date is not empty; for example an
        // active coupon dated D gives " " + label + " " + D, with a leading space before the
        // label.
        if (SettingsHelper.getAppSettings(getContext()).getPremium().isCouponActive() && !StringUtils.isEmpty(SettingsHelper.getAppSettings(getContext()).getPremium().getCouponDate())) {
            String buttonText = " " + getContext().getResources().getString(R.string.message_coupon_date) + " " + SettingsHelper.getAppSettings(getContext()).getPremium().getCouponDate();
            couponButton.setText(buttonText);
        } else {
            couponButton.setText(getContext().getResources().getString(R.string.message_coupon_enter));
        }
    }

    /**
     * Flips the server-check flag, shows the new state as a toast and saves; the checkbox itself
     * is redrawn only when the listener sees KEY_LOCAL_SETTINGS change.
     */
    private void onServerCheckClicked(View view) {
        if (getContext() == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        if (localSettings.isServerCheck()) {
            ToastHelper.show(getResources().getString(R.string.message_Disabled), getActivity(), Toast.LENGTH_SHORT);
            localSettings.setServerCheck(false);
        } else {
            ToastHelper.show(getResources().getString(R.string.message_Enabled), getActivity(), Toast.LENGTH_SHORT);
            localSettings.setServerCheck(true);
        }
        SettingsHelper.saveLocalSettings(getContext(), localSettings);
    }

    private void updateMessageNotifications() {


        if (messageNotificationsCheckBox == null)
            return;

        if (messageNotificationsLayout == null)
            return;

        if (notificationLine == null)
            return;

        // When messaging is hidden the row and divider are removed and the checkbox is left
        // untouched.
        if (AccessStatus.isMessagingHidden(getContext())) {
            messageNotificationsLayout.setVisibility(View.GONE);
            notificationLine.setVisibility(View.GONE);
        } else {

            if (localSettings.isMessageNotifications()) {
                messageNotificationsCheckBox.setText(getResources().getString(R.string.message_Enabled));
                messageNotificationsCheckBox.setChecked(true);
            } else {
                messageNotificationsCheckBox.setText(getResources().getString(R.string.message_Disabled));
                messageNotificationsCheckBox.setChecked(false);
            }
        }
    }

    private void updateNotifications() {

        if (notificationsCheckBox == null) {
            return;
        }

        if (localSettings.isNotifications()) {
            notificationsCheckBox.setText(getResources().getString(R.string.message_Enabled));
            notificationsCheckBox.setChecked(true);
        } else {

            notificationsCheckBox.setText(getResources().getString(R.string.message_Disabled));
            notificationsCheckBox.setChecked(false);
        }
    }

    private void onBackgroundClicked(View view) {

        if (getContext() == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        DialogNavigator.showBackground(getContext(), getActivity().getSupportFragmentManager());

    }

    /**
     * Only acts when a purchase exists and never reverses itself, so losing a purchase does not
     * restore the hidden views until the fragment is rebuilt.
     */
    private void updatePremiumState() {

        if (getContext() == null) {
            return;
        }

        if (BillingCache.hasPurchases(getContext())) {
            premiumAccountButton.setText(getContext().getResources().getString(R.string.message_green_tea_activated));
            couponButton.setVisibility(View.GONE);
            // Logged-in buyers swap the general contact row for a dedicated support button that
            // opens a chat with the dedicated support id.
            if (PrefManager.isLoggedIn(getContext())) {
                contactUsView.setVisibility(View.GONE);
                contactUsLine.setVisibility(View.GONE);
                dedicatedSupportButton.setVisibility(View.VISIBLE);
                dedicatedSupportButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openSupportChat(SettingsHelper.getAppSettings(getContext()).getSupport().getDedicatedSupportId());
                    }
                });
            }
        }
    }

    private void updateStartupChannel() {

        if (startupChannelStatus == null)
            return;

        if (startupChannelTitle == null)
            return;

        // A saved startup channel shows its name and turns the title into the reset action; with
        // none saved, the status reads Disabled.
        if (localSettings.getStartupChannel() != null) {
            startupChannelStatus.setText(localSettings.getStartupChannel().getName());
            startupChannelTitle.setText(getResources().getString(R.string.message_startup_channel_reset));
        } else {
            startupChannelStatus.setText(getResources().getString(R.string.message_Disabled));
            startupChannelTitle.setText(getResources().getString(R.string.message_startup_channel));
        }
    }

    private void onChannelsViewClicked(View view) {

        if (getContext() == null)
            return;

        if (getActivity() == null)
            return;


        DialogNavigator.showChannelsView(getActivity().getSupportFragmentManager());
    }

    /**
     * The quality maps go from display label to stored code, so this searches the values to find
     * the label; for example with entries A to x and B to y and stored quality y, the text becomes
     * B.
     */
    private void updateVideoQuality() {

        if (videoQualityStatus == null)
            return;

        String currentQuality = localSettings.getVideoQuality();
        HashMap<String, String> qualityNames = AppConstants.qualityNamesEn;

        // Arabic and French locales use their own label maps; every other language falls back to
        // the English map.
        if (Locale.getDefault().getLanguage().equals("ar")) {
            qualityNames = AppConstants.qualityNamesAr;
        } else if (Locale.getDefault().getLanguage().equals("fr")) {
            qualityNames = AppConstants.qualityNamesFr;
        }

        // The key list is rebuilt from the HashMap on each pass; if no code matches, the status
        // keeps its previous text, and if several labels share a code the last match in the map's
        // order wins.
        for (int pos = 0; pos < qualityNames.size(); pos++) {
            String qualityKey = new ArrayList<>(qualityNames.keySet()).get(pos);
            String code = qualityNames.get(qualityKey);
            if (code.equals(currentQuality)) {
                videoQualityStatus.setText(qualityKey);
            }
        }
    }

    private void updateXtreamAgentStatus() {

        if (xtreamModel == null)
            return;

        if (xtreamAgentStatus == null)
            return;

        xtreamAgentStatus.setText(xtreamModel.getAgent());
    }

    /**
     * The customize dialog is offered only while the notifications checkbox is checked; otherwise
     * a long toast asks the user to enable notifications first.
     */
    private void onCustomizeNotificationClicked(View view) {

        if (getContext() == null)
            return;

        if (getActivity() == null)
            return;

        if (notificationsCheckBox != null && notificationsCheckBox.isChecked()) {
            DialogNavigator.showCustomizeNotification(getContext(), getActivity().getSupportFragmentManager());
        } else {
            Toast.makeText(getContext(), getResources().getString(R.string.message_enable_customize_notification), Toast.LENGTH_LONG).show();
        }
    }

    private void updateXtreamAutoRefresh() {

        if (xtreamModel == null)
            return;

        if (xtreamAutoRefreshCheckBox == null)
            return;

        if (xtreamModel.isAutoRefresh()) {
            xtreamAutoRefreshCheckBox.setText(getResources().getString(R.string.message_Enabled));
            xtreamAutoRefreshCheckBox.setChecked(true);
        } else {
            xtreamAutoRefreshCheckBox.setText(getResources().getString(R.string.message_Disabled));
            xtreamAutoRefreshCheckBox.setChecked(false);
        }
    }

    /**
     * Works like updateVideoQuality, but against the layout maps and the stored channels view
     * code.
     */
    private void updateChannelsView() {

        if (channelsViewStatus == null)
            return;

        String currentView = localSettings.getChannelsView();
        HashMap<String, String> layoutNames = AppConstants.layoutNamesEn;

        if (Locale.getDefault().getLanguage().equals("ar")) {
            layoutNames = AppConstants.layoutNamesAr;
        } else if (Locale.getDefault().getLanguage().equals("fr")) {
            layoutNames = AppConstants.layoutNamesFr;
        }

        for (int pos = 0; pos < layoutNames.size(); pos++) {
            String layoutKey = new ArrayList<>(layoutNames.keySet()).get(pos);
            String code = layoutNames.get(layoutKey);
            if (code.equals(currentView)) {
                channelsViewStatus.setText(layoutKey);
            }
        }
    }

    private void onXtreamLogoutClicked(View view) {
        showLogoutDialog();
    }

    private void setupVideoQuality(View view) {
        videoQualityStatus = (TextView) view.findViewById(R.id.video_quality_status_TextView);
        updateVideoQuality();
        view.findViewById(R.id.video_quality_FrameLayout).setOnClickListener(this::onVideoQualityClicked);
    }

    private void setupXtreamAcceptSsl(View view) {

        if (getContext() == null)
            return;

        xtreamAcceptSslCheckBox = (CheckBox) view.findViewById(R.id.xtream_accept_ssl_checkBox);
        updateXtreamAcceptSsl();
        view.findViewById(R.id.xtream_accept_ssl_FrameLayout).setOnClickListener(this::toggleXtreamAcceptSsl);
    }

    /**
     * Checks at click time whether the user still needs to log in; if so it shows the
     * authentication dialog, otherwise the logout confirmation.
     */
    private void onLoginClicked(View view) {
        if (AccessStatus.needsLogin(getContext())) {
            AuthenticationDialog.newInstance(getContext(), true, false).y(getActivity().getSupportFragmentManager(), this.getClass().getSimpleName());
        } else {
            showLogoutDialog();
        }
    }

    private void setupXtreamAgent(View view) {
        xtreamAgentStatus = (TextView) view.findViewById(R.id.xtream_agent_status_TextView);
        updateXtreamAgentStatus();
        view.findViewById(R.id.xtream_agent_FrameLayout).setOnClickListener(this::onXtreamAgentClicked);
    }

    private void setupXtreamAutoRefresh(View view) {

        if (getContext() == null)
            return;

        xtreamAutoRefreshCheckBox = (CheckBox) view.findViewById(R.id.xtream_auto_refresh_checkBox);
        updateXtreamAutoRefresh();
        view.findViewById(R.id.xtream_auto_refresh_FrameLayout).setOnClickListener(this::toggleXtreamAutoRefresh);
    }

    /**
     * Logout runs before navigating to the start screen, so the next screen sees the logged-out
     * state.
     */
    private void onLogoutConfirmed(DialogInterface dialog, int which) {

        AppUtils.logout(getContext());
        Navigator.goToStart(getContext(), getActivity());
    }

    /**
     * Flips the message-notification flag and saves it; like the other toggles, the row is redrawn
     * through the preference listener, not here.
     */
    private void toggleMessageNotifications(View view) {

        if (getContext() == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        if (localSettings.isMessageNotifications()) {
            ToastHelper.show(getResources().getString(R.string.message_Notifications_disabled), getActivity(), Toast.LENGTH_SHORT);
            localSettings.setMessageNotifications(false);
        } else {
            ToastHelper.show(getResources().getString(R.string.message_Notifications_enabled), getActivity(), Toast.LENGTH_SHORT);
            localSettings.setMessageNotifications(true);
        }
        SettingsHelper.saveLocalSettings(getContext(), localSettings);

    }

    private void toggleNotifications(View view) {

        if (getContext() == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        if (localSettings.isNotifications()) {
            ToastHelper.show(getResources().getString(R.string.message_Notifications_disabled), getActivity(), Toast.LENGTH_SHORT);
            localSettings.setNotifications(false);
        } else {
            ToastHelper.show(getResources().getString(R.string.message_Notifications_enabled), getActivity(), Toast.LENGTH_SHORT);
            localSettings.setNotifications(true);
        }
        SettingsHelper.saveLocalSettings(getContext(), localSettings);

    }

    private void onLogoutClicked(View view) {
        showLogoutDialog();
    }

    /**
     * Rerun on a RefreshSettings event so the coupon text picks up new app settings.
     */
    private void onRefreshSettings() {
        updateCouponButton();
    }

    /**
     * Needs layoutInflater to be set, which onCreateView does before calling this method.
     */
    private void setupSocialButtons(View view) {

        if (getActivity() == null)
            return;

        if (getContext() == null)
            return;


        ImageButton imageButton;
        LinearLayout socialLayout = (LinearLayout) view.findViewById(R.id.social_linear_layout);

        // Social entries with an empty link are skipped, so no button appears for them.
        for (SocialModel model : SettingsHelper.getAppSettings(getContext()).getSocials()) {
            if (!StringUtils.isEmpty(model.getLink())) {
                // Inflated without attaching so the button can be configured before it is added to
                // the row.
                imageButton = (ImageButton) layoutInflater.inflate(R.layout.item_social, socialLayout, false);
                imageButton.setOnClickListener(view1 -> onSocialClicked(model, view1));
                imageButton.setContentDescription(model.getName());
                // Uses the grey cloud-alert drawable as the fallback icon.
                ImageHelper.loadImage(getActivity(), getContext(), model.getIcon(), model.getName(), R.drawable.ic_cloud_alert_grey600_48dp, imageButton);
                socialLayout.addView(imageButton);
            }
        }

        view.findViewById(R.id.rate_FrameLayout).setOnClickListener(this::onRateClicked);
        view.findViewById(R.id.share_FrameLayout).setOnClickListener(this::onShareClicked);
        view.findViewById(R.id.our_apps_FrameLayout).setOnClickListener(this::onOurAppsClicked);
        view.findViewById(R.id.version_linear_layout).setOnClickListener(this::onVersionClicked);
    }

    /**
     * Runs on the UI thread through onMessageEvent after a NewPurchase event.
     */
    private void onNewPurchase() {
        updatePremiumState();
    }

    private void onCouponClicked(View view) {
        DialogNavigator.showCoupon(getContext(), requireActivity().getSupportFragmentManager());
    }

    private void onPrivacyPolicyClicked(View view) {

        if (getContext() == null) {
            return;
        }

        if (getActivity() == null)
            return;


        DialogNavigator.showWebPage(getContext(), "https://app.example/privacy.htm", getActivity().getSupportFragmentManager());
    }

    /**
     * Tapping only clears a saved startup channel; with none saved nothing changes, but the
     * settings are still saved.
     */
    private void onStartupChannelClicked(View view) {
        if (getContext() == null) {
            return;
        }

        if (getActivity() == null)
            return;

        if (localSettings.getStartupChannel() != null) {
            ToastHelper.show(getResources().getString(R.string.message_operation_succeeded), getActivity(), Toast.LENGTH_SHORT);
            localSettings.setStartupChannel(null);
        }
        SettingsHelper.saveLocalSettings(getContext(), localSettings);

    }

    private void onVideoQualityClicked(View view) {
        if (getContext() == null)
            return;

        if (getActivity() == null)
            return;

        DialogNavigator.showVideoQuality(getActivity().getSupportFragmentManager());

    }

    /**
     * Flips the accept-SSL flag on the shared provider settings and saves them; the listener then
     * redraws the row on KEY_XTREAM_SETTINGS.
     */
    private void toggleXtreamAcceptSsl(View view) {

        if (getContext() == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        if (xtreamModel.isAcceptSsl()) {
            xtreamModel.setAcceptSsl(false);
            ToastHelper.show(getResources().getString(R.string.message_Disabled), getActivity(), Toast.LENGTH_SHORT);
        } else {
            xtreamModel.setAcceptSsl(true);
            ToastHelper.show(getResources().getString(R.string.message_Enabled), getActivity(), Toast.LENGTH_SHORT);
        }
        SettingsHelper.saveXtreamSettings(getContext(), xtreamModel);
    }

    private void onXtreamAgentClicked(View view) {
        DialogNavigator.showAgent(getContext(), requireActivity().getSupportFragmentManager());
    }

    private void setupActivationView(View view) {

        if (getContext() == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        TextView activationType = (TextView) view.findViewById(R.id.activation_title_TextView);

        // Xtream and M3uUrl share the editable provider rows and differ only in the title; FG gets
        // the read-only rows; any other type hides the provider card.
        switch (SettingsHelper.getActivationType(getContext())) {
            case "Xtream":
                activationType.setText(R.string.message_xtream);
                setupXtreamViews(view);
                break;
            case "M3uUrl":
                activationType.setText(R.string.message_m3u);
                setupXtreamViews(view);
                break;
            case "FG":
                activationType.setText(R.string.message_fg);
                setupFgViews(view);
                break;
            default:
                view.findViewById(R.id.xtream_card_view).setVisibility(View.GONE);
        }

    }

    private void setupServerCheck(View view) {

        if (getContext() == null) {
            return;
        }

        serverCheckBox = (CheckBox) view.findViewById(R.id.server_check_checkBox);
        updateServerCheck();
        view.findViewById(R.id.server_check_FrameLayout).setOnClickListener(this::onServerCheckClicked);
    }

    /**
     * Same flow as toggleXtreamAcceptSsl, applied to the auto-refresh flag.
     */
    private void toggleXtreamAutoRefresh(View view) {

        if (getContext() == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        if (xtreamModel.isAutoRefresh()) {
            xtreamModel.setAutoRefresh(false);
            ToastHelper.show(getResources().getString(R.string.message_Disabled), getActivity(), Toast.LENGTH_SHORT);
        } else {
            xtreamModel.setAutoRefresh(true);
            ToastHelper.show(getResources().getString(R.string.message_Enabled), getActivity(), Toast.LENGTH_SHORT);
        }
        SettingsHelper.saveXtreamSettings(getContext(), xtreamModel);

    }

    private void setupBackground(View view) {
        view.findViewById(R.id.background_FrameLayout).setOnClickListener(this::onBackgroundClicked);
    }

    private void setupChannelsView(View view) {

        channelsViewStatus = (TextView) view.findViewById(R.id.channels_view_status_TextView);
        updateChannelsView();
        view.findViewById(R.id.channels_view_FrameLayout).setOnClickListener(this::onChannelsViewClicked);
    }

    /**
     * Shows the label whose code matches the default locale's language; the row is made
     * non-clickable and non-focusable, so it only displays.
     */
    private void setupLanguage(View view) {

        TextView languageStatus = (TextView) view.findViewById(R.id.language_status_TextView);

        String currentLanguage = Locale.getDefault().getLanguage();

        // The map goes from label to language code; with no matching code the status keeps its
        // layout text.
        HashMap<String, String> languageNames = AppConstants.languageCodes;
        for (int pos = 0; pos < languageNames.size(); pos++) {
            String languageKey = new ArrayList<>(languageNames.keySet()).get(pos);
            String code = languageNames.get(languageKey);
            if (code.equals(currentLanguage)) {
                languageStatus.setText(languageKey);
            }
        }

        view.findViewById(R.id.language_FrameLayout).setClickable(false);
        view.findViewById(R.id.language_FrameLayout).setFocusable(false);
    }

    /**
     * Buyers do not see the contact row; everyone else gets email when logged out and a support
     * chat when logged in.
     */
    private void setupContactUs() {

        if (getContext() == null) {
            return;
        }
        if (BillingCache.hasPurchases(getContext())) {
            contactUsView.setVisibility(View.GONE);
            contactUsLine.setVisibility(View.GONE);
        } else {
            contactUsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getContext() == null) {
                        return;
                    }
                    if (!PrefManager.isLoggedIn(getContext())) {
                        // Builds a mailto address from the about_message_email string and lets the
                        // user choose the mail app.
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getResources().getString(R.string.about_message_email), null));
                        startActivity(Intent.createChooser(emailIntent, "Send Email"));
                    } else {
                        openSupportChat(SettingsHelper.getAppSettings(getContext()).getSupport().getSupportId());
                    }
                }
            });
        }
    }

    /**
     * Only the FG activation type shows the login/logout card; it is also hidden whenever logout
     * is hidden.
     */
    private void setupLogout(View view) {

        if (getContext() == null)
            return;

        if (getActivity() == null)
            return;

        if (!SettingsHelper.getActivationType(getContext()).equals("FG")) {
            view.findViewById(R.id.logout_cardview).setVisibility(View.GONE);
            return;
        }

        TextView logoutButton = (TextView) view.findViewById(R.id.logout_FrameLayout);

        if (AccessStatus.isLogoutHidden(getContext())) {
            view.findViewById(R.id.logout_cardview).setVisibility(View.GONE);
        } else {
            // Relabels the row as Login when needed, but the handler is onLoginClicked either way
            // and decides again at click time.
            if (AccessStatus.needsLogin(getContext())) {
                logoutButton.setText(getResources().getString(R.string.button_login));
            }
            view.findViewById(R.id.logout_FrameLayout).setOnClickListener(this::onLoginClicked);
        }

    }

    /**
     * The order matters: layoutInflater, both models and the premium, coupon and contact views are
     * set before the setup chain that reads them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        layoutInflater = inflater;
        localSettings = SettingsHelper.getLocalSettings(getContext());
        xtreamModel = SettingsHelper.getXtreamSettings(getContext());

        premiumAccountButton = (Button) view.findViewById(R.id.premium_acount_button);
        dedicatedSupportButton = (Button) view.findViewById(R.id.dedicated_support_button);
        couponButton = (Button) view.findViewById(R.id.coupon_button);
        contactUsView = (TextView) view.findViewById(R.id.contact_us_FrameLayout);
        contactUsLine = (View) view.findViewById(R.id.contact_us_line);


        // Runs before setupContactUs; both can hide the contact row when a purchase exists.
        setupPremiumCard(view);

        setupActivationView(view);

        setupNotifications(view);

        setupCustomizeNotification(view);

        setupMessageNotifications(view);

        setupVideoQuality(view);

        setupServerCheck(view);

        setupStartupChannel(view);

        setupBackground(view);

        setupLanguage(view);

        setupChannelsView(view);

        setupSocialButtons(view);

        setupTutorialVideo(view);

        setupPrivacyPolicy(view);

        setupContactUs();

        setupLogout(view);

        // Built here but attached only in onResume, so saves made while the fragment is paused do
        // not redraw it until it is rebuilt.
        preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                // key is null when the preferences are cleared
                if ("KEY_LOCAL_SETTINGS".equals(key)) {
                    // Reloads the whole local settings object, then redraws every row that depends
                    // on it, since the changed key does not tell which field changed.
                    localSettings = SettingsHelper.getLocalSettings(getContext());
                    updateNotifications();
                    updateMessageNotifications();
                    updateVideoQuality();
                    updateServerCheck();
                    updateStartupChannel();
                    updateChannelsView();
                } else if ("KEY_XTREAM_SETTINGS".equals(key)) {
                    // Reloads the provider settings and redraws the three provider rows; in FG
                    // mode only the agent status is refreshed this way.
                    xtreamModel = SettingsHelper.getXtreamSettings(getContext());
                    updateXtreamAgentStatus();
                    updateXtreamAutoRefresh();
                    updateXtreamAcceptSsl();
                }
            }
        };
        return view;
    }

    /**
     * Moves the work to the UI thread because EventBus subscribers run on the posting thread by
     * default; it is skipped once the fragment has no activity.
     */
    @Subscribe
    public void onMessageEvent(final NewPurchase event) {
        if (getActivity() != null) {
            Logger.log("Mira_test: NewPurchase:");
            getActivity().runOnUiThread(this::onNewPurchase);
        }
    }

    /**
     * Same pattern as the purchase event, but it only refreshes the coupon button.
     */
    @Subscribe
    public void onMessageEvent(final RefreshSettings event) {
        Logger.log("Mira_test: RefreshSettings:");
        if (getActivity() != null) {
            getActivity().runOnUiThread(this::onRefreshSettings);
        }
    }

    /**
     * Removes the listener from the same AppPrefs file it was added to in onResume, so no updates
     * run while the fragment is paused.
     */
    @Override
    public void onPause() {
        if (getContext() != null) {
            SharedPreferences sharedPreferences = getContext().getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
        }
        super.onPause();
    }

    /**
     * Sets the home toolbar title, then attaches the preference listener; the attach is skipped if
     * there is no context.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getContext() != null) {
            if (HomeActivity.getInstance() != null) {
                HomeActivity.getInstance().setToolbarTitle(getContext().getResources().getString(R.string.drawer_item_Settings));
            }
            SharedPreferences sharedPreferences = getContext().getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
            sharedPreferences.registerOnSharedPreferenceChangeListener(preferenceListener);
        }
    }

    /**
     * Paired with the call in onStop, so both event subscribers are active only between onStart
     * and onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.c().p(this);
    }

    @Override
    public void onStop() {
        EventBus.c().r(this);
        super.onStop();
    }
}
