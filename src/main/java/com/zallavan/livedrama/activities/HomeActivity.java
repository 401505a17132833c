/*
 * Runs the app's main screen: a toolbar, a side navigation drawer whose items decide which
 * fragment fills R.id.flContent, a drawer header that shows either social links or the user's
 * avatar and chat status, and a banner ad. onCreate wires the toolbar, drawer, header and menu,
 * then handleStartupIntent picks the first fragment from intent extras or from the last saved
 * drawer item. A drawer selection goes through selectDrawerItem, which only prepares
 * currentFragment and fragmentArgs; a drawer listener callback later hands that pending fragment
 * to a transaction on R.id.flContent and clears it. Crop results, EventBus events and lifecycle
 * callbacks then keep the avatar, window background, banner and online indicator up to date.
 */
package com.zallavan.livedrama.activities;

import android.annotation.SuppressLint;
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
import android.view.MenuInflater;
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

import androidx.annotation.NonNull;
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
import com.zallavan.livedrama.MyApplication;
import com.zallavan.livedrama.ads.AdManager;
import com.zallavan.livedrama.billing.BillingCache;
import com.zallavan.livedrama.billing.BillingManager;
import com.zallavan.livedrama.billing.event.NewPurchase;
import com.zallavan.livedrama.channel.ChannelListLoader;
import com.zallavan.livedrama.chat.model.MyInfoModel;
import com.zallavan.livedrama.chat.model.event.ImageUploaded;
import com.zallavan.livedrama.chat.model.event.MyOnlineStatus;
import com.zallavan.livedrama.chat.services.ConnectXmpp;
import com.zallavan.livedrama.chat.sync.LiveByTopicRequester;
import com.zallavan.livedrama.chatfragments.ChatFriendsFragment;
import com.zallavan.livedrama.auth.AuthenticationDialog;
import com.zallavan.livedrama.util.ActivityUtils;
import com.zallavan.livedrama.util.AppUtils;
import com.zallavan.livedrama.util.ImageHelper;
import com.zallavan.livedrama.util.PrefManager;
import com.zallavan.livedrama.util.XmppManager;
import com.zallavan.livedrama.fragments.FavouriteChannelsFragment;
import com.zallavan.livedrama.fragments.LiveFragment;
import com.zallavan.livedrama.fragments.MatchesOfDayFragment;
import com.zallavan.livedrama.fragments.MultiplayerFragment;
import com.zallavan.livedrama.fragments.SettingsFragment;
import com.zallavan.livedrama.dialogs.DialogNavigator;
import com.zallavan.livedrama.fragments2.ShowsTabsFragment;
import com.zallavan.livedrama.helper.AccessStatus;
import com.zallavan.livedrama.helper.AppInfo;
import com.zallavan.livedrama.helper.Navigator;
import com.zallavan.livedrama.helper.NotificationHelper;
import com.zallavan.livedrama.helper.PermissionHelper;
import com.zallavan.livedrama.helper.SettingsHelper;
import com.zallavan.livedrama.helper.StringUtils;
import com.zallavan.livedrama.helper.WindowHelper;
import com.zallavan.livedrama.models.data.LiveModel;
import com.zallavan.livedrama.models.data.LocalSettingsModel;
import com.zallavan.livedrama.models.data.settings.SocialModel;
import com.zallavan.livedrama.models.event.RefreshSettings;
import com.zallavan.livedrama.services.SwipOutService;
import com.zallavan.livedramb.R;
import com.yalantis.ucrop.UCrop;

import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * currentFragment and fragmentArgs form a pending-navigation pair: selectDrawerItem fills them,
 * and the drawer callback or handleStartupIntent consumes them and resets currentFragment to null.
 */
public class HomeActivity extends AppCompatActivity  {

    /**
     * Assigned in onCreate, so getInstance returns the most recently created HomeActivity.
     */
    @SuppressLint("StaticFieldLeak")
    private static HomeActivity instance;
    /**
     * Public so other classes can reach it; set by setupToolbar and needed by setupDrawerToggle
     * and resetToolbar.
     */
    public Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private AdView adView;

    /**
     * onlineIndicator, onlineStatusText, profileImage and progressBar are assigned only on the
     * profile branch of setupSocialViews and stay null on the social-links branch;
     * loadProfileImage checks profileImage for null, and updateOnlineIndicator runs inside a
     * catch-all.
     */
    private ImageView onlineIndicator;
    private TextView onlineStatusText;
    private ImageView profileImage;
    private NavigationView navigationView;
    private ActionBarDrawerToggle drawerToggle;
    private ProgressBar progressBar;
    /**
     * Fragment waiting to be shown, or null when nothing is pending; each path that shows it sets
     * it back to null so the same instance is not placed twice.
     */
    private Fragment currentFragment = null;
    /**
     * Bundle built by selectDrawerItem for the pending fragment; it always holds "activity" =
     * "ACTIVITY_HOME", and for the live lists also a "type" value.
     */
    private Bundle fragmentArgs;

    /**
     * Finds a drawer item by id and sends it through selectDrawerItem, which checks the item and
     * prepares currentFragment; the caller decides when and how the fragment is shown.
     */
    private void selectMenuItemById(int which) {
        Menu drawerMenu = navigationView.getMenu();
        MenuItem menuItem = drawerMenu.findItem(which);
        // An id missing from the menu, such as a stale saved item id, falls back to the tv item,
        // so a fragment is still prepared.
        if (menuItem == null) {
            menuItem = drawerMenu.findItem(R.id.tv);
        }
        selectDrawerItem(menuItem);
    }

    /**
     * Installs the item listener and a drawer listener; one of the drawer listener's callbacks is
     * what turns a pending selection into a visible fragment.
     */
    private void setupDrawer(NavigationView navigationView) {
        // A null tint list keeps the menu icons in their own colours instead of one tint.
        this.navigationView.setItemIconTintList(null);
        // The boolean that onDrawerItemSelected returns tells NavigationView whether to show the
        // tapped item as selected.
        navigationView.setNavigationItemSelectedListener(this::onDrawerItemSelected);
        drawerLayout.a(new DrawerLayout.DrawerListener() {
            // For a logged-in user who is not a guest, this callback reloads the avatar each time
            // it fires, so a picture uploaded in the meantime shows up in the header.
            @Override
            public void a(View drawerView) {
                ActivityUtils.hideKeyboard(HomeActivity.this);
                if (PrefManager.isLoggedIn(getApplicationContext())) {
                    MyInfoModel user = PrefManager.getUserInfo(getApplicationContext());
                    if (user != null) {
                        // Guest accounts, judged by AppUtils.isGuestUser on the stored email, skip
                        // the avatar load.
                        if (!AppUtils.isGuestUser(user.getEmail())) {
                            loadProfileImage();
                        }
                    }
                }
            }

            // The same transaction first runs over every non-null fragment in the list the manager
            // returns; the back-stack call follows with a null name and POP_BACK_STACK_INCLUSIVE,
            // and then currentFragment gets fragmentArgs and goes to R.id.flContent with the fade
            // animations. An IllegalStateException anywhere in the block is swallowed, which
            // leaves currentFragment pending.
            @Override
            public void b(View drawerView) {
                // The fragment chosen in the drawer is shown only once the drawer has closed
                try {
                    // When nothing was selected since the last run, the block is skipped, so
                    // dismissing the drawer without a choice leaves the current screen as it is.
                    if (currentFragment != null) {
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.m();

                        List<Fragment> fragments = fragmentManager.t0();
                        for (Fragment fragment : fragments) {
                            if (fragment != null) {
                                fragmentTransaction.p(fragment);
                            }
                        }
                        fragmentManager.a1(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                        // fragmentArgs belongs to the same selection as currentFragment; for the
                        // radio item it is {activity=ACTIVITY_HOME, type=radio}.
                        currentFragment.setArguments(fragmentArgs);
                        fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                        fragmentTransaction.q(R.id.flContent, currentFragment);
                        fragmentTransaction.h();
                        // Cleared so a later callback with no new selection does nothing.
                        currentFragment = null;
                    }
                } catch (IllegalStateException ignored) {
                }
            }

            // These two interface callbacks need no action here.
            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }
        });
    }

    /**
     * Fills the drawer header in one of two modes. When access is blocked or the flavor is not
     * "FG", the status row and image chooser are hidden and one ImageButton is added for each
     * social entry with a non-blank URL. Otherwise the social row is hidden and the profile views
     * are bound; only this branch assigns the status, avatar and progress views.
     */
    private void setupSocialViews() {
        View header = navigationView.f(0);
        LinearLayout socialsLayout = header.findViewById(R.id.social_linear_layout);
        if (AccessStatus.isBlocked(getApplicationContext()) || !SettingsHelper.getAppFlavor(getApplicationContext()).equals("FG")) {
            ((LinearLayout) header.findViewById(R.id.status_linear_layout)).setVisibility(View.GONE);
            ((ImageView) header.findViewById(R.id.chooseimage_imageView)).setVisibility(View.GONE);
            // Three socials, one of them with a blank URL, give two buttons; each icon comes from
            // ImageHelper.loadImage with the grey cloud drawable as its fallback.
            List<SocialModel> socials = SettingsHelper.getRemoteConfig(getApplicationContext()).getSocials();
            for (SocialModel social : socials) {
                if (!StringUtils.isBlank(social.getUrl())) {
                    // Inflated with attachToRoot false so it gets layout params from
                    // socialsLayout, then added to it explicitly below.
                    final ImageButton  socialView = (ImageButton) getLayoutInflater().inflate(R.layout.item_social_24, socialsLayout, false);
                    socialView.setOnClickListener(v -> openSocialLink(social, v));
                    socialView.setContentDescription(social.getTitle());
                    ImageHelper.loadImage(this, getApplicationContext(), social.getImage(), social.getTitle(), R.drawable.ic_cloud_alert_grey600_48dp, socialView);

                    socialsLayout.addView(socialView);
                }
            }
        } else {
            socialsLayout.setVisibility(View.GONE);
            onlineIndicator = header.findViewById(R.id.onlineIndicator_imageview);
            onlineStatusText = header.findViewById(R.id.onlineIndicator_textview);
            profileImage = header.findViewById(R.id.profile_imageView);
            ImageView chooseImage = header.findViewById(R.id.chooseimage_imageView);
            progressBar = header.findViewById(R.id.progress_bar);
            chooseImage.setOnClickListener(this::onAvatarClicked);
            // Trial users get a clickable status row that opens the authentication dialog instead
            // of loading an avatar; the trial check repeats inside onClick, so a user who is no
            // longer on trial gets no dialog.
            if (AccessStatus.isTrialAccess(getApplicationContext())) {
                LinearLayout statusLayout = header.findViewById(R.id.status_linear_layout);
                statusLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AccessStatus.isTrialAccess(getApplicationContext())) {
                            AuthenticationDialog.newInstance(getApplicationContext(), true, false)
                                    .y(getSupportFragmentManager(), this.getClass().getSimpleName());
                        }
                    }
                });
            } else {
                // Users not on trial see their avatar as soon as the header is built.
                loadProfileImage();
            }
        }
    }

    /**
     * Links the toolbar's navigation toggle to the drawer; both overridden callbacks keep the base
     * behaviour and then call invalidateOptionsMenu so the options menu is rebuilt.
     */
    private void setupDrawerToggle() {
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void a(View drawerView) {
                super.a(drawerView);
                invalidateOptionsMenu();
            }

            @Override
            public void b(View drawerView) {
                super.b(drawerView);
                invalidateOptionsMenu();
            }
        };
        drawerLayout.a(drawerToggle);
        drawerToggle.k();
    }

    /**
     * Makes my_toolbar the support action bar; the three settings calls run only when an action
     * bar exists.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().r(false);
            getSupportActionBar().v(true);
            getSupportActionBar().s(true);
        }
    }

    /**
     * Returns the instance set in onCreate, or null before any HomeActivity has been created.
     */
    public static HomeActivity getInstance() {
        return instance;
    }

    /**
     * Decodes the cropped image behind the UCrop output URI, with ImageDecoder on API 28 and up
     * and MediaStore on older versions, then acts on which: 1 uploads it as the profile picture
     * and 2 stores it as the window background. A missing URI shows the error toast; a decode
     * failure is only logged.
     */
    private void handleCropResult(Intent data, int which) {
        Bitmap bitmap = null;
        final Uri resultUri = UCrop.getOutput(data);
        if (resultUri != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    ImageDecoder.Source source = ImageDecoder.createSource(this.getContentResolver(), resultUri);
                    bitmap = ImageDecoder.decodeBitmap(source);
                } else {
                    bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);
                }
            } catch (IOException e) {
                m.a.a.a("nora_test: handleCropResult: error %s", e.getMessage());
            }

            // Decode errors leave bitmap null, and this return keeps a null bitmap away from the
            // upload and save calls.
            if (bitmap == null) {
                return;
            }

            // 1: profile picture, 2: background image
            if (which == 1) {
                // This spinner is hidden again by handleImageUploaded when an ImageUploaded event
                // of type "profile" arrives.
                progressBar.setVisibility(View.VISIBLE);
                MyInfoModel user = PrefManager.getUserInfo(getApplicationContext());
                if (user != null) {
                    // The upload is tagged "profile" with the user's id and targets the remote
                    // config API base URL with "uploadImage" appended; without a stored user
                    // nothing is uploaded.
                    ImageHelper.uploadImage(
                            this,
                            bitmap,
                            "profile",
                            user.getId(),
                            SettingsHelper.getRemoteConfig(getApplicationContext()).getApi().getBaseUrl() + "uploadImage");
                }

            } else if (which == 2) {
                // The bitmap is saved under the name "background" as jpg, local settings then
                // record "background" as the background, and applyWindowStyle reapplies the window
                // background.
                ImageHelper.saveImageToStorage(getApplicationContext(), bitmap, "background", "jpg");
                LocalSettingsModel localSettings = SettingsHelper.getLocalSettings(getApplicationContext());
                localSettings.setBackground("background");
                SettingsHelper.saveLocalSettings(getApplicationContext(), localSettings);
                applyWindowStyle();
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.message_image_saved_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on the UI thread through onMessageEvent and passes the event's online flag to
     * updateOnlineIndicator.
     */
    private void handleOnlineStatus(MyOnlineStatus event) {
        updateOnlineIndicator(event.isOnline());
    }

    /**
     * Hides the banner container once BillingCache reports purchases; with none the banner stays.
     */
    private void handleNewPurchase() {
        m.a.a.a("Nora_test: NewPurchase:");
        if (BillingCache.hasPurchases(getApplicationContext())) {
            findViewById(R.id.banner_framelayout).setVisibility(View.GONE);
        }
    }

    /**
     * On a RefreshSettings event, refreshes the banner and shows the update and logout dialogs
     * through DialogNavigator, the same two dialogs that onResume shows.
     */
    private void handleRefreshSettings() {
        AdManager.updateBanner(this, this, "ACTIVITY_HOME");
        DialogNavigator.showUpdateDialog(this, getSupportFragmentManager());
        DialogNavigator.showLogoutDialog(this, getSupportFragmentManager());
    }

    /**
     * Only "profile" uploads are handled: a result of "success" reloads the avatar and shows the
     * success toast, any other result shows the error toast, and the spinner is hidden in both
     * cases.
     */
    private void handleImageUploaded(ImageUploaded event) {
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
     * Trial users who tap private chat get the authentication dialog and a false result, so the
     * item is not marked and no fragment is prepared; every other tap goes to selectDrawerItem and
     * returns true.
     */
    private boolean onDrawerItemSelected(@NonNull MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.private_chat) {
            if (AccessStatus.isTrialAccess(getApplicationContext())) {
                AuthenticationDialog.newInstance(getApplicationContext(), true, false)
                        .y(getSupportFragmentManager(), this.getClass().getSimpleName());
                return false;
            }
        }

        selectDrawerItem(menuItem);
        return true;
    }

    /**
     * Opens the entry's URL through Navigator.openLink.
     */
    private void openSocialLink(SocialModel social, View view) {
        Navigator.openLink(this, social.getUrl());
    }

    /**
     * Trial users are sent to the authentication dialog; everyone else goes through
     * PermissionHelper.requestPermission with request code 1.
     */
    private void onAvatarClicked(View v) {
        if (AccessStatus.isTrialAccess(getApplicationContext())) {
            AuthenticationDialog.newInstance(getApplicationContext(), true, false)
                    .y(getSupportFragmentManager(), this.getClass().getSimpleName());
        } else {
            PermissionHelper.requestPermission(getApplicationContext(), this, 1);
        }
    }

    /**
     * Only the LOGGED_IN login state counts as online; every other state paints the offline style.
     */
    private void updateOnlineStatus() {
        updateOnlineIndicator(ConnectXmpp.getLoginState().equals(XmppManager.LoginState.LOGGED_IN));
    }

    /**
     * Loads the stored avatar URL into profileImage with Glide. It returns early when there is no
     * stored user, no avatar URL, or no profileImage view. The request also receives the drawable
     * ImageHelper.loadDrawable gives for the user's id, and a listener that writes each loaded
     * bitmap back to storage under the same id.
     */
    private void loadProfileImage() {
        MyInfoModel user = PrefManager.getUserInfo(getApplicationContext());
        if (user == null) {
            return;
        }

        // Returns early when no avatar URL is present, so the image loads only when it exists.
        if (AppUtils.isBlank(user.getAvatarUrl())) {
            return;
        }

        // profileImage is null when setupSocialViews took the social-links branch.
        if (profileImage == null) {
            return;
        }

        // The time-based signature bypasses Glide's cache; the loaded image is also stored locally
        Glide.with(this)
                .load(user.getAvatarUrl())
                .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                .Y(ImageHelper.loadDrawable(getApplicationContext(), user.getId(), "jpg", user.getAvatarResource()))
                .D0(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false lets Glide go on with its usual failure handling for the
                        // target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Only a BitmapDrawable is saved; any other Drawable type (a GIF, say) is
                        // skipped.
                        if (resource instanceof BitmapDrawable) {
                            Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                            ImageHelper.saveImageToStorage(getApplicationContext(), bitmap, user.getId(), "jpg");
                        }
                        // Returning false lets Glide still set the drawable on profileImage, with
                        // the cross-fade, after the copy has been saved.
                        return false;
                    }
                })
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(profileImage);
    }

    /**
     * Paints the header dot and label. Trial access overrides the flag and always shows the
     * offline bubble with the not-logged-in text; otherwise true picks the connected style and
     * false the not-connected style. Any Throwable, for example from views that setupSocialViews
     * never assigned, is caught and logged.
     */
    private void updateOnlineIndicator(boolean online) {
        try {
            if (AccessStatus.isTrialAccess(getApplicationContext())) {
                onlineIndicator.setBackgroundResource(R.drawable.shape_bubble_offline);
                onlineStatusText.setText(getResources().getText(R.string.message_not_logged_in));
                onlineStatusText.setTextColor(getResources().getColor(R.color.offline_color));
                return;
            }
            if (online) {
                onlineIndicator.setBackgroundResource(R.drawable.shape_bubble_online);
                onlineStatusText.setText(getResources().getText(R.string.message_connected));
                onlineStatusText.setTextColor(getResources().getColor(R.color.online_color));
            } else {
                onlineIndicator.setBackgroundResource(R.drawable.shape_bubble_offline);
                onlineStatusText.setText(getResources().getText(R.string.message_not_connected));
                onlineStatusText.setTextColor(getResources().getColor(R.color.offline_color));
            }
        } catch (Throwable t) {
            m.a.a.a("nora_test: HomeActivity: onlineStatus error = %s", t.getMessage());
        }
    }

    /**
     * Chooses the first screen from intent extras in a fixed order: KEY_RELOAD opens Settings,
     * "message" opens private chat and "tab" opens the named section. Each branch returns, so only
     * the first non-blank extra is acted on. With none of these and a fresh start, the saved
     * drawer item is restored and a live model may be opened.
     */
    private void handleStartupIntent(Bundle savedInstanceState) {
        // This branch runs when the extra holds a value; removing it
        // first keeps a later recreation from reopening Settings.
        if (!AppUtils.isBlank(getIntent().getStringExtra("KEY_RELOAD"))) {
            try {
                getIntent().removeExtra("KEY_RELOAD");
                // Shown directly instead of waiting for the drawer callback. selectMenuItemById
                // then checks Settings, sets the title and saves it as the selected item; the
                // fragment it prepares is discarded when currentFragment is reset.
                currentFragment = SettingsFragment.class.newInstance();
                Bundle args = new Bundle();
                args.putString("activity", "ACTIVITY_HOME");
                currentFragment.setArguments(args);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.m();
                ft.q(R.id.flContent, currentFragment);
                ft.h();
                selectMenuItemById(R.id.Settings);
                currentFragment = null;
            } catch (Exception ex) {
                m.a.a.a("Nora_test: HomeActivity: onResume: KEY_RELOAD error = %s", ex.getMessage());
            }
            return;
        }

        // Same pattern as KEY_RELOAD, for the "message" extra and the private chat item; the extra
        // is removed first so a recreation does not open chat again.
        if (!AppUtils.isBlank(getIntent().getStringExtra("message"))) {
            try {
                getIntent().removeExtra("message");
                currentFragment = ChatFriendsFragment.class.newInstance();
                Bundle args = new Bundle();
                args.putString("activity", "ACTIVITY_HOME");
                currentFragment.setArguments(args);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.m();
                ft.q(R.id.flContent, currentFragment);
                ft.h();
                selectMenuItemById(R.id.private_chat);
                currentFragment = null;
            } catch (Exception ex) {
                m.a.a.a("Nora_test: HomeActivity: onResume: KEY_MESSAGE error = %s", ex.getMessage());
            }
            return;
        }

        if (!AppUtils.isBlank(getIntent().getStringExtra("tab"))) {
            try {
                m.a.a.a("Nora_test: normal: normal: normal error = %s", getIntent().getStringExtra("tab"));

                // Maps the tab value to a fragment and drawer item. "tv" and any unknown value,
                // such as "news", fall to the default LiveFragment with type "tv" for flavor "FG"
                // or "M3U_MODEL" otherwise. Only the radio and default cases pass a type argument.
                switch (getIntent().getStringExtra("tab")) {
                    case "radio":
                        currentFragment = LiveFragment.class.newInstance();
                        // selectMenuItemById replaces currentFragment with its own new instance of
                        // the same class, so the arguments set next go onto that instance, and
                        // that is the one shown below.
                        selectMenuItemById(com.appnext.R.id.radio);
                        Bundle radioArgs = new Bundle();
                        radioArgs.putString("type", "radio");
                        currentFragment.setArguments(radioArgs);
                        break;
                    case "multy_player":
                        currentFragment = MultiplayerFragment.class.newInstance();
                        selectMenuItemById(R.id.multy_player);
                        break;
                    case "shows":
                        currentFragment = ShowsTabsFragment.class.newInstance();
                        selectMenuItemById(R.id.Series);
                        break;
                    case "sport":
                        currentFragment = MatchesOfDayFragment.class.newInstance();
                        selectMenuItemById(R.id.matches_of_the_day);
                        break;
                    case "settings":
                        currentFragment = SettingsFragment.class.newInstance();
                        selectMenuItemById(R.id.Settings);
                        break;
                    case "tv":
                    default:
                        currentFragment = LiveFragment.class.newInstance();
                        selectMenuItemById(R.id.tv);
                        Bundle tvArgs = new Bundle();
                        if (SettingsHelper.getAppFlavor(getApplicationContext()).equals("FG")) {
                            tvArgs.putString("type", "tv");
                        } else {
                            tvArgs.putString("type", "M3U_MODEL");
                        }
                        currentFragment.setArguments(tvArgs);
                        break;
                }

                // All extras are cleared, so recreating the activity with this intent does not
                // route to the tab again.
                getIntent().replaceExtras(new Bundle());
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.m();
                ft.q(R.id.flContent, currentFragment);
                ft.h();
                currentFragment = null;
            } catch (Exception ex) {
                m.a.a.a("Nora_test: HomeActivity: onResume: KEY_MESSAGE error = %s", ex.getMessage());
            }
            return;
        }

        // Only on a fresh start; after recreation the fragment manager's restored fragment is left
        // in place.
        if (savedInstanceState == null) {
            try {
                LocalSettingsModel localSettings = SettingsHelper.getLocalSettings(getApplicationContext());
                // Restores the last saved drawer item (tv when the id is unknown), which fills
                // currentFragment and fragmentArgs; they are shown directly below. Any exception
                // in this block is caught by the outer catch and logged.
                selectMenuItemById(localSettings.getSelectedDrawerItem());

                currentFragment.setArguments(fragmentArgs);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.m();
                ft.q(R.id.flContent, currentFragment);
                ft.h();
                currentFragment = null;

                // Without a LIVE_MODEL extra, a live model kept in local settings is reopened;
                // with one, the JSON extra is parsed, a topic request is always sent, the extras
                // are cleared and that live is opened.
                if (StringUtils.isBlank(getIntent().getStringExtra("LIVE_MODEL"))) {
                    if (SettingsHelper.getLocalSettings(getApplicationContext()).getLiveModel() != null) {
                        try {
                            LiveModel liveModel = SettingsHelper.getLocalSettings(getApplicationContext()).getLiveModel();
                            // For the stored model the topic request is sent only for flavor "FG".
                            if (SettingsHelper.getAppFlavor(getApplicationContext()).equals("FG")) {
                                LiveByTopicRequester errorDialog = new LiveByTopicRequester(getApplicationContext(), "message_live");
                                errorDialog.sendRequest(liveModel.getType(), liveModel.getIdTopic());
                            }
                            Navigator.openLive(this, liveModel);
                        } catch (Exception ex) {
                            m.a.a.a("Nora_test: HomeActivity: onResume: startup channel error = %s", ex.getMessage());
                        }
                    }

                } else {
                    try {
                        LiveModel liveModel = LiveModel.fromJson(getIntent().getStringExtra("LIVE_MODEL"));
                        LiveByTopicRequester errorDialog = new LiveByTopicRequester(getApplicationContext(), "message_live");
                        errorDialog.sendRequest(liveModel.getType(), liveModel.getIdTopic());
                        // Cleared after parsing so a recreation does not open the same live again.
                        getIntent().replaceExtras(new Bundle());
                        Navigator.openLive(this, liveModel);
                    } catch (Exception ex) {
                        m.a.a.a("Nora_test: HomeActivity: onResume: LIVE_MODEL error = %s", ex.getMessage());
                    }
                }
            } catch (Exception ex) {
                m.a.a.a("Nora_test: HomeActivity: savedInstanceState == null: error = %s", ex.getMessage());
            }
        }
    }

    /**
     * Clears the check mark on eight known drawer items, then maps the chosen id to a fragment
     * class and a fresh fragmentArgs. It creates currentFragment but does not show it; the drawer
     * callback or handleStartupIntent does that. It also checks the item, sets the title and saves
     * the id in local settings.
     */
    public void selectDrawerItem(MenuItem menuItem) {
        navigationView.getMenu().findItem(R.id.private_chat).setChecked(false);
        navigationView.getMenu().findItem(R.id.tv).setChecked(false);
        navigationView.getMenu().findItem(com.appnext.R.id.radio).setChecked(false);
        navigationView.getMenu().findItem(R.id.multy_player).setChecked(false);
        navigationView.getMenu().findItem(R.id.favourite_channels).setChecked(false);
        navigationView.getMenu().findItem(R.id.matches_of_the_day).setChecked(false);
        navigationView.getMenu().findItem(R.id.Series).setChecked(false);
        navigationView.getMenu().findItem(R.id.Settings).setChecked(false);
        final Class fragmentClass;



        // A new Bundle for each selection keeps arguments from the previous item, such as
        // type=radio, out of the next fragment.
        fragmentArgs = new Bundle();
        fragmentArgs.putString("activity", "ACTIVITY_HOME");
        int menuItemId = menuItem.getItemId();
        if (menuItemId == com.appnext.R.id.radio) {
            fragmentArgs.putString("type", "radio");
            fragmentClass = LiveFragment.class;
        } else if (menuItemId == R.id.multy_player) {
            fragmentClass = MultiplayerFragment.class;
        } else if (menuItemId == R.id.favourite_channels) {
            fragmentClass = FavouriteChannelsFragment.class;
        } else if (menuItemId == R.id.Series) {
            fragmentClass = ShowsTabsFragment.class;
        } else if (menuItemId == R.id.Settings) {
            fragmentClass = SettingsFragment.class;
        } else if (menuItemId == R.id.private_chat) {
            fragmentClass = ChatFriendsFragment.class;
        }else if (menuItemId == R.id.matches_of_the_day) {
            fragmentClass = MatchesOfDayFragment.class;
        } else {
            // The tv item and any id not matched above end here, as a LiveFragment whose type
            // depends on the flavor.
            if (SettingsHelper.getAppFlavor(getApplicationContext()).equals("FG")) {
                fragmentArgs.putString("type", "tv");
            } else {
                fragmentArgs.putString("type", "M3U_MODEL");
            }
            fragmentClass = LiveFragment.class;
        }

        // Reflective creation needs a public no-argument constructor; a failure is logged and
        // leaves currentFragment at its earlier value.
        try {
            currentFragment = (Fragment) fragmentClass.newInstance();
        } catch (Exception e) {
            m.a.a.a("Nora_test: HomeActivity: selectDrawerItem: error = %s", e.getMessage());
        }

        menuItem.setChecked(true);
        setTitle(menuItem.getTitle());
        drawerLayout.h();
        // The saved id is what handleStartupIntent passes to selectMenuItemById on the next fresh
        // start.
        LocalSettingsModel localSettings = SettingsHelper.getLocalSettings(getApplicationContext());
        localSettings.setSelectedDrawerItem(menuItem.getItemId());
        SettingsHelper.saveLocalSettings(getApplicationContext(), localSettings);
    }

    /**
     * Does nothing when there is no support action bar.
     */
    public void setToolbarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().x(title);
        }
    }

    /**
     * On API 21 and up, gives the status bar colorStatusbar_trans and makes the navigation bar
     * transparent, then lets WindowHelper.applyBackground set the background for the current
     * orientation. It runs in onCreate, after a new background is saved and on each configuration
     * change.
     */
    public void applyWindowStyle() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorStatusbar_trans));
            window.setNavigationBarColor(getResources().getColor(android.R.color.transparent));
        }

        int orientation = getResources().getConfiguration().orientation;
        WindowHelper.applyBackground(getApplicationContext(), window, orientation);
    }

    /**
     * Acts only when both an action bar and the toolbar exist.
     */
    public void resetToolbar() {
        if (getSupportActionBar() != null) {
            if (this.toolbar != null) {
                toolbar.e();
            }
        }
    }


    /**
     * Only RESULT_OK results with request code 1 or 2 are used; both go to handleCropResult with
     * the code as which, so 1 means profile picture and 2 means background.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                handleCropResult(data, 1);
            } else if (requestCode == 2) {
                handleCropResult(data, 2);
            }
        }
    }

    /**
     * When the start-side drawer check passes, the drawer is acted on; otherwise a count of zero
     * from the fragment manager shows the exit dialog instead of the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.C(GravityCompat.START)) {
            drawerLayout.d(GravityCompat.START);
        } else {
            if (getSupportFragmentManager().m0() == 0) {
                DialogNavigator.showExitDialog(this, getSupportFragmentManager());
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * The toggle is told about the new configuration, and applyWindowStyle runs again because it
     * picks the background by orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
        applyWindowStyle();
    }

    /**
     * Setup order follows from the dependencies: setupDrawerToggle needs the toolbar and
     * drawerLayout, setupDrawer, setupSocialViews and updateMenuVisibility need navigationView,
     * and handleStartupIntent, which reaches the drawer menu through selectDrawerItem, comes after
     * all of them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyWindowStyle();
        setContentView(R.layout.activity_home);

        instance = this;

        // The returned banner view is kept so onPause, onResume and onDestroy can pause, resume
        // and destroy it; it may be null.
        adView = AdManager.showBanner(this, this, "ACTIVITY_HOME");
        AdManager.loadInterstitial(getApplicationContext());
        setupToolbar();
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nvView);
        setupDrawer(navigationView);
        setupDrawerToggle();
        setupSocialViews();
        updateMenuVisibility();
        handleStartupIntent(savedInstanceState);

        // For flavors other than "FG" the channel list is fetched only when channels are not
        // loaded yet and channel settings are enabled.
        if (!SettingsHelper.getAppFlavor(getApplicationContext()).equals("FG")) {
            if (!SettingsHelper.hasLoadedChannels(getApplicationContext()) && SettingsHelper.getChannelSettings(getApplicationContext()).isEnabled()) {
                ChannelListLoader channelListLoader = new ChannelListLoader(getApplicationContext(), ChannelListLoader.getDefaultTag());
                channelListLoader.fetchChannels(SettingsHelper.getChannelSettings(getApplicationContext()).getChannelId());
            }
        }

        // A BillingManager is created only when remote config enables billing; no reference to it
        // is kept here.
        if (SettingsHelper.getRemoteConfig(getApplicationContext()).getFeatures().isBillingEnabled()) {
            new BillingManager(this);
        }

        // The settings dialog appears only on a first launch when the intro has not been seen.
        if (!SettingsHelper.isIntroSeen(getApplicationContext()) && AppInfo.isFirstLaunch(this)) {
            DialogNavigator.showSettingsDialog(this, getSupportFragmentManager());
        }

    }

    /**
     * Inflates the home action bar menu; its action_cast item is handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.home_activity_actionbarmenu, menu);
        return true;
    }

    /**
     * Frees the banner before the base teardown.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // A long press on back exits the app
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // System.exit(0) ends the process directly, so callbacks such as onPause and onDestroy
            // do not run for this exit.
            System.exit(0);
            return true;
        }

        return super.onKeyLongPress(keyCode, event);
    }

    /**
     * EventBus subscribers can be called off the main thread, so each handler here posts its work
     * with runOnUiThread before touching views.
     */
    @Subscribe
    public void onMessageEvent(NewPurchase event) {
        runOnUiThread(this::handleNewPurchase);
    }

    @Subscribe
    public void onMessageEvent(ImageUploaded event) {
        m.a.a.a("Nora_test: ImageUploaded:");
        runOnUiThread(() -> handleImageUploaded(event));
    }

    /**
     * MyOnlineStatus events repaint the header indicator through handleOnlineStatus.
     */
    @Subscribe
    public void onMessageEvent(MyOnlineStatus event) {
        runOnUiThread(() -> handleOnlineStatus(event));
    }

    @Subscribe
    public void onMessageEvent(RefreshSettings event) {
        m.a.a.a("Nora_test: RefreshSettings:");
        runOnUiThread(this::handleRefreshSettings);
    }

    /**
     * The drawer toggle handles the item first when it can. The home item acts on the start
     * drawer. The cast item is consumed silently while FavouriteChannelsFragment reports an active
     * cast; otherwise it opens the live info dialog with no model.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            drawerLayout.K(GravityCompat.START);
            return true;
        }
        if (item.getItemId() == R.id.action_cast) {
            if (FavouriteChannelsFragment.getInstance() != null) {
                if (FavouriteChannelsFragment.getInstance().isCastActive) {
                    return true;
                }
            }
            DialogNavigator.showLiveInfoDialog(this, null, getSupportFragmentManager());
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Marks the app as not visible, pauses the banner and, for a logged-in user, reports offline
     * status; onResume undoes each of these.
     */
    @Override
    public void onPause() {
        MyApplication.activityVisible = false;
        if (adView != null) {
            adView.pause();
        }
        if (PrefManager.isLoggedIn(getApplicationContext())) {
            ConnectXmpp.setMyOnlineStatus(getApplicationContext(), false);
        }
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.k();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Marks the app visible, resumes the banner, rechecks the update and logout dialogs, clears
     * notifications and stops SwipOutService, with any failure in that stop ignored.
     */
    @Override
    public void onResume() {
        super.onResume();
        MyApplication.activityVisible = true;
        if (adView != null) {
            adView.resume();
        }

        DialogNavigator.showUpdateDialog(this, getSupportFragmentManager());
        DialogNavigator.showLogoutDialog(this, getSupportFragmentManager());

        m.a.a.a("Nora_test: NEW TEST: Home: onResume");
        NotificationHelper.cancelAllNotifications(getApplicationContext());
        try {
            stopService(new Intent(getBaseContext(), SwipOutService.class));
        } catch (Exception ignored) {}

        // For a logged-in user the indicator is first painted from the current login state, then
        // online status is reported and the connection is checked.
        if (PrefManager.isLoggedIn(getApplicationContext())) {
            updateOnlineStatus();
            ConnectXmpp.setMyOnlineStatus(getApplicationContext(), true);
            ConnectXmpp.checkConnection(getApplicationContext());
        }
    }

    /**
     * Paired with the matching EventBus call in onStop, which runs before the base onStop.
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

    /**
     * Overridden so every title, including the one selectDrawerItem sets from the menu item, goes
     * to the support action bar; it is skipped when there is none.
     */
    @Override
    public void setTitle(CharSequence title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().x(title);
        }
    }

    /**
     * Hides drawer items: private chat when access is blocked, and private chat, radio, shows and
     * matches of the day for any flavor other than "FG". This method only hides items and never
     * makes them visible again.
     */
    public void updateMenuVisibility() {
        Menu menu = navigationView.getMenu();
        if (AccessStatus.isBlocked(getApplicationContext())) {
            menu.findItem(R.id.private_chat).setVisible(false);
        }

        if (!SettingsHelper.getAppFlavor(getApplicationContext()).equals("FG")) {
            menu.findItem(R.id.private_chat).setVisible(false);
            menu.findItem(com.appnext.R.id.radio).setVisible(false);
            menu.findItem(R.id.Series).setVisible(false);
            menu.findItem(R.id.matches_of_the_day).setVisible(false);
        }
    }
}
