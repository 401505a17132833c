/*
 * Builds a settings screen. onCreateView inflates the layout, reads the local and Xtream settings
 * models, and runs one setup method per row; each setup method binds views, fills them through an
 * update method, and attaches click handlers. A click handler flips a flag on a cached model and
 * saves the whole model through SettingsStore, and the preference listener reloads whichever
 * model's key changed and reruns the update methods that show it. Which rows appear depends on the
 * activation type ("Xtream", "M3uUrl", "FG" or another), premium and login state, and
 * LicenseChecker results. EventBus events re-render the premium and coupon buttons.
 */
package com.zallavan.livedramb.fragments;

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

import com.zallavan.livedramb.M3uPlayer.model.XtreamModel;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.activities.HomeActivity;
import com.zallavan.livedramb.billing.event.NewPurchase;
import com.zallavan.livedramb.auth.AuthenticationDialog;
import com.zallavan.livedramb.chat.fragments.PrivateMessagingFragment;
import com.zallavan.livedramb.chat.model.UserModel;
import com.zallavan.livedramb.storage.ImageHelper;
import com.zallavan.livedramb.storage.MiscUtils;
import com.zallavan.livedramb.storage.PrefManager;
import com.zallavan.livedramb.dialogs2.DialogLauncher;
import com.zallavan.livedramb.models.data.LocalSettingsModel;
import com.zallavan.livedramb.models.data.settings.SocialModel;
import com.zallavan.livedramb.models.event.RefreshSettings;
import com.zallavan.livedramb.premium.PremiumUtils;
import com.zallavan.livedramb.premium.ui.PremiumDialogLauncher;
import com.zallavan.livedramb.util.AppConstants;
import com.zallavan.livedramb.util.AppUtils;
import com.zallavan.livedramb.util.LicenseChecker;
import com.zallavan.livedramb.util.Navigator;
import com.zallavan.livedramb.util.SettingsStore;
import com.zallavan.livedramb.util.StringUtils;
import com.zallavan.livedramb.util.ToastHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class SettingsFragment extends Fragment {

    /**
     * Kept from onCreateView so setupSocialLinks can inflate one item_social button per social
     * link with the same inflater.
     */
    private LayoutInflater layoutInflater;
    /**
     * Cached copy of the stored local settings. The toggle handlers mutate it and save it whole,
     * and the preference listener replaces it whenever KEY_LOCAL_SETTINGS changes, so later edits
     * start from the reloaded copy.
     */
    private LocalSettingsModel localSettings;
    /**
     * Cached Xtream settings, edited by the auto-refresh and SSL handlers and replaced by the
     * preference listener on KEY_XTREAM_SETTINGS changes.
     */
    private XtreamModel xtreamSettings;

    /**
     * The view fields from here on stay null when their setup method returns early or is not run
     * for the current activation type, so every update method checks its own field before touching
     * it.
     */
    private TextView videoQualityStatus;
    private CheckBox serverCheck;
    private TextView startupChannelStatus;
    private TextView startupChannelTitle;
    private TextView channelsViewStatus;
    private CheckBox notificationsCheck;
    private CheckBox messageNotificationsCheck;
    private LinearLayout messageNotificationsLayout;
    private View notificationLine;
    private TextView xtreamAgentStatus;
    private CheckBox xtreamAutoRefreshCheck;
    private CheckBox xtreamAcceptSslCheck;
    private Button premiumButton;
    private Button dedicatedSupportButton;
    private Button couponButton;
    TextView contactUsView;
    View contactUsLine;

    /**
     * Created in onCreateView and registered only between onResume and onPause, so preference
     * changes made while the fragment is paused do not reach these views through it.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        layoutInflater = inflater;
        // Both models are read before the setup calls below, because those calls fill the rows
        // from them.
        localSettings = SettingsStore.getLocalSettings(getContext());
        xtreamSettings = SettingsStore.getXtreamModel(getContext());

        // These button and contact fields are bound before any setup call, since
        // setupPremiumAccount, setupContactUs and updateDedicatedSupport all read them.
        premiumButton = view.findViewById(R.id.premium_acount_button);
        dedicatedSupportButton = view.findViewById(R.id.dedicated_support_button);
        couponButton = view.findViewById(R.id.coupon_button);
        contactUsView = view.findViewById(R.id.contact_us_FrameLayout);
        contactUsLine = view.findViewById(R.id.contact_us_line);

        // setupPremiumAccount, through updateDedicatedSupport, and setupContactUs both only hide
        // the contact row for premium users, so either order leaves the same rows visible.
        setupPremiumAccount(view);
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
        setupSocialLinks(view);
        setupTutorialVideo(view);
        setupPrivacyPolicy(view);
        setupContactUs();
        setupLogout(view);

        // Reload the changed settings and refresh the views showing them
        preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                // Each branch rereads one stored model and reruns only the update methods that
                // display it; any other key is ignored.
                if (key.equals("KEY_LOCAL_SETTINGS")) {
                    localSettings = SettingsStore.getLocalSettings(getContext());
                    updateNotificationsCheckbox();
                    updateMessageNotifications();
                    updateVideoQualityText();
                    updateServerCheckbox();
                    updateStartupChannelText();
                    updateChannelsViewText();
                } else if (key.equals("KEY_XTREAM_SETTINGS")) {
                    xtreamSettings = SettingsStore.getXtreamModel(getContext());
                    updateXtreamAgentStatus();
                    updateXtreamAutoRefresh();
                    updateXtreamSslCheckbox();
                }
            }
        };

        return view;
    }

    /**
     * With EventBus's default posting delivery, the handler runs on whichever thread posted the
     * event, so the update is moved onto the UI thread. Nothing happens if the fragment has no
     * activity.
     */
    @Subscribe
    public void onMessageEvent(NewPurchase event) {
        if (getActivity() != null) {
            Timber.d("Kira_test: NewPurchase:");
            getActivity().runOnUiThread(() -> onPurchaseUpdated());
        }
    }

    /**
     * Only re-evaluates the premium state; the click handlers attached in setupPremiumAccount are
     * left as they are.
     */
    private void onPurchaseUpdated() {
        updateDedicatedSupport();
    }

    /**
     * Uses the same hop onto the UI thread as the purchase event; a refresh only re-renders the
     * coupon button text from the stored ads settings.
     */
    @Subscribe
    public void onMessageEvent(RefreshSettings event) {
        Timber.d("Kira_test: RefreshSettings:");
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> onRefreshSettingsUi());
        }
    }

    private void onRefreshSettingsUi() {
        updateCouponButton();
    }

    /**
     * Removes the same listener instance that onResume registers, so the two calls stay paired
     * across pause and resume cycles.
     */
    @Override
    public void onPause() {
        if (getContext() != null) {
            getContext().getSharedPreferences(SettingsStore.PREFS_NAME, Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(preferenceListener);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getContext() != null) {
            // Sets the host activity's action bar title through its static instance, skipping this
            // when no instance exists.
            HomeActivity ma = HomeActivity.getInstance();
            if (ma != null) {
                ma.setActionBarTitle(getContext().getResources().getString(R.string.drawer_item_Settings));
            }
            getContext().getSharedPreferences(SettingsStore.PREFS_NAME, Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(preferenceListener);
        }
    }

    /**
     * The EventBus subscription lasts from onStart to onStop, so purchase and refresh events
     * posted while the fragment is stopped are not received here.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * The coupon button exists only for the "FG" activation type, and the premium button only when
     * billing is available; for an active premium, updateDedicatedSupport may relabel the premium
     * button and hide the coupon button. Example: type "Xtream" with billing unavailable hides
     * both buttons, and then the card check below hides the whole card.
     */
    private void setupPremiumAccount(View view) {
        if (getContext() == null) {
            return;
        }
        if (SettingsStore.getActivationType(getContext()).equals("FG")) {
            couponButton.setOnClickListener(v -> openCouponDialog(v));
            updateCouponButton();
        } else {
            couponButton.setVisibility(View.GONE);
        }
        if (SettingsStore.getSettings(getContext()).getAdsModel().isBillingAvailable()) {
            // Runs before the click handler is attached, so an already-active premium is shown as
            // soon as the screen opens.
            updateDedicatedSupport();
            premiumButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PremiumDialogLauncher.show(getActivity(), requireActivity().getSupportFragmentManager());
                }
            });
        } else {
            premiumButton.setVisibility(View.GONE);
        }
        // Hide the whole card when neither button is shown
        if (couponButton.getVisibility() == View.GONE && premiumButton.getVisibility() == View.GONE) {
            view.findViewById(R.id.premium_acount_cardView).setVisibility(View.GONE);
        }
    }

    /**
     * The row is hidden when the tutorial URL is blank, and the click handler
     * is attached only otherwise. Any Throwable raised while setting this up is logged and
     * swallowed, leaving the row as inflated.
     */
    private void setupTutorialVideo(View view) {
        try {
            if (getContext() != null) {
                TextView videoTV = view.findViewById(R.id.video_FrameLayout);
                View videoLine = view.findViewById(R.id.video_line);
                if (MiscUtils.isBlank(SettingsStore.getSettings(getContext()).getServerSettingsModel().getTutorialVideo())) {
                    videoTV.setVisibility(View.GONE);
                    videoLine.setVisibility(View.GONE);
                    return;
                }
                videoTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The URL is read again at click time, so a settings change made after
                        // setup is used without rebuilding the row.
                        Navigator.openUrl(getContext(), SettingsStore.getSettings(getContext()).getServerSettingsModel().getTutorialVideo());
                    }
                });
            }
        } catch (Throwable e) {
            Timber.d("kira_test: tutorialVideo: error = %s", e.getMessage());
        }
    }

    /**
     * Adds one ImageButton per social link with a non-empty URL, in list order, and skips the
     * rest. The rate, share, other-apps and version rows also get their handlers here, so they
     * stay inert if the fragment has no activity or context at this point.
     */
    private void setupSocialLinks(View view) {
        if (getActivity() != null && getContext() != null) {
            LinearLayout l = view.findViewById(R.id.social_linear_layout);
            List<SocialModel> links = SettingsStore.getSettings(getContext()).getSocialModels();
            for (SocialModel link : links) {
                if (!StringUtils.isEmpty(link.getUrl())) {
                    // Inflated with attachToRoot false so the returned view is the ImageButton
                    // itself, which addView attaches further down.
                    ImageButton imageButton = (ImageButton) layoutInflater.inflate(R.layout.item_social, l, false);
                    // The lambda captures this iteration's link, so each button opens its own URL.
                    imageButton.setOnClickListener(v -> openSocialLink(link, v));
                    imageButton.setContentDescription(link.getTitle());
                    // The title also serves as the content description and is handed to the image
                    // loader; the grey cloud drawable is the fallback image.
                    ImageHelper.loadImageInto(getActivity(), getContext(), link.getImage(), link.getTitle(),
                            R.drawable.ic_cloud_alert_grey600_48dp, imageButton);
                    l.addView(imageButton);
                }
            }
            view.findViewById(R.id.rate_FrameLayout).setOnClickListener(v -> openRateApp(v));
            view.findViewById(R.id.share_FrameLayout).setOnClickListener(v -> shareApp(v));
            view.findViewById(R.id.our_apps_FrameLayout).setOnClickListener(v -> openOurApps(v));
            view.findViewById(R.id.version_linear_layout).setOnClickListener(v -> openVersionDialog(v));
        }
    }

    private void openSocialLink(SocialModel link, View view) {
        Navigator.openUrl(getContext(), link.getUrl());
    }

    private void openRateApp(View view) {
        // The rating link is the update URL from the app version settings, read at click time.
        Navigator.openUrl(getContext(),
                SettingsStore.getSettings(getContext()).getAppVersionModel().getUpdateUrl());
    }

    private void shareApp(View view) {
        AppUtils.shareApp(getContext());
    }

    private void openVersionDialog(View view) {
        DialogLauncher.showPromptDialog(getContext(), getActivity().getSupportFragmentManager());
    }

    private void openOurApps(View view) {
        Navigator.openHomeFragment(getContext());
    }

    /**
     * Opens private messaging with a built friend entry: the given id, the support-team string as
     * its name, and "m" as its third field, serialized with UserModel.toJson under "ATTR_FRIEND".
     * The chat replaces the flContent container and goes on the back stack under this class's
     * simple name, so Back returns to the settings screen.
     */
    private void openChat(String shaiChatId) {
        if (getContext() != null && getActivity() != null) {
            Fragment chatFragment = new PrivateMessagingFragment();
            Bundle bundle = new Bundle();
            bundle.putString("ATTR_FRIEND", UserModel.toJson(new UserModel(shaiChatId,
                    getContext().getResources().getString(R.string.message_support_team), "m")));
            bundle.putString("activity", "ACTIVITY_CHAT");
            chatFragment.setArguments(bundle);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.flContent, chatFragment);
            transaction.addToBackStack(this.getClass().getSimpleName());
            transaction.commit();
        }
    }

    /**
     * Premium users get no contact row here. For everyone else, a click opens a chat when the user
     * is logged in, and otherwise opens an email chooser addressed to the about-email string.
     */
    private void setupContactUs() {
        if (getContext() != null) {
            if (PremiumUtils.isPremiumActive(getContext())) {
                contactUsView.setVisibility(View.GONE);
                contactUsLine.setVisibility(View.GONE);
                return;
            }
            contactUsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getContext() != null) {
                        if (PrefManager.isLoggedIn(getContext())) {
                            // The admin email setting is passed as the chat peer id.
                            openChat(SettingsStore.getSettings(getContext()).getServerSettingsModel().getAdminEmail());
                        } else {
                            // ACTION_SENDTO with a mailto Uri restricts the chooser to apps that
                            // handle mailto addresses.
                            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                    "mailto", getResources().getString(R.string.about_message_email), null));
                            startActivity(Intent.createChooser(emailIntent, "Send Email"));
                        }
                    }
                }
            });
        }
    }

    private void setupPrivacyPolicy(View view) {
        view.findViewById(R.id.privacy_policy_FrameLayout).setOnClickListener(v -> openPrivacyPolicy(v));
    }

    private void openPrivacyPolicy(View view) {
        if (getContext() != null && getActivity() != null) {
            // The privacy policy address is fixed in code and opened through the URL dialog
            // launcher.
            DialogLauncher.showUrlDialog(getContext(), "https://app.example/privacy.htm",
                    getActivity().getSupportFragmentManager());
        }
    }

    /**
     * "Xtream" and "M3uUrl" share the full editable Xtream rows and differ only in the title text.
     * "FG" gets a read-only agent row. For any other type the Xtream card is hidden and none of
     * its fields are bound, so their update methods return early.
     */
    private void setupActivationView(View view) {
        if (getContext() != null && getActivity() != null) {
            TextView activationView = view.findViewById(R.id.activation_title_TextView);

            switch (SettingsStore.getActivationType(getContext())) {
                case "Xtream":
                    activationView.setText(R.string.message_xtream);
                    setupXtreamSettings(view);
                    break;
                case "M3uUrl":
                    activationView.setText(R.string.message_m3u);
                    setupXtreamSettings(view);
                    break;
                case "FG":
                    activationView.setText(R.string.message_fg);
                    setupXtreamAgentView(view);
                    break;
                default:
                    view.findViewById(R.id.xtream_card_view).setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Binds the agent, auto-refresh and SSL rows plus logout. Each update call reads
     * xtreamSettings, which the update methods check for null before using.
     */
    private void setupXtreamSettings(View view) {
        setupXtreamAgent(view);
        setupXtreamAutoRefresh(view);
        setupXtreamAcceptSsl(view);

        view.findViewById(R.id.xtream_logout_FrameLayout).setOnClickListener(v -> onXtreamLogoutClick(v));
    }

    /**
     * In FG mode the agent row only displays the agent from the FG settings: it is made
     * non-focusable and non-clickable, and the auto-refresh and SSL rows and their separators are
     * hidden. Both checkbox fields stay null, so their update methods return early even when the
     * Xtream key changes.
     */
    private void setupXtreamAgentView(View view) {
        ((TextView) view.findViewById(R.id.xtream_agent_title_TextView)).setText(R.string.message_loading_channel_from_fg);
        view.findViewById(R.id.xtream_agent_FrameLayout).setFocusable(false);
        view.findViewById(R.id.xtream_agent_FrameLayout).setClickable(false);
        xtreamAgentStatus = view.findViewById(R.id.xtream_agent_status_TextView);
        xtreamAgentStatus.setText(SettingsStore.getFgSettings(getContext()).getAgent());

        view.findViewById(R.id.auto_refresh_line).setVisibility(View.GONE);
        view.findViewById(R.id.xtream_auto_refresh_FrameLayout).setVisibility(View.GONE);
        view.findViewById(R.id.accept_ssl_line).setVisibility(View.GONE);
        view.findViewById(R.id.xtream_accept_ssl_FrameLayout).setVisibility(View.GONE);

        view.findViewById(R.id.xtream_logout_FrameLayout).setOnClickListener(v -> onFgLogoutClick(v));
    }

    /**
     * Notification customization is offered only for "FG"; for other types the row and its
     * separator are hidden.
     */
    private void setupCustomizeNotification(View view) {
        if (getContext() != null) {
            if (SettingsStore.getActivationType(getContext()).equals("FG")) {
                view.findViewById(R.id.customize_notification_textvew).setOnClickListener(v -> onCustomizeNotificationClick(v));
            } else {
                view.findViewById(R.id.customize_notification_textvew).setVisibility(View.GONE);
                view.findViewById(R.id.customize_notification_line).setVisibility(View.GONE);
            }
        }
    }

    /**
     * The agent text comes from xtreamSettings; a click opens the dialog from
     * DialogLauncher.showMoreDialog.
     */
    private void setupXtreamAgent(View view) {
        xtreamAgentStatus = view.findViewById(R.id.xtream_agent_status_TextView);
        updateXtreamAgentStatus();
        view.findViewById(R.id.xtream_agent_FrameLayout).setOnClickListener(v -> openXtreamAgentDialog(v));
    }

    private void setupXtreamAutoRefresh(View view) {
        if (getContext() == null) {
            return;
        }
        // Bound only when a context exists; otherwise the field stays null and
        // updateXtreamAutoRefresh skips it.
        xtreamAutoRefreshCheck = view.findViewById(R.id.xtream_auto_refresh_checkBox);
        updateXtreamAutoRefresh();
        view.findViewById(R.id.xtream_auto_refresh_FrameLayout).setOnClickListener(v -> onXtreamAutoRefreshClick(v));
    }

    private void setupXtreamAcceptSsl(View view) {
        if (getContext() == null) {
            return;
        }
        xtreamAcceptSslCheck = view.findViewById(R.id.xtream_accept_ssl_checkBox);
        updateXtreamSslCheckbox();
        view.findViewById(R.id.xtream_accept_ssl_FrameLayout).setOnClickListener(v -> onXtreamAcceptSslClick(v));
    }

    private void setupChannelsView(View view) {
        channelsViewStatus = view.findViewById(R.id.channels_view_status_TextView);
        updateChannelsViewText();
        view.findViewById(R.id.channels_view_FrameLayout).setOnClickListener(v -> openChannelsView(v));
    }

    /**
     * The title and status change together. With a startup channel set, the status shows its name
     * and the title offers a reset, which a click performs.
     */
    private void setupStartupChannel(View view) {
        if (getContext() != null) {
            startupChannelStatus = view.findViewById(R.id.startup_channel_status_TextView);
            startupChannelTitle = view.findViewById(R.id.startup_channel_title_TextView);
            updateStartupChannelText();
            view.findViewById(R.id.startup_channel_FrameLayout).setOnClickListener(v -> onStartupChannelClick(v));
        }
    }

    private void setupBackground(View view) {
        view.findViewById(R.id.background_FrameLayout).setOnClickListener(v -> openBackgroundDialog(v));
    }

    private void setupVideoQuality(View view) {
        videoQualityStatus = view.findViewById(R.id.video_quality_status_TextView);
        updateVideoQualityText();
        view.findViewById(R.id.video_quality_FrameLayout).setOnClickListener(v -> openVideoQualityDialog(v));
    }

    /**
     * Looks up in reverse through AppConstants.languageCodes, which maps display names to codes,
     * and shows the name whose code equals the default locale's language. If several names share
     * that code, the one met last in HashMap iteration order wins; with no match the text stays as
     * inflated. The row only displays the language and is made non-clickable and non-focusable.
     */
    private void setupLanguage(View view) {
        TextView languageStatus = view.findViewById(R.id.language_status_TextView);
        String current = Locale.getDefault().getLanguage();
        HashMap<String, String> languageCodes = AppConstants.languageCodes;
        for (int i = 0; i < languageCodes.size(); i++) {
            String key = new ArrayList<>(languageCodes.keySet()).get(i);
            String val = languageCodes.get(key);
            if (val.equals(current)) {
                languageStatus.setText(key);
            }
        }
        view.findViewById(R.id.language_FrameLayout).setClickable(false);
        view.findViewById(R.id.language_FrameLayout).setFocusable(false);
    }

    /**
     * The logout card appears only for "FG", and not when LicenseChecker reports the license as
     * unavailable. When the license is limited, the same view is relabelled as a login button, and
     * onLoginClick opens authentication instead of logout.
     */
    private void setupLogout(View view) {
        if (getContext() != null && getActivity() != null) {
            if (!SettingsStore.getActivationType(getContext()).equals("FG")) {
                view.findViewById(R.id.logout_cardview).setVisibility(View.GONE);
                return;
            }

            TextView logoutTextView = view.findViewById(R.id.logout_FrameLayout);
            if (LicenseChecker.isUnavailable(getContext())) {
                view.findViewById(R.id.logout_cardview).setVisibility(View.GONE);
                return;
            } else if (LicenseChecker.isLimited(getContext())) {
                logoutTextView.setText(getResources().getString(R.string.button_login));
            }

            view.findViewById(R.id.logout_FrameLayout).setOnClickListener(v -> onLoginClick(v));
        }
    }

    private void setupServerCheck(View view) {
        if (getContext() != null) {
            // Bound only when a context exists; updateServerCheckbox skips a null checkbox.
            serverCheck = view.findViewById(R.id.server_check_checkBox);
            updateServerCheckbox();
            view.findViewById(R.id.server_check_FrameLayout).setOnClickListener(v -> toggleServerCheck(v));
        }
    }

    private void setupMessageNotifications(View view) {
        if (getContext() != null) {
            // All three views must be bound for updateMessageNotifications to act, since it needs
            // the layout and separator as well as the checkbox.
            messageNotificationsCheck = view.findViewById(R.id.message_notifications_checkBox);
            messageNotificationsLayout = view.findViewById(R.id.message_notifications_FrameLayout);
            notificationLine = view.findViewById(R.id.notification_line);
            updateMessageNotifications();
            messageNotificationsLayout.setOnClickListener(v -> toggleMessageNotifications(v));
        }
    }

    private void setupNotifications(View view) {
        if (getContext() != null) {
            notificationsCheck = view.findViewById(R.id.notifications_checkBox);
            updateNotificationsCheckbox();
            view.findViewById(R.id.notifications_FrameLayout).setOnClickListener(v -> toggleNotifications(v));
        }
    }

    /**
     * The two guards cover a model the store did not provide and a status view that was never
     * bound for this activation type.
     */
    private void updateXtreamAgentStatus() {
        if (xtreamSettings == null) {
            return;
        }
        if (xtreamAgentStatus == null) {
            return;
        }
        xtreamAgentStatus.setText(xtreamSettings.getAgent());
    }

    /**
     * The checkbox text mirrors its state: the Enabled string with checked, or the Disabled string
     * with unchecked. The SSL, server-check and both notification updates follow the same pattern.
     */
    private void updateXtreamAutoRefresh() {
        if (xtreamSettings == null) {
            return;
        }
        if (xtreamAutoRefreshCheck == null) {
            return;
        }
        if (xtreamSettings.isAutoRefresh()) {
            xtreamAutoRefreshCheck.setText(getResources().getString(R.string.message_Enabled));
            xtreamAutoRefreshCheck.setChecked(true);
        } else {
            xtreamAutoRefreshCheck.setText(getResources().getString(R.string.message_Disabled));
            xtreamAutoRefreshCheck.setChecked(false);
        }
    }

    private void updateXtreamSslCheckbox() {
        if (xtreamSettings == null) {
            return;
        }
        if (xtreamAcceptSslCheck == null) {
            return;
        }
        if (xtreamSettings.isAcceptSSL()) {
            xtreamAcceptSslCheck.setText(getResources().getString(R.string.message_Enabled));
            xtreamAcceptSslCheck.setChecked(true);
        } else {
            xtreamAcceptSslCheck.setText(getResources().getString(R.string.message_Disabled));
            xtreamAcceptSslCheck.setChecked(false);
        }
    }

    private void updateServerCheckbox() {
        if (serverCheck == null) {
            return;
        }
        if (localSettings.isAutoServerCheck()) {
            serverCheck.setText(getResources().getString(R.string.message_Enabled));
            serverCheck.setChecked(true);
        } else {
            serverCheck.setText(getResources().getString(R.string.message_Disabled));
            serverCheck.setChecked(false);
        }
    }

    /**
     * A non-null live model means a startup channel is set; null shows Disabled and the plain
     * startup-channel title.
     */
    private void updateStartupChannelText() {
        if (startupChannelStatus == null || startupChannelTitle == null) {
            return;
        }
        if (localSettings.getLiveModel() != null) {
            startupChannelStatus.setText(localSettings.getLiveModel().getName());
            startupChannelTitle.setText(getResources().getString(R.string.message_startup_channel_reset));
        } else {
            startupChannelStatus.setText(getResources().getString(R.string.message_Disabled));
            startupChannelTitle.setText(getResources().getString(R.string.message_startup_channel));
        }
    }

    /**
     * Picks the Arabic or French layout-name map for those locale languages, otherwise the English
     * one, then finds the display name whose value equals the stored channels view. For example,
     * with locale "fr" the key of layoutNamesFr mapped to getChannelsView() is shown. With no
     * match the previous text stays.
     */
    private void updateChannelsViewText() {
        if (channelsViewStatus == null) {
            return;
        }

        String current = localSettings.getChannelsView();
        HashMap<String, String> layoutNames = AppConstants.layoutNamesEn;
        if (Locale.getDefault().getLanguage().equals("ar")) {
            layoutNames = AppConstants.layoutNamesAr;
        } else if (Locale.getDefault().getLanguage().equals("fr")) {
            layoutNames = AppConstants.layoutNamesFr;
        }

        for (int i = 0; i < layoutNames.size(); i++) {
            String key = new ArrayList<>(layoutNames.keySet()).get(i);
            String val = layoutNames.get(key);
            if (val.equals(current)) {
                channelsViewStatus.setText(key);
            }
        }
    }

    /**
     * Uses the same per-language reverse lookup as the channels view, over the quality name maps
     * and the stored video quality.
     */
    private void updateVideoQualityText() {
        if (videoQualityStatus == null) {
            return;
        }

        String current = localSettings.getVideoQuality();
        HashMap<String, String> qualityNames = AppConstants.qualityNamesEn;
        if (Locale.getDefault().getLanguage().equals("ar")) {
            qualityNames = AppConstants.qualityNamesAr;
        } else if (Locale.getDefault().getLanguage().equals("fr")) {
            qualityNames = AppConstants.qualityNamesFr;
        }

        for (int i = 0; i < qualityNames.size(); i++) {
            String key = new ArrayList<>(qualityNames.keySet()).get(i);
            String val = qualityNames.get(key);
            if (val.equals(current)) {
                videoQualityStatus.setText(key);
            }
        }
    }

    /**
     * Example: with a coupon active and end date D, the text becomes a space, the coupon-date
     * string, a space and D, keeping the leading space. An inactive coupon or an empty end date
     * falls through to the enter-coupon prompt. The method returns quietly if the fragment is
     * detached or the button is unbound.
     */
    private void updateCouponButton() {
        if (getContext() == null) {
            return;
        }
        if (couponButton == null) {
            return;
        }
        if (SettingsStore.getSettings(getContext()).getAdsModel().isCouponActive()) {
            if (!StringUtils.isEmpty(SettingsStore.getSettings(getContext()).getAdsModel().getCouponEndDate())) {
                String date = " " + getContext().getResources().getString(R.string.message_coupon_date) + " " +
                        SettingsStore.getSettings(getContext()).getAdsModel().getCouponEndDate();
                couponButton.setText(date);
                return;
            }
        }

        couponButton.setText(getContext().getResources().getString(R.string.message_coupon_enter));
    }

    /**
     * Acts only while premium is active: it relabels the premium button and hides the coupon
     * button. If the user is also logged in, the contact row is replaced by the dedicated support
     * button, which chats with the paid admin id. Without premium it changes nothing, so it never
     * re-shows rows hidden earlier.
     */
    private void updateDedicatedSupport() {
        if (getContext() == null) {
            return;
        }
        if (PremiumUtils.isPremiumActive(getContext())) {
            premiumButton.setText(getContext().getResources().getString(R.string.message_green_tea_activated));
            couponButton.setVisibility(View.GONE);
            if (PrefManager.isLoggedIn(getContext())) {
                contactUsView.setVisibility(View.GONE);
                contactUsLine.setVisibility(View.GONE);

                dedicatedSupportButton.setVisibility(View.VISIBLE);
                dedicatedSupportButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openChat(SettingsStore.getSettings(getContext()).getServerSettingsModel().getAdminEmailPaid());
                    }
                });
            }
        }
    }

    /**
     * While LicenseChecker reports a restriction, the row and its separator are hidden and the
     * checkbox is left as is; nothing here makes them visible again.
     */
    private void updateMessageNotifications() {
        if (messageNotificationsCheck == null || messageNotificationsLayout == null || notificationLine == null) {
            return;
        }
        if (LicenseChecker.isRestricted(getContext())) {
            messageNotificationsLayout.setVisibility(View.GONE);
            notificationLine.setVisibility(View.GONE);
            return;
        }

        if (localSettings.isMessageNotification()) {
            messageNotificationsCheck.setText(getResources().getString(R.string.message_Enabled));
            messageNotificationsCheck.setChecked(true);
        } else {
            messageNotificationsCheck.setText(getResources().getString(R.string.message_Disabled));
            messageNotificationsCheck.setChecked(false);
        }
    }

    private void updateNotificationsCheckbox() {
        if (notificationsCheck == null) {
            return;
        }
        if (localSettings.isNormalNotification()) {
            notificationsCheck.setText(getResources().getString(R.string.message_Enabled));
            notificationsCheck.setChecked(true);
        } else {
            notificationsCheck.setText(getResources().getString(R.string.message_Disabled));
            notificationsCheck.setChecked(false);
        }
    }

    private void openChannelsView(View view) {
        if (getContext() != null && getActivity() != null) {
            DialogLauncher.showChannelsDialog(getActivity().getSupportFragmentManager());
        }
    }

    private void openXtreamAgentDialog(View view) {
        // requireActivity throws if the fragment is detached; the row is bound only for Xtream and
        // M3uUrl types.
        DialogLauncher.showMoreDialog(getContext(), requireActivity().getSupportFragmentManager());
    }

    private void openBackgroundDialog(View view) {
        if (getContext() != null && getActivity() != null) {
            DialogLauncher.showInfoDialog(getContext(), getActivity().getSupportFragmentManager());
        }
    }

    private void openVideoQualityDialog(View view) {
        if (getContext() != null && getActivity() != null) {
            DialogLauncher.showVideoQualityDialog(getActivity().getSupportFragmentManager());
        }
    }

    private void onXtreamLogoutClick(View view) {
        showLogoutDialog();
    }

    private void onFgLogoutClick(View view) {
        showLogoutDialog();
    }

    /**
     * With a limited license, the click opens AuthenticationDialog, tagged with this class's
     * simple name; otherwise it means logout, which goes through the confirmation dialog.
     */
    private void onLoginClick(View view) {
        if (LicenseChecker.isLimited(getContext())) {
            AuthenticationDialog authenticationDialog = AuthenticationDialog.newInstance(getContext(), true, false);
            authenticationDialog.show(getActivity().getSupportFragmentManager(), this.getClass().getSimpleName());
        } else {
            showLogoutDialog();
        }
    }

    /**
     * Reachable only for Xtream and M3uUrl, where this row is bound. The toast reports the new
     * state; the checkbox itself is not touched here and is redrawn only by the preference
     * listener's update calls.
     */
    private void onXtreamAutoRefreshClick(View view) {
        if (getContext() != null && getActivity() != null) {
            if (xtreamSettings.isAutoRefresh()) {
                xtreamSettings.setAutoRefresh(false);
                ToastHelper.show(getResources().getString(R.string.message_Disabled), getActivity(), Toast.LENGTH_SHORT);
            } else {
                xtreamSettings.setAutoRefresh(true);
                ToastHelper.show(getResources().getString(R.string.message_Enabled), getActivity(), Toast.LENGTH_SHORT);
            }
            SettingsStore.saveXtreamModel(getContext(), xtreamSettings);
        }
    }

    /**
     * Flips the accept-SSL flag and saves the whole Xtream model, the same way the auto-refresh
     * handler does.
     */
    private void onXtreamAcceptSslClick(View view) {
        if (getContext() != null && getActivity() != null) {
            if (xtreamSettings.isAcceptSSL()) {
                xtreamSettings.setAcceptSSL(false);
                ToastHelper.show(getResources().getString(R.string.message_Disabled), getActivity(), Toast.LENGTH_SHORT);
            } else {
                xtreamSettings.setAcceptSSL(true);
                ToastHelper.show(getResources().getString(R.string.message_Enabled), getActivity(), Toast.LENGTH_SHORT);
            }
            SettingsStore.saveXtreamModel(getContext(), xtreamSettings);
        }
    }

    /**
     * A click only clears a startup channel that is set, with a success toast. With none set, the
     * unchanged model is saved and no toast appears; this handler never sets a channel.
     */
    private void onStartupChannelClick(View view) {
        if (getContext() != null && getActivity() != null) {
            if (localSettings.getLiveModel() != null) {
                ToastHelper.show(getResources().getString(R.string.message_operation_succeeded), getActivity(), Toast.LENGTH_SHORT);
                localSettings.setLiveModel(null);
            }
            SettingsStore.saveLocalSettings(getContext(), localSettings);
        }
    }

    /**
     * The toast is shown before the flag flips, and its text describes the new state.
     */
    private void toggleMessageNotifications(View view) {
        if (getContext() != null && getActivity() != null) {
            if (localSettings.isMessageNotification()) {
                ToastHelper.show(getResources().getString(R.string.message_Notifications_disabled), getActivity(), Toast.LENGTH_SHORT);
                localSettings.setMessageNotification(false);
            } else {
                ToastHelper.show(getResources().getString(R.string.message_Notifications_enabled), getActivity(), Toast.LENGTH_SHORT);
                localSettings.setMessageNotification(true);
            }
            SettingsStore.saveLocalSettings(getContext(), localSettings);
        }
    }

    private void toggleNotifications(View view) {
        if (getContext() != null && getActivity() != null) {
            // The flag checked here is the cached model's, not the checkbox, so a click always
            // inverts the last loaded stored value.
            if (localSettings.isNormalNotification()) {
                ToastHelper.show(getResources().getString(R.string.message_Notifications_disabled), getActivity(), Toast.LENGTH_SHORT);
                localSettings.setNormalNotification(false);
            } else {
                ToastHelper.show(getResources().getString(R.string.message_Notifications_enabled), getActivity(), Toast.LENGTH_SHORT);
                localSettings.setNormalNotification(true);
            }
            SettingsStore.saveLocalSettings(getContext(), localSettings);
        }
    }

    private void toggleServerCheck(View view) {
        if (getContext() != null && getActivity() != null) {
            if (localSettings.isAutoServerCheck()) {
                ToastHelper.show(getResources().getString(R.string.message_Disabled), getActivity(), Toast.LENGTH_SHORT);
                localSettings.setAutoServerCheck(false);
            } else {
                ToastHelper.show(getResources().getString(R.string.message_Enabled), getActivity(), Toast.LENGTH_SHORT);
                localSettings.setAutoServerCheck(true);
            }
            SettingsStore.saveLocalSettings(getContext(), localSettings);
        }
    }

    /**
     * Gated on the notifications checkbox's checked state, which updateNotificationsCheckbox keeps
     * in step with the stored normal-notification flag. An unchecked or unbound checkbox shows a
     * long toast instead.
     */
    private void onCustomizeNotificationClick(View view) {
        if (getContext() != null && getActivity() != null) {
            if (notificationsCheck != null && notificationsCheck.isChecked()) {
                DialogLauncher.showFeedbackDialog(getContext(), getActivity().getSupportFragmentManager());
            } else {
                Toast.makeText(getContext(), getResources().getString(R.string.message_enable_customize_notification), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void openCouponDialog(View view) {
        DialogLauncher.showNoticeDialog(getContext(), requireActivity().getSupportFragmentManager());
    }

    /**
     * Logout runs first, then Navigator.openStart moves to the start screen using this fragment's
     * context and activity.
     */
    private void onLogoutConfirmed(DialogInterface dialog, int which) {
        AppUtils.logout(getContext());
        Navigator.openStart(getContext(), getActivity());
    }

    /**
     * Shared by the Xtream logout, FG logout and login rows. The Cancel button has a null
     * listener, so it only dismisses the dialog; only OK logs out.
     */
    private void showLogoutDialog() {
        if (getActivity() != null && getContext() != null) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
            alertDialog.setTitle(R.string.message_logout);
            alertDialog.setMessage(R.string.message_logout_confirm);
            alertDialog.setPositiveButton(R.string.message_ok, (dialog, which) -> onLogoutConfirmed(dialog, which))
                    .setNegativeButton(R.string.message_cancel, null).show();
        }
    }
}
