/*
 * Hosts the app's main screen: a navigation drawer whose items choose the fragment shown in the
 * content frame, a header showing either social links or the chat user's avatar and online state,
 * and a banner ad. A drawer tap only prepares the next fragment and its arguments in
 * selectDrawerItem; the swap happens later in the drawer-closed callback, which reads the shared
 * currentFragment and arguments fields and then clears the fragment. On creation,
 * handleStartIntent picks the first screen from intent extras or from the last saved drawer item,
 * and may open a saved or passed live channel. While started, the activity listens on the default
 * EventBus for online-status, purchase, settings and image-upload events and applies each one on
 * the UI thread. Pause and resume toggle the ad view, a global ads flag and the chat presence sent
 * through ConnectXmpp.
 */
package com.zallavan.livedramb.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.zallavan.livedramb.MyApplication;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.ads.AdHelper;
import com.zallavan.livedramb.billing.event.NewPurchase;
import com.zallavan.livedramb.m3u.loader.ChannelSync;
import com.zallavan.livedramb.chat.model.MyInfoModel;
import com.zallavan.livedramb.chat.model.event.ImageUploaded;
import com.zallavan.livedramb.chat.model.event.MyOnlineStatus;
import com.zallavan.livedramb.chat.services.ConnectXmpp;
import com.zallavan.livedramb.dialogs2.DialogLauncher;
import com.zallavan.livedramb.fragments.FavouriteFragment;
import com.zallavan.livedramb.fragments.LiveFragment;
import com.zallavan.livedramb.fragments.MatchesOfDayFragment;
import com.zallavan.livedramb.fragments.MultiplayerFragment;
import com.zallavan.livedramb.fragments.SettingsFragment;
import com.zallavan.livedramb.auth.AuthenticationDialog;
import com.zallavan.livedramb.chat.fragments.ChatFriendsFragment;
import com.zallavan.livedramb.storage.ImageHelper;
import com.zallavan.livedramb.storage.MiscUtils;
import com.zallavan.livedramb.storage.PrefManager;
import com.zallavan.livedramb.storage.XmppManager;
import com.zallavan.livedramb.models.data.LiveModel;
import com.zallavan.livedramb.models.data.LocalSettingsModel;
import com.zallavan.livedramb.models.data.settings.SocialModel;
import com.zallavan.livedramb.models.event.RefreshSettings;
import com.zallavan.livedramb.network2.TopicRequest;
import com.zallavan.livedramb.premium.PremiumUtils;
import com.zallavan.livedramb.premium.StartupPopup;
import com.zallavan.livedramb.services.SwipOutService;
import com.zallavan.livedramb.fragments2.ShowsMainFragment;
import com.zallavan.livedramb.util.DeviceUtils;
import com.zallavan.livedramb.util.ImagePicker;
import com.zallavan.livedramb.util.KeyboardUtils;
import com.zallavan.livedramb.util.LicenseChecker;
import com.zallavan.livedramb.util.Navigator;
import com.zallavan.livedramb.util.NotificationUtils;
import com.zallavan.livedramb.util.SettingsStore;
import com.zallavan.livedramb.util.StringUtils;
import com.zallavan.livedramb.util.WindowUtils;
import com.yalantis.ucrop.UCrop;

import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import timber.log.Timber;

public class HomeActivity extends AppCompatActivity {

    /**
     * Public so other classes can reach the toolbar; it must be assigned by setupToolbar before
     * setupDrawerToggle uses it.
     */
    public Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Fragment waiting to be shown. selectDrawerItem fills it, and the drawer-closed callback or
     * handleStartIntent commits it and sets it back to null.
     */
    private Fragment currentFragment = null;
    /**
     * The online indicator views, profile image and progress bar are only found in the chat branch
     * of setupHeader, so they stay null in the social-links branch.
     */
    private TextView onlineIndicatorText;
    private ProgressBar progressBar;
    private ImageView onlineIndicatorImage, profileImage;

    /**
     * Arguments for the pending fragment, rebuilt by each selectDrawerItem call and attached when
     * the fragment is committed.
     */
    private Bundle arguments;

    /**
     * Set in onCreate and returned by getInstance so other classes can call into the current home
     * screen.
     */
    @SuppressLint("StaticFieldLeak")
    private static HomeActivity instance;
    private AdView adView;

    //region activity

    public void selectDrawerItem(MenuItem menuItem) {
        // All eight selectable items are unchecked first, so only the item checked at the end of
        // this method stays highlighted.
        navigationView.getMenu().findItem(R.id.private_chat).setChecked(false);
        navigationView.getMenu().findItem(R.id.tv).setChecked(false);
        navigationView.getMenu().findItem(R.id.radio).setChecked(false);
        navigationView.getMenu().findItem(R.id.multy_player).setChecked(false);
        navigationView.getMenu().findItem(R.id.favourite_channels).setChecked(false);
        navigationView.getMenu().findItem(R.id.matches_of_the_day).setChecked(false);
        navigationView.getMenu().findItem(R.id.Series).setChecked(false);
        navigationView.getMenu().findItem(R.id.Settings).setChecked(false);

        Class fragmentClass;
        // Every drawer choice starts from a fresh bundle with the "activity" key, so a "type" from
        // an earlier choice does not carry over.
        arguments = new Bundle();
        arguments.putString("activity", "ACTIVITY_HOME");

        if (menuItem.getItemId() == R.id.radio) {
            arguments.putString("type", "radio");
            fragmentClass = LiveFragment.class;
        } else if (menuItem.getItemId() == R.id.multy_player) {
            fragmentClass = MultiplayerFragment.class;
        } else if (menuItem.getItemId() == R.id.favourite_channels) {
            fragmentClass = FavouriteFragment.class;
        } else if (menuItem.getItemId() == R.id.Series) {
            fragmentClass = ShowsMainFragment.class;
        } else if (menuItem.getItemId() == R.id.Settings) {
            fragmentClass = SettingsFragment.class;
        } else if (menuItem.getItemId() == R.id.private_chat) {
            fragmentClass = ChatFriendsFragment.class;
        } else if (menuItem.getItemId() == R.id.matches_of_the_day) {
            fragmentClass = MatchesOfDayFragment.class;
        } else {
            if (SettingsStore.getActivationType(getApplicationContext()).equals("FG")) {
                arguments.putString("type", "tv");
            } else {
                arguments.putString("type", "M3U_MODEL");
            }
            fragmentClass = LiveFragment.class;
        }

        try {
            // Only the instance is created here; it is attached in the drawer-closed callback, or
            // directly by handleStartIntent when the drawer is not involved. If creation throws,
            // the error is logged and currentFragment keeps its previous value.
            currentFragment = (Fragment) fragmentClass.newInstance();
        } catch (Exception e) {
            Timber.d("Dev_test: HomeActivity: selectDrawerItem: error = %s", e.getMessage());
        }

        menuItem.setChecked(true);
        setTitle(menuItem.getTitle());
        // Closing the drawer triggers onDrawerClosed in setupDrawer, which performs the real
        // fragment replacement.
        drawerLayout.closeDrawers();

        // The chosen item id is saved so the next cold start can reopen the same section through
        // handleStartIntent.
        LocalSettingsModel localSettingsModel = SettingsStore.getLocalSettings(getApplicationContext());
        localSettingsModel.setSelectedDrawerItem(menuItem.getItemId());
        SettingsStore.saveLocalSettings(getApplicationContext(), localSettingsModel);
    }

    public void setActionBarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * Called on create, on every configuration change and after a new background image is picked.
     * The background depends on the current orientation, so it has to be reapplied when the
     * orientation changes.
     */
    public void applyWindowStyle() {
        Window window = this.getWindow();

        // Status bar and navigation bar colors can only be set from API 21 up, which is why this
        // block is version-guarded.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorStatusbar_trans));
            window.setNavigationBarColor(getResources().getColor(android.R.color.transparent));
        }
        WindowUtils.setupBackground(getApplicationContext(), window, getResources().getConfiguration().orientation);
    }

    /**
     * Collapses an expanded action view, such as an open search field, when both the action bar
     * and the toolbar exist.
     */
    public void resetToolbar() {
        if (getSupportActionBar() != null && toolbar != null) {
            toolbar.collapseActionView();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags and background are applied before setContentView so the first layout
        // already draws over them.
        applyWindowStyle();
        setContentView(R.layout.activity_home);
        // Each new HomeActivity replaces the static instance.
        instance = this;

        // The returned banner view is kept so the lifecycle methods below can pause, resume and
        // destroy it.
        adView = AdHelper.showBanner(this, this, "ACTIVITY_HOME");
        AdHelper.loadInterstitial(getApplicationContext());

        // Set a Toolbar to replace the ActionBar.
        setupToolbar();

        // Find our drawer view
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nvView);
        // Needs drawerLayout from the line above, because the drawer listener is added to it.
        setupDrawer(navigationView);

        // Must come after setupToolbar, because the toggle is bound to the toolbar.
        setupDrawerToggle();
        setupHeader();
        updateMenuVisibility();
        // Runs after the header and menu visibility are set up, since it may select drawer items
        // and open screens that rely on them.
        handleStartIntent(savedInstanceState);

        //Sync Playlist if enabled
        if (!SettingsStore.getActivationType(getApplicationContext()).equals("FG") &&
                !SettingsStore.isFirstLaunchXtream(getApplicationContext()) &&
                SettingsStore.getXtreamModel(getApplicationContext()).isAutoRefresh()) {

            // Playlist refresh only runs for non-"FG" activations that have finished their first
            // launch and have auto refresh turned on in the stored model; the stored URL is
            // fetched again.
            ChannelSync channelSync = new ChannelSync(getApplicationContext(), ChannelSync.getClassName());
            channelSync.fetchPlaylist(SettingsStore.getXtreamModel(getApplicationContext()).getUrl());
        }

        //Show startup popup if enabled
        if (SettingsStore.getSettings(getApplicationContext()).getAdsModel().isBillingAvailable()) {
            new StartupPopup(this);
        }

        // The prompt dialog appears only on tablets that have not yet recorded the "intro" hint as
        // shown.
        if (!SettingsStore.isHintShown(getApplicationContext(), "intro") && DeviceUtils.isTablet(this)) {
            DialogLauncher.showPromptDialog(this, getSupportFragmentManager());
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The toggle icon is synced again here because the drawer's open state is only known after
        // instance state has been restored.
        super.onPostCreate(savedInstanceState);

        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.home_activity_actionbarmenu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The activity handles this configuration change itself, so the toggle and the
     * orientation-dependent window background are updated here and not by recreating the activity.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
        applyWindowStyle();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                handleCropResult(data, 1);
            } else if (requestCode == 2) {
                handleCropResult(data, 2);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            DialogLauncher.showExitDialog(this, getSupportFragmentManager());
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // A long press on back ends the whole process at once, skipping the exit dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            System.exit(0);
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the first chance so a tap on its icon opens or closes the drawer.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // The action bar home/up action should open or close the drawer.
        if (item.getItemId() == android.R.id.home) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }

        // The cast action opens the live model dialog without a model, unless the favourites
        // screen is in edit mode; the event is consumed in both cases.
        if (item.getItemId() == R.id.action_cast) {
            if (FavouriteFragment.getInstance() != null && FavouriteFragment.getInstance().editMode) {
                // Nothing
            } else {
                DialogLauncher.showLiveModelDialog(this, null, getSupportFragmentManager());
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * EventBus may deliver these events off the main thread, so each handler hands its work to
     * runOnUiThread before touching views.
     */
    @Subscribe
    public void onMessageEvent(MyOnlineStatus event){
        runOnUiThread(() -> handleOnlineStatus(event));
    }

    @Subscribe
    public void onMessageEvent(NewPurchase event){
        runOnUiThread(this::handleNewPurchase);
    }

    @Subscribe
    public void onMessageEvent(RefreshSettings event){
        Timber.d("Dev_test: RefreshSettings:");
        runOnUiThread(this::handleRefreshSettings);
    }

    @Subscribe
    public void onMessageEvent(ImageUploaded event){
        Timber.d("Dev_test: ImageUploaded:");
        runOnUiThread(() -> handleImageUploaded(event));
    }

    /**
     * Registration is tied to onStart and onStop, so events posted while the activity is stopped
     * are not received here.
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

    @Override
    public void onPause() {
        // The global ads flag is cleared while the home screen is not in front, and set again in
        // onResume.
        MyApplication.adsEnabled = false;
        if (adView != null) {
            adView.pause();
        }
        // Logged-in users are shown as offline on the chat server while the activity is paused.
        if (PrefManager.isLoggedIn(getApplicationContext())) {
            ConnectXmpp.setOnlineStatus(getApplicationContext(), false);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        MyApplication.adsEnabled = true;

        if (adView != null) {
            adView.resume();
        }

        // The update and logout dialogs are checked on every resume and again when settings
        // refresh.
        DialogLauncher.showUpdateDialog(this, getSupportFragmentManager());
        DialogLauncher.showLogoutDialog(this, getSupportFragmentManager());
        Timber.d("Dev_test: NEW TEST: Home: onResume");
        NotificationUtils.cancelAllNotifications(getApplicationContext());

        // Stops the background service when the home screen returns to the foreground. Any
        // exception from stopService is ignored.
        try {
            stopService(new Intent(this.getBaseContext(), SwipOutService.class));
        } catch (Exception e) {
        }

        // On resume, the header indicator is refreshed from the current XMPP login state, presence
        // is set to online, and the connection is checked.
        if (PrefManager.isLoggedIn(getApplicationContext())) {
            updateOnlineStatus();
            ConnectXmpp.setOnlineStatus(getApplicationContext(), true);
            ConnectXmpp.checkConnection(getApplicationContext());
        }
    }

    @Override
    public void onDestroy() {
        // Releases the banner ad before the activity is torn down.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }


    //endregion activity

    //region class

    @Override
    public void setTitle(CharSequence title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * Returns the most recently created HomeActivity, or null before any onCreate has run.
     */
    public static HomeActivity getInstance() {
        return instance;
    }

    /**
     * Check right menu item based on {@link MenuItem}
     *
     * @param id menuItem id
     */
    private void checkMenuItem(int id) {
        Menu menu = navigationView.getMenu();
        MenuItem item = menu.findItem(id);
        // An id that is not in the menu, such as a stale saved drawer item, falls back to the TV
        // item.
        if (item == null) {
            item = menu.findItem(R.id.tv);
        }

        selectDrawerItem(item);
    }

    /**
     * Set Up Toolbar {@link androidx.appcompat.widget.Toolbar}
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // The default up arrow is disabled; the drawer toggle supplies the navigation icon.
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * Sets up {@link NavigationView} and list {@link MenuItem} listener
     *
     * @param navigationView navigation view
     */
    private void setupDrawer(NavigationView navigationView) {
        // A null tint list keeps the menu icons in their own colors.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(menuItem -> onNavItemSelected(menuItem));
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                // On this drawer callback the keyboard is hidden. For a logged-in user
                // whose email passes the check, the avatar is reloaded too.
                KeyboardUtils.hideKeyboard(HomeActivity.this);
                if (PrefManager.isLoggedIn(HomeActivity.this.getApplicationContext())) {
                    MyInfoModel userInfo = PrefManager.getUserInfo(HomeActivity.this.getApplicationContext());
                    if (userInfo != null && !MiscUtils.isNotLoggedInAddress(userInfo.getEmail())) {
                        loadProfileImage();
                    }
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Swaps in the fragment prepared by selectDrawerItem. It removes every current
                // fragment and clears the whole back stack first, so the new section starts with
                // nothing behind it.
                try {
                    if (HomeActivity.this.currentFragment != null) {
                        FragmentManager fm = HomeActivity.this.getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        for (Fragment fragment : fm.getFragments()) {
                            if (fragment != null) {
                                ft.remove(fragment);
                            }
                        }
                        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        // Arguments are attached just before the replace. The same object must not
                        // have been added already, because setArguments is rejected once a
                        // fragment is added.
                        HomeActivity.this.currentFragment.setArguments(HomeActivity.this.arguments);
                        ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                        ft.replace(R.id.flContent, currentFragment);
                        ft.commit();
                        // Clearing the field means a later close of the drawer without a new
                        // selection does not replace the screen again.
                        HomeActivity.this.currentFragment = null;
                    }
                } catch (IllegalStateException i) {

                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }
        });
    }

    /**
     * Set up Header of the {@link NavigationView} and set online status Online / Offline
     */
    private void setupHeader() {
        // The drawer has a single header view, read from index 0.
        View headerView = navigationView.getHeaderView(0);

        LinearLayout linearLayoutSocial = headerView.findViewById(R.id.social_linear_layout);

        // Social-links header: used when the license is unavailable or the activation type is not
        // "FG". It hides the chat status row and the image chooser, and shows social buttons
        // instead.
        if (LicenseChecker.isUnavailable(getApplicationContext()) ||
                !SettingsStore.getActivationType(getApplicationContext()).equals("FG")) {
            LinearLayout linearLayout = headerView.findViewById(R.id.status_linear_layout);
            ImageView chooseimage_imageView = headerView.findViewById(R.id.chooseimage_imageView);

            linearLayout.setVisibility(View.GONE);
            chooseimage_imageView.setVisibility(View.GONE);

            List<SocialModel> socialModelList = SettingsStore.getSettings(getApplicationContext()).getSocialModels();

            // One button is inflated per social entry that has a non-empty URL. For example, three
            // entries of which one has an empty URL produce two buttons.
            for (SocialModel model : socialModelList) {
                if (!StringUtils.isNullOrEmpty(model.getUrl())) {

                    ImageButton imageButton = (ImageButton) getLayoutInflater().inflate(R.layout.item_social_24, linearLayoutSocial, false);
                    imageButton.setOnClickListener(v -> openSocialLink(model, v));
                    imageButton.setContentDescription(model.getTitle());
                    // Loads the entry's icon into the button, falling back to the cloud-alert
                    // drawable.
                    ImageHelper.loadImageInto(this, getApplicationContext(), model.getImage(), model.getTitle(), R.drawable.ic_cloud_alert_grey600_48dp, imageButton);
                    linearLayoutSocial.addView(imageButton);
                }
            }

        } else {
            // Chat header: the social row is hidden and the avatar, online indicator and progress
            // bar are wired up.
            linearLayoutSocial.setVisibility(View.GONE);
            onlineIndicatorImage = headerView.findViewById(R.id.onlineIndicator_imageview);
            onlineIndicatorText = headerView.findViewById(R.id.onlineIndicator_textview);
            profileImage = headerView.findViewById(R.id.profile_imageView);
            ImageView chooseimage_imageView = headerView.findViewById(R.id.chooseimage_imageView);
            progressBar = headerView.findViewById(R.id.progress_bar);

            chooseimage_imageView.setOnClickListener(v -> onProfileImageClick(v));

            // With a limited license the status row opens the authentication dialog. The license
            // is checked again inside the click, because it may have changed since the header was
            // built. Otherwise the avatar is loaded right away.
            if (LicenseChecker.isLimited(getApplicationContext())) {
                LinearLayout linearLayout = headerView.findViewById(R.id.status_linear_layout);
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (LicenseChecker.isLimited(getApplicationContext())) {
                            // Show authentication dialog
                            AuthenticationDialog.newInstance(getApplicationContext(), true, false)
                                    .show(getSupportFragmentManager(), getClass().getSimpleName());
                        }
                    }
                });
            } else {
                loadProfileImage();
            }
        }
    }

    /**
     * Opens the url of a {@link SocialModel}
     *
     * @param model {@link SocialModel}
     * @param view  View
     */
    private void openSocialLink(SocialModel model, View view) {
        Navigator.openUrl(this, model.getUrl());
    }

    /**
     * Shows {@link ImagePicker} Intent to choose profile image
     *
     * @param v view
     */
    private void onProfileImageClick(View v) {
        // A limited license leads to authentication instead of the picker. Request code 1 ties the
        // picker's result to the profile branch of onActivityResult.
        if (LicenseChecker.isLimited(getApplicationContext())) {
            // Show authentication dialog
            AuthenticationDialog.newInstance(getApplicationContext(), true, false)
                    .show(getSupportFragmentManager(), getClass().getSimpleName());
        } else {
            ImagePicker.pickImage(getApplicationContext(), this, 1);
        }
    }

    /**
     * Check for the XMPP {@link XmppManager.LoginState} and update the UI
     */
    private void updateOnlineStatus() {
        // Only the LOGGED_IN state counts as online; every other login state shows as offline.
        XmppManager.LoginState loggedIn = ConnectXmpp.getLoginState();
        updateOnlineIndicator(loggedIn.equals(XmppManager.LoginState.LOGGED_IN));
    }

    /**
     * Loads profile image and caches
     */
    private void loadProfileImage() {
        final MyInfoModel info = PrefManager.getUserInfo(getApplicationContext());
        // Nothing is loaded without a non-blank avatar URL, or when the header has no profile view
        // because the social-links branch was used.
        if (info != null && !MiscUtils.isBlank(info.getAvatarUrl())) {
            if (profileImage == null) {
                return;
            }
            // Glide adds the signature to its cache key. The current time makes a new key on each
            // call, so the avatar is fetched again rather than served from cache, for example
            // right after an upload. The locally saved copy for this user id is used as the
            // placeholder.
            Glide.with(this)
                    .load(info.getAvatarUrl())
                    .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                    .placeholder(ImageHelper.loadCircularDrawable(getApplicationContext(), info.getId(), "jpg", info.getAvatarResource()))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false lets Glide handle the failure in its usual way.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // A loaded BitmapDrawable is saved under the user id so the
                            // placeholder above can use it next time.
                            // Returning false lets Glide still show it in the view.
                            if (resource instanceof BitmapDrawable) {
                                Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                                ImageHelper.saveImageToStorage(getApplicationContext(), bitmap, info.getId(), "jpg");
                            }
                            return false;
                        }
                    })
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(profileImage);
        }
    }

    /**
     * Update the online indicator from the XMPP login state
     *
     * @param isOnline whether the XMPP connection is logged in
     */
    private void updateOnlineIndicator(boolean isOnline) {
        // In the social-links header the indicator views are null. The exception that follows is
        // caught and logged here, so status events do not crash that layout.
        try {
            // A limited license always shows "not logged in", whatever the connection state.
            if (LicenseChecker.isLimited(getApplicationContext())) {
                onlineIndicatorImage.setBackgroundResource(R.drawable.shape_bubble_offline);
                onlineIndicatorText.setText(getResources().getText(R.string.message_not_logged_in));
                onlineIndicatorText.setTextColor(getResources().getColor(R.color.offline_color));
            } else {
                if (isOnline) {
                    onlineIndicatorImage.setBackgroundResource(R.drawable.shape_bubble_online);
                    onlineIndicatorText.setText(getResources().getText(R.string.message_connected));
                    onlineIndicatorText.setTextColor(getResources().getColor(R.color.online_color));
                } else {
                    onlineIndicatorImage.setBackgroundResource(R.drawable.shape_bubble_offline);
                    onlineIndicatorText.setText(getResources().getText(R.string.message_not_connected));
                    onlineIndicatorText.setTextColor(getResources().getColor(R.color.offline_color));
                }
            }
        } catch (Throwable t) {
            Timber.d("dev_test: HomeActivity: onlineStatus error = %s", t.getMessage());
        }
    }

    /**
     * NavigationView menu selection listener {@link NavigationView.OnNavigationItemSelectedListener}
     *
     * @param menuItem {@link MenuItem}
     * @return true, if selection is accepted
     */
    private boolean onNavItemSelected(MenuItem menuItem) {
        // Chat cannot be opened with a limited license. Returning false shows the authentication
        // dialog and leaves the item unselected.
        if (menuItem.getItemId() == R.id.private_chat && LicenseChecker.isLimited(getApplicationContext())) {
            // Show authentication dialog
            AuthenticationDialog.newInstance(getApplicationContext(), true, false)
                    .show(getSupportFragmentManager(), getClass().getSimpleName());
            return false;
        }
        selectDrawerItem(menuItem);
        return true;
    }

    /**
     * Handles selected image by {@link ImagePicker} and saves it
     *
     * @param data        data from intent
     * @param requestCode requestCode
     */
    private void handleCropResult(Intent data, int requestCode) {
        // UCrop.getOutput reads the cropped image's Uri from the result intent. A null Uri shows
        // the save-error toast.
        final Uri resultUri = UCrop.getOutput(data);
        if (resultUri != null) {
            Bitmap bitmap = null;

            try {
                // From API 28 the bitmap is decoded with ImageDecoder; older versions use the
                // MediaStore helper. A decode failure is logged, the bitmap stays null, and the
                // method returns quietly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    bitmap = ImageDecoder.decodeBitmap(ImageDecoder.createSource(this.getContentResolver(), resultUri));
                } else {
                    bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);
                }
            } catch (IOException e) {
                Timber.d("dev_test: handleCropResult: error %s", e.getMessage());
            }

            if (bitmap == null) {
                return;
            }

            if (requestCode == 1) {
                // The spinner stays visible until handleImageUploaded receives the "profile"
                // upload event. The upload goes to the configured server URL with "uploadImage"
                // appended, and only runs when user info exists.
                progressBar.setVisibility(View.VISIBLE);

                MyInfoModel myInfo = PrefManager.getUserInfo(getApplicationContext());
                if (myInfo != null) {
                    ImageHelper.uploadImage(this, bitmap, "profile", myInfo.getId(), SettingsStore.getSettings(getApplicationContext()).getServerSettingsModel().getServerUrl() + "uploadImage");
                }
            }
            if (requestCode == 2) {
                // The background is stored under the fixed name "background" and recorded in local
                // settings. applyWindowStyle then redraws the window with it.
                ImageHelper.saveImageToStorage(getApplicationContext(), bitmap, "background", "jpg");

                LocalSettingsModel localSettingsModel = SettingsStore.getLocalSettings(getApplicationContext());
                localSettingsModel.setBackground("background");
                SettingsStore.saveLocalSettings(getApplicationContext(), localSettingsModel);

                applyWindowStyle();
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.message_image_saved_error), Toast.LENGTH_SHORT).show();
        }
    }

    private void handleOnlineStatus(MyOnlineStatus myOnlineStatus) {
        updateOnlineIndicator(myOnlineStatus.isOnline());
    }

    private void handleNewPurchase() {
        Timber.d("Dev_test: NewPurchase:");
        // The banner frame is hidden only if the purchase made the user premium.
        if (PremiumUtils.isPremium(getApplicationContext())) {
            View bannerFrameLayout = findViewById(R.id.banner_framelayout);
            bannerFrameLayout.setVisibility(View.GONE);
        }
    }

    private void handleRefreshSettings() {
        // Reapplies the banner and the dialog checks, since new settings may change ad placement
        // or require an update or logout.
        AdHelper.updateBanner(this, this, "ACTIVITY_HOME");
        DialogLauncher.showUpdateDialog(this, getSupportFragmentManager());
        DialogLauncher.showLogoutDialog(this, getSupportFragmentManager());
    }

    private void handleImageUploaded(ImageUploaded event) {
        // Only "profile" uploads are handled. On "success" the avatar is reloaded with a fresh
        // signature; in every case the spinner is hidden.
        if (event.getType().equals("profile")) {
            if (event.getResult().equals("success")) {
                loadProfileImage();
                Toast.makeText(getApplication(), getResources().getString(R.string.message_image_saved_success), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplication(), getResources().getString(R.string.message_image_saved_error), Toast.LENGTH_SHORT).show();
            }
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Handle Intents that we receive from external sources
     *
     * @param savedInstanceState {@link Bundle}
     */
    private void handleStartIntent(Bundle savedInstanceState) {
        //KEY-RELOAD
        if (!MiscUtils.isBlank(getIntent().getStringExtra("KEY_RELOAD"))) {
            try {
                getIntent().removeExtra("KEY_RELOAD");
                // The settings fragment is committed directly, because the drawer is not involved
                // here. checkMenuItem then only marks the item and saves it, and the fresh
                // instance it creates is discarded.
                currentFragment = SettingsFragment.class.newInstance();
                final Bundle dataBundle = new Bundle();
                dataBundle.putString("activity", "ACTIVITY_HOME");
                currentFragment.setArguments(dataBundle);

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.flContent, currentFragment);
                ft.commit();

                checkMenuItem(R.id.Settings);
                currentFragment = null;
            } catch (Exception e) {
                Timber.d("Dev_test: HomeActivity: onResume: KEY_RELOAD error = %s", e.getMessage());
            }

            //KEY-MESSAGE
        } else if (!MiscUtils.isBlank(getIntent().getStringExtra("message"))) {
            try {
                getIntent().removeExtra("message");
                // A "message" extra opens the chat friends list the same way, marking private chat
                // in the drawer.
                currentFragment = ChatFriendsFragment.class.newInstance();
                final Bundle dataBundle = new Bundle();
                dataBundle.putString("activity", "ACTIVITY_HOME");
                currentFragment.setArguments(dataBundle);

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.flContent, currentFragment);
                ft.commit();
                checkMenuItem(R.id.private_chat);
                currentFragment = null;
            } catch (Exception e) {
                Timber.d("Dev_test: HomeActivity: onResume: KEY_MESSAGE error = %s", e.getMessage());
            }

            //tab
        } else if (!MiscUtils.isBlank(getIntent().getStringExtra("tab"))) {
            try {
                Timber.d("Dev_test: normal: normal: normal error = %s", getIntent().getStringExtra("tab"));
                // Each case calls checkMenuItem, which replaces currentFragment with a fresh
                // instance from selectDrawerItem. The fragment committed below is therefore that
                // instance, plus any "type" bundle set afterwards. An unknown tab value opens the
                // TV live list.
                switch (getIntent().getStringExtra("tab")) {
                    case "multy_player":
                        currentFragment = MultiplayerFragment.class.newInstance();
                        checkMenuItem(R.id.multy_player);
                        break;
                    case "shows":
                        currentFragment = ShowsMainFragment.class.newInstance();
                        checkMenuItem(R.id.Series);
                        break;
                    case "sport":
                        currentFragment = MatchesOfDayFragment.class.newInstance();
                        checkMenuItem(R.id.matches_of_the_day);
                        break;
                    case "tv":
                        currentFragment = LiveFragment.class.newInstance();
                        checkMenuItem(R.id.tv);
                        final Bundle dataBundle1 = new Bundle();
                        if (SettingsStore.getActivationType(getApplicationContext()).equals("FG")) {
                            dataBundle1.putString("type", "tv");
                        } else {
                            dataBundle1.putString("type", "M3U_MODEL");
                        }
                        currentFragment.setArguments(dataBundle1);
                        break;
                    case "radio":
                        currentFragment = LiveFragment.class.newInstance();
                        checkMenuItem(R.id.radio);
                        final Bundle dataBundle = new Bundle();
                        dataBundle.putString("type", "radio");
                        currentFragment.setArguments(dataBundle);
                        break;
                    case "settings":
                        currentFragment = SettingsFragment.class.newInstance();
                        checkMenuItem(R.id.Settings);
                        break;
                    default:
                        currentFragment = LiveFragment.class.newInstance();
                        checkMenuItem(R.id.tv);
                        final Bundle dataBundle2 = new Bundle();
                        if (SettingsStore.getActivationType(getApplicationContext()).equals("FG")) {
                            dataBundle2.putString("type", "tv");
                        } else {
                            dataBundle2.putString("type", "M3U_MODEL");
                        }
                        currentFragment.setArguments(dataBundle2);
                        break;
                }

                Bundle emptyBundle = new Bundle();
                // All extras are cleared at once, not just "tab".
                getIntent().replaceExtras(emptyBundle);

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.flContent, currentFragment);
                ft.commit();
                currentFragment = null;
            } catch (Exception e) {
                Timber.d("Dev_test: HomeActivity: onResume: KEY_MESSAGE error = %s", e.getMessage());
            }
        } else if (savedInstanceState == null) {

            try {
                // Cold start with no special extra: the last saved drawer item, or TV if it is
                // missing, is prepared by selectDrawerItem. Its fragment and arguments are then
                // committed directly.
                checkMenuItem(SettingsStore.getLocalSettings(getApplicationContext()).getSelectedDrawerItem());

                currentFragment.setArguments(arguments);

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.flContent, currentFragment);
                ft.commit();
                currentFragment = null;

                // Without a LIVE_MODEL extra, the live model saved in local settings is reopened;
                // "FG" activations also send the "message_live" topic request first. The method
                // returns in both cases.
                if (StringUtils.isNullOrEmpty(getIntent().getStringExtra("LIVE_MODEL"))) {
                    if (SettingsStore.getLocalSettings(getApplicationContext()).getLiveModel() != null) {
                        try {
                            LiveModel savedModel = SettingsStore.getLocalSettings(getApplicationContext()).getLiveModel();
                            if (SettingsStore.getActivationType(getApplicationContext()).equals("FG")) {
                                new TopicRequest(getApplicationContext(), "message_live").sendRequest(savedModel.getType(), savedModel.getIdTopic());
                            }
                            Navigator.openLive(HomeActivity.this, savedModel);
                        } catch (Exception e) {
                            Timber.d("Dev_test: HomeActivity: onResume: startup channel error = %s", e.getMessage());
                        }
                    }
                    return;
                }

                try {
                    // A LIVE_MODEL extra is parsed from JSON, reported through the topic request,
                    // and opened. Extras are cleared before navigating. A parse or request failure
                    // is only logged.
                    LiveModel liveModel = LiveModel.fromJson(getIntent().getStringExtra("LIVE_MODEL"));
                    new TopicRequest(getApplicationContext(), "message_live").sendRequest(liveModel.getType(), liveModel.getIdTopic());

                    Bundle emptyBundle = new Bundle();
                    getIntent().replaceExtras(emptyBundle);
                    Navigator.openLive(HomeActivity.this, liveModel);
                } catch (Exception e) {
                    try {
                        Timber.d("Dev_test: HomeActivity: onResume: LIVE_MODEL error = %s", e.getMessage());
                    } catch (Exception e1) {
                        Timber.d("Dev_test: HomeActivity: savedInstanceState == null: error = %s", e1.getMessage());
                    }
                }

            } catch (Exception ex) {
                Timber.d("Dev_test: HomeActivity: savedInstanceState == null: error = %s", ex.getMessage());
            }
        }
    }

    /**
     * Hide menu items based on the license and the application flavor
     */
    public void updateMenuVisibility() {
        // Runs in onCreate after setupHeader. It only hides items and never shows them again.
        Menu menu = navigationView.getMenu();

        if (LicenseChecker.isUnavailable(getApplicationContext())) {
            MenuItem checkable = menu.findItem(R.id.private_chat);
            checkable.setVisible(false);
        }

        // Non-"FG" activations keep only TV, the multiplayer view, favourites and settings
        // visible.
        if (!SettingsStore.getActivationType(getApplicationContext()).equals("FG")) {
            MenuItem checkable = menu.findItem(R.id.private_chat);
            checkable.setVisible(false);
            checkable = menu.findItem(R.id.radio);
            checkable.setVisible(false);
            checkable = menu.findItem(R.id.Series);
            checkable.setVisible(false);
            checkable = menu.findItem(R.id.matches_of_the_day);
            checkable.setVisible(false);
        }
    }

    /**
     * Sets up {@link ActionBarDrawerToggle} object
     */
    private void setupDrawerToggle() {
        // Subclassed so the options menu is rebuilt each time the drawer opens or closes.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                HomeActivity.this.invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

                HomeActivity.this.invalidateOptionsMenu();
            }
        };

        drawerLayout.addDrawerListener(drawerToggle);
        // An early sync so the icon is correct before onPostCreate syncs again.
        drawerToggle.syncState();
    }

    //endregion class
}
