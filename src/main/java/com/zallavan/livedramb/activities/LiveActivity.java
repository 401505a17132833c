/*
 * Plays one live channel inside a screen that also shows a server list, a backup list and chat,
 * using either ExoPlayer or a WebView held inside the player view. Playback starts from onStart or
 * onResume, depending on SDK level, through resumeFromIntent, which reads the LIVE_MODEL extra and
 * calls startLive. startLive releases any old player and calls initializePlayer. initializePlayer
 * dispatches on the agent string: web player, single redirect, two-step redirect, or a direct HTTP
 * stream. Redirect callbacks call initializePlayer again with the resolved url. Player errors,
 * server and backup taps, and EventBus refresh events all restart playback with the same
 * releasePlayer-then-initializePlayer pair, so the player, the resolver fields, currentLive and
 * the backup index are shared by all of these paths.
 */
package com.zallavan.livedramb.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.zallavan.livedramb.M3uPlayer.model.event.M3uDownloaded;
import com.zallavan.livedramb.MyApplication;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.adapter.BackupSelectAdapter;
import com.zallavan.livedramb.adapter.LiveAdapter;
import com.zallavan.livedramb.adapters.layoutManager.WrapContentLinearLayoutManager;
import com.zallavan.livedramb.ads.AdHelper;
import com.zallavan.livedramb.billing.event.NewPurchase;
import com.zallavan.livedramb.auth.AuthenticationDialog;
import com.zallavan.livedramb.chat.fragments.ChatFriendsFragment;
import com.zallavan.livedramb.chat.fragments.ChatRoomFragment;
import com.zallavan.livedramb.chat.model.RoomModel;
import com.zallavan.livedramb.chat.model.event.ConnectionEvent;
import com.zallavan.livedramb.chat.services.ConnectXmpp;
import com.zallavan.livedramb.storage.MiscUtils;
import com.zallavan.livedramb.storage.PrefManager;
import com.zallavan.livedramb.db.LiveDatabase;
import com.zallavan.livedramb.dialogs2.DialogLauncher;
import com.zallavan.livedramb.dialogs2.TutorialHints;
import com.zallavan.livedramb.fragments.FavouriteFragment;
import com.zallavan.livedramb.models.data.BackupLiveModel;
import com.zallavan.livedramb.models.data.LiveModel;
import com.zallavan.livedramb.models.data.LocalSettingsModel;
import com.zallavan.livedramb.models.event.RefreshLiveByTopic;
import com.zallavan.livedramb.models.event.RefreshLiveFavourite;
import com.zallavan.livedramb.models.event.RefreshLiveSingle;
import com.zallavan.livedramb.models.event.RefreshSettings;
import com.zallavan.livedramb.network2.CustomRequest;
import com.zallavan.livedramb.network2.DoubleRedirectRequest;
import com.zallavan.livedramb.network2.RedirectRequest;
import com.zallavan.livedramb.network2.WebRedirectLoader;
import com.zallavan.livedramb.premium.PremiumUtils;
import com.zallavan.livedramb.services.SwipOutBinder;
import com.zallavan.livedramb.services.SwipOutService;
import com.zallavan.livedramb.trackselect.TrackSelectionDialog;
import com.zallavan.livedramb.util.AppConstants;
import com.zallavan.livedramb.util.AppUtils;
import com.zallavan.livedramb.util.LicenseChecker;
import com.zallavan.livedramb.util.NotificationUtils;
import com.zallavan.livedramb.util.RequestManager;
import com.zallavan.livedramb.util.SettingsStore;
import com.zallavan.livedramb.util.StringUtils;
import com.zallavan.livedramb.util.WindowUtils;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import timber.log.Timber;

public class LiveActivity extends AppCompatActivity implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Set in onCreate and returned by getInstance, so it holds the most recently created
     * LiveActivity for code that has no direct reference to it.
     */
    @SuppressLint("StaticFieldLeak")
    private static LiveActivity instance;

    /**
     * Inline container that the player view is put back into when fullscreen ends; in fullscreen
     * the view lives in fullscreenDialog instead.
     */
    private FrameLayout midMediaFrame;

    private TextView onlineUsersView;
    private TextView qualityView;
    private TextView backupTitleView;
    private ImageView artworkView;
    private ImageButton volumeButton;

    /**
     * Channel being played. It is replaced by selectLive, resumeFromIntent and the refresh events,
     * and its type and id drive the layout, the chat choice and the guards that drop stale
     * redirect results.
     */
    LiveModel currentLive;

    /**
     * Chat room built from the channel id plus a conference suffix; it is passed as JSON to
     * ChatRoomFragment and rebuilt whenever currentLive changes.
     */
    private RoomModel roomModel;

    private AudioManager audioManager;

    private Player.Listener playerListener;
    private WrapContentLinearLayoutManager layoutManager;
    private LiveAdapter listAdapter;
    private AdView adView;

    /**
     * Each resolver field is non-null only while its request is in flight. releasePlayer cancels
     * the request and nulls the field, and every callback checks its own field first, so a result
     * that arrives after a release is ignored.
     */
    private RedirectRequest redirectResolver;

    private WebRedirectLoader webRedirectResolver;
    CustomRequest doubleRedirectResolver;

    DoubleRedirectRequest secondRedirectResolver;


    /**
     * Set when the web player or the web-based redirect step is active. A non-null value sends
     * handleExit, onAudioFocusChange and resumeFromIntent down their WebView paths instead of the
     * ExoPlayer ones.
     */
    private WebView webView;

    /**
     * The main url and agent sit at index 0, followed by the parsed backups with duplicates
     * removed. backupIndex points into this list, and onPlayerError walks it when automatic server
     * checking is on.
     */
    ArrayList<BackupLiveModel> backupList;
    BackupSelectAdapter backupAdapter;

    /**
     * Last url and agent passed to initializePlayer, so after a redirect they hold the resolved
     * target rather than the channel's stored url; the cast action reads them.
     */
    private String currentUrl;
    private String currentAgent;

    public Toolbar toolbar;
    public boolean lightOff;
    private SimpleExoPlayer player;
    private PlayerView playerView;
    private PlayerControlView controlView;
    private DefaultTrackSelector trackSelector;
    private TrackGroupArray currentTracks;

    private Dialog fullscreenDialog;
    private ImageButton fullscreenButton;
    private ProgressBar progressBar;
    private LinearLayout buttonsLayout;
    private LinearLayout durationLayout;
    private RecyclerView serverRecycler;
    private RecyclerView backupRecycler;

    private ConstraintLayout mainMediaFrame;

    /**
     * initialLoad makes setupServerList run once per activity, because prepareUi runs on every
     * startLive while the server list only needs loading once.
     */
    private Boolean isFullscreen = false;
    private boolean initialLoad = true;

    /**
     * Either 1 or 0, set by updateVolume and applied to every new player so the mute state
     * survives a reload.
     */
    private float volume = 1f;
    
    /**
     * True while the room chat is shown and false for the friends list; the swap menu action flips
     * between the two.
     */
    private boolean isRoomChat = true;

    /**
     * Position of the current channel in the last topic list, set by the RefreshLiveByTopic
     * handler and used to scroll the server list.
     */
    private int currentIndex = 0;

    public boolean sessionActive = false;

    /**
     * Retry state for onPlayerError. firstServerError lets the first failure retry the main url
     * before any backup is used, and canShowBackupToast limits the server-check toast to once per
     * run; both are reset when playback starts.
     */
    int backupIndex = 0;
    private boolean canShowBackupToast = true;
    private boolean firstServerError = true;


    /**
     * canRotate is false when this runs from onConfigurationChanged, because the device is already
     * portrait and requesting the orientation again is not needed.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private void exitFullscreen(boolean canRotate) {

        if (canRotate && AppUtils.hasAccelerometer(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        ((ViewGroup) playerView.getParent()).removeView(playerView);
        // A view can have only one parent and addView throws IllegalStateException otherwise, so
        // the player view is detached from the dialog content first.
        midMediaFrame.addView(playerView);

        ConstraintSet constraintSet = new ConstraintSet();

        // Only the top, start and end edges are tied to the frame, so the height follows from the
        // width; for example, a 1080-pixel-wide frame gives a player about 608 pixels tall.
        constraintSet.setDimensionRatio(R.id.video_view, "16:9");
        constraintSet.connect(R.id.video_view, ConstraintSet.TOP, R.id.main_media_frame, ConstraintSet.TOP, 0);
        constraintSet.connect(R.id.video_view, ConstraintSet.START, R.id.main_media_frame, ConstraintSet.START, 0);
        constraintSet.connect(R.id.video_view, ConstraintSet.END, R.id.main_media_frame, ConstraintSet.END, 0);

        constraintSet.applyTo(mainMediaFrame);

        isFullscreen = false;

        // Dismissed after the view has been moved out, so the dialog closes without taking the
        // player view with it.
        fullscreenDialog.dismiss();
        fullscreenButton.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_white_36dp));

    }

    /**
     * The list is only loaded for channels with a topic id. The database query runs on a new
     * thread, and fetchServerList posts the adapter back to the UI thread; the layout manager is
     * set here first because setServerAdapter scrolls through it.
     */
    private void setupServerList() {
        if (currentLive.getTopicModel() != null && currentLive.getTopicModel().getIdTopic() != null) {
            layoutManager = new WrapContentLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            serverRecycler.setLayoutManager(layoutManager);
            new Thread(this::fetchServerList).start();
        }
    }


    /**
     * Keeps the screen on for the whole activity. On Lollipop and later it also lets the window
     * draw behind translucent status and transparent navigation bars.
     */
    private void configureWindow() {
        Window rootWindow = getWindow();

        if (rootWindow != null) {
            rootWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                rootWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                rootWindow.setStatusBarColor(getResources().getColor(R.color.colorStatusbar_trans));
                rootWindow.setNavigationBarColor(getResources().getColor(android.R.color.transparent));
            }
        }

        WindowUtils.setupBackground(getApplicationContext(), rootWindow, 1);
    }

    /**
     * Chooses between background playback and stopping. onPause clears MyApplication.adsEnabled
     * before it calls this, and onStop runs after onPause, so on lifecycle calls the test normally
     * depends on whether the player is playing.
     */
    private void handleExit() {

        Timber.d("Nora_test: NEW TEST: exitPlayer");

        if ((player != null) && (player.isPlaying()) && (!MyApplication.adsEnabled)) {

            Timber.d("Nora_test: NEW TEST: exitPlayer run service");

            SettingsStore.setPlayingName(getApplicationContext(), currentLive.getName());

            final Context appContext = getApplicationContext();
            // Binds through the application context with BIND_AUTO_CREATE, which creates the
            // service if it is not running. The connection unbinds itself right after asking the
            // service to show its foreground notification, so the binding is one-shot.
            appContext.bindService(new Intent(appContext, SwipOutService.class),
                    new ServiceConnection() {

                        @Override
                        public void onServiceConnected(ComponentName name, IBinder service) {
                            if (service instanceof SwipOutBinder) {

                                SwipOutService svc = ((SwipOutBinder) service).getService();
                                if (svc != null) {
                                    svc.showForegroundNotification();
                                }

                            }

                            appContext.unbindService(this);
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName name) {

                        }
                    }, Context.BIND_AUTO_CREATE);

        } else {
            // The WebView is only paused so resumeFromIntent can resume it; ExoPlayer is fully
            // released and is rebuilt from the intent later.
            if (webView != null) webView.onPause();
            else
                releasePlayer();
        }

    }

    /**
     * Runs on every startLive so the action bar title follows the current channel.
     */
    private void setupToolbar(String title){
        toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        if( getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(title);
        }
    }

    public static LiveActivity getInstance() {
        return instance;
    }

    /**
     * Picks the label from the video height: below 480 gives SD, 480 to 799 gives HD, 800 to 1099
     * gives FHD, and anything higher gives 4K. For example, 720 shows HD, 1080 shows FHD and 2160
     * shows 4K. It is called when playback starts.
     */
    private void updateQualityLabel() {
        if (player != null && player.getVideoFormat() != null && qualityView != null) {

            int qualityHeight = player.getVideoFormat().height;

            Timber.d("nora_test quality height = %s",qualityHeight);

            String quality;

            if (qualityHeight < 480) {
                quality = "SD";
            } else if (qualityHeight < 800) {
                quality = "HD";
            } else if (qualityHeight < 1100) {
                quality = "FHD";
            } else {
                quality = "4K";
            }

            qualityView.setText(quality);

        }
    }

    /**
     * The friends chat is used for show and M3U channels. commit throws IllegalStateException once
     * the activity state has been saved; that exception is swallowed, so the chat simply stays
     * unchanged.
     */
    private void showChat() {

        isRoomChat = false;

        clearChatFragments();

        Fragment fragment = new ChatFriendsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("activity", "ACTIVITY_LIVE");
        fragment.setArguments(bundle);
        try {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.chat_frame, fragment);
            fragmentTransaction.commit();
        } catch (IllegalStateException e) {
        }
    }

    /**
     * The argument is RoomModel JSON, as built by RoomModel.toJson, and it is passed to the
     * fragment under ATTR_ROOM. A commit after the state is saved is swallowed, as in showChat.
     */
    private void showRoomChat(String jid) {

        isRoomChat = true;

        clearChatFragments();

        Fragment fragment = new ChatRoomFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ATTR_ROOM", jid);
        fragment.setArguments(bundle);

        try {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.chat_frame, fragment);
            fragmentTransaction.commit();
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Clears the online-user count because it belongs to the previous room, rebuilds the backup
     * list for the new channel, and tints the spinner grey with a multiply filter.
     */
    private void prepareUi() {
        if (initialLoad) {
            setupServerList();
            initialLoad = false;
        }

        if (onlineUsersView != null) onlineUsersView.setText("");

        setupBackupList();

        progressBar.getIndeterminateDrawable().setColorFilter(0xFFBEBEBE, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * The order matters. The old player and pending requests go first, then the id is stored, then
     * the new player starts, and only then are the layout and chat set for the channel type.
     */
    private void startLive() {

        releasePlayer();

        // Redirect callbacks compare currentLive's id with this stored id to drop results for a
        // channel that is no longer playing, so it must be written before initializePlayer sends
        // any request.
        SettingsStore.setCurrentLiveId(getApplicationContext(), currentLive.getIdLive());

        initializePlayer(currentLive.getUrl(), currentLive.getAgent());


        setupToolbar(currentLive.getName());

        prepareUi();


        // Show and M3U channels hide the server list and the online count and show the duration
        // bar, and they use the friends chat; other types join the channel's room chat. Chat
        // appears only when the user is logged in.
        if (currentLive.getType() != null) {

            if (currentLive.getType().equals("SHOW_MODEL") || currentLive.getType().equals("M3U_MODEL")) {
                serverRecycler.setVisibility(View.GONE);
                durationLayout.setVisibility(View.VISIBLE);
                onlineUsersView.setVisibility(View.GONE);

                if (PrefManager.isLoggedIn(getApplication()))
                    showChat();
            } else {
                if (PrefManager.isLoggedIn(getApplication()))
                    showRoomChat(RoomModel.toJson(roomModel));
            }

        }
    }

    /**
     * Builds a new player and track selector on every call and overwrites the player field, so
     * callers release the previous player first. The agent picks the path: "web-player" loads the
     * url in the WebView, "redirect" and "double_redirect" resolve the url over the network and
     * call back into this method, and any other value plays the url directly.
     */
    final void initializePlayer(String url, String agent) {

        currentUrl = url;
        currentAgent = agent;

        qualityView.setText("");

        trackSelector = new DefaultTrackSelector(getApplicationContext());
        SimpleExoPlayer.Builder playerBuilder = new SimpleExoPlayer.Builder(getApplicationContext());
        playerBuilder.setTrackSelector(trackSelector);

        player = playerBuilder.build();

        player.setVolume(volume);

        playerView.setPlayer(player);

        buttonsLayout.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        if (currentLive.getType() != null) {
            if (currentLive.getType().equals("SHOW_MODEL") || currentLive.getType().equals("M3U_MODEL")) {
                durationLayout.setVisibility(View.VISIBLE);
            }
        }

        Timber.d("Nora_test: LiveActivity: initializePlayer: url = %s , agent = %s", url, agent);

        // A web-player channel has no timeline, so the duration bar is hidden even for show types.
        // The ExoPlayer built above stays idle because no media source is set on it.
        if (!StringUtils.isEmpty(agent) && agent.equals("web-player")) {
            durationLayout.setVisibility(View.GONE);
            setupWebPlayer(getApplicationContext(), url);
        } else if (!StringUtils.isEmpty(agent) && agent.equals("redirect")) {

            final String redirectUrl = url;
            final String redirectAgent = agent;

            redirectResolver = new RedirectRequest(getApplicationContext(), RedirectRequest.getClassName());
            // On success the data is LiveModel JSON and playback restarts with its url and agent.
            // On failure it restarts with the same url and the "redirect" agent, which sends the
            // request again, so it keeps retrying until a success or until releasePlayer nulls
            // redirectResolver.
            redirectResolver.sendRequest(currentLive.getIdLive(), url, agent, new RedirectRequest.ResultCallback() {
                @Override
                public void onResult(String status, String data) {
                    Timber.d("Nora_test: LiveActivity: initializePlayer: KEY_REDIRECT: data = %s", data);
                    // The result is applied only if no release has happened since the request was
                    // sent, and only if this is a show channel or the stored current id still
                    // matches the channel.
                    if (redirectResolver != null && (currentLive.getType().equals("SHOW_MODEL") || (currentLive.getIdLive().equals(SettingsStore.getCurrentLiveId(getApplicationContext()))))) {
                        if (status.equals("success")) {
                            releasePlayer();
                            initializePlayer(LiveModel.fromJson(data).getUrl(), LiveModel.fromJson(data).getAgent());
                        } else {
                            releasePlayer();
                            initializePlayer(redirectUrl, redirectAgent);
                        }
                    }
                }
            });
        } else if (!StringUtils.isEmpty(agent) && agent.equals("double_redirect")) {

            final String redirectUrl = url;
            final String redirectAgent = agent;

            // A url carrying the marker prefix has its first step done in a WebView, with the
            // marker removed; any other url is fetched with CustomRequest. Either way, the first
            // step's data goes to DoubleRedirectRequest together with the original url and agent.
            if (url.contains("myWebDoubleRedirect_")) {

                String urlActual = url.replace("myWebDoubleRedirect_", "");

                webView = playerView.findViewById(R.id.exo_webView);

                webRedirectResolver = new WebRedirectLoader(getApplicationContext(), (status, data) -> onDoubleRedirect(redirectUrl, redirectAgent, status, data), webView, urlActual);

                webRedirectResolver.load();
            } else {
                // First network step. Its failure restarts with the original double_redirect pair,
                // which starts the whole two-step chain again.
                doubleRedirectResolver = new CustomRequest(getApplicationContext(), CustomRequest.getClassName());
                doubleRedirectResolver.sendRequest(url, new CustomRequest.ResultCallback() {
                    @Override
                    public void onResult(String status, String data) {
                        Timber.d("Nora_test: LiveActivity: initializePlayer: KEY_DOUBLE_REDIRECT 1: data = %s", data);
                        if (doubleRedirectResolver != null && (currentLive.getType().equals("SHOW_MODEL") || (currentLive.getIdLive().equals(SettingsStore.getCurrentLiveId(getApplicationContext()))))) {
                            if (status.equals("success")) {

                                secondRedirectResolver = new DoubleRedirectRequest(getApplicationContext(), DoubleRedirectRequest.getClassName());
                                // Second step. It receives the channel id, the original url and
                                // agent, and the first step's data; success plays the LiveModel
                                // returned as JSON, and failure restarts the chain.
                                secondRedirectResolver.sendRequest(currentLive.getIdLive(), redirectUrl, redirectAgent, data, new DoubleRedirectRequest.ResponseCallback() {
                                    @Override
                                    public void onResult(String status, String data) {
                                        Timber.d("Nora_test: LiveActivity: initializePlayer: KEY_DOUBLE_REDIRECT 2: data = %s", data);
                                        if (secondRedirectResolver != null && (currentLive.getType().equals("SHOW_MODEL") || (currentLive.getIdLive().equals(SettingsStore.getCurrentLiveId(getApplicationContext()))))) {
                                            if (status.equals("success")) {

                                                releasePlayer();
                                                initializePlayer(LiveModel.fromJson(data).getUrl(), LiveModel.fromJson(data).getAgent());

                                            } else {
                                                releasePlayer();
                                                initializePlayer(redirectUrl, redirectAgent);
                                            }
                                        }
                                    }
                                });
                            } else {
                                releasePlayer();
                                initializePlayer(redirectUrl, redirectAgent);
                            }
                        }
                    }
                });
            }
        } else {

            // Produces DataSource instances through which media data is loaded.
            if (StringUtils.isEmpty(agent)) agent = "hls";
            // The agent string is also sent as the HTTP User-Agent, so "hls" or "dash" become the
            // header value unless an "advanced" JSON sets its own. Connections time out after 8000
            // ms, and redirects between http and https are followed.
            DefaultHttpDataSource.Factory builder = new DefaultHttpDataSource.Factory();
            builder.setAllowCrossProtocolRedirects(true);
            builder.setConnectTimeoutMs(8000);
            builder.setUserAgent(agent);

            // For "advanced" the url field holds JSON with the keys url, acceptSSL, agent and
            // headers. getString("url") throws JSONException when the key is missing; the catch
            // below then leaves url as the raw JSON text and skips the remaining keys.
            if (!StringUtils.isEmpty(agent) && agent.equals("advanced")) {
                if (!StringUtils.isEmpty(url)) {
                    try {
                        JSONObject jsonObj = new JSONObject(url);

                        if (!StringUtils.isEmpty(jsonObj.getString("url")))
                            url = jsonObj.getString("url");

                        // optString returns an empty string for a missing key, so the SSL setup
                        // runs only when acceptSSL is present. A missing X509 trust manager or an
                        // unavailable TLS context is printed and the SSL setup is skipped.
                        if (!StringUtils.isEmpty(jsonObj.optString("acceptSSL"))) {
                            final String acceptSSL = jsonObj.getString("acceptSSL");

                            try {
                                final X509TrustManager platformTrust = platformTrustManager();

                                // Validates certificates with the platform trust store when acceptSSL is "1", rejects every certificate otherwise
                                final TrustManager[] trustManagers = new TrustManager[]{
                                        new X509TrustManager() {

                                            @Override
                                            public void checkClientTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
                                                if (!acceptSSL.equals("1"))
                                                    throw new CertificateException("");
                                                platformTrust.checkClientTrusted(chain, authType);
                                            }

                                            @Override
                                            public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
                                                if (!acceptSSL.equals("1"))
                                                    throw new CertificateException("");
                                                platformTrust.checkServerTrusted(chain, authType);
                                            }

                                            @Override
                                            public X509Certificate[] getAcceptedIssuers() {
                                                return platformTrust.getAcceptedIssuers();
                                            }
                                        }
                                };

                                SSLContext sc = SSLContext.getInstance("TLS");
                                sc.init(null, trustManagers, new SecureRandom());
                                // The context is installed only for "1"; for any other value it is
                                // built and discarded. setDefaultSSLSocketFactory is static, so it
                                // affects every HttpsURLConnection created later in the process,
                                // not just this stream.
                                if (acceptSSL.equals("1"))
                                    HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
                            } catch (KeyManagementException | NoSuchAlgorithmException | KeyStoreException e) {
                                e.printStackTrace();
                            }

                        }

                        // An explicit agent key replaces the User-Agent that was set from the
                        // agent string.
                        if (!StringUtils.isEmpty(jsonObj.optString("agent")))
                            builder.setUserAgent(jsonObj.getString("agent"));

                        // The header object is converted to a map through Gson and becomes the
                        // default request properties, so every request made by this factory
                        // carries those headers.
                        if (!StringUtils.isEmpty(jsonObj.optString("headers"))) {
                            JSONObject jsonHeaders = jsonObj.getJSONObject("headers");

                            Gson gson = new Gson();
                            HashMap headers = gson.fromJson(jsonHeaders.toString(), HashMap.class);

                            builder.setDefaultRequestProperties(headers);
                        }


                    } catch (JSONException e) {
                        Timber.d("Nora_test: LiveActivity: JSONException = %s", e.getMessage());
                    }
                }

            }

            // The stored quality picks the track rule: the minimum setting forces the lowest
            // bitrate, the maximum setting forces the highest supported bitrate, and any other
            // value leaves adaptive selection. All three allow exceeding constraints and renderer
            // capabilities, so a track is still chosen when none fits.
            LocalSettingsModel settings = SettingsStore.getLocalSettings(getApplicationContext());

            if (settings.getVideoQuality().equals(AppConstants.qualityMin))
                trackSelector.setParameters(trackSelector.buildUponParameters()
                        .setForceLowestBitrate(true)
                        .setAllowVideoMixedMimeTypeAdaptiveness(true)
                        .setAllowVideoNonSeamlessAdaptiveness(true)
                        .setExceedAudioConstraintsIfNecessary(true)
                        .setExceedRendererCapabilitiesIfNecessary(true)
                        .setExceedVideoConstraintsIfNecessary(true));
            else if (settings.getVideoQuality().equals(AppConstants.qualityMax))
                trackSelector.setParameters(trackSelector.buildUponParameters()
                        .setForceHighestSupportedBitrate(true)
                        .setAllowVideoMixedMimeTypeAdaptiveness(true)
                        .setAllowVideoNonSeamlessAdaptiveness(true)
                        .setExceedAudioConstraintsIfNecessary(true)
                        .setExceedRendererCapabilitiesIfNecessary(true)
                        .setExceedVideoConstraintsIfNecessary(true));
            else
                trackSelector.setParameters(trackSelector.buildUponParameters()
                        .setAllowVideoMixedMimeTypeAdaptiveness(true)
                        .setAllowVideoNonSeamlessAdaptiveness(true)
                        .setExceedAudioConstraintsIfNecessary(true)
                        .setExceedRendererCapabilitiesIfNecessary(true)
                        .setExceedVideoConstraintsIfNecessary(true));


            // By this point agent is never null or empty, because of the "hls" default above, and
            // createMediaSource switches on it.
            MediaSource mediaSource = createMediaSource(url, agent, builder);

            // false keeps the default start position, and playWhenReady starts playback as soon as
            // the source is ready. The single shared listener is added to each new player and
            // removed in releasePlayer.
            player.setMediaSource(mediaSource, false);

            player.prepare();

            player.setPlayWhenReady(true);

            player.addListener(playerListener);

        }
    }

    /**
     * A TrustManagerFactory initialized with a null KeyStore uses the platform's default trust
     * store. The first X509 manager it offers is returned; if there is none, the exception makes
     * initializePlayer skip the SSL setup.
     */
    private static X509TrustManager platformTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        for (TrustManager tm : factory.getTrustManagers()) {
            if (tm instanceof X509TrustManager) return (X509TrustManager) tm;
        }
        throw new NoSuchAlgorithmException("No X509TrustManager available");
    }

    // Result of the web-based first step of a double redirect.
    private void onDoubleRedirect(String url, String agent, String status, String data) {
        Timber.d("Nora_test: LiveActivity: initializePlayer: KEY_DOUBLE_REDIRECT 1: data = %s", data);
        // Mirrors the CustomRequest callback, but it is guarded by webRedirectResolver. url and
        // agent are the original double_redirect pair, so a failure at either step restarts the
        // chain, including the WebView load.
        if (webRedirectResolver != null && (currentLive.getType().equals("SHOW_MODEL") || (currentLive.getIdLive().equals(SettingsStore.getCurrentLiveId(getApplicationContext()))))) {
            if (status.equals("success")) {

                secondRedirectResolver = new DoubleRedirectRequest(getApplicationContext(), DoubleRedirectRequest.getClassName());
                secondRedirectResolver.sendRequest(currentLive.getIdLive(), url, agent, data, new DoubleRedirectRequest.ResponseCallback() {
                    @Override
                    public void onResult(String status, String data) {
                        Timber.d("Nora_test: LiveActivity: initializePlayer: KEY_DOUBLE_REDIRECT 2: data = %s", data);
                        if (secondRedirectResolver != null && (currentLive.getType().equals("SHOW_MODEL") || (currentLive.getIdLive().equals(SettingsStore.getCurrentLiveId(getApplicationContext()))))) {
                            if (status.equals("success")) {

                                releasePlayer();
                                initializePlayer(LiveModel.fromJson(data).getUrl(), LiveModel.fromJson(data).getAgent());

                            } else {
                                releasePlayer();
                                initializePlayer(url, agent);
                            }
                        }
                    }
                });
            } else {
                releasePlayer();
                initializePlayer(url, agent);
            }
        }
    }

    /**
     * Writing the choice into the intent matters because resumeFromIntent reads LIVE_MODEL from
     * it, so a later restart replays the channel picked here and not the one that launched the
     * activity.
     */
    private void selectLive(LiveModel liveModel) {

        AdHelper.showInterstitial(this, this);

        if (getIntent() != null) getIntent().putExtra("LIVE_MODEL", LiveModel.toJson(liveModel));

        currentLive = liveModel;

        // The room id, which is the channel id plus the conference suffix, must match the name the
        // ConnectionEvent handler compares against.
        roomModel = new RoomModel(currentLive.getIdLive() + "@conference.domainname", currentLive.getName(), currentLive.getName(), currentLive.getName(), 30, 1, false, currentLive.getIdLive());

        startLive();

    }


    /**
     * Scrolls one item before the current channel so the previous entry stays visible. For
     * example, seek 5 scrolls to position 4, and seek 0 stays at 0 because -1 is not a valid
     * position.
     */
    private void setServerAdapter(ArrayList<LiveModel> data, int seek) {

        listAdapter = new LiveAdapter(this, data, this::selectLive);
        serverRecycler.setAdapter(listAdapter);

        if (seek != 0) {
            layoutManager.scrollToPositionWithOffset(seek - 1, 0);
        } else {
            layoutManager.scrollToPositionWithOffset(seek, 0);
        }

    }


    /**
     * An empty or null url becomes "", which parses to an empty Uri. agent must not be null,
     * because a switch on a null String throws NullPointerException.
     */
    private MediaSource createMediaSource(String url, String agent, DataSource.Factory builder) {
        MediaSource mediaSource;

        if (StringUtils.isEmpty(url)) url = "";


        MediaItem preparedUri = MediaItem.fromUri(Uri.parse(url));


        // A known agent fixes the source type. Any other agent, including "advanced", is guessed
        // from the url. ".m3u" also matches ".m3u8", and ".ism" matches ".isml", so the longer
        // checks are redundant but harmless. Anything unmatched uses the progressive factory.
        switch (agent) {
            case "ss":
                mediaSource = new SsMediaSource.Factory(builder).createMediaSource(preparedUri);
                break;
            case "hls":
                mediaSource = new HlsMediaSource.Factory(builder).createMediaSource(preparedUri);
                break;
            case "dash":
                mediaSource = new DashMediaSource.Factory(builder).createMediaSource(preparedUri);
                break;
            default:
                // Both sides are lowercased, so "LIVE.M3U8" and ".Mpd" still match. The check
                // order decides ties: a url containing both ".m3u" and ".mpd" is played as HLS.
                if (url.toLowerCase().contains(".m3u8".toLowerCase()) || url.toLowerCase().contains(".m3u".toLowerCase())) {
                    mediaSource = new HlsMediaSource.Factory(builder).createMediaSource(preparedUri);
                } else if (url.toLowerCase().contains(".isml".toLowerCase()) || url.toLowerCase().contains(".ism".toLowerCase())) {
                    mediaSource = new SsMediaSource.Factory(builder).createMediaSource(preparedUri);
                } else if (url.toLowerCase().contains(".mpd".toLowerCase())) {
                    mediaSource = new DashMediaSource.Factory(builder).createMediaSource(preparedUri);
                } else {
                    mediaSource = new ProgressiveMediaSource.Factory(builder).createMediaSource(preparedUri);
                }

                break;
        }
        return mediaSource;
    }

    // Control callback methods.
    private void onQualityClicked(View v) {
        showQualityDialog();
    }

    // Control callback methods.
    private void onFullscreenClicked(View v) {


        if (!isFullscreen) {
            if (AppUtils.hasAccelerometer(getApplicationContext()))
                enterFullscreen(true);
        } else {

            if (!AppUtils.isTvDevice(getApplicationContext()) && AppUtils.hasAccelerometer(getApplicationContext()))
                exitFullscreen(true);
            else {

                releasePlayer();
                finish();
            }

        }
    }

    // Control callback methods.
    private void onVolumeClicked(View v) {
        // Volume 1 calls updateVolume(true), which mutes; volume 0 calls updateVolume(false),
        // which restores full volume.
        updateVolume(player.getVolume() != 0);

    }

    /**
     * Replays currentLive from its stored url and agent and rebuilds the backup list, which also
     * resets backupIndex to 0. The server list is left as it is.
     */
    private void reloadAfterM3u() {
        releasePlayer();
        initializePlayer(currentLive.getUrl(), currentLive.getAgent());
        setupBackupList();
    }

    private void refreshSettings() {
        // Refreshes the banner and shows the update and logout dialogs after settings change.
        AdHelper.updateBanner(this, this, "ACTIVITY_LIVE");
        DialogLauncher.showUpdateDialog(this, getSupportFragmentManager());
        DialogLauncher.showLogoutDialog(this, getSupportFragmentManager());
    }

    /**
     * Hides both ad containers once the user is premium; it is driven by the NewPurchase event.
     */
    private void hideAdsIfPremium() {
        if (PremiumUtils.isPremium(getApplicationContext())) {
            findViewById(R.id.ad_scrollview).setVisibility(View.GONE);
            findViewById(R.id.banner_framelayout).setVisibility(View.GONE);
        }
    }

    private void updateOnlineUsers(ConnectionEvent connectionEvent) {
        // The event value is parsed as a long and shown in compact form; a value that is not a
        // decimal number throws NumberFormatException on the UI thread.
        if (onlineUsersView != null) onlineUsersView.setText(MiscUtils.formatCompactNumber(Long.parseLong(connectionEvent.getValue())));
    }

    private void reloadAfterTopicRefresh() {
        releasePlayer();
        initializePlayer(currentLive.getUrl(), currentLive.getAgent());
        setupBackupList();
    }

    /**
     * Notifies the adapter of the items just set and then scrolls with the same one-before rule as
     * setServerAdapter.
     */
    private void scrollToCurrentIndex() {
        listAdapter.notifyDataSetChanged();
        if (currentIndex != 0) layoutManager.scrollToPositionWithOffset(currentIndex - 1, 0);
        else layoutManager.scrollToPositionWithOffset(currentIndex, 0);
    }

    private void reloadAfterFavouriteRefresh() {
        releasePlayer();
        initializePlayer(currentLive.getUrl(), currentLive.getAgent());
        setupBackupList();
    }


    private void scrollToCurrentIndexFavourite() {
        listAdapter.notifyDataSetChanged();

        if (currentIndex != 0) layoutManager.scrollToPositionWithOffset(currentIndex - 1, 0);
        else layoutManager.scrollToPositionWithOffset(currentIndex, 0);
    }


    private void refreshListAdapter() {
        listAdapter.notifyDataSetChanged();
    }

    private void reloadAfterSingleRefresh() {
        releasePlayer();
        initializePlayer(currentLive.getUrl(), currentLive.getAgent());
        setupBackupList();
    }

    /**
     * backupIndex comes from indexOf, which uses equals, rather than from the position argument,
     * so a later error advances from the model that was tapped. The tap counts as a fresh start:
     * the URL is played directly and the current retry flags are kept.
     */
    private void onBackupSelected(BackupLiveModel backupModel, int position) {
        backupIndex = backupList.indexOf(backupModel);
        AdHelper.showInterstitial(this, this);
        releasePlayer();
        initializePlayer(backupModel.getUrl(), backupModel.getAgent());
    }

    /**
     * Runs on the thread started by setupServerList. The favourites topic reads favourites, and
     * other topics read by type and topic. seek ends at the last index whose id matches the
     * current channel, or 0 when there is none or no topic.
     */
    private void fetchServerList() {

        ArrayList<LiveModel> listModelSet = new ArrayList<>();

        if (currentLive.getTopicModel() != null && currentLive.getTopicModel().getIdTopic() != null) {

            if (currentLive.getTopicModel().getIdTopic().equals(FavouriteFragment.favouriteChannelsTopic))
                listModelSet = (ArrayList<LiveModel>) LiveDatabase.getInstance(getApplicationContext()).getLiveDao().getFavourites();
            else
                listModelSet = (ArrayList<LiveModel>) LiveDatabase.getInstance(getApplicationContext()).getLiveDao().getByTopic(currentLive.getType(), currentLive.getTopicModel().getIdTopic());
        }

        ArrayList<LiveModel> finalListModelSet = listModelSet;

        int seek = 0;

        for (int i = 0; i < finalListModelSet.size(); i++) {
            if (finalListModelSet.get(i) != null && finalListModelSet.get(i).getIdLive() != null && (finalListModelSet.get(i).getIdLive().equals(currentLive.getIdLive())))
                seek = i;
        }

        int finalSeek = seek;
        // Only the adapter change and the scroll touch views, so they are posted to the UI thread
        // while the query stays off it.
        runOnUiThread(() -> setServerAdapter(finalListModelSet, finalSeek));
    }

    // Internal methods.
    @SuppressLint("SourceLockedOrientationActivity")
    private void enterFullscreen(boolean canRotate) {

        ((ViewGroup) playerView.getParent()).removeView(playerView);

        fullscreenDialog.addContentView(playerView, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        isFullscreen = true;

        WindowUtils.enterFullScreen(fullscreenDialog.getWindow());

        fullscreenDialog.show();

        fullscreenButton.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_exit_white_36dp));

        fullscreenDialog.getCurrentFocus();

        if (canRotate && AppUtils.hasAccelerometer(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

    }


    /**
     * true sets volume 0 and the off icon, and false sets 1 and the on icon. The field is kept so
     * initializePlayer can apply it to the next player.
     */
    private void updateVolume(boolean isMute) {
        if (player != null) {
            Drawable icon;
            if (isMute) {
                icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_volume_off_white_36dp, null);
                volume = 0f;
            } else {
                icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_volume_high_white_36dp, null);
                volume = 1f;
            }

            volumeButton.setImageDrawable(icon);

            player.setVolume(volume);

        }
    }

    /**
     * Can be called any number of times, since each part is guarded and then nulled. Requests are
     * cancelled by the class-name tag through RequestManager, which cancels every pending request
     * with that tag.
     */
    final void releasePlayer() {
        if (player != null) {
            player.setPlayWhenReady(false);
            player.stop();
            player.removeListener(playerListener);
            player.release();
            player = null;
        }

        if (redirectResolver != null) {
            RequestManager.getInstance(getApplicationContext()).cancelPendingRequests(RedirectRequest.getClassName());
            redirectResolver = null;
        }

        if (webRedirectResolver != null) {
            webRedirectResolver.cancel();
            webRedirectResolver = null;
        }

        if (doubleRedirectResolver != null) {
            RequestManager.getInstance(getApplicationContext()).cancelPendingRequests(CustomRequest.getClassName());
            doubleRedirectResolver = null;
        }

        if (secondRedirectResolver != null) {
            RequestManager.getInstance(getApplicationContext()).cancelPendingRequests(DoubleRedirectRequest.getClassName());
            secondRedirectResolver = null;
        }

        // The WebView stays in the layout, hidden, and is looked up again by id next time; loading
        // an empty url clears the page, and nulling the field switches the other methods back to
        // their ExoPlayer paths.
        if (webView != null) {
            webView.setVisibility(View.INVISIBLE);
            webView.stopLoading();
            webView.loadUrl("");
            webView = null;
        }

    }


    /**
     * Mapped track info exists only after the player has resolved its tracks, so the dialog is not
     * shown before the stream has loaded. The dialog applies choices through trackSelector itself,
     * which is why the callback is empty.
     */
    private void showQualityDialog() {
        if (trackSelector.getCurrentMappedTrackInfo() != null) {
            TrackSelectionDialog trackSelectionDialog = TrackSelectionDialog.newInstance(trackSelector, isDisabled -> {

            });

            trackSelectionDialog.show(getSupportFragmentManager(), null);
        }


    }


    /**
     * Hides the spinner when a page finishes, keeps link navigation inside the same WebView, and
     * replaces a failed main page with a centered error message; errors from sub-resources are
     * ignored.
     */
    private class WebErrorClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            if (progressBar != null && progressBar.getVisibility() == View.VISIBLE)
                progressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

            if (!request.isForMainFrame()) return;

            String customHtml = " <div style = 'display:flex; position:absolute; top:0; bottom:0; right:0; left:0; '>\n" +
                    "      <div id = 'div_you_want_centered' style = 'margin:auto;'> \n" +
                    "           <h1>" + getResources().getString(R.string.message_web_view_error) + "</h1>\n" +
                    "      </div>\n" +
                    " </div>";

            // The failed page is cleared first, and then the error markup is loaded as inline HTML
            // with no base url.
            view.loadUrl("about:blank");

            view.loadDataWithBaseURL(null, customHtml, "text/html", "UTF-8", null);

        }
    }


    /**
     * Runs only when the back stack is not empty. Flag 1 is POP_BACK_STACK_INCLUSIVE, so with a
     * null name every entry is popped before the new chat fragment replaces the frame.
     */
    private void clearChatFragments() {
        if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction trans = fragmentManager.beginTransaction();
            List<Fragment> list = fragmentManager.getFragments();
            for (Fragment fragment : list) {
                if (fragment != null) {
                    trans.remove(fragment);
                }
            }

            fragmentManager.popBackStack(null, 1);
        }
    }


    /**
     * A blank backup field hides the backup UI; backupList stays empty, so onPlayerError never
     * cycles. Otherwise the main server is inserted at 0 and a LinkedHashSet drops duplicates, as
     * judged by BackupLiveModel's equals, keeping first occurrences. For example, backups [A,
     * Main, B] become [Main, A, Main, B] and then [Main, A, B], so the main entry stays at index
     * 0.
     */
    private void setupBackupList() {

        Timber.d("Nora_test: Nora_test: Nora_test: Nora_test Nora_test = %s", currentLive.getBackup());

        backupList = new ArrayList<>();
        backupList.clear();
        backupIndex = 0;

        if (MiscUtils.isBlank(currentLive.getBackup())) {
            backupTitleView.setVisibility(View.GONE);
            backupRecycler.setVisibility(View.GONE);
        } else {

            backupTitleView.setVisibility(View.VISIBLE);
            backupRecycler.setVisibility(View.VISIBLE);
            WrapContentLinearLayoutManager backupLayoutManager = new WrapContentLinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
            backupRecycler.setLayoutManager(backupLayoutManager);

            backupList.addAll(BackupLiveModel.parseList(currentLive.getBackup()));

            BackupLiveModel mainBackup = new BackupLiveModel(currentLive.getUrl(), currentLive.getAgent());

            backupList.add(0, mainBackup);

            backupList = new ArrayList<>(new LinkedHashSet<>(backupList));

            backupAdapter = new BackupSelectAdapter(this, backupList, this::onBackupSelected, R.layout.item_server, 1);

            backupRecycler.setAdapter(backupAdapter);

        }

    }

    /**
     * Plays a page in the WebView embedded in the player view, with JavaScript and DOM storage on.
     * When the page asks for fullscreen video, the activity enters its own fullscreen and reloads
     * the url instead of attaching the view it was handed.
     */
    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    public void setupWebPlayer(Context context, final String uri) {


        if (context != null) {

            webView = playerView.findViewById(R.id.exo_webView);
            webView.setVisibility(View.VISIBLE);

            webView.getSettings().setSupportMultipleWindows(true); // to allow new PopUpwindow form inside webView
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);

            webView.setWebChromeClient(new WebChromeClient() {

                @Override
                public void onHideCustomView() {
                    /* do nothing here */
                }

                @Override
                public void onShowCustomView(View view, CustomViewCallback callback) {

                    if (AppUtils.hasAccelerometer(getApplicationContext()))
                        enterFullscreen(true);

                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setDomStorageEnabled(true);

                    webView.loadUrl(uri);
                }
            });

            // Lets media autoplay without a tap from API 17 on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

            // A tap toggles the player controls over the page; returning false still passes the
            // touch to the WebView.
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (controlView.isVisible()) {
                            controlView.hide();
                        } else {
                            controlView.show();
                        }
                    }
                    return false;
                }
            });

            webView.loadUrl(uri);

            WebErrorClient webErrorClient = new WebErrorClient();
            webView.setWebViewClient(webErrorClient);
        }
    }

    /**
     * Starts playback only when nothing is running, so a return while background playback
     * continues does not restart the stream. M3U channels have their urls prepared before the room
     * is built and startLive runs; an active WebView is resumed instead.
     */
    public void resumeFromIntent() {

        if ((this.webView == null) && ((player == null) || (!player.isPlaying()))) {

            Bundle extras = getIntent().getExtras();

            if ((extras != null) && (extras.getString("LIVE_MODEL") != null)) {
                currentLive = LiveModel.fromJson(extras.getString("LIVE_MODEL"));

                if (!StringUtils.isEmpty(currentLive.getType()) && currentLive.getType().equals("M3U_MODEL")) {
                    LiveModel.prepareUrls(getApplicationContext(), currentLive);
                }

                roomModel = new RoomModel(currentLive.getIdLive() + "@conference.domainname", currentLive.getName(), currentLive.getName(), currentLive.getName(), 30, 1, false, currentLive.getIdLive());

                startLive();
            }

        } else if (this.webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Focus-loss codes are negative and gain codes are positive, so every loss, including a
        // duckable one, pauses playback rather than lowering the volume.
        if (focusChange <= 0) {
            if (player != null) {
                player.setPlayWhenReady(false);
            } else if (webView != null) {
                webView.onPause();
            }
        } else {
            if (player != null) {
                player.setPlayWhenReady(true);
            } else if (webView != null) {
                webView.onResume();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With chat fragments on the back stack, back only pops a fragment, so the player is
        // released only when the activity itself is about to close.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            releasePlayer();
        }

        super.onBackPressed();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rotation is handled here: landscape moves the player into the fullscreen dialog and
        // portrait brings it back, without requesting the orientation again.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                enterFullscreen(false);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                exitFullscreen(false);
                break;
        }
    }


    /**
     * Builds the views, the fullscreen dialog and the shared player listener, but does not start
     * playback; that happens in onStart or onResume through resumeFromIntent. configureWindow runs
     * before setContentView so the window flags are set before the content is laid out.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        configureWindow();

        setContentView(R.layout.activity_live);

        instance = this;

        adView = AdHelper.showBanner(this, this, "ACTIVITY_LIVE");

        // On restricted installs a native ad replaces the chat frame; otherwise the ad scroll area
        // is hidden.
        if (LicenseChecker.isRestricted(getApplicationContext())) {
            AdHelper.addNativeAdToView(this, this, R.id.native_ad_frame);
            findViewById(R.id.chat_frame).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ad_scrollview).setVisibility(View.GONE);
        }

        playerView = findViewById(R.id.video_view);

        mainMediaFrame = findViewById(R.id.main_media_frame);
        midMediaFrame = findViewById(R.id.mid_media_frame);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Focus is requested once per activity instance and abandoned in onDestroy; changes arrive
        // in onAudioFocusChange.
        if (audioManager != null)
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        // Back in fullscreen returns the player to the inline layout on phones; on TVs or without
        // an accelerometer it closes the activity.
        fullscreenDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
            @Override
            public void onBackPressed() {
                if (isFullscreen) {
                    if (!AppUtils.isTvDevice(getApplicationContext()) && AppUtils.hasAccelerometer(getApplicationContext()))
                        exitFullscreen(true);
                    else {

                        releasePlayer();
                        finish();
                    }
                }

                super.onBackPressed();
            }
        };

        controlView = playerView.findViewById(R.id.exo_controller);
        artworkView = playerView.findViewById(R.id.exo_artwork);
        onlineUsersView = controlView.findViewById(R.id.exo_online_users);
        qualityView = controlView.findViewById(R.id.server_quality);

        fullscreenButton = controlView.findViewById(R.id.exo_fullscreen_icon);
        volumeButton = controlView.findViewById(R.id.exo_volume);

        controlView.findViewById(R.id.exo_quality_icon).setOnClickListener((View v) -> onQualityClicked(v));

        progressBar = controlView.findViewById(R.id.indeterminateBar);
        buttonsLayout = controlView.findViewById(R.id.buttons_linearlayout);
        durationLayout = controlView.findViewById(R.id.duration_linear_layout);
        serverRecycler = controlView.findViewById(R.id.recycleview);
        backupRecycler = controlView.findViewById(R.id.backup_recycleview);
        backupTitleView = controlView.findViewById(R.id.backup_title);

        // One listener instance is shared by every player built in initializePlayer and is removed
        // in releasePlayer.
        playerListener = new Player.Listener() {

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                if (trackGroups != currentTracks) {
                    currentTracks = trackGroups;
                }

            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {

                Timber.d("Nora_test: onIsPlayingChanged isPlaying= %s", isPlaying);

                // Once playing: the quality label is set, radio channels show their image over the
                // player, the spinner gives way to the controls, and both retry flags are reset so
                // the next failure starts over with the main url.
                if (isPlaying) {
                    updateQualityLabel();
                    if (!StringUtils.isEmpty(currentLive.getType()) && currentLive.getType().equals("radio") && !StringUtils.isEmpty(currentLive.getImgUrl())) {
                        Glide.with(getApplicationContext())
                                .load(currentLive.getImgUrl())
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .into(artworkView);

                        artworkView.setVisibility(View.VISIBLE);
                    }
                    progressBar.setVisibility(View.INVISIBLE);
                    buttonsLayout.setVisibility(View.VISIBLE);
                    canShowBackupToast = true;
                    firstServerError = true;
                    Timber.d("Nora_test: firstServerError = %s", firstServerError);
                }

            }

            @Override
            public void onIsLoadingChanged(boolean isLoading) {

                Timber.d("Nora_test: onIsLoadingChanged isLoading= %s", isLoading);

                if ((isLoading) && (player != null) && (!player.isPlaying())) {
                    buttonsLayout.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                }

            }

            // The first error, or any error when there are fewer than two backups, marks
            // firstServerError and replays the channel's main url. Later errors use backupList,
            // advancing backupIndex only when automatic server checking is on. For example, with 3
            // entries starting at 0, the errors go to main, then 1, then 2, then back to 0.
            @Override
            public void onPlayerError(ExoPlaybackException error) {

                Timber.d("Nora_test: ExoPlaybackException = %s", error.toString());
                Timber.d("Nora_test: ExoPlaybackException getErrorCodeName = %s", error.getMessage());
                Timber.d("Nora_test: ExoPlaybackException toBundle = %s", error.toBundle());
                Timber.d("Nora_test: ExoPlaybackException errorCode = %s", error.type);
                Timber.d("Nora_test: ExoPlaybackException backupIndex = %s", backupIndex);

                buttonsLayout.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);

                LocalSettingsModel settings = SettingsStore.getLocalSettings(getApplicationContext());


                if (!firstServerError && (backupList != null) && (backupList.size() > 1)) {

                    if (settings.isAutoServerCheck()) {

                        if (canShowBackupToast) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_cheak_servers), Toast.LENGTH_SHORT).show();
                            canShowBackupToast = false;
                        }

                        Timber.d("Nora_test: old index = %s", backupIndex);

                        backupIndex = backupIndex + 1;

                        // Wraps past the end so the cycle goes back to the main server at index 0.
                        if (backupIndex >= backupList.size())
                            backupIndex = 0;

                        Timber.d("Nora_test: new index = %s", backupIndex);

                        backupAdapter.setSelectedModel(backupList.get(backupIndex));
                    }

                    // Without automatic checking the index does not move, so the same backup is
                    // retried.
                    releasePlayer();
                    initializePlayer(backupList.get(backupIndex).getUrl(), backupList.get(backupIndex).getAgent());

                } else {
                    firstServerError = false;

                    Timber.d("Nora_test: firstServerError = %s", firstServerError);

                    releasePlayer();
                    initializePlayer(currentLive.getUrl(), currentLive.getAgent());
                }

            }

        };

        fullscreenButton.setOnClickListener((View v) -> onFullscreenClicked(v));

        volumeButton.setOnClickListener((View v) -> onVolumeClicked(v));


        // When the activity starts in landscape, it goes straight to fullscreen without requesting
        // an orientation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            enterFullscreen(false);
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.live_activity_actionbarmenu, menu);

        // The chat swap action is hidden when the license check reports unavailable, and for M3U
        // channels.
        if (LicenseChecker.isUnavailable(getApplicationContext()) || (!(StringUtils.isEmpty(currentLive.getType())) && currentLive.getType().equals("M3U_MODEL"))) {
            menu.findItem(R.id.action_swap).setVisible(false);
        }

        if (LicenseChecker.isAllowed(getApplicationContext())) {
            TutorialHints.showSwapHint(this, this);
        }

        return true;
    }

    @Override
    public void onDestroy() {
        Timber.d("Nora_test: onDestroy");
        if (adView != null) adView.destroy();
        releasePlayer();
        // Clears notification id 1 and returns audio focus, after the player and pending requests
        // have been released.
        NotificationUtils.cancelNotification(getApplicationContext(), 1);
        audioManager.abandonAudioFocus(this);
        super.onDestroy();
    }

    /**
     * Runs on a background thread, so the database lookup is allowed here. It is skipped when the
     * activation type is "FG", and it reloads only if the stored channel differs from currentLive
     * and still has a url and agent.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(M3uDownloaded downloaded) {

        if (!SettingsStore.getActivationType(getApplicationContext()).equals("FG")) {

            Timber.d("Nora_test: M3uDownloaded(Activity)");

            LiveModel data = LiveDatabase.getInstance(getApplicationContext()).getLiveDao().getById(currentLive.getIdLive());

            if (!currentLive.equals(data)) {
                Timber.d("Nora_test: M3uDownloaded(Activity): url changed");

                if ((data != null) && (!StringUtils.isEmpty(data.getUrl())) && (!StringUtils.isEmpty(data.getAgent()))) {
                    // currentLive is swapped on the UI thread right before the reload, so UI code
                    // never sees it change halfway through.
                    runOnUiThread(() -> {
                        currentLive = data;
                        reloadAfterM3u();
                    });
                }

            }
        }

    }

    @Subscribe
    public void onMessageEvent(NewPurchase newPurchase) {

        Timber.d("Nora_test: NewPurchase:");

        // Without a thread mode the handler runs on the posting thread, so the view change is
        // posted to the UI thread.
        runOnUiThread(this::hideAdsIfPremium);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(ConnectionEvent connectionEvent) {

        if (!MiscUtils.isBlank(connectionEvent.getEvent())) {

            if ("BROADCAST__ROOM_OCCUPANTS_UPDATED".equals(connectionEvent.getEvent())) {

                // Only occupancy updates for this channel's room, which is the id plus the
                // conference suffix, update the count.
                if (!StringUtils.isEmpty(connectionEvent.getRoomName()) && connectionEvent.getRoomName().equals(currentLive.getIdLive() + "@conference.domainname")) {

                    runOnUiThread(() -> updateOnlineUsers(connectionEvent));

                }
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(RefreshLiveByTopic refreshLiveByTopic) {

        // Matches on type and topic. currentIndex is updated for the playing channel, and a
        // changed model with a url and agent triggers a reload on the UI thread.
        if ((refreshLiveByTopic.getType().equals(currentLive.getType())) && (refreshLiveByTopic.getTopic().equals(currentLive.getIdTopic()))) {

            Timber.d("Nora_test: RefreshLiveByTopic(Activity)");

            ArrayList<LiveModel> listModelSet = (ArrayList<LiveModel>) LiveDatabase.getInstance(getApplicationContext()).getLiveDao().getByTopic(currentLive.getType(), currentLive.getTopicModel().getIdTopic());

            for (int i = 0; i < listModelSet.size(); i++) {

                if (listModelSet.get(i).getIdLive().equals(currentLive.getIdLive())) {
                    currentIndex = i;

                    if (!currentLive.equals(listModelSet.get(i))) {

                        Timber.d("Nora_test: RefreshLiveByTopic(Activity): url changed");

                        if ((listModelSet.get(i) != null) && (!StringUtils.isEmpty(listModelSet.get(i).getUrl())) && (!StringUtils.isEmpty(listModelSet.get(i).getAgent()))) {
                            final LiveModel updatedLive = listModelSet.get(i);

                            runOnUiThread(() -> {
                                currentLive = updatedLive;
                                reloadAfterTopicRefresh();
                            });
                        }
                    }
                }
            }

            if (listAdapter != null && layoutManager != null) {
                // setItems and the notifyDataSetChanged in scrollToCurrentIndex are both posted to
                // the UI thread.
                try {
                    runOnUiThread(() -> {
                        listAdapter.setItems(listModelSet);
                        scrollToCurrentIndex();
                    });
                } catch (Throwable e) {
                }
            }

        }

    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(RefreshLiveFavourite refreshLiveFavourite) {

        Timber.d("Nora_test: RefreshFavouriteLive(Activity)");

        // Only acts while the channel was opened from favourites. currentIndex is not updated
        // here, so the scroll uses the value from the last topic refresh.
        if (currentLive.getTopicModel().getIdTopic().equals(FavouriteFragment.favouriteChannelsTopic)) {

            ArrayList<LiveModel> data = (ArrayList<LiveModel>) LiveDatabase.getInstance(getApplicationContext()).getLiveDao().getFavourites();

            for (int i = 0; i < data.size(); i++) {

                if (data.get(i).getIdLive().equals(currentLive.getIdLive())) {

                    if (!currentLive.equals(data.get(i))) {

                        Timber.d("Nora_test: RefreshFavouriteLive(Activity): url changed");

                        if ((data.get(i) != null) && (!StringUtils.isEmpty(data.get(i).getUrl())) && (!StringUtils.isEmpty(data.get(i).getAgent()))) {
                            final LiveModel updatedLive = data.get(i);

                            runOnUiThread(() -> {
                                currentLive = updatedLive;
                                reloadAfterFavouriteRefresh();
                            });
                        }
                    }
                }
            }

            if (listAdapter != null && layoutManager != null) {

                runOnUiThread(() -> {
                    listAdapter.setItems(data);
                    scrollToCurrentIndexFavourite();
                });
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(RefreshLiveSingle refreshLiveSingle) {

        if (refreshLiveSingle == null) {
            return;
        }

        // The list adapter is refreshed for any matching item, even when it is not the channel
        // being played. The item change and the notification both run on the UI thread.
        if (listAdapter != null) {
            runOnUiThread(() -> {
                if (listAdapter.refreshItem(refreshLiveSingle.getModel())) refreshListAdapter();
            });
        }

        // A playback reload happens only for the playing channel when its model has changed and
        // still carries a url and agent.
        if ((!StringUtils.isEmpty(refreshLiveSingle.getModel().getIdLive())) && refreshLiveSingle.getModel().getIdLive().equals(currentLive.getIdLive())) {

            if (currentLive.equals(refreshLiveSingle.getModel())) {
                Timber.d("Nora_test: RefreshLiveSingle(Activity): Data not changed");
            } else {
                Timber.d("Nora_test: RefreshLiveSingle(Activity): Data changed");

                if ((!StringUtils.isEmpty(refreshLiveSingle.getModel().getUrl())) && (!StringUtils.isEmpty(refreshLiveSingle.getModel().getAgent()))) {
                    final LiveModel updatedLive = refreshLiveSingle.getModel();

                    runOnUiThread(() -> {
                        currentLive = updatedLive;
                        reloadAfterSingleRefresh();
                    });
                }
            }


        }

    }

    @Subscribe
    public void onMessageEvent(RefreshSettings refreshSettings) {

        Timber.d("Nora_test: RefreshSettings:");

        // Posted to the UI thread because the handler runs on whatever thread posted the event.
        runOnUiThread(this::refreshSettings);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {

            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.action_swap:

                // Limited licenses get the sign-in dialog instead. Otherwise non-show channels
                // flip between room and friends chat, and show channels keep their chat.
                if (LicenseChecker.isLimited(getApplicationContext())) {
                    AuthenticationDialog.newInstance(getApplicationContext(), true, false).show(getSupportFragmentManager(), this.getClass().getSimpleName());
                } else {
                    if (currentLive.getType() != null) {


                        if (!currentLive.getType().equals("SHOW_MODEL")) {
                            if (isRoomChat) showChat();
                            else showRoomChat(RoomModel.toJson(roomModel));
                        }

                    }
                }

                break;

            case R.id.action_cast:

                // casteLive is the same object as currentLive, so writing the resolved url and
                // agent here changes currentLive itself.
                LiveModel casteLive = currentLive;

                if (!StringUtils.isEmpty(currentUrl) && !StringUtils.isEmpty(currentAgent)) {
                    casteLive.setAgent(currentAgent);
                    casteLive.setUrl(currentUrl);
                }

                DialogLauncher.showLiveModelDialog(this, casteLive, getSupportFragmentManager());
                break;


            case R.id.action_menu:

                // Show channels use the long-click dialog from the other dialog package.
                if (!StringUtils.isEmpty(currentLive.getType()) && currentLive.getType().equals("SHOW_MODEL")) {

                    com.zallavan.livedramb.dialogs3.DialogLauncher.showLiveLongClick(this, currentLive, getWindow(), getSupportFragmentManager());
                } else {
                    DialogLauncher.showLiveLongClickDialog(this, currentLive, getWindow(), getSupportFragmentManager());
                }

                break;

        }
        return true;
    }

    @Override
    public void onPause() {
        // Cleared before handleExit so that a playing stream moves to the background service
        // instead of being released.
        MyApplication.adsEnabled = false;
        if (adView != null) adView.pause();

        // When Util.SDK_INT is 23 or less, exit handling runs in onPause and resume handling in onResume.
        // Above 23 they run in onStop and onStart instead. Each pair must stay on matching
        // callbacks or playback is released or restarted twice.
        if (Util.SDK_INT <= 23) {
            handleExit();
        }

        // Marks the chat user offline while the screen is not in front.
        if (PrefManager.isLoggedIn(getApplicationContext()))
            ConnectXmpp.setOnlineStatus(getApplicationContext(), false);

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adView != null) adView.resume();

        DialogLauncher.showUpdateDialog(this, getSupportFragmentManager());
        DialogLauncher.showLogoutDialog(this, getSupportFragmentManager());

        // Matches the handleExit call in onPause for the same SDK range.
        if (Util.SDK_INT <= 23) {
            resumeFromIntent();
        }

        // Returning to the screen removes the background playback notification and stops
        // SwipOutService, since playback is back in the foreground.
        NotificationUtils.cancelAllNotifications(getApplicationContext());

        try {
            stopService(new Intent(getBaseContext(), SwipOutService.class));
        } catch (Exception e) {
        }

        MyApplication.adsEnabled = true;

        // Marks the chat user online and checks that the XMPP connection is still up.
        if (PrefManager.isLoggedIn(getApplicationContext())) {
            ConnectXmpp.setOnlineStatus(getApplicationContext(), true);
            ConnectXmpp.checkConnection(getApplicationContext());
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered before resumeFromIntent, so refresh events posted while playback starts are
        // received; it is unregistered in onStop.
        EventBus.getDefault().register(this);

        if (Util.SDK_INT > 23) {
            resumeFromIntent();
        }
    }

    @Override
    public void onStop() {
        // Unregistered before handleExit, so refresh events cannot restart a player that is being
        // released or handed to the service.
        EventBus.getDefault().unregister(this);

        if (Util.SDK_INT > 23) {
            handleExit();
        }
        super.onStop();
    }


    public void pausePlayback() {
        // Pauses without releasing, so the same player can resume later.
        if (player != null) player.setPlayWhenReady(false);
    }

    public void setActionBarTitle(String title) {
        if(getSupportActionBar() != null) getSupportActionBar().setTitle(title);
    }
}
