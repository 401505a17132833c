/*
 * Plays one live channel, described by a LiveModel read from the fragment's arguments, and lets
 * the user switch between the channel's own address and its backup servers. initializePlayer
 * chooses a route from the agent string: a web page in an embedded WebView, a one- or two-step
 * redirect lookup whose answer calls initializePlayer again with the resolved address, or a media
 * source built directly. releasePlayer is the teardown that every reload runs first. It drops the
 * player, cancels pending requests tagged with this frame's number and blanks the WebView. The
 * player listener handles errors by retrying the primary address and then cycling backups, while
 * EventBus handlers swap liveModel when stored data changes and reload on the UI thread.
 */
package com.zallavan.livedrama.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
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

import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.zallavan.livedrama.M3uPlayer.model.event.M3uDownloaded;
import com.zallavan.livedrama.ads.AdManager;
import com.zallavan.livedrama.adapters.layoutManager.WrapContentLinearLayoutManager;
import com.zallavan.livedrama.chat.sync.DoubleRedirectLiveRequester;
import com.zallavan.livedrama.chat.sync.DoubleRedirectLoader;
import com.zallavan.livedrama.chat.sync.HttpJsonRequester;
import com.zallavan.livedrama.chat.sync.RedirectLiveRequester;
import com.zallavan.livedrama.common.utils.AppUtils;
import com.zallavan.livedrama.db.LiveDatabase;
import com.zallavan.livedrama.dialogs.DialogNavigator;
import com.zallavan.livedrama.helper.AppConstants;
import com.zallavan.livedrama.helper.ContextUtils;
import com.zallavan.livedrama.helper.RequestQueueManager;
import com.zallavan.livedrama.helper.SettingsHelper;
import com.zallavan.livedrama.helper.StringUtils;
import com.zallavan.livedrama.adapters.SelectGridAdapter;
import com.zallavan.livedrama.models.data.BackupLiveModel;
import com.zallavan.livedrama.models.data.LiveModel;
import com.zallavan.livedrama.models.data.LocalSettingsModel;
import com.zallavan.livedrama.models.event.RefreshLiveByTopic;
import com.zallavan.livedrama.models.event.RefreshLiveFavourite;
import com.zallavan.livedrama.models.event.RefreshLiveSingle;
import com.zallavan.livedrama.ui.TrackSelectionDialog;
import com.zallavan.livedrama.ui.common.model.IntHolder;
import com.zallavan.livedramb.R;

import e.e.a.b.a2;
import e.e.a.b.b2;
import e.e.a.b.b3.f0;
import e.e.a.b.b3.k0;
import e.e.a.b.b3.t0;
import e.e.a.b.c2;
import e.e.a.b.e3.n;
import e.e.a.b.e3.v;
import e.e.a.b.f3.q0;
import e.e.a.b.g3.d0;
import e.e.a.b.g3.z;
import e.e.a.b.n2;
import e.e.a.b.p1;
import e.e.a.b.p2;
import e.e.a.b.q1;
import e.e.a.b.x1;
import e.e.a.b.z1;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import m.a.a;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerFragment extends Fragment {
    // Captured at class load, so the verifier installed for acceptSSL "1" delegates to the platform check, not to itself
    private static final HostnameVerifier defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
    /**
     * The channel currently shown. Event handlers replace it, every reload reads its url and
     * agent, and redirect callbacks compare its id to discard answers meant for an earlier
     * channel.
     */
    LiveModel liveModel;
    /**
     * Rebuilt by setupBackupList with the primary address at index 0, followed by the parsed
     * backups, and without entries that equal an earlier one.
     */
    ArrayList<BackupLiveModel> backupLives;
    SelectGridAdapter backupAdapter;
    /**
     * A non-null value in any of these request fields means a lookup may still be pending.
     * releasePlayer cancels the request by tag and nulls the field, and the redirect callbacks
     * return early when their field is null.
     */
    HttpJsonRequester doubleRedirect;
    DoubleRedirectLiveRequester secondRedirect;
    private TextView qualityText;
    private ImageButton volumeButton;
    private n2 player;
    private PlayerView playerView;
    private PlayerControlView controlView;
    private ImageView artworkView;
    /**
     * Holds the last track groups reported to the listener's c0 callback.
     */
    private t0 currentTracks;
    private TextView onlineUsersText;
    private RecyclerView recyclerView;
    private RecyclerView backupRecyclerView;
    private TextView backupTitle;
    private WebView webView;
    /**
     * A new instance is created on every initializePlayer call, so the quality dialog always works
     * on the current player's selector.
     */
    private e.e.a.b.d3.f_2 trackSelector;
    private ProgressBar progressBar;
    private LinearLayout buttonsLayout;
    private LinearLayout durationLayout;
    private DoubleRedirectLoader webRedirect;
    private RedirectLiveRequester redirectRequest;

    private boolean firstLoad = true;
    /**
     * Either 0 or 1. It lives in the fragment rather than the player, so a mute survives every
     * release and rebuild.
     */
    private float volumeLevel = 1.0f;
    private a2.e_2 playerListener;

    /**
     * Frame number taken from the arguments. It is appended to every request tag, so cancelling
     * one frame's requests leaves other frames' requests alone. It is also compared against
     * IntHolder events.
     */
    int playerFrame = 0;
    int backupIndex = 0;
    /**
     * True means the "checking servers" toast may still be shown. It is cleared after one toast
     * and set again when playback starts, so each run of failures shows it at most once.
     */
    private boolean serverHintShown = true;
    /**
     * Starts true and is set back to true whenever playback starts. The first error after that
     * clears it and retries the primary address. While it is false, further errors go through the
     * backup list instead.
     */
    private boolean usingPrimary = true;

    public PlayerFragment() {
    }

    /**
     * Does nothing when there is no player, so the icon and volumeLevel change only together with
     * the player's volume.
     */
    private void setMuted(boolean mute) {
        if (player != null) {
            Drawable drawableVolume;
            if (mute) {
                drawableVolume = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_volume_off_white_36dp, null);
                volumeLevel = 0f;
            } else {
                drawableVolume = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_volume_high_white_36dp, null);
                volumeLevel = 1f;
            }
            volumeButton.setImageDrawable(drawableVolume);
            player.t1(volumeLevel);
        }
    }

    /**
     * Opens the track dialog only when trackSelector.g() is non-null and an activity is attached.
     * Dismissing the dialog triggers no further action.
     */
    private void showQualityDialog() {
        if (trackSelector.g() != null && getActivity() != null) {
            TrackSelectionDialog trackSelectionDialog = TrackSelectionDialog.newInstance(trackSelector, (DialogInterface.OnDismissListener) dismissedDialog -> {
            });
            trackSelectionDialog.show(getActivity().getSupportFragmentManager(), /* tag= */ null);
        }
    }

    private f0 createMediaSource(String url, String agent, n.a dataSourceFactory) {
        if (StringUtils.isEmpty(url))
            url = "";
        p1 mediaItem = p1.b(Uri.parse(url));

        switch (agent) {
            case "dash":
                return new DashMediaSource.Factory(dataSourceFactory).a(mediaItem);
            case "ss":
                return new SsMediaSource.Factory(dataSourceFactory).a(mediaItem);
            case "hls":
                return new HlsMediaSource.Factory(dataSourceFactory).a(mediaItem);
        }

        // Checks run in order: ".m3u" also matches ".m3u8", and ".ism" also matches ".isml". A url
        // containing both ".m3u8" and ".mpd" is therefore treated as HLS.
        if (url.toLowerCase().contains(".m3u8".toLowerCase()) || url.toLowerCase().contains(".m3u".toLowerCase()))
            return new HlsMediaSource.Factory(dataSourceFactory).a(mediaItem);
        else if (url.toLowerCase().contains(".isml".toLowerCase()) || url.toLowerCase().contains(".ism".toLowerCase()))
            return new SsMediaSource.Factory(dataSourceFactory).a(mediaItem);
        else if (url.toLowerCase().contains(".mpd".toLowerCase()))
            return new DashMediaSource.Factory(dataSourceFactory).a(mediaItem);
        else
            return new k0.b(dataSourceFactory).a(mediaItem);
    }

    /**
     * Full reset used by resumePlayer. prepareLoading also rebuilds the backup list, which puts
     * backupIndex back to 0 before the primary address is loaded again.
     */
    private void reloadPlayer() {
        releasePlayer();
        prepareLoading();
        onlineUsersText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        initializePlayer(liveModel.getUrl(), liveModel.getAgent());
    }

    /**
     * Entry point for every playback attempt. Each call makes a new trackSelector and player
     * before choosing a route, so callers run releasePlayer first. Every caller in this class does
     * so, which keeps the old player from lingering. The web-player and redirect routes return
     * after creating the player without giving it a source.
     */
    void initializePlayer(String url, String agent) {
        qualityText.setText("");
        // When the fragment is detached, it returns before creating anything, so after a release
        // the player field stays null.
        if (getContext() == null)
            return;
        n2.b b = new n2.b(getContext());
        trackSelector = new e.e.a.b.d3.f_2(getContext());
        b.A(trackSelector);
        player = b.z();
        // Passes the stored volumeLevel to the new player, so a muted frame stays muted after a
        // rebuild.
        player.t1(volumeLevel);

        playerView.setPlayer(player);
        // Shows the loading state. The listener's n0 callback brings the buttons back and hides
        // the spinner once playback starts.
        buttonsLayout.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        durationLayout.setVisibility(View.VISIBLE);

        m.a.a.a("Dev_test: LiveActivity: initializePlayer: url = %s , agent = %s", url, agent);
        // For "web-player", the url is a page address shown in the WebView. The duration bar is
        // hidden because the player has no media there.
        if (!StringUtils.isEmpty(agent) && agent.equals("web-player")) {
            durationLayout.setVisibility(View.GONE);
            showWebPlayer(getContext(), url);
            return;
        }

        // For "redirect", the lookup is tagged with class name plus frame number. The callback
        // ignores the answer if releasePlayer has already cleared redirectRequest, or if liveModel
        // now has a different id (SHOW_MODEL channels skip the id check). On success, it starts
        // again with the url and agent parsed from the JSON answer. On failure, it calls
        // initializePlayer with the same url and agent, which sends the redirect request again.
        if (!StringUtils.isEmpty(agent) && agent.equals("redirect")) {
            redirectRequest = new RedirectLiveRequester(getContext(), RedirectLiveRequester.getClassName() + playerFrame);

            // Copies taken before the request, so the callback can restore the original address
            // and detect that liveModel was swapped while it waited.
            final String requestUrl = url, requestAgent = agent, liveId = liveModel.getIdLive();
            redirectRequest.sendRequest(liveModel.getIdLive(), url, agent, new RedirectLiveRequester.RedirectCallback() {
                public void onResult(String status, String newData) {
                    m.a.a.a("Dev_test: LiveActivity: initializePlayer: KEY_REDIRECT: data = %s", newData);
                    if (redirectRequest == null || (!liveModel.getType().equals("SHOW_MODEL") && !liveModel.getIdLive().equals(liveId)))
                        return;
                    if (status.equals("success")) {
                        releasePlayer();
                        initializePlayer(LiveModel.fromJson(newData).getUrl(), LiveModel.fromJson(newData).getAgent());
                    } else {
                        releasePlayer();
                        initializePlayer(requestUrl, requestAgent);
                    }
                }
            });
            return;
        }

        // "double_redirect" has two forms. A url carrying the "myWebDoubleRedirect_" marker is
        // resolved by first loading a page in the WebView. Any other url is sent to a JSON
        // endpoint.
        if (!StringUtils.isEmpty(agent) && agent.equals("double_redirect")) {
            final String requestUrl = url, requestAgent = agent, liveId = liveModel.getIdLive();

            if (url.contains("myWebDoubleRedirect_")) {
                // The marker is removed, and the remaining address is loaded by
                // DoubleRedirectLoader inside the player's WebView.
                String webUrl = url.replace("myWebDoubleRedirect_", "");
                webView = playerView.findViewById(R.id.exo_webView);

                webRedirect = new DoubleRedirectLoader(getContext(), (status, newData) -> {
                    m.a.a.a("Dev_test: LiveActivity: initializePlayer: KEY_DOUBLE_REDIRECT 1: data = %s", newData);
                    if (webRedirect == null || (!liveModel.getType().equals("SHOW_MODEL") && !liveModel.getIdLive().equals(liveId)))
                        return;
                    if (status.equals("success")) {
                        // The page result (newData) goes to a second request together with the
                        // original url and agent. A failure at either stage restarts from the
                        // original url and agent, which runs both stages again.
                        secondRedirect = new DoubleRedirectLiveRequester(getContext(), DoubleRedirectLiveRequester.getClassName() + playerFrame);
                        secondRedirect.sendRequest(liveModel.getIdLive(), requestUrl, requestAgent, newData, new DoubleRedirectLiveRequester.DoubleRedirectCallback() {
                            @Override
                            public void onResult(String status, String newData) {
                                m.a.a.a("Dev_test: LiveActivity: initializePlayer: KEY_DOUBLE_REDIRECT 2: data = %s", newData);
                                if (secondRedirect == null || (!liveModel.getType().equals("SHOW_MODEL") && !liveModel.getIdLive().equals(liveId)))
                                    return;
                                if (status.equals("success")) {
                                    releasePlayer();
                                    initializePlayer(LiveModel.fromJson(newData).getUrl(), LiveModel.fromJson(newData).getAgent());
                                } else {
                                    releasePlayer();
                                    initializePlayer(requestUrl, requestAgent);
                                }
                            }
                        });
                    } else {
                        releasePlayer();
                        initializePlayer(requestUrl, requestAgent);
                    }
                }, webView, webUrl);

                webRedirect.load();
            } else {
                doubleRedirect = new HttpJsonRequester(getContext(), HttpJsonRequester.getClassName() + playerFrame);

                // The plain form hands the fragment, the captured id, the url and the agent to
                // DoubleRedirectListener, which receives the JSON reply.
                doubleRedirect.sendRequest(url, new DoubleRedirectListener(this, liveId, url, agent));
            }
            return;
        }

        if (StringUtils.isEmpty(agent))
            agent = "hls";

        // The v.b factory gets c(true), d(8000) and the agent string through f before any
        // "advanced" overrides, so a JSON "agent" value replaces the one set here.
        v.b dataSourceFactory = new v.b();
        dataSourceFactory.c(true);
        dataSourceFactory.d(8000);

        dataSourceFactory.f(agent);

        if (!StringUtils.isEmpty(agent) && agent.equals("advanced") && !StringUtils.isEmpty(url)) {
            try {
                JSONObject advancedObj = new JSONObject(url);
                if (!StringUtils.isEmpty(advancedObj.getString("url")))
                    url = advancedObj.getString("url");
                // Runs only when acceptSSL is "1". It replaces the process-wide HttpsURLConnection
                // default socket factory and hostname verifier, so every HttpsURLConnection opened
                // later anywhere in the app uses them, even after this fragment is gone. The
                // verifier delegates to the platform verifier captured at class load. acceptSSL is
                // always "1" here, so its own check always passes.
                if ("1".equals(advancedObj.optString("acceptSSL"))) {
                    final String acceptSSL = advancedObj.getString("acceptSSL");
                    try {
                        SSLContext sslContext = SSLContext.getInstance("TLS");
                        // The platform's trust managers check the certificates
                        sslContext.init(null, null, new java.security.SecureRandom());
                        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
                        HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                            @Override
                            public boolean verify(String hostname, SSLSession session) {
                                return acceptSSL.equals("1") && defaultHostnameVerifier.verify(hostname, session);
                            }
                        });

                    } catch (KeyManagementException | NoSuchAlgorithmException e) {
                        // If the TLS context cannot be built, the defaults stay as they were and
                        // playback setup continues.
                        e.printStackTrace();
                    }

                }
                // optString returns an empty string for a missing key, so without "agent" in the
                // JSON the earlier f(agent) stays in effect.
                if (!StringUtils.isEmpty(advancedObj.optString("agent")))
                    dataSourceFactory.f(advancedObj.getString("agent"));
                // "headers" must be a JSON object. Its text is converted by e.e.c.f_2().i into a
                // HashMap passed to e. A non-object value makes getJSONObject throw, but the agent
                // set just before is kept.
                if (!StringUtils.isEmpty(advancedObj.optString("headers"))) {
                    JSONObject jsonObject = advancedObj.getJSONObject("headers");
                    HashMap<String, String> hashMap = (HashMap) new e.e.c.f_2().i(jsonObject.toString(), HashMap.class);
                    dataSourceFactory.e(hashMap);
                }
            } catch (JSONException e) {
                m.a.a.a("Dev_test: LiveActivity: JSONException = %s", e.getMessage());
            }
        }

        // Each branch starts from trackSelector.m(), sets U through Y to true and applies the
        // result with L. The only difference between the settings is an extra a0(true) for
        // qualityMin or Z(true) for qualityMax.
        LocalSettingsModel settingsModel = SettingsHelper.getLocalSettings(getContext());
        if (settingsModel.getVideoQuality().equals(AppConstants.qualityMin)) {
            e.e.a.b.d3.f_2.e_2 parameters = trackSelector.m();
            parameters.a0(true);
            parameters.U(true);
            parameters.V(true);
            parameters.W(true);
            parameters.X(true);
            parameters.Y(true);
            trackSelector.L(parameters);
        } else if (settingsModel.getVideoQuality().equals(AppConstants.qualityMax)) {
            e.e.a.b.d3.f_2.e_2 parameters = trackSelector.m();
            parameters.Z(true);
            parameters.U(true);
            parameters.V(true);
            parameters.W(true);
            parameters.X(true);
            parameters.Y(true);
            trackSelector.L(parameters);

        } else {
            e.e.a.b.d3.f_2.e_2 parameters = trackSelector.m();
            parameters.U(true);
            parameters.V(true);
            parameters.W(true);
            parameters.X(true);
            parameters.Y(true);
            trackSelector.L(parameters);
        }

        // Hands the new source to the player, then calls c() and w(true), then passes
        // playerListener. releasePlayer passes the same listener to p before discarding the
        // player, so callbacks come from the current player.
        player.o1(createMediaSource(url, agent, dataSourceFactory), false);
        player.c();
        player.w(true);
        player.z(playerListener);
    }

    private void onQualityClick(View view) {
        showQualityDialog();
    }

    /**
     * The dialog receives "tv" when the source type is "FG" and "M3U_MODEL" otherwise. It also
     * receives this frame's number so the choice applies to this frame.
     */
    private void onServerListClick(View view) {
        if (getActivity() == null || getContext() == null)
            return;
        if (SettingsHelper.getSourceType(getContext()).equals("FG"))
            DialogNavigator.showMultiPlayerDialog(getActivity(), "tv", playerFrame, getActivity().getSupportFragmentManager());
        else
            DialogNavigator.showMultiPlayerDialog(getActivity(), "M3U_MODEL", playerFrame, getActivity().getSupportFragmentManager());
    }

    private void onVolumeClick(View view) {
        // Any nonzero value from a1() mutes. A zero value restores full volume.
        setMuted(player.a1() != 0f);
    }

    /**
     * This method and the three reloadFrom methods below do the same work. Event handlers run them
     * on the UI thread after swapping liveModel, and setupBackupList then rebuilds the backup list
     * from the new model.
     */
    private void reloadFromTopic() {
        releasePlayer();
        initializePlayer(liveModel.getUrl(), liveModel.getAgent());
        setupBackupList();
    }

    private void reloadFromFavourite() {
        releasePlayer();
        initializePlayer(liveModel.getUrl(), liveModel.getAgent());
        setupBackupList();
    }

    private void reloadFromSingle() {
        releasePlayer();
        initializePlayer(liveModel.getUrl(), liveModel.getAgent());
        setupBackupList();
    }

    private void reloadFromM3u() {
        releasePlayer();
        initializePlayer(liveModel.getUrl(), liveModel.getAgent());
        setupBackupList();
    }

    /**
     * Clears the online-users text, rebuilds the backup list (resetting backupIndex) and tints the
     * spinner gray with MULTIPLY before a full reload.
     */
    private void prepareLoading() {
        if (firstLoad) {
            firstLoad = false;
        }

        if (onlineUsersText != null)
            onlineUsersText.setText("");

        setupBackupList();
        progressBar.getIndeterminateDrawable().setColorFilter(0xffbebebe, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Target for runOnUiThread when another frame announces itself.
     */
    private void muteAudio() {
        setMuted(true);
    }

    /**
     * The index comes from indexOf rather than the adapter position, so it matches backupLives. It
     * is -1 if the item is missing, and the error handler's increment would then move it to 0. An
     * interstitial is shown before the switch.
     */
    private void onBackupSelected(BackupLiveModel item, int poss) {
        backupIndex = backupLives.indexOf(item);

        AdManager.showInterstitial(getActivity(), getActivity());
        releasePlayer();
        initializePlayer(item.getUrl(), item.getAgent());

    }

    /**
     * Each resource is checked, released and nulled, so repeated calls find nulls and do nothing.
     * Requests are cancelled by class name plus frame number, so other frames' requests continue.
     * The WebView is hidden, stopped and blanked, and only the reference is dropped. It stays in
     * the layout and is looked up again on the next web load.
     */
    final void releasePlayer() {
        if (player != null) {
            player.w(false);
            player.h0();
            player.p(playerListener);
            player.e1();
            player = null;
        }

        if (redirectRequest != null) {
            RequestQueueManager.getInstance(getContext()).cancelRequestsByTag(RedirectLiveRequester.getClassName() + playerFrame);
            redirectRequest = null;
        }

        if (webRedirect != null) {
            webRedirect.stop();
            webRedirect = null;
        }

        if (doubleRedirect != null) {
            RequestQueueManager.getInstance(getContext()).cancelRequestsByTag(HttpJsonRequester.getClassName() + playerFrame);
            doubleRedirect = null;
        }


        if (secondRedirect != null) {
            RequestQueueManager.getInstance(getContext()).cancelRequestsByTag(DoubleRedirectLiveRequester.getClassName() + playerFrame);
            secondRedirect = null;
        }

        if (webView != null) {
            webView.setVisibility(View.INVISIBLE);
            webView.stopLoading();
            webView.loadUrl("");
            webView = null;
        }

    }

    /**
     * Without backups, the title and list are hidden, leaving backupLives empty. Otherwise, for
     * primary A and backups [B, A, C], the list becomes [A, B, A, C] and the LinkedHashSet reduces
     * it to [A, B, C], keeping first occurrences in order, as far as BackupLiveModel equality
     * treats the two A entries as equal.
     */
    private void setupBackupList() {
        backupLives = new ArrayList<>();
        backupLives.clear();
        backupIndex = 0;

        if (AppUtils.isEmpty(liveModel.getBackup())) {
            backupTitle.setVisibility(View.GONE);
            backupRecyclerView.setVisibility(View.GONE);
            return;
        }

        backupTitle.setVisibility(View.VISIBLE);
        backupRecyclerView.setVisibility(View.VISIBLE);
        WrapContentLinearLayoutManager llm = new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        backupRecyclerView.setLayoutManager(llm);

        backupLives.addAll(BackupLiveModel.parseList(liveModel.getBackup()));
        backupLives.add(0, new BackupLiveModel(liveModel.getUrl(), liveModel.getAgent()));
        LinkedHashSet<BackupLiveModel> hashSet = new LinkedHashSet<>(backupLives);
        backupLives = new ArrayList<>(hashSet);

        backupAdapter = new SelectGridAdapter<>(getActivity(), backupLives, (item, poss) -> onBackupSelected(item, poss), R.layout.item_server, 1);
        backupRecyclerView.setAdapter(backupAdapter);
    }

    /**
     * Releases instead of pausing, so the next resume builds everything again. Releasing also
     * drops the WebView, so onPause reaches only a WebView that was kept while no player existed.
     */
    private void pausePlayer() {
        if (player != null) {
            releasePlayer();
        }
        if (webView != null)
            webView.onPause();
    }

    private void resumePlayer() {
        // Rebuilds when there is no WebView and the player is absent or not playing. This is the
        // usual state after pausePlayer, and the first start after onCreateView, which creates no
        // player. Otherwise a WebView, if present, is resumed.
        if ((webView == null && (player == null || player != null && !player.isPlaying()))) {
            reloadPlayer();
            return;
        }
        if (webView != null)
            webView.onResume();
    }

    private void updateQualityLabel() {
        if (player == null || player.Z0() == null || qualityText == null)
            return;

        // Labels the value C from Z0() by fixed thresholds: below 480 gives SD, below 800 gives
        // HD, below 1100 gives FHD, and anything else gives 4K. For example, 720 gives HD and 1080
        // gives FHD.
        int columns = player.Z0().C;
        a.a("dev_test quality height = %s", columns);
        if (columns < 480) qualityText.setText("SD");
        else if (columns < 800) qualityText.setText("HD");
        else if (columns < 1100) qualityText.setText("FHD");
        else qualityText.setText("4K");
    }

    /**
     * Reuses the exo_webView inside the player view. It enables JavaScript and DOM storage and
     * allows media to play without a user gesture. Its custom-view callback reloads the page
     * instead of showing the custom view. The client is set after loadUrl, and the progress bar
     * set in initializePlayer stays visible until that client sees the page finish.
     */
    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    public void showWebPlayer(Context context, String uri) {

        if (context == null)
            return;
        webView = playerView.findViewById(R.id.exo_webView);
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setSupportMultipleWindows(true);

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setDomStorageEnabled(true);
                webView.loadUrl(uri);
            }

            @Override
            public void onHideCustomView() {
            }

        });

        // Enable auto play
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                // Reacts only to ACTION_UP, so one tap toggles the controls once. Returning false
                // lets the WebView still handle the touch.
                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    if (controlView.I())
                        controlView.F();
                    else
                        controlView.Q();
                }
                return false;
            }
        });
        webView.loadUrl(uri);
        WebViewClient webViewClient = new PlayerWebViewClient();
        webView.setWebViewClient(webViewClient);
    }

    /**
     * Binds views, builds the player listener and reads the arguments, but starts no playback. The
     * first resumePlayer, from onStart or onResume, finds no player and calls reloadPlayer.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_player, container, false);

        playerView = rootView.findViewById(R.id.video_view);
        controlView = playerView.findViewById(R.id.exo_controller);
        artworkView = playerView.findViewById(R.id.exo_artwork);
        onlineUsersText = controlView.findViewById(R.id.exo_online_users);
        qualityText = controlView.findViewById(R.id.server_quality);
        ImageButton full_screen_imgbtn = controlView.findViewById(R.id.exo_fullscreen_icon);
        volumeButton = controlView.findViewById(R.id.exo_volume);
        controlView.findViewById(R.id.exo_quality_icon).setOnClickListener(this::onQualityClick);
        progressBar = controlView.findViewById(R.id.indeterminateBar);
        buttonsLayout = controlView.findViewById(R.id.buttons_linearlayout);
        durationLayout = controlView.findViewById(R.id.duration_linear_layout);
        recyclerView = controlView.findViewById(R.id.recycleview);

        backupRecyclerView = controlView.findViewById(R.id.backup_recycleview);
        backupTitle = controlView.findViewById(R.id.backup_title);

        // Most callbacks only forward to c2, b2 or z. Only s, c0, p and n0 carry logic of their
        // own.
        playerListener = new a2.e_2() {

            @Override
            public void d(d0 videoSize) {
                c2.y(this, videoSize);
            }

            @Override
            public void b(boolean isFallbackUsed) {
                c2.u(this, isFallbackUsed);
            }

            @Override
            public void i0(x1 parameters) {
                c2.p(this, parameters);
            }

            @Override
            public void E(e.e.a.b.z2.a metadata) {
                c2.j(this, metadata);
            }

            @Override
            public void y(int repeatMode) {
                c2.m(this, repeatMode);
            }

            @Override
            public void K(int repeatMode) {
                c2.s(this, repeatMode);
            }

            @Override
            public void t(a2.b events) {
                c2.a(this, events);
            }

            @Override
            public void I(boolean playWhenReady, int state) {
                b2.k(this, playWhenReady, state);
            }

            @Override
            public void O() {
                c2.r(this);
            }

            @Override
            public void s(x1 error) {
                // Failover trace with backups [A, B, C] and auto server check on. The first error
                // clears usingPrimary and retries A. The next errors move backupIndex 0→1 (B),
                // then 1→2 (C), then wrap to 0 (A), selecting each in the adapter. With the check
                // off, the same backupLives[backupIndex] is retried. With one entry or none, the
                // primary is retried each time.
                a.a("Dev_test: ExoPlaybackException = %s", error.toString());
                buttonsLayout.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);

                LocalSettingsModel settingsModel = SettingsHelper.getLocalSettings(getContext());
                if (!usingPrimary && backupLives != null && backupLives.size() > 1) {
                    if (settingsModel.isAutoServerCheck()) {
                        if (serverHintShown) {
                            Toast.makeText(getContext(), getResources().getString(R.string.message_cheak_servers), Toast.LENGTH_SHORT).show();
                            serverHintShown = false;
                        }
                        a.a("Dev_test: old index = %s", backupIndex);
                        backupIndex++;
                        if (backupIndex >= backupLives.size()) backupIndex = 0;
                        a.a("Dev_test: new index = %s", backupIndex);
                        backupAdapter.selectModel(backupLives.get(backupIndex));
                    }
                    releasePlayer();
                    initializePlayer(backupLives.get(backupIndex).getUrl(), backupLives.get(backupIndex).getAgent());
                } else {
                    usingPrimary = false;
                    releasePlayer();
                    initializePlayer(liveModel.getUrl(), liveModel.getAgent());
                }
            }

            @Override
            public void v(p2 timeline, int reason) {
                c2.w(this, timeline, reason);
            }

            @Override
            public void P(p1 mediaItem, int reason) {
                c2.h(this, mediaItem, reason);
            }

            @Override
            public void c0(t0 trackGroups, e.e.a.b.d3.l_2 trackSelections) {
                // Records the latest track groups reported for the current player.
                if (trackGroups != currentTracks) {
                    currentTracks = trackGroups;
                }
            }

            @Override
            public void i(int repeatMode) {
                b2.l(this, repeatMode);
            }

            @Override
            public void H(int state, boolean playWhenReady) {
                c2.d(this, state, playWhenReady);
            }

            @Override
            public void a0(boolean playWhenReady, int state) {
                c2.k(this, playWhenReady, state);
            }

            @Override
            public void r() {
                b2.o(this);
            }

            @Override
            public void p(boolean isLoading) {
                // Only the start of loading changes the UI. The end of loading leaves the spinner
                // for n0 to hide once playback starts.
                if (isLoading) {
                    buttonsLayout.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void D(boolean isPlaying) {
                c2.t(this, isPlaying);
            }

            @Override
            public void n0(boolean isPlaying) {

                // When playback starts, the quality label is set. For "radio" channels with an
                // image and a live context, the image is loaded into artworkView through Glide.
                // The failover flags are reset so the next error retries the primary first again.
                if (isPlaying) {
                    updateQualityLabel();
                    if (!StringUtils.isEmpty(liveModel.getType()) && liveModel.getType().equals("radio") && !StringUtils.isEmpty(liveModel.getImgUrl()) && getContext() != null && ContextUtils.isContextAlive(getContext())) {
                        com.bumptech.glide.b.u(getContext())
                                .s(liveModel.getImgUrl())
                                .K0(com.bumptech.glide.load.p.f.c_2.j())
                                .B0(artworkView);
                        artworkView.setVisibility(View.VISIBLE);
                    }
                    progressBar.setVisibility(View.INVISIBLE);
                    buttonsLayout.setVisibility(View.VISIBLE);
                    serverHintShown = true;
                    usingPrimary = true;
                }
            }

            @Override
            public void l(List list) {
                b2.q(this, list);
            }

            @Override
            public void e0(int width, int height) {
                c2.v(this, width, height);
            }

            @Override
            public void f(a2.f_2 oldPosition, a2.f_2 newPosition, int reason) {
                c2.q(this, oldPosition, newPosition, reason);
            }

            @Override
            public void g(int state) {
                c2.n(this, state);
            }

            @Override
            public void l0(e.e.a.b.v2.b audioAttributes) {
                c2.c(this, audioAttributes);
            }

            @Override
            public void w(float volume) {
                c2.z(this, volume);
            }

            @Override
            public void F(a2 player, a2.d_2 events) {
                c2.e(this, player, events);
            }

            @Override
            public void A(q1 mediaMetadata) {
                c2.i(this, mediaMetadata);
            }

            @Override
            public void R(List cues) {
                c2.b(this, cues);
            }

            @Override
            public void M(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                z.a(this, width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
            }

            @Override
            public void h(boolean loading) {
                b2.d(this, loading);
            }

            @Override
            public void e(z1 error) {
                c2.l(this, error);
            }
        };

        full_screen_imgbtn.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_television_classic_black_24dp, null));
        full_screen_imgbtn.setOnClickListener(this::onServerListClick);
        volumeButton.setOnClickListener(this::onVolumeClick);


        // A frame number in the arguments is posted as an IntHolder so other frames mute. This
        // fragment registers with EventBus only in onStart, and it would ignore its own number
        // anyway. M3U_MODEL channels also pass through applyUrlSettings.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("KEY_MULTY_PLAYER_FRAME")) {
                this.playerFrame = bundle.getInt("KEY_MULTY_PLAYER_FRAME");
                EventBus.getDefault().post(new IntHolder(this.playerFrame));
            }

            if (bundle.containsKey("LIVE_MODEL")) {
                liveModel = LiveModel.fromJson(bundle.getString("LIVE_MODEL"));

                if (!StringUtils.isEmpty(liveModel.getType()) && liveModel.getType().equals("M3U_MODEL")) {
                    LiveModel.applyUrlSettings(getContext(), liveModel);
                }

            }
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Releases before the superclass teardown, so pending requests are cancelled while
        // getContext is still available.
        releasePlayer();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(M3uDownloaded event) {

        if (getActivity() == null || getContext() == null || SettingsHelper.getSourceType(getContext()).equals("FG")) return;

        a.a("Dev_test: M3uDownloaded(Activity)");
        LiveModel localModel = LiveDatabase.getInstance(getContext()).getLiveDao().getLiveById(liveModel.getIdLive());
        if (liveModel.equals(localModel))
            return;

        a.a("Dev_test: M3uDownloaded(Activity): url changed");
        if (localModel == null || StringUtils.isEmpty(localModel.getUrl()) || StringUtils.isEmpty(localModel.getAgent()))
            return;

        liveModel = localModel;

        if (getActivity() == null)
            return;

        getActivity().runOnUiThread(this::reloadFromM3u);

    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(IntHolder event) {
        // Any other frame announcing itself mutes this one, so playing a new frame silences older
        // frames while it keeps its own volume.
        if (event.getValue() != this.playerFrame) {
            if (getActivity() == null)
                return;
            getActivity().runOnUiThread(this::muteAudio);
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(RefreshLiveByTopic event) {

        // Acts only on events whose type and topic match this channel. It scans the topic's stored
        // channels for the same id, and a row that differs and has both url and agent replaces
        // liveModel and triggers a reload.
        if (!event.getType().equals(liveModel.getType()) || !event.getTopic().equals(liveModel.getIdTopic())) {
            return;
        }

        a.a("Dev_test: RefreshLiveByTopic(Activity)");
        ArrayList<LiveModel> list = (ArrayList<LiveModel>) LiveDatabase.getInstance(getContext()).getLiveDao().getLivesByTopic(liveModel.getType(), liveModel.getTopicModel().getId());
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getIdLive().equals(liveModel.getIdLive())) {
                if (liveModel.equals(list.get(i)))
                    continue;
                a.a("Dev_test: RefreshLiveByTopic(Activity): url changed");
                if (list.get(i) == null || StringUtils.isEmpty(list.get(i).getUrl()) || StringUtils.isEmpty(list.get(i).getAgent()))
                    continue;

                liveModel = list.get(i);
                if (getActivity() == null)
                    return;
                getActivity().runOnUiThread(this::reloadFromTopic);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(RefreshLiveFavourite event) {
        a.a("Dev_test: RefreshFavouriteLive(Activity)");
        // Acts only when this channel belongs to the topic
        // FavouriteChannelsFragment.favouriteChannelsTopic. It then applies the same
        // replace-and-reload check to the stored favourites.
        if (liveModel.getTopicModel().getId().equals(FavouriteChannelsFragment.favouriteChannelsTopic)) {
            ArrayList<LiveModel> list = (ArrayList<LiveModel>) LiveDatabase.getInstance(getContext()).getLiveDao().getFavouriteLives();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getIdLive().equals(liveModel.getIdLive())) {
                    if (liveModel.equals(list.get(i)))
                        continue;
                    a.a("Dev_test: RefreshFavouriteLive(Activity): url changed");
                    if (list.get(i) == null || StringUtils.isEmpty(list.get(i).getUrl()) || StringUtils.isEmpty(list.get(i).getAgent()))
                        continue;

                    liveModel = list.get(i);
                    if (getActivity() == null)
                        return;
                    getActivity().runOnUiThread(this::reloadFromFavourite);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(RefreshLiveSingle event) {

        if (event == null)
            return;

        // The event must carry this channel's id. Unchanged data, or a model without url or agent,
        // leaves playback alone.
        if (StringUtils.isEmpty(event.getModel().getIdLive()) || !event.getModel().getIdLive().equals(liveModel.getIdLive())) {
            return;
        }
        if (liveModel.equals(event.getModel())) {
            a.a("Dev_test: RefreshLiveSingle(Activity): Data not changed");
            return;
        }
        a.a("Dev_test: RefreshLiveSingle(Activity): Data changed");
        if (StringUtils.isEmpty(event.getModel().getUrl()) || StringUtils.isEmpty(event.getModel().getAgent()))
            return;

        liveModel = event.getModel();
        if (getActivity() == null)
            return;
        getActivity().runOnUiThread(this::reloadFromSingle);
    }


    @Override
    public void onPause() {
        // q0.a is a fixed value, so for any given run exactly one pair is active: onPause/onResume
        // when it is at most 23, or onStart/onStop otherwise.
        if (q0.a <= 23) {
            pausePlayer();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (q0.a <= 23) {
            resumePlayer();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration covers only the started period, so events delivered while stopped are not
        // received.
        EventBus.getDefault().register(this);

        if (q0.a > 23) {
            resumePlayer();
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);

        if (q0.a > 23) {
            pausePlayer();
        }
        super.onStop();
    }

    /**
     * Hides the spinner when a page finishes, replaces a failed main-frame load with a centered
     * error message, and keeps all navigation inside this WebView.
     */
    private class PlayerWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            if (progressBar != null && progressBar.getVisibility() == View.VISIBLE)
                progressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Errors in subresources such as images or scripts are ignored. Only a failed page
            // load replaces the content.
            if (!request.isForMainFrame())
                return;

            // Clears the failed page first, then writes the message as inline HTML with no base
            // URL.
            view.loadUrl("about:blank");

            view.loadDataWithBaseURL(null, " <div style = 'display:flex; position:absolute; top:0; bottom:0; right:0; left:0; '>\n" +
                    "      <div id = 'div_you_want_centered' style = 'margin:auto;'> \n" +
                    "           <h1>" + getResources().getString(R.string.message_web_view_error) + "</h1>\n" +
                    "      </div>\n" +
                    " </div>", "text/html", "UTF-8", null);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the url here and returning true keeps every link inside the player instead
            // of passing it to another app.
            view.loadUrl(url);
            return true;
        }
    }
}
