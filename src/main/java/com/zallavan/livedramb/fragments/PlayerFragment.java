/*
 * Plays one live stream inside a player frame, which may be one of several frames on screen, using
 * ExoPlayer, or a WebView for web-player sources. The entry point is onCreateView, which reads the
 * stream model and frame index from the arguments. Playback itself starts later, from onStart or
 * onResume through resumePlayback, reloadPlayer and initializePlayer. initializePlayer either
 * builds a media source directly or first resolves the URL through a redirect loader whose
 * callback calls initializePlayer again with the result. EventBus handlers swap in an updated
 * model from the database and reload on the UI thread. The player error listener retries the main
 * source first and then rotates through the backup servers.
 */
package com.zallavan.livedramb.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.zallavan.livedramb.M3uPlayer.model.event.M3uDownloaded;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.adapters.layoutManager.WrapContentLinearLayoutManager;
import com.zallavan.livedramb.adapter.BackupSelectAdapter;
import com.zallavan.livedramb.ads.AdHelper;
import com.zallavan.livedramb.db.LiveDatabase;
import com.zallavan.livedramb.dialogs2.DialogLauncher;
import com.zallavan.livedramb.network2.CustomRequest;
import com.zallavan.livedramb.network2.DoubleRedirectRequest;
import com.zallavan.livedramb.network2.RedirectRequest;
import com.zallavan.livedramb.network2.WebRedirectLoader;
import com.zallavan.livedramb.storage.MiscUtils;
import com.zallavan.livedramb.trackselect.TrackSelectionDialog;
import com.zallavan.livedramb.trackselect.holder.IndexHolder;
import com.zallavan.livedramb.util.AppConstants;
import com.zallavan.livedramb.util.AppUtils;
import com.zallavan.livedramb.util.RequestManager;
import com.zallavan.livedramb.util.SettingsStore;
import com.zallavan.livedramb.util.StringUtils;
import com.zallavan.livedramb.models.data.BackupLiveModel;
import com.zallavan.livedramb.models.data.LiveModel;
import com.zallavan.livedramb.models.data.LocalSettingsModel;
import com.zallavan.livedramb.models.event.RefreshLiveByTopic;
import com.zallavan.livedramb.models.event.RefreshLiveFavourite;
import com.zallavan.livedramb.models.event.RefreshLiveSingle;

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
import com.google.gson.Gson;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import timber.log.Timber;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The field model is the current stream definition and is read by almost every method, so each
 * handler that replaces it must reload the player afterwards.
 */
public class PlayerFragment extends Fragment {

    // Captured at class load, so the verifier installed for acceptSSL "1" delegates to the platform check, not to itself
    private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * These are views inside the ExoPlayer controller layout, looked up once in onCreateView.
     */
    private PlayerControlView playerControlView;
    private PlayerView playerView;
    private SimpleExoPlayer player;
    /**
     * A new track selector is created on every initializePlayer call; showQualityDialog reads
     * whichever one is current.
     */
    private DefaultTrackSelector trackSelector;
    private TrackGroupArray tracks;
    private Player.Listener playerEventListener;

    /**
     * Each redirect loader field is non-null only while its request is pending, because
     * releasePlayer nulls it; the result callbacks check for null so that they ignore responses
     * arriving after a release.
     */
    private RedirectRequest redirectLoader;
    /**
     * This field is assigned only in the double_redirect branch that has no web prefix.
     */
    CustomRequest redirectLoader2;

    private WebRedirectLoader redirectLoader4;
    DoubleRedirectRequest redirectLoader3;
    /**
     * The model arrives as JSON under the LIVE_MODEL argument, and handlers running on background
     * threads may replace it.
     */
    LiveModel model;
    /**
     * The list holds the main source at index 0 followed by the parsed backups, with duplicates
     * removed; setupBackupServers rebuilds it.
     */
    ArrayList<BackupLiveModel> backupLiveModels;
    BackupSelectAdapter backupLiveAdapter;

    private TextView onlineUsers;
    private TextView serverQuality;
    private ImageButton exoMute;

    /**
     * The volume is kept outside the player so that each new instance made by initializePlayer
     * starts with the previous mute state.
     */
    private float systemVolume = 1f;
    private LinearLayout buttonsLayout;
    private LinearLayout durationLayout;
    private ProgressBar indeterminateBar;
    private RecyclerView recyclerview;
    private RecyclerView backupRecycleview;

    private TextView backupTitle;
    private ImageView exoArtwork;
    /**
     * After reloadPlayer sets this flag to false, no shown code reads it.
     */
    private boolean isFirst = true;

    private WebView webView;
    /**
     * When true, the next player error retries the model's main URL instead of moving on to a
     * backup; it is reset to true whenever playback starts.
     */
    private boolean isFirstError = true;

    /**
     * This frame's position among the multi-player frames; it is used to tag network requests and
     * in IndexHolder events.
     */
    int multyPlayerFrameIndex = 0;
    /**
     * This index points into backupLiveModels, where 0 is the main source.
     */
    int selectedServerIndex = 0;

    /**
     * Only views and listeners are set up here; nothing is played until onStart or onResume calls
     * resumePlayback, which finds player null and reloads.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player, container, false);

        playerView = view.findViewById(R.id.video_view);
        playerControlView = playerView.findViewById(R.id.exo_controller);
        exoArtwork = playerView.findViewById(R.id.exo_artwork);
        onlineUsers = playerControlView.findViewById(R.id.exo_online_users);
        serverQuality = playerControlView.findViewById(R.id.server_quality);
        ImageButton exoFullscreen = playerControlView.findViewById(R.id.exo_fullscreen_icon);
        exoMute = playerControlView.findViewById(R.id.exo_volume);

        View exoQuality = playerControlView.findViewById(R.id.exo_quality_icon);
        exoQuality.setOnClickListener(view1 -> {
            showQualityDialog();
        });


        indeterminateBar = playerControlView.findViewById(R.id.indeterminateBar);
        buttonsLayout = playerControlView.findViewById(R.id.buttons_linearlayout);
        durationLayout = playerControlView.findViewById(R.id.duration_linear_layout);
        recyclerview = playerControlView.findViewById(R.id.recycleview);
        backupRecycleview = playerControlView.findViewById(R.id.backup_recycleview);
        backupTitle = playerControlView.findViewById(R.id.backup_title);

        // The listener is attached only in the direct ExoPlayer branch of initializePlayer, so
        // web-player and redirect loads do not report errors through it.
        playerEventListener = new Player.Listener() {
            //do not show exoPlayerError
            @Override
            public void onPlayerError(ExoPlaybackException exoPlaybackException) {
                Timber.d("Dev_test: ExoPlaybackException = %s", exoPlaybackException.toString());

                buttonsLayout.setVisibility(View.INVISIBLE);
                indeterminateBar.setVisibility(View.VISIBLE);

                LocalSettingsModel localSettingsModel = SettingsStore.getLocalSettings(getContext());

                // Example: on the first error, or with at most one server, the model's main URL is
                // reloaded. If the error repeats before playback starts, the code moves to the
                // backups.
                if (isFirstError || backupLiveModels==null || backupLiveModels.size() <= 1) {
                    isFirstError = false;
                    releasePlayer();
                    initializePlayer(model.getUrl(), model.getAgent());
                } else {
                    // With automatic checking enabled, the index advances and wraps. With 3
                    // servers and index 2, it becomes 3, which is reset to 0. With checking
                    // disabled, the same selected server is reloaded.
                    if (localSettingsModel.isAutoServerCheck()) {
                        if (isShowHint){
                            // isShowHint makes this toast appear once per run of failures;
                            // onIsPlayingChanged sets it back to true.
                            Toast.makeText(getContext(), getResources().getString(R.string.message_cheak_servers), Toast.LENGTH_SHORT).show();
                            isShowHint = false;
                        }

                        Timber.d("Dev_test: old index = %s", selectedServerIndex);
                        selectedServerIndex++;
                        if (selectedServerIndex >= backupLiveModels.size()) {
                            selectedServerIndex = 0;
                        }
                        Timber.d("Dev_test: new index = %s", selectedServerIndex);
                        backupLiveAdapter.setSelectedModel(backupLiveModels.get(selectedServerIndex));
                    }
                    releasePlayer();
                    // The backup is read from the list by the new index, so an automatic switch
                    // and the highlighted item in the adapter stay the same.
                    initializePlayer(backupLiveModels.get(selectedServerIndex).getUrl(), backupLiveModels.get(selectedServerIndex).getAgent());
                }
            }


            @Override
            public void onTracksChanged(TrackGroupArray tracksInfo, TrackSelectionArray trackSelectionArray) {
                // The latest track groups are kept in the tracks field on each change.
                if (tracksInfo != tracks) {
                    tracks = tracksInfo;
                }
            }

            @Override
            public void onIsLoadingChanged(boolean boo) {
                // Only the start of loading is handled here; the spinner is hidden when
                // onIsPlayingChanged reports playback.
                if(boo){
                    buttonsLayout.setVisibility(View.INVISIBLE);
                    indeterminateBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onIsPlayingChanged(boolean bool) {
                if(bool){
                    updateServerQuality();

                    // For radio streams, the model's image is shown as artwork, because there is
                    // no video. It is loaded only while the hosting activity is alive.
                    if(!StringUtils.isEmpty(model.getType()) && model.getType().equals("radio")){
                        String url = model.getImgUrl();
                        if(!StringUtils.isEmpty(url) && getContext()!=null){
                            if(AppUtils.isActivityAlive(getContext())) {
                                Glide.with(getContext()).load(url).transition(DrawableTransitionOptions.withCrossFade()).into(exoArtwork);
                                exoArtwork.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    indeterminateBar.setVisibility(View.INVISIBLE);
                    buttonsLayout.setVisibility(View.VISIBLE);
                    // Successful playback resets both retry flags, so the next failure again
                    // retries the main source first and shows the hint again.
                    isShowHint = true;
                    isFirstError = true;
                }
            }

        };

        exoFullscreen.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_television_classic_black_24dp, null));

        exoFullscreen.setOnClickListener(v -> {
            if (getActivity() != null && getContext() != null) {
                    // The multi-player dialog opens with the kind "tv" when the activation type is
                    // FG, and "M3U_MODEL" otherwise, and it is passed this frame's index.
                    if(SettingsStore.getActivationType(getContext()).equals("FG")){
                        DialogLauncher.showMultiPlayerDialog(getActivity(), "tv", multyPlayerFrameIndex, getActivity().getSupportFragmentManager());
                    }else{
                        DialogLauncher.showMultiPlayerDialog(getActivity(), "M3U_MODEL", multyPlayerFrameIndex, getActivity().getSupportFragmentManager());
                    }
            }
        });
        exoMute.setOnClickListener(v -> {
            // Tapping toggles the sound: a non-zero volume mutes and zero unmutes. This runs only
            // while a player exists, because player is read directly here.
            setMuted(player.getVolume() != 0);
        });

        Bundle bundle = getArguments();
        if(bundle!=null){
            if(bundle.containsKey("KEY_MULTY_PLAYER_FRAME")){
                multyPlayerFrameIndex = bundle.getInt("KEY_MULTY_PLAYER_FRAME");
                // Posting the index asks the other frames to mute. This fragment is not registered
                // yet, since registration happens in onStart, so it does not receive its own
                // event.
                EventBus.getDefault().post(new IndexHolder(multyPlayerFrameIndex));
            }

            if(bundle.containsKey("LIVE_MODEL")){
                model = LiveModel.fromJson(bundle.getString("LIVE_MODEL"));
                // Only M3U models go through LiveModel.prepareUrls, once, before any playback.
                if(!StringUtils.isEmpty(model.getType()) && model.getType().equals("M3U_MODEL")){
                    LiveModel.prepareUrls(getContext(), model);
                }
            }
        }

        return view;
    }

    /**
     * Show track selection dialog on quality icon click
     */
    private void showQualityDialog() {

        // Mapped track info exists only after the current player has prepared its tracks, so a tap
        // during loading does nothing.
        if(trackSelector.getCurrentMappedTrackInfo() != null && getActivity() != null){
            TrackSelectionDialog trackSelectionDialog = TrackSelectionDialog.newInstance(trackSelector, dismissedDialog -> {
            });
            trackSelectionDialog.show(getActivity().getSupportFragmentManager(), null);
        }

    }

    /**
     * Call for player release before fragment destroy
     */
    @Override
    public void onDestroy() {
        // Releasing here also cancels any redirect requests tagged for this frame and detaches the
        // WebView.
        releasePlayer();

        super.onDestroy();
    }

    /**
     * EventBus runs BACKGROUND handlers off the main thread, so database reads happen here and any
     * player work is posted with runOnUiThread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(M3uDownloaded event) {
        if(getActivity()==null || getContext()==null){
            return;
        }
        // M3U refreshes matter only when the activation type is not FG; the model is then reloaded
        // by its id from the local database.
        if(!SettingsStore.getActivationType(getContext()).equals("FG")) {
            Timber.d("Dev_test: M3uDownloaded(Activity)");

            LiveModel newModel = LiveDatabase.getInstance(getContext()).getLiveDao().getById(model.getIdLive());
            if (!model.equals(newModel)) {
                Timber.d("Dev_test: M3uDownloaded(Activity): url changed");

                // A changed row is used only when it has both a URL and an agent. Otherwise the
                // current stream keeps playing.
                if(newModel!=null && !StringUtils.isEmpty(newModel.getUrl()) && !StringUtils.isEmpty(newModel.getAgent())){
                    model = newModel;
                    if(getActivity()==null){
                        return;
                    }
                    getActivity().runOnUiThread(() -> reloadAfterM3u());
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(IndexHolder event) {
        // Another frame has announced itself as the active one, so this frame mutes. An event
        // carrying this frame's own index is ignored.
        if(event.getValue()!=multyPlayerFrameIndex){
            if(getActivity()==null){
                return;
            }
            getActivity().runOnUiThread(() -> muteVolume());
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(RefreshLiveByTopic event) {
        // The event must match both the type and the topic of the current model before the
        // database is queried for that topic's streams.
        if (event.getType().equals(model.getType()) && event.getTopic().equals(model.getIdTopic())) {
            Timber.d("Dev_test: RefreshLiveByTopic(Activity)");

            ArrayList<LiveModel> liveModels = (ArrayList<LiveModel>) LiveDatabase.getInstance(getContext()).getLiveDao().getByTopic(model.getType(), model.getTopicModel().getIdTopic());
            for (int i = 0; i < liveModels.size(); i++) {
                // Only the entry with the same live id is compared, and it is swapped in only if
                // it differs and has a URL and an agent.
                if (liveModels.get(i).getIdLive().equals(model.getIdLive())) {
                    if (!model.equals(liveModels.get(i))) {
                        Timber.d("Dev_test: RefreshLiveByTopic(Activity): url changed");

                        if(liveModels.get(i)!=null && !StringUtils.isEmpty(liveModels.get(i).getUrl()) && !StringUtils.isEmpty(liveModels.get(i).getAgent())){
                            model = liveModels.get(i);
                            if(getActivity()==null){
                                return;
                            }
                            getActivity().runOnUiThread(() -> reloadAfterTopicRefresh());
                        }
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(RefreshLiveFavourite event) {
        Timber.d("Dev_test: RefreshFavouriteLive(Activity)");

        // Favourite refreshes apply only when the stream was opened from the favourites topic.
        if (model.getTopicModel().getIdTopic().equals(FavouriteFragment.favouriteChannelsTopic)) {
            ArrayList<LiveModel> liveModels = (ArrayList<LiveModel>) LiveDatabase.getInstance(getContext()).getLiveDao().getFavourites();
            for (int i = 0; i < liveModels.size(); i++) {
                if (liveModels.get(i).getIdLive().equals(model.getIdLive())) {
                    if (!model.equals(liveModels.get(i))) {
                        Timber.d("Dev_test: RefreshFavouriteLive(Activity): url changed");

                        if(liveModels.get(i)!=null && !StringUtils.isEmpty(liveModels.get(i).getUrl()) && !StringUtils.isEmpty(liveModels.get(i).getAgent())){
                            model = liveModels.get(i);
                            if(getActivity()==null){
                                return;
                            }
                            getActivity().runOnUiThread(() -> reloadAfterFavouriteRefresh());
                        }
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(RefreshLiveSingle event) {
        // The event carries the updated model itself, so no database read is needed.
        if(event==null){
            return;
        }
        if(StringUtils.isEmpty(event.getModel().getIdLive())){
            return;
        }

        if(event.getModel().getIdLive().equals(model.getIdLive())){
            // An identical model is ignored, so repeated refresh events do not restart playback.
            if(model.equals(event.getModel())){
                Timber.d("Dev_test: RefreshLiveSingle(Activity): Data not changed");
                return;
            }

            Timber.d("Dev_test: RefreshLiveSingle(Activity): Data changed");

            if(StringUtils.isEmpty(event.getModel().getUrl()) || StringUtils.isEmpty(event.getModel().getAgent())){
                return;
            }else{
                model = event.getModel();
                if(getActivity()==null){
                    return;
                }
                getActivity().runOnUiThread(() -> reloadAfterSingleRefresh());
            }
        }
    }

    /**
     * The four reload helpers do the same thing: release the player, start it from the current
     * model, then rebuild the backups, which resets selectedServerIndex to 0.
     */
    private void reloadAfterTopicRefresh() {
        releasePlayer();
        initializePlayer(model.getUrl(), model.getAgent());
        setupBackupServers();
    }

    private void reloadAfterFavouriteRefresh() {
        releasePlayer();
        initializePlayer(model.getUrl(), model.getAgent());
        setupBackupServers();
    }

    private void reloadAfterSingleRefresh() {
        releasePlayer();
        initializePlayer(model.getUrl(), model.getAgent());
        setupBackupServers();
    }

    private void reloadAfterM3u() {
        releasePlayer();
        initializePlayer(model.getUrl(), model.getAgent());
        setupBackupServers();
    }

    /**
     * ============================= Player Management
     */

    @Override
    public void onPause() {
        // ExoPlayer's usual lifecycle split: on API 23 and lower the player is stopped in onPause
        // and onResume. On newer APIs it is handled in onStart and onStop, so that it keeps
        // playing while visible in multi-window mode.
        if (Util.SDK_INT <= 23) {
            pausePlayer();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Util.SDK_INT <= 23) {
            resumePlayback();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts only from onStart to onStop, so refresh and index events are missed
        // while the fragment is stopped.
        EventBus.getDefault().register(this);
        if (Util.SDK_INT > 23) {
            resumePlayback();
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        if (Util.SDK_INT > 23) {
            pausePlayer();
        }
        super.onStop();
    }

    /*
    Init exo player and initialize new mediaSource
     */
    @SuppressWarnings("deprecation")
    final void initializePlayer(String videoUrl, String videoAgent) {

        // clear server quality label
        serverQuality.setText("");

        // Without a context nothing is built, and player stays null. Every branch below builds a
        // new player and track selector first, so the caller must have released the previous
        // player.
        if(getContext() == null){
            return;
        }
        trackSelector = new DefaultTrackSelector(getContext());

        SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(getContext());
        builder.setTrackSelector(trackSelector);
        player = builder.build();

        // The new player inherits the mute state through systemVolume.
        player.setVolume(systemVolume);

        playerView.setPlayer(player);

        buttonsLayout.setVisibility(View.INVISIBLE);
        indeterminateBar.setVisibility(View.VISIBLE);
        durationLayout.setVisibility(View.VISIBLE);

        Timber.d("Dev_test: LiveActivity: initializePlayer: url = %s , agent = %s", videoUrl, videoAgent);

        // Agents are matched in this order: web-player, redirect, double_redirect, and then
        // everything else goes to direct ExoPlayer playback. An empty agent takes the direct path.
        if (!StringUtils.isEmpty(videoAgent) && videoAgent.equals("web-player")) {
            durationLayout.setVisibility(View.GONE);
            loadWebPlayer(getContext(), videoUrl);
        } else if (!StringUtils.isEmpty(videoAgent) && videoAgent.equals("redirect")) {
            // The request tag is the class name plus the frame index. releasePlayer cancels by the
            // same tag, so each frame cancels only its own requests.
            redirectLoader = new RedirectRequest(getContext(), RedirectRequest.getClassName() + multyPlayerFrameIndex);
            // The live id is captured now so the callback can tell whether the model was swapped
            // while the request was pending.
            String liveId = model.getIdLive();
            redirectLoader.sendRequest(model.getIdLive(), videoUrl, videoAgent, new RedirectRequest.ResultCallback() {
                @Override
                public void onResult(String result, String data) {
                    Timber.d("Dev_test: LiveActivity: initializePlayer: KEY_REDIRECT: data = %s", data);
                    if (redirectLoader != null &&
                            (model.getType().equals("SHOW_MODEL") || model.getIdLive().equals(liveId))) {
                        if (result.equals("success")) {
                            releasePlayer();
                            // On success, the response data is parsed as a LiveModel and playback
                            // restarts with its URL and agent. On failure, the same URL and agent
                            // are used again, which issues the redirect request again.
                            initializePlayer(LiveModel.fromJson(data).getUrl(), LiveModel.fromJson(data).getAgent());
                        } else {
                            releasePlayer();
                            initializePlayer(videoUrl, videoAgent);
                        }
                    }
                }
            });
        } else if (!StringUtils.isEmpty(videoAgent) && videoAgent.equals("double_redirect")) {
            String liveId = model.getIdLive();
            // URLs with this prefix are resolved in two steps. The prefix is stripped and the page
            // is loaded in the WebView through WebRedirectLoader, then its result data goes to
            // DoubleRedirectRequest together with the original URL.
            if (videoUrl.contains("myWebDoubleRedirect_")) {
                String vidUrl = videoUrl.replace("myWebDoubleRedirect_", "");
                webView = playerView.findViewById(R.id.exo_webView);
                redirectLoader4 = new WebRedirectLoader(getContext(), (result, data) -> {
                    Timber.d("Dev_test: LiveActivity: initializePlayer: KEY_DOUBLE_REDIRECT 1: data = %s", data);
                    if (redirectLoader4 != null &&
                            (model.getType().equals("SHOW_MODEL") || model.getIdLive().equals(liveId))) {
                        if (result.equals("success")) {
                            redirectLoader3 = new DoubleRedirectRequest(getContext(), DoubleRedirectRequest.getClassName() + multyPlayerFrameIndex);
                            redirectLoader3.sendRequest(model.getIdLive(), videoUrl, videoAgent, data, new DoubleRedirectRequest.ResponseCallback() {
                                @Override
                                public void onResult(String result, String data) {
                                    Timber.d("Dev_test: LiveActivity: initializePlayer: KEY_DOUBLE_REDIRECT 2: data = %s", data);
                                    if (redirectLoader3 != null &&
                                            (model.getType().equals("SHOW_MODEL") || model.getIdLive().equals(liveId))) {
                                        if (result.equals("success")) {
                                            releasePlayer();
                                            // The final URL and agent come from the second
                                            // response. A failure at either step restarts with the
                                            // original URL and agent.
                                            initializePlayer(LiveModel.fromJson(data).getUrl(), LiveModel.fromJson(data).getAgent());
                                        } else {
                                            releasePlayer();
                                            initializePlayer(videoUrl, videoAgent);
                                        }
                                    }
                                }
                            });
                        } else {
                            releasePlayer();
                            initializePlayer(videoUrl, videoAgent);
                        }
                    }
                }, webView, vidUrl);
                redirectLoader4.load();
            } else {
                redirectLoader2 = new CustomRequest(getContext(), CustomRequest.getClassName() + multyPlayerFrameIndex);
                // Double redirects without the web prefix go through CustomRequest, and
                // FirstRedirectCallback handles the result with this fragment and the captured id,
                // URL and agent.
                redirectLoader2.sendRequest(videoUrl, new FirstRedirectCallback(this, liveId, videoUrl, videoAgent));
            }
        } else {
            String userAgent = videoAgent;
            if (StringUtils.isEmpty(userAgent)) {
                // An empty agent becomes "hls". This value is also passed to buildMediaSource, so
                // such streams always use HLS whatever their extension.
                userAgent = "hls";
            }
            DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory();
            // Redirects between http and https are followed, and connecting times out after 8000
            // ms.
            dataSourceFactory.setAllowCrossProtocolRedirects(true);
            dataSourceFactory.setConnectTimeoutMs(8000);
            dataSourceFactory.setUserAgent(userAgent);

            String mediaUrl = videoUrl;

            if(!StringUtils.isEmpty(videoAgent)){
                // With the advanced agent, videoUrl holds JSON with a url key and optional
                // acceptSSL, agent and headers keys. If parsing fails, mediaUrl stays as the raw
                // string. buildMediaSource still receives "advanced", so the source type is chosen
                // from the URL's extension.
                if(videoAgent.equals("advanced")) {
                    if(!StringUtils.isEmpty(videoUrl)){
                        try {
                            JSONObject jsonObject = new JSONObject(videoUrl);
                            if(!StringUtils.isEmpty(jsonObject.getString("url"))) {
                                mediaUrl = jsonObject.getString("url");
                            }

                            if(!StringUtils.isEmpty(jsonObject.optString("acceptSSL"))) {
                                String acceptSsl = jsonObject.getString("acceptSSL");
                                // This replaces the process-wide defaults for HttpsURLConnection.
                                // The new socket factory and hostname verifier apply to every
                                // HTTPS connection opened afterwards in the app, not just to this
                                // stream.
                                if(acceptSsl.equals("1")) {
                                try{
                                    SSLContext sc = SSLContext.getInstance("TLS");
                                    // The platform's trust managers check the certificates
                                    sc.init(null, null, new java.security.SecureRandom());
                                    HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
                                    HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                                        @Override
                                        public boolean verify(String arg0, SSLSession arg1) {
                                            return acceptSsl.equals("1") && PLATFORM_HOSTNAME_VERIFIER.verify(arg0, arg1);
                                        }
                                    });
                                }catch (KeyManagementException | NoSuchAlgorithmException e){
                                    e.printStackTrace();
                                }
                                }
                            }

                            // An agent key in the JSON overrides the user agent set above, but
                            // only for HTTP requests; the agent passed to buildMediaSource is
                            // unchanged.
                            if(!StringUtils.isEmpty(jsonObject.optString("agent"))) {
                                dataSourceFactory.setUserAgent(jsonObject.getString("agent"));
                            }

                            // Gson turns the headers object into a map, which is sent as default
                            // request properties on every request from this data source.
                            if(!StringUtils.isEmpty(jsonObject.optString("headers"))) {
                                JSONObject headers = jsonObject.getJSONObject("headers");
                                HashMap<String, String> map = new Gson().fromJson(headers.toString(), HashMap.class);
                                dataSourceFactory.setDefaultRequestProperties(map);
                            }

                        } catch (JSONException e) {
                            Timber.d("Dev_test: LiveActivity: JSONException = %s", e.getMessage());
                        }
                    }
                }
            }

            LocalSettingsModel localSettingsModel = SettingsStore.getLocalSettings(getContext());
            // qualityMin forces the lowest bitrate and qualityMax the highest supported one. Any
            // other setting leaves adaptive selection in place. All three allow switching that is
            // mixed-type or not seamless, and let selection exceed the constraints when no track
            // would fit.
            if (localSettingsModel.getVideoQuality().equals(AppConstants.qualityMin)) {
                DefaultTrackSelector.ParametersBuilder parametersBuilder = trackSelector.buildUponParameters();
                parametersBuilder.setForceLowestBitrate(true);
                parametersBuilder.setAllowVideoMixedMimeTypeAdaptiveness(true);
                parametersBuilder.setAllowVideoNonSeamlessAdaptiveness(true);
                parametersBuilder.setExceedAudioConstraintsIfNecessary(true);
                parametersBuilder.setExceedRendererCapabilitiesIfNecessary(true);
                parametersBuilder.setExceedVideoConstraintsIfNecessary(true);
                trackSelector.setParameters(parametersBuilder);
            } else if (localSettingsModel.getVideoQuality().equals(AppConstants.qualityMax)) {
                DefaultTrackSelector.ParametersBuilder parametersBuilder = trackSelector.buildUponParameters();
                parametersBuilder.setForceHighestSupportedBitrate(true);
                parametersBuilder.setAllowVideoMixedMimeTypeAdaptiveness(true);
                parametersBuilder.setAllowVideoNonSeamlessAdaptiveness(true);
                parametersBuilder.setExceedAudioConstraintsIfNecessary(true);
                parametersBuilder.setExceedRendererCapabilitiesIfNecessary(true);
                parametersBuilder.setExceedVideoConstraintsIfNecessary(true);
                trackSelector.setParameters(parametersBuilder);
            } else {
                DefaultTrackSelector.ParametersBuilder parametersBuilder = trackSelector.buildUponParameters();
                parametersBuilder.setAllowVideoMixedMimeTypeAdaptiveness(true);
                parametersBuilder.setAllowVideoNonSeamlessAdaptiveness(true);
                parametersBuilder.setExceedAudioConstraintsIfNecessary(true);
                parametersBuilder.setExceedRendererCapabilitiesIfNecessary(true);
                parametersBuilder.setExceedVideoConstraintsIfNecessary(true);
                trackSelector.setParameters(parametersBuilder);
            }

            // false keeps the default start position, and playback begins as soon as the player is
            // ready. The listener is added last, and only in this branch.
            player.setMediaSource(buildMediaSource(mediaUrl, userAgent, dataSourceFactory), false);

            player.prepare();
            player.setPlayWhenReady(true);
            player.addListener(playerEventListener);
        }
    }

    /**
     * Resume player if not active
     */
    private void resumePlayback() {
        // Without a WebView, a missing or idle player is fully reloaded from the model, which also
        // rebuilds the backups. An existing WebView is only resumed.
        if (webView == null && (player == null || !player.isPlaying())) {
            reloadPlayer();
            return;
        }

        if (webView != null) {
            webView.onResume();
        }
    }

    /**
     * Pausing releases the player rather than pausing it. releasePlayer also clears webView, so
     * webView.onPause below runs only when there was no player.
     */
    private void pausePlayer() {
        if (player != null) {
            releasePlayer();
        }
        if (webView != null) {
            webView.onPause();
        }
    }

    /**
     * Reloading always starts from the model's main source, and the online-users label and list
     * are hidden. The spinner is tinted with a fixed color using MULTIPLY mode.
     */
    private void reloadPlayer() {
        releasePlayer();
        if (isFirst) isFirst = false;
        if (onlineUsers != null) {
            onlineUsers.setText("");
        }
        setupBackupServers();
        indeterminateBar.getIndeterminateDrawable().setColorFilter(-4276546, android.graphics.PorterDuff.Mode.MULTIPLY);
        onlineUsers.setVisibility(View.GONE);
        recyclerview.setVisibility(View.GONE);
        initializePlayer(model.getUrl(), model.getAgent());
    }

    /*
    Release current player and cancel pending requests
     */
    final void releasePlayer() {
        // The listener is removed before release so that this instance no longer drives
        // onPlayerError or the UI callbacks. Each field is nulled so the release can safely run
        // again.
        if (player != null) {
            player.setPlayWhenReady(false);
            player.stop();
            player.removeListener(playerEventListener);
            player.release();
            player = null;
        }
        // Pending network requests are cancelled by their class-plus-frame tags. Nulling the
        // fields makes any callback that is still running ignore its result.
        if (redirectLoader != null) {
            RequestManager.getInstance(getContext()).cancelPendingRequests(RedirectRequest.getClassName() + multyPlayerFrameIndex);
            redirectLoader = null;
        }

        if (redirectLoader4 != null) {
            redirectLoader4.cancel();
            redirectLoader4 = null;
        }

        if (redirectLoader2 != null) {
            RequestManager.getInstance(getContext()).cancelPendingRequests(CustomRequest.getClassName() + multyPlayerFrameIndex);
            redirectLoader2 = null;
        }
        if (redirectLoader3 != null) {
            RequestManager.getInstance(getContext()).cancelPendingRequests(DoubleRedirectRequest.getClassName() + multyPlayerFrameIndex);
            redirectLoader3 = null;
        }

        // The WebView stays in the layout. It is hidden, stopped and given an empty URL, and only
        // the field is cleared; the next web load finds the view again by id.
        if (webView != null) {
            webView.setVisibility(View.INVISIBLE);
            webView.stopLoading();
            webView.loadUrl("");
            webView = null;
        }
    }

    /**
     * Initialize backup servers after new topic/stream is open
     */

    private boolean isShowHint = true;
    /**
     * Each call makes a new list and resets selectedServerIndex to 0. If the model has no backup
     * data, the list stays empty and its views are hidden.
     */
    private void setupBackupServers() {
        backupLiveModels = new ArrayList<>();
        backupLiveModels.clear();

        selectedServerIndex = 0;

        if (MiscUtils.isBlank(model.getBackup())) {
            backupTitle.setVisibility(View.GONE);
            backupRecycleview.setVisibility(View.GONE);
        } else {
            backupTitle.setVisibility(View.VISIBLE);
            backupRecycleview.setVisibility(View.VISIBLE);
            WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            backupRecycleview.setLayoutManager(layoutManager);

            backupLiveModels.addAll(BackupLiveModel.parseList(model.getBackup()));
            // The main source is put at index 0. A LinkedHashSet then drops later duplicates, as
            // BackupLiveModel's equality judges them, while keeping the order. So a backup equal
            // to the main source is removed, and the main source stays first.
            BackupLiveModel main = new BackupLiveModel(model.getUrl(), model.getAgent());
            backupLiveModels.add(0, main);
            backupLiveModels = new ArrayList<>(new LinkedHashSet<>(backupLiveModels));
            backupLiveAdapter = new BackupSelectAdapter(getActivity(), backupLiveModels, this::onServerSelected, R.layout.item_server, 1);
            backupRecycleview.setAdapter(backupLiveAdapter);
        }
    }

    /**
     * Change player url if backup is selected
     * @param backupLiveModel new source data
     * @param index current server index
     */
    private void onServerSelected(BackupLiveModel backupLiveModel, int index) {
        // The index is found with indexOf in the current list, so the index parameter is not used.
        // An interstitial ad is requested before the player restarts on the chosen source.
        selectedServerIndex = backupLiveModels.indexOf(backupLiveModel);
        AdHelper.showInterstitial(getActivity(), getActivity());
        releasePlayer();
        initializePlayer(backupLiveModel.getUrl(), backupLiveModel.getAgent());
    }

    /**
     * Mute or unmute current player
     * @param isMuted new mute status
     */
    private void setMuted(boolean isMuted) {
        // With no player, nothing changes, neither the icon nor systemVolume. Otherwise the volume
        // is 0 when muted and 1 when not, and the icon is updated to match.
        if (player != null) {
            Drawable drawable;

            if (isMuted) {
                drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_volume_off_white_36dp, null);
                systemVolume = 0f;
            } else {
                drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_volume_high_white_36dp, null);
                systemVolume = 1f;
            }
            exoMute.setImageDrawable(drawable);
            player.setVolume(systemVolume);
        }
    }

    /**
     * Mute current player if selected new player
     */
    private void muteVolume() {
        // Called from the IndexHolder handler so that only the most recently opened frame plays
        // sound.
        setMuted(true);
    }

    /**
     * Update quality text label
     */
    private void updateServerQuality() {
        // The label comes from the video height. For example, 360 gives SD, 720 gives HD, 1080
        // gives FHD (under 1100), and 2160 gives 4K. Audio-only streams have no video format, and
        // the label stays empty.
        if (player != null && player.getVideoFormat() != null && serverQuality != null) {

            int height = player.getVideoFormat().height;
            Timber.d("dev_test quality height = %s", height);
            String heightString;
            if (height < 480) {
                heightString = "SD";
            } else if (height < 800) {
                heightString = "HD";
            } else if (height < 1100) {
                heightString = "FHD";
            } else {
                heightString = "4K";
            }
            serverQuality.setText(heightString);
        }
    }

    /**
     * Build media source by agent type or by url extension
     * @param url video url
     * @return media source
     */
    private MediaSource buildMediaSource(String url, String videoAgent, DataSource.Factory dataSourceFactory) {

        // An empty URL becomes "", so the URI can still be parsed; playback then fails, which goes
        // to onPlayerError.
        if(StringUtils.isEmpty(url)){
            url = "";
        }

        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(url));

        // An explicit agent of dash, ss or hls decides the type. Any other agent falls back to
        // matching the URL text.
        switch (videoAgent) {
            case "dash":
                return new DashMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
            case "ss":
                return new SsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
            case "hls":
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
            default:
                break;
        }

        String uri = url;

        // The checks ignore case and match anywhere in the URL, and they run in order. For
        // example, "LIVE.M3U8?token" is HLS, "x.isml/manifest" is Smooth Streaming, "a.mpd" is
        // DASH, and "clip.mp4" is progressive.
        if (uri.toLowerCase().contains(".m3u8".toLowerCase()) || uri.toLowerCase().contains(".m3u".toLowerCase())) {
            return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
        }

        if (uri.toLowerCase().contains(".isml".toLowerCase()) || uri.toLowerCase().contains(".ism".toLowerCase())) {
            return new SsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
        }

        if (uri.toLowerCase().contains(".mpd".toLowerCase())) {
            return new DashMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
        }

        return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
    }

    /**
     * Load url in web player
     */

    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    public void loadWebPlayer(Context context, final String uri) {
        // The WebView is made visible in place of the video surface. JavaScript, DOM storage and
        // autoplay without a user gesture are turned on for the page's player.
        if (context != null) {
            webView = playerView.findViewById(R.id.exo_webView);
            webView.setVisibility(View.VISIBLE);

            webView.getSettings().setSupportMultipleWindows(true);

            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            // A request to show a custom view, such as the page's fullscreen, is not honored; the
            // page is loaded again instead. Hiding a custom view does nothing.
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onShowCustomView(View view, CustomViewCallback callback) {
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setDomStorageEnabled(true);
                    webView.loadUrl(uri);
                }

                @Override
                public void onHideCustomView() {
                }

            });

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            }

            // Each tap-up toggles the ExoPlayer controls over the page. Returning false lets the
            // WebView still handle the touch.
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if(playerControlView.isVisible()){
                            playerControlView.hide();
                        }else{
                            playerControlView.show();
                        }
                    }

                    return false;
                }
            });

            webView.loadUrl(uri);
            webView.setWebViewClient(new ErrorWebViewClient());
        }
    }

    /**
     * Handles page events for the web-player: it hides the spinner when a page finishes, shows an
     * error message in place of a failed page, and keeps every navigation inside this WebView.
     */
    private class ErrorWebViewClient
            extends
            WebViewClient {

        /**
         * The page counts as loaded when it finishes, so the spinner is hidden here, since no
         * player callback reports it.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            //DismissLoading
            if (indeterminateBar != null && indeterminateBar.getVisibility() == View.VISIBLE) {
                indeterminateBar.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Only main-frame errors replace the page; failed sub-resources such as images or scripts
         * are ignored. The view is first cleared with about:blank, then the message is loaded as
         * inline HTML centered with flexbox.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError err) {
            super.onReceivedError(view, req, err);
            if (!req.isForMainFrame()) return;
            // display custom error page in this method
            view.loadUrl("about:blank");
            String errorPage =
                    " <div style = 'display:flex; position:absolute; top:0; bottom:0; right:0; left:0; '>\n"
                            + "      <div id = 'div_you_want_centered' style = 'margin:auto;'> \n"
                            + "           <h1>" + getResources().getString(R.string.message_web_view_error) + "</h1>\n"
                            + "      </div>\n"
                            + " </div>";

            view.loadDataWithBaseURL(null, errorPage, "text/html", "UTF-8", null);
        }


        /**
         * Every link and redirect is loaded in this same WebView, and returning true stops the
         * system from opening it elsewhere.
         */
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

    }

}
