/*
 * Plays one live channel and lets the user switch channels, backup servers, fullscreen and chat
 * around it. Every start runs releasePlayer and then playUrl. playUrl builds a fresh player and
 * either plays the url directly, hands it to a WebView, or first resolves it through one or two
 * redirect requests whose callbacks run releasePlayer and playUrl again. The player, the loader
 * fields, the web view and liveModel are shared with EventBus handlers, which swap liveModel on
 * the UI thread and reload. Playback restarts from the intent's LIVE_MODEL extra in onStart or
 * onResume, depending on SDK level, and is released or kept behind a service notification in
 * onStop or onPause.
 */
package com.zallavan.livedrama.activities;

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
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.zallavan.livedramb.R;
import com.zallavan.livedrama.M3uPlayer.model.event.M3uDownloaded;
import com.zallavan.livedrama.MyApplication;
import com.zallavan.livedrama.ads.AdManager;
import com.zallavan.livedrama.adapters.layoutManager.WrapContentLinearLayoutManager;
import com.zallavan.livedrama.billing.event.NewPurchase;
import com.zallavan.livedrama.chat.model.RoomModel;
import com.zallavan.livedrama.chat.model.event.ConnectionEvent;
import com.zallavan.livedrama.chat.services.ConnectXmpp;
import com.zallavan.livedrama.db.LiveDatabase;
import com.zallavan.livedrama.fragments.FavouriteChannelsFragment;
import com.zallavan.livedrama.helper.AccessStatus;
import com.zallavan.livedrama.helper.AppConstants;
import com.zallavan.livedrama.helper.AppUtils;
import com.zallavan.livedrama.helper.NotificationHelper;
import com.zallavan.livedrama.helper.RequestQueueManager;
import com.zallavan.livedrama.helper.SettingsHelper;
import com.zallavan.livedrama.helper.StringUtils;
import com.zallavan.livedrama.helper.WindowHelper;
import com.zallavan.livedrama.adapters.LiveSmallAdapter;
import com.zallavan.livedrama.adapters.SelectGridAdapter;
import com.zallavan.livedrama.auth.AuthenticationDialog;
import com.zallavan.livedrama.chatfragments.ChatFriendsFragment;
import com.zallavan.livedrama.chatfragments.ChatRoomFragment;
import com.zallavan.livedrama.messaging.utils.ChatUtils;
import com.zallavan.livedrama.util.PrefManager;
import com.zallavan.livedrama.models.data.BackupLiveModel;
import com.zallavan.livedrama.models.data.LiveModel;
import com.zallavan.livedrama.models.data.LocalSettingsModel;
import com.zallavan.livedrama.models.event.RefreshLiveByTopic;
import com.zallavan.livedrama.models.event.RefreshLiveFavourite;
import com.zallavan.livedrama.models.event.RefreshLiveSingle;
import com.zallavan.livedrama.models.event.RefreshSettings;
import com.zallavan.livedrama.dialogs.DialogNavigator;
import com.zallavan.livedrama.dialogs.HintHelper;
import com.zallavan.livedrama.billing.BillingCache;
import com.zallavan.livedrama.services.SwipOutBinder;
import com.zallavan.livedrama.services.SwipOutService;
import com.zallavan.livedrama.dialog.DialogLauncher;
import com.zallavan.livedrama.chat.sync.DoubleRedirectLiveRequester;
import com.zallavan.livedrama.chat.sync.DoubleRedirectLoader;
import com.zallavan.livedrama.chat.sync.HttpJsonRequester;
import com.zallavan.livedrama.chat.sync.RedirectLiveRequester;
import com.zallavan.livedrama.ui.TrackSelectionDialog;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveActivity extends AppCompatActivity implements AudioManager.OnAudioFocusChangeListener {

	/**
	 * Set to the newest activity in onCreate; other code reaches the activity through getInstance.
	 */
	@SuppressLint("StaticFieldLeak")
    private static LiveActivity instance;
	/**
	 * Decides whether the fullscreen button and the dialog's back key leave fullscreen; only
	 * enterFullscreen and exitFullscreen change it.
	 */
	private Boolean isFullscreen = Boolean.FALSE;
	/**
	 * Package-private so the redirect callback classes can read it. selectLive, resumePlayback and
	 * the refresh handlers replace it.
	 */
	LiveModel liveModel;
	private RoomModel room;
	private AdView adView;
	public Toolbar toolbar;
	private SimpleExoPlayer exoPlayer;
	private PlayerView playerView;
	private PlayerControlView controlView;
	private ConstraintLayout mainMediaFrame;
	private FrameLayout midMediaFrame;
	private Dialog fullscreenDialog;
	private ImageButton fullscreenButton;
	private ImageButton volumeButton;
	private LinearLayout buttonsLayout;
	private LinearLayout durationLayout;
	private TextView onlineUsersView;
	private TextView qualityView;
	private RecyclerView channelList;
	private RecyclerView backupRecycler;
	private TextView backupTitle;
	private ImageView artworkView;
	private ProgressBar progressBar;
	private LiveSmallAdapter liveAdapter;
	private WrapContentLinearLayoutManager layoutManager;
	private Player.Listener playerListener;
	private TrackGroupArray trackGroups;
	private DefaultTrackSelector trackSelector;
	private WebView webView;
	/**
	 * Each loader field is non-null only while its request is in flight. releasePlayer cancels the
	 * request and nulls the field, and every callback checks its own field first so that results
	 * arriving after a release are ignored.
	 */
	private DoubleRedirectLoader webDoubleRedirect;
	private RedirectLiveRequester redirectLoader;
	HttpJsonRequester doubleRedirectLoader;
	DoubleRedirectLiveRequester secondRedirectLoader;
	/**
	 * Holds the main url and agent at index 0, followed by the parsed backups with duplicates
	 * removed. backupIndex points into this list for the error handler and the server picker.
	 */
	ArrayList<BackupLiveModel> backupModels;
	SelectGridAdapter backupAdapter;
	private AudioManager audioManager;
	private boolean firstLoad = true;
	/**
	 * Only ever 1 or 0, set by setMuted. It is passed to every new player in playUrl, so a mute
	 * survives the player being rebuilt on each reload.
	 */
	private float volume = 1f;
	/**
	 * Written only by the RefreshLiveByTopic handler; both scroll helpers read it to position the
	 * channel list.
	 */
	private int currentIndex = 0;
	int backupIndex = 0;
	/**
	 * Lets the server-switch toast show once per run of errors; it is set back to true when
	 * playback starts.
	 */
	private boolean showSwitchToast = true;
	/**
	 * While true, the next playback error retries the main url instead of moving through the
	 * backups. The playing branch of the listener sets it back to true.
	 */
	private boolean firstServerError = true;
	public boolean pendingReload = false;
	/**
	 * The url and agent last given to playUrl. After a redirect this is the resolved stream rather
	 * than the channel's own url; the cast action reads it.
	 */
	private String currentUrl;
	private String currentAgent;
	/**
	 * Captured when the class loads, so the verifier installed in playUrl's advanced branch can
	 * delegate to the platform default instead of to itself.
	 */
	private static final HostnameVerifier defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
	
	private void onQualityClicked(View v) {
		showQualityDialog();
	}

	/**
	 * Entering fullscreen from the button needs an accelerometer. On a TV, or on a device without
	 * one, pressing the button while in fullscreen closes the activity instead of returning to the
	 * portrait layout.
	 */
	private void onFullscreenClicked(View v) {
		if (!this.isFullscreen) {
			if (AppUtils.hasAccelerometer(this.getApplicationContext())) {
				this.enterFullscreen(true);
			}
		} else {
			if (!AppUtils.isTvDevice(this.getApplicationContext()) &&
					AppUtils.hasAccelerometer(this.getApplicationContext())) {
				this.exitFullscreen(true);
			} else {
				this.releasePlayer();
				finish();
			}
		}
	}

	private void onVolumeClicked(View v) {
		// A nonzero value read from the player leads to mute, and zero leads to unmute, so each
		// press flips the state.
		this.setMuted(this.exoPlayer.a1() != 0.0f);
	}

    @SuppressLint("SourceLockedOrientationActivity")
	private void enterFullscreen(boolean forced) {
		((ViewGroup)this.playerView.getParent()).removeView(this.playerView);
		this.fullscreenDialog.addContentView(this.playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		this.isFullscreen = Boolean.TRUE;
		WindowHelper.enterFullScreen(this.fullscreenDialog.getWindow());
		this.fullscreenDialog.show();
		this.fullscreenButton.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_exit_white_36dp));
		this.fullscreenDialog.getCurrentFocus();

		if (forced && AppUtils.hasAccelerometer(this.getApplicationContext())) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	@SuppressLint("SourceLockedOrientationActivity")
	private void exitFullscreen(boolean forced) {
		// Orientation is locked to portrait before the view moves back, and only for forced calls.
		if (forced && AppUtils.hasAccelerometer(this.getApplicationContext())) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		((ViewGroup)this.playerView.getParent()).removeView(this.playerView);
		this.midMediaFrame.addView(this.playerView);
		// Rebuilds the 16:9 constraints for the reattached view. In ConstraintSet, 3, 6 and 7 are
		// TOP, START and END, so the view is pinned to the top and both sides of main_media_frame.
		ConstraintSet constraintSet = new ConstraintSet();
		constraintSet.setDimensionRatio(R.id.video_view, "16:9");
		constraintSet.connect(R.id.video_view, 3, R.id.main_media_frame, 3, 0);
		constraintSet.connect(R.id.video_view, 6, R.id.main_media_frame, 6, 0);
		constraintSet.connect(R.id.video_view, 7, R.id.main_media_frame, 7, 0);
		constraintSet.applyTo(this.mainMediaFrame);
		this.isFullscreen = Boolean.FALSE;
		this.fullscreenDialog.dismiss();
		this.fullscreenButton.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_white_36dp));
	}

	/**
	 * The type argument is the agent string from playUrl, so the agent doubles as a source type.
	 * "ss", "hls" and "dash" pick a factory directly; any other value falls back to a
	 * case-insensitive substring guess on the url. For example, type "Mozilla" with
	 * ".../live.M3U8?t=1" gives HLS, and an empty agent was already turned into "hls", which
	 * forces HLS whatever the url.
	 */
	private MediaSource buildMediaSource(String url, String type, DataSource.Factory dataSourceFactory) {
		// A null or empty url becomes "" so that Uri.parse always gets a string.
		if (StringUtils.isEmpty(url)) { url = ""; }
		MediaItem mediaItem = MediaItem.fromUri(Uri.parse(url));
		switch (type) {
			case "ss": // Smooth Streaming
				return new SsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
			case "hls": // HLS
				return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
			case "dash": // DASH
				return new DashMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
			default: // guess from the url
				if (url.toLowerCase().contains(".m3u8".toLowerCase()) || url.toLowerCase().contains(".m3u".toLowerCase())) {
					return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
				} else if (url.toLowerCase().contains(".isml".toLowerCase()) || url.toLowerCase().contains(".ism".toLowerCase())) {
					return new SsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
				} else if (url.toLowerCase().contains(".mpd".toLowerCase())) {
					return new DashMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
				} else {
					return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
				}
		}
	}

	private void showQualityDialog() {
		// The dialog opens only when the track selector's g() result is non-null; the selection
		// callback does nothing.
		if (this.trackSelector.g() != null) {
			final TrackSelectionDialog trackSelectionDialog = TrackSelectionDialog.newInstance(this.trackSelector, c -> { });trackSelectionDialog.y(getSupportFragmentManager(), null);
		}
	}

	private void setupToolbar(String title) {
		// The toolbar is looked up twice: once to install it as the action bar and once to keep it
		// in the public field.
		setSupportActionBar((Toolbar) findViewById(R.id.my_toolbar));
		this.toolbar = (Toolbar) findViewById(R.id.my_toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().r(true);
			getSupportActionBar().v(true);
			getSupportActionBar().s(true);
			getSupportActionBar().x(title);
		}
	}

	public static LiveActivity getInstance() {
		return instance;
	}

	private void updateQualityLabel() {
		// The integer read from Z0().C is bucketed: below 480 gives SD, 480 to 799 HD, 800 to 1099
		// FHD, and 1100 or more 4K. For example, 720 shows HD and 1080 shows FHD.
		if (exoPlayer != null && exoPlayer.Z0() != null && qualityView != null) {
			int h = exoPlayer.Z0().C;
			m.a.a.a("lana_test quality height = %s", h);
			String keyString;

			if (h < 480) {
				keyString = "SD";
			} else if (h < 800) {
				keyString = "HD";
			} else if (h < 1100) {
				keyString = "FHD";
			} else {
				keyString = "4K";
			}

			qualityView.setText(keyString);
		}
	}

	private void showLiveChat() {
		// Clearing roomChatActive tells the swap menu action that the friends chat is showing, so
		// its next press opens the room chat.
		roomChatActive = false;
		clearFragments();
		Fragment fragment = new ChatFriendsFragment();
		Bundle args = new Bundle();
		args.putString("activity", "ACTIVITY_LIVE");
		fragment.setArguments(args);
		// Any IllegalStateException from the fragment transaction is swallowed, leaving whatever
		// chat was shown before.
		try {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.q(R.id.chat_frame, fragment);
			ft.h();
		} catch (IllegalStateException ignored) {}
	}

	private void showRoomChat(String room) {
		// Setting roomChatActive makes the next swap press show the friends chat.
		roomChatActive = true;
		clearFragments();
		Fragment fragment = new ChatRoomFragment();
		Bundle args = new Bundle();
		args.putString("ATTR_ROOM", room);
		fragment.setArguments(args);
		try {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.q(R.id.chat_frame, fragment);
			ft.h();
		} catch (IllegalStateException ignored) {}
	}

	private void prepareUi() {
		// The channel list is loaded once per activity, while the backup server list is rebuilt on
		// every start because it depends on the current liveModel.
		if (this.firstLoad) {
			this.loadChannelList();
			this.firstLoad = false;
		}

		if (this.onlineUsersView != null) {
			this.onlineUsersView.setText("");
		}

		this.setupBackupServers();

		this.progressBar.getIndeterminateDrawable().setColorFilter(-4276546, PorterDuff.Mode.MULTIPLY);
	}

	private void startLive() {
		// playUrl builds a new player without releasing the old one, so this release has to come
		// first; the same pairing appears at every playUrl call site.
		this.releasePlayer();
		SettingsHelper.setCurrentLiveId(getApplicationContext(), liveModel.getIdLive());
		this.playUrl(this.liveModel.getUrl(), this.liveModel.getAgent());
		this.setupToolbar(this.liveModel.getName());
		this.prepareUi();
		// SHOW_MODEL and M3U_MODEL channels hide the channel strip and show the friends chat;
		// other types show the room chat. Chat is shown only to logged-in users, and a null type
		// skips all of this.
		if (this.liveModel.getType() != null) {
			if (this.liveModel.getType().equals("SHOW_MODEL") ||
					this.liveModel.getType().equals("M3U_MODEL")) {
				this.channelList.setVisibility(View.GONE);
				this.durationLayout.setVisibility(View.VISIBLE);
				this.onlineUsersView.setVisibility(View.GONE);

				if (PrefManager.isLoggedIn(getApplication())) {
					this.showLiveChat();
				}
			} else {
				if (PrefManager.isLoggedIn(getApplication())) {
					this.showRoomChat(RoomModel.toJson(this.room));
				}
			}
		}
	}

	/**
	 * True while the room chat is shown, false while the friends chat is shown.
	 */
	private boolean roomChatActive = true;
	/**
	 * The single entry for starting playback. It records the url and agent, builds a new track
	 * selector and player, then branches on the agent: web-player loads the url in a WebView,
	 * redirect and double_redirect first fetch the real url and call playUrl again, and anything
	 * else is played directly. Callers must run releasePlayer first.
	 */
	final void playUrl(String urlPlay, String agentPlay) {
	    this.currentUrl = urlPlay;
	    this.currentAgent = agentPlay;
		this.qualityView.setText("");
		trackSelector = new DefaultTrackSelector(getApplicationContext());
		SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(getApplicationContext());
		builder.setTrackSelector(trackSelector);
        this.exoPlayer = builder.build();
		this.exoPlayer.t1(this.volume);
		this.playerView.setPlayer(this.exoPlayer);
		// Controls stay hidden and the spinner shows until the player listener sees playback
		// start.
		this.buttonsLayout.setVisibility(View.INVISIBLE);
		this.progressBar.setVisibility(View.VISIBLE);
		if (this.liveModel.getType() != null) {
			if (this.liveModel.getType().equals("SHOW_MODEL") ||
					this.liveModel.getType().equals("M3U_MODEL")) {
				this.durationLayout.setVisibility(View.VISIBLE);
			}
		}
		m.a.a.a("Lana_test: LiveActivity: initializePlayer: url = %s , agent = %s", urlPlay, agentPlay);
		// The web-player branch returns early, so the newly built player is never given a source.
		if (!StringUtils.isEmpty(agentPlay) && agentPlay.equals("web-player")) {
			this.durationLayout.setVisibility(View.GONE);
			this.setupWebPlayer(getApplicationContext(), urlPlay);
			return;
		} else if (!StringUtils.isEmpty(agentPlay) && agentPlay.equals("redirect")) {
			// The original url and agent are captured so that a failed redirect can replay them.
			// On success the response is parsed as a LiveModel and its url and agent are played,
			// and they may themselves be another redirect.
			String url = urlPlay;
			String agent = agentPlay;
			this.redirectLoader = new RedirectLiveRequester(getApplicationContext(),
					RedirectLiveRequester.getClassName());
			this.redirectLoader.sendRequest(this.liveModel.getIdLive(), urlPlay, agentPlay,
					new RedirectLiveRequester.RedirectCallback() {
						@Override
						public void onResult(String status, String data) {
							m.a.a.a("Lana_test: LiveActivity: initializePlayer: KEY_REDIRECT: data = %s", data);
							// Ignored when redirectLoader is null, which happens after
							// releasePlayer, or when the live is neither a SHOW_MODEL nor the
							// user's own id.
							if (redirectLoader != null && (liveModel.getType().equals("SHOW_MODEL")
									|| liveModel.getIdLive().equals(SettingsHelper.getUserId(getApplicationContext())))) {
								if (status.equals("success")) {
									releasePlayer();
									playUrl(LiveModel.fromJson(data).getUrl(), LiveModel.fromJson(data).getAgent());
								} else {
									releasePlayer();
									playUrl(url, agent);
								}
							}
						}
					});
			return;
        } else if (!StringUtils.isEmpty(agentPlay) && agentPlay.equals("double_redirect")) {
            // A url carrying the myWebDoubleRedirect_ marker is resolved inside the web view by
            // DoubleRedirectLoader. The marker is removed wherever it appears, so
            // "myWebDoubleRedirect_abc" becomes "abc". Assigning webView also lets releasePlayer
            // reset it and makes resumePlayback take its web view branch.
            if (urlPlay.contains("myWebDoubleRedirect_")) {

            	String redirectUrl = urlPlay;
            	String redirectAgent = agentPlay;

            	String cdnDoubleRedirect = urlPlay.replace("myWebDoubleRedirect_","");
				webView = playerView.findViewById(R.id.exo_webView);
				this.webDoubleRedirect = new DoubleRedirectLoader(getApplicationContext(), (status, data) -> onDoubleRedirectResult(redirectUrl, redirectAgent, status, data), webView, cdnDoubleRedirect);
                this.webDoubleRedirect.load();

            } else {
                // Without the marker, the url is fetched as JSON and DoubleRedirectCallback
                // carries the chain on.
                this.doubleRedirectLoader = new HttpJsonRequester(getApplicationContext(),
                        HttpJsonRequester.getClassName());
                this.doubleRedirectLoader.sendRequest(urlPlay,
                        new DoubleRedirectCallback(this, urlPlay, agentPlay));
            }
            return;
		}
		// An empty agent becomes "hls", which is then sent as the user agent and also forces an
		// HLS source.
		if (StringUtils.isEmpty(agentPlay)) { agentPlay = "hls"; }
		// One HTTP data source factory serves every source type; the agent string becomes its user
		// agent unless the advanced settings override it.
		DefaultHttpDataSource.Factory dashFactory = new DefaultHttpDataSource.Factory();
		dashFactory.c(true);
		dashFactory.d(8000);
		dashFactory.setUserAgent(agentPlay);
        // For agent "advanced", urlPlay holds JSON settings. For example,
        // {"url":"u","agent":"A","headers":{"k":"v"}} plays u with user agent A and header k. A
        // missing "url" key throws JSONException, which leaves urlPlay as the raw JSON text. The
        // type passed on stays "advanced", so the source kind is guessed from the url.
        if (!StringUtils.isEmpty(agentPlay) && agentPlay.equals("advanced") && !StringUtils.isEmpty(urlPlay)) {
            try {
                JSONObject settings = new JSONObject(urlPlay);
                if (!StringUtils.isEmpty(settings.getString("url"))) {
                    urlPlay = settings.getString("url");
                }
                // Any non-empty acceptSSL value replaces the process-wide HttpsURLConnection
                // socket factory and hostname verifier, not just this player's. Initialisation
                // errors are printed and the defaults stay in place.
                if (!StringUtils.isEmpty(settings.optString("acceptSSL"))) {
                    // Install the platform's default trust checks for HTTPS connections
                    try {
                        final SSLContext sslContext = SSLContext.getInstance("TLS");
                        sslContext.init(null, null, new SecureRandom());
                        final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                        HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);
                        HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                            @Override
                            public boolean verify(String hostname, SSLSession session) {
                                return defaultHostnameVerifier.verify(hostname, session);
                            }
                        });
                    } catch (KeyManagementException | NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                }
                if (!StringUtils.isEmpty(settings.optString("agent"))) {
                    dashFactory.setUserAgent(settings.getString("agent"));
                }
                // headers must be a JSON object. If it is a plain string, getJSONObject throws,
                // the catch below skips it, and the settings already applied are kept.
                if (!StringUtils.isEmpty(settings.optString("headers"))) {
                    JSONObject headers = settings.getJSONObject("headers");
                    Gson gson = new Gson();
                    HashMap<String,String> map = gson.fromJson(headers.toString(), HashMap.class);
                    dashFactory.setDefaultRequestProperties(map);
                }
            } catch (JSONException e) {
                m.a.a.a("Lana_test: LiveActivity: JSONException = %s", e.getMessage());
            }
        }
		LocalSettingsModel localSettings = SettingsHelper.getLocalSettings(getApplicationContext());
		// All three branches set the same five parameters; the min and max qualities each add one
		// more, chosen by the stored video quality setting.
		if (localSettings.getVideoQuality().equals(AppConstants.qualityMin)) {
			DefaultTrackSelector.ParametersBuilder parametersBuilder = this.trackSelector.buildUponParameters();
			parametersBuilder.a0(true);
			parametersBuilder.U(true);
			parametersBuilder.V(true);
			parametersBuilder.W(true);
			parametersBuilder.X(true);
			parametersBuilder.Y(true);
			this.trackSelector.setParameters(parametersBuilder);

		} else if (localSettings.getVideoQuality().equals(AppConstants.qualityMax)) {
			DefaultTrackSelector.ParametersBuilder parametersBuilder = this.trackSelector.buildUponParameters();
			parametersBuilder.Z(true);
			parametersBuilder.U(true);
			parametersBuilder.V(true);
			parametersBuilder.W(true);
			parametersBuilder.X(true);
			parametersBuilder.Y(true);
			this.trackSelector.setParameters(parametersBuilder);

		} else {
			DefaultTrackSelector.ParametersBuilder parametersBuilder = this.trackSelector.buildUponParameters();
			parametersBuilder.U(true);
			parametersBuilder.V(true);
			parametersBuilder.W(true);
			parametersBuilder.X(true);
			parametersBuilder.Y(true);
			this.trackSelector.setParameters(parametersBuilder);

		}

		// The listener is attached after the source; releasePlayer hands the same listener back to
		// the player before discarding it.
		this.exoPlayer.o1(this.buildMediaSource(urlPlay, agentPlay, dashFactory), false);
		this.exoPlayer.c();
		this.exoPlayer.w(true);
		this.exoPlayer.z(this.playerListener);
	}

	/**
	 * The web view counterpart of DoubleRedirectCallback and SecondRedirectCallback. The same two
	 * steps happen with the same gates, except that the first result is gated on
	 * webDoubleRedirect.
	 */
	private void onDoubleRedirectResult(String url, String agent, String status, String data) {
		m.a.a.a("Lana_test: LiveActivity: initializePlayer: KEY_DOUBLE_REDIRECT 1: data = %s", data);
		if (webDoubleRedirect != null && (liveModel.getType().equals("SHOW_MODEL")
				|| liveModel.getIdLive().equals(SettingsHelper.getUserId(getApplicationContext())))) {
			if (status.equals("success")) {
				secondRedirectLoader = new DoubleRedirectLiveRequester(getApplicationContext(),
						DoubleRedirectLiveRequester.getClassName());
				secondRedirectLoader.sendRequest(liveModel.getIdLive(), url, agent, data,
						new DoubleRedirectLiveRequester.DoubleRedirectListener() {
							@Override
							public void onResult(String status, String data) {
								m.a.a.a("Lana_test: LiveActivity: initializePlayer: KEY_DOUBLE_REDIRECT 2: data = %s", data);
								if (secondRedirectLoader != null && (liveModel.getType().equals("SHOW_MODEL")
										|| liveModel.getIdLive().equals(SettingsHelper.getUserId(getApplicationContext())))) {
									if (status.equals("success")) {
										releasePlayer();
										playUrl(LiveModel.fromJson(data).getUrl(), LiveModel.fromJson(data).getAgent());
									} else {
										releasePlayer();
										playUrl(url, agent);
									}
								}
							}
						});
			} else {
				releasePlayer();
				playUrl(url, agent);
			}
		}
	}

	/**
	 * Called from the channel strip. The chosen model is written into the intent's LIVE_MODEL
	 * extra so that resumePlayback reloads this channel, not the first one, after a stop and
	 * start.
	 */
	private void selectLive(LiveModel liveModel) {
		AdManager.showInterstitial(this, this);
		if (this.getIntent() != null) {
			this.getIntent().putExtra("LIVE_MODEL", LiveModel.toJson(liveModel));
		}
		this.liveModel = liveModel;
		// The room name is the live id plus the conference suffix; the ConnectionEvent handler
		// matches occupant updates against this same form.
		this.room = new RoomModel(this.liveModel.getIdLive() + "@conference.domainname", this.liveModel.getName(),
				this.liveModel.getName(), this.liveModel.getName(), 30, 1, false,
				this.liveModel.getIdLive());
		this.startLive();
	}

	/**
	 * The layout manager is given posCurrent minus one, or 0 when the current channel is first,
	 * with offset 0. For example, current position 5 passes 4 and position 0 passes 0.
	 */
	private void showChannelAdapter(ArrayList<LiveModel> list, int posCurrent) {
		this.liveAdapter = new LiveSmallAdapter(LiveActivity.this, list, this::selectLive);
		channelList.setAdapter(liveAdapter);
		if (posCurrent != 0) {
			this.layoutManager.I2(posCurrent-1, 0);
		} else {
			this.layoutManager.I2(posCurrent, 0);
		}
	}

	/**
	 * Runs only when the live has a named topic. The database read happens on a new thread, and
	 * loadBackupList posts the result back to the UI thread.
	 */
	private void loadChannelList() {
		if (this.liveModel.getTopicModel() != null && this.liveModel.getTopicModel().getName() != null) {
		    this.layoutManager = new WrapContentLinearLayoutManager(LiveActivity.this, LinearLayoutManager.HORIZONTAL, false);
		    channelList.setLayoutManager(layoutManager);
			Thread thread = new Thread(this::loadBackupList);
			thread.start();
        }
	}

    /*Section: configureWindow, OnCreate, onCreateOptionsMenu, onOptionsItemSelected, onBackPressed*/
	private void configureWindow() {
		Window window = this.getWindow();
		if (window != null) {
			window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(getResources().getColor(R.color.colorStatusbar_trans));
				window.setNavigationBarColor(getResources().getColor(android.R.color.transparent));
			}
		}
		WindowHelper.applyBackground(getApplicationContext(), window, 1);
	}


    /**
     * Playback does not start here; resumePlayback in onStart or onResume loads the channel from
     * the intent. setContentView must come before any findViewById call, and the player listener
     * is built before the first playUrl can attach it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.configureWindow();
        this.setContentView(R.layout.activity_live);

        instance = this;
        adView = AdManager.showBanner(this, this, "ACTIVITY_LIVE");
        // Limited-access users see a native ad in place of the chat frame; all other users have
        // the ad area hidden.
        if (AccessStatus.isLimitedAccess(getApplicationContext())) {
            AdManager.addNativeAdToView(this, this, R.id.native_ad_frame);
            findViewById(R.id.chat_frame).setVisibility(View.GONE);
		} else {
            findViewById(R.id.ad_scrollview).setVisibility(View.GONE);
		}
        this.playerView = this.findViewById(R.id.video_view);
		this.mainMediaFrame = this.findViewById(R.id.main_media_frame);
		this.midMediaFrame = this.findViewById(R.id.mid_media_frame);
		this.audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Audio focus is requested once per activity and given up in onDestroy; changes arrive in
		// onAudioFocusChange.
		if (audioManager != null) {
			audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		}
        this.fullscreenDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
            @Override
            public void onBackPressed() {
                // While fullscreen, back leaves fullscreen on phones with an accelerometer and
                // closes the activity otherwise. super.onBackPressed then dismisses the dialog.
                if (LiveActivity.this.isFullscreen) {// quit fullscreen
					if (!AppUtils.isTvDevice(getApplicationContext()) &&
							AppUtils.hasAccelerometer(getApplicationContext())) {
						LiveActivity.this.exitFullscreen(true);
					} else {
						releasePlayer();
						finish();
					}
				}
                super.onBackPressed();
            }
        };
		this.controlView = this.playerView.findViewById(R.id.exo_controller);
		this.artworkView = this.playerView.findViewById(R.id.exo_artwork);
		this.onlineUsersView = this.controlView.findViewById(R.id.exo_online_users);
		this.qualityView = this.controlView.findViewById(R.id.server_quality);
        this.fullscreenButton = this.controlView.findViewById(R.id.exo_fullscreen_icon);
        this.volumeButton = this.controlView.findViewById(R.id.exo_volume);
        this.controlView.findViewById(R.id.exo_quality_icon).setOnClickListener(this::onQualityClicked);
        this.progressBar = this.controlView.findViewById(R.id.indeterminateBar);
        this.buttonsLayout = this.controlView.findViewById(R.id.buttons_linearlayout);
        this.durationLayout = this.controlView.findViewById(R.id.duration_linear_layout);
		this.channelList = this.controlView.findViewById(R.id.recycleview);
		this.backupRecycler = this.controlView.findViewById(R.id.backup_recycleview);
		this.backupTitle = this.controlView.findViewById(R.id.backup_title);
		this.playerListener = new Player.Listener() {
			@Override
			public void n0(boolean b) {
				m.a.a.a("Lana_test: onIsPlayingChanged isPlaying= %s", b);
				// When the flag passed to n0 is true, the quality label is refreshed, radio
				// channels show their image, the spinner gives way to the controls, and both error
				// flags are reset so a later error starts again from a main server retry.
				if (b) {
					updateQualityLabel();
					if (!StringUtils.isEmpty(liveModel.getType()) &&
							liveModel.getType().equals("radio")) {
						if (!StringUtils.isEmpty(liveModel.getImgUrl())) {
							Glide.with(getApplicationContext()).load(liveModel.getImgUrl())
									.transition(DrawableTransitionOptions.withCrossFade())
									.into(artworkView);
							artworkView.setVisibility(View.VISIBLE);
						}
					}

					LiveActivity.this.progressBar.setVisibility(View.INVISIBLE);
					LiveActivity.this.buttonsLayout.setVisibility(View.VISIBLE);
					showSwitchToast = true;
					firstServerError = true;
					m.a.a.a("Lana_test: firstServerError = %s", firstServerError);
				}
			}

			@Override
			public void p(boolean b) {
				m.a.a.a("Lana_test: onIsLoadingChanged isLoading= %s", b);
				// When the flag passed to p is true and the player is not playing, the spinner is
				// shown over the controls.
				if (b && LiveActivity.this.exoPlayer != null && !exoPlayer.isPlaying()) {
					LiveActivity.this.buttonsLayout.setVisibility(View.INVISIBLE);
					LiveActivity.this.progressBar.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void s(PlaybackException error) {
				m.a.a.a("Lana_test: ExoPlaybackException = %s", error.toString());
				m.a.a.a("Lana_test: ExoPlaybackException getErrorCodeName = %s", error.getErrorCodeName());
				m.a.a.a("Lana_test: ExoPlaybackException toBundle = %s", error.toBundle());
				m.a.a.a("Lana_test: ExoPlaybackException errorCode = %s", error.errorCode);
				m.a.a.a("Lana_test: ExoPlaybackException backupIndex = %s", backupIndex);

				LiveActivity.this.buttonsLayout.setVisibility(View.INVISIBLE);
				LiveActivity.this.progressBar.setVisibility(View.VISIBLE);
				LocalSettingsModel settingsModel = SettingsHelper.getLocalSettings(getApplicationContext());

				// The first error, or any error when there are at most one server, retries the
				// main url. Later errors move through the backups when auto check is on: with 3
				// servers and backupIndex 0, errors go to 1, then 2, then wrap to 0. With auto
				// check off, the current backup is simply replayed.
				if (firstServerError || backupModels == null || backupModels.size() <= 1) {
					// try the main server again
					firstServerError = false;
					m.a.a.a("Lana_test: firstServerError = %s", firstServerError);
					releasePlayer();
					playUrl(liveModel.getUrl(), liveModel.getAgent());
				} else {
					if (settingsModel.isAutoServerCheck()) {
						if (showSwitchToast) {
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_cheak_servers), Toast.LENGTH_SHORT).show();
							showSwitchToast = false;
						}
						m.a.a.a("Lana_test: old index = %s", backupIndex);
						backupIndex = backupIndex + 1;
						if (backupIndex >= backupModels.size()) {
							backupIndex = 0;
						}
						m.a.a.a("Lana_test: new index = %s", backupIndex);
						backupAdapter.selectModel(backupModels.get(backupIndex));
					}
					releasePlayer();
					playUrl(backupModels.get(backupIndex).getUrl(), backupModels.get(backupIndex).getAgent());
				}
			}

			 @Override
			 public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
				 // The field is replaced only when the player reports a different array instance.
				 if (trackGroups != LiveActivity.this.trackGroups) {
					 LiveActivity.this.trackGroups = trackGroups;
				 }
			 }

        };
        this.fullscreenButton.setOnClickListener(this::onFullscreenClicked);
        this.volumeButton.setOnClickListener(this::onVolumeClicked);
        // Starting in landscape goes straight to fullscreen without locking the orientation.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.enterFullscreen(false);
        }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.live_activity_actionbarmenu, menu);
		// The swap action is hidden for blocked users and for M3U channels; premium users get a
		// hint about it.
		if (AccessStatus.isBlocked(getApplicationContext()) ||
				(!StringUtils.isEmpty(this.liveModel.getType()) && this.liveModel.getType().equals("M3U_MODEL"))) {
			MenuItem item = menu.findItem(R.id.action_swap);
			item.setVisible(false);
		}
		if (AccessStatus.isPremiumAccess(getApplicationContext())) {
			HintHelper.showSwapHint(this, this);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				this.onBackPressed();
				break;
			case R.id.action_menu:
				if (!StringUtils.isEmpty(this.liveModel.getType()) && this.liveModel.getType().equals("SHOW_MODEL")) {
					DialogLauncher.showLiveDialog(this, this.liveModel, this.getWindow(), getSupportFragmentManager());
				} else {
					DialogNavigator.showLiveLongClickDialog(this, this.liveModel, this.getWindow(), getSupportFragmentManager());
				}
				break;
			case R.id.action_cast:
				// This is the same object as the field, not a copy, so the setters below also
				// change the activity's liveModel. Later retries that read liveModel.getUrl() then
				// use the resolved stream.
				LiveModel liveModel = this.liveModel;

				if (!StringUtils.isEmpty(currentUrl) && !StringUtils.isEmpty(currentAgent)) {
					liveModel.setAgent(currentAgent);
					liveModel.setUrl(currentUrl);
				}

				DialogNavigator.showLiveInfoDialog(this, liveModel, this.getSupportFragmentManager());
				break;
			case R.id.action_swap:
				// Trial users get the authentication dialog instead of a chat swap. For other
				// users, non-SHOW_MODEL channels toggle between the room chat and the friends chat
				// using roomChatActive.
				if (AccessStatus.isTrialAccess(getApplicationContext())) {
					AuthenticationDialog dialog = AuthenticationDialog.newInstance(getApplicationContext(), true, false);
					dialog.y(getSupportFragmentManager(), getClass().getSimpleName());
				} else {
					if (this.liveModel.getType() != null && !this.liveModel.getType().equals("SHOW_MODEL")) {
						if (roomChatActive) {
							this.showLiveChat();
						} else {
							this.showRoomChat(RoomModel.toJson(room));
						}

					}
				}
				break;
		}
		return true;
	}

	private void clearFragments() {
		// Does nothing when the fragment back stack is empty.
		if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction trans = fm.beginTransaction();
			for(Fragment f :  fm.getFragments()) {
				if (f != null) { trans.p(f); }
			}
			fm.a1(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

	@Override
	public void onBackPressed() {
	    // With fragments on the back stack, back pops them and playback continues; the player is
	    // released only when the press is about to leave the activity.
	    if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            releasePlayer();
        }
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rotation has already happened here, so both calls pass false and leave the requested
		// orientation alone.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.enterFullscreen(false);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			this.exitFullscreen(false);
		}
	}

	/**
	 * Rebuilds the server list from the current liveModel and resets backupIndex to the main
	 * server. A blank backup field hides the section and leaves the list empty, which the error
	 * handler treats as having no backups.
	 */
	private void setupBackupServers() {
		m.a.a.a("Lana_test: Lana_test: Lana_test: Lana_test Lana_test = %s", this.liveModel.getBackup());
		this.backupModels = new ArrayList<>();
		this.backupModels.clear();
		this.backupIndex = 0;
		if (ChatUtils.isBlank(this.liveModel.getBackup())) {
			this.backupTitle.setVisibility(View.GONE);
			this.backupRecycler.setVisibility(View.GONE);
		} else {
			this.backupTitle.setVisibility(View.VISIBLE);
			this.backupRecycler.setVisibility(View.VISIBLE);
			WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(LiveActivity.this, LinearLayoutManager.HORIZONTAL, false);
			backupRecycler.setLayoutManager(layoutManager);
			this.backupModels.addAll(BackupLiveModel.parseList(this.liveModel.getBackup()));
			// The main server is inserted at index 0, and the LinkedHashSet then drops later
			// duplicates by BackupLiveModel equality while keeping order. For example, backups [B,
			// M] with M equal to the main server become [M, B].
			this.backupModels.add(0, new BackupLiveModel(this.liveModel.getUrl(), this.liveModel.getAgent()));
			LinkedHashSet<BackupLiveModel> list = new LinkedHashSet<>(this.backupModels);
			this.backupModels = new ArrayList<>(list);
			this.backupAdapter = new SelectGridAdapter(this,
                    this.backupModels,
					this::onBackupSelected, R.layout.item_server, 1);
			backupRecycler.setAdapter(backupAdapter);
		}
	}

	private void onBackupSelected(BackupLiveModel  backupLiveModel, int position) {
		// Syncs backupIndex with the tapped item so that the error handler continues rotating from
		// this server.
		this.backupIndex = backupModels.indexOf(backupLiveModel);
		AdManager.showInterstitial(this, this);
		this.releasePlayer();
		playUrl(backupLiveModel.getUrl(), backupLiveModel.getAgent());
	}

	@SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
	public void setupWebPlayer(Context context, String uri) {
		if (context != null) {
			webView = playerView.findViewById(R.id.exo_webView);
			this.webView.setVisibility(android.view.View.VISIBLE);
			this.webView.getSettings().setSupportMultipleWindows(true);
			this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
			this.webView.getSettings().setJavaScriptEnabled(true);
			this.webView.getSettings().setDomStorageEnabled(true);
			this.webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onShowCustomView(View view, CustomViewCallback callback) {
					if (AppUtils.hasAccelerometer(getApplicationContext())) {
						LiveActivity.this.enterFullscreen(true);
					}
					LiveActivity.this.webView.getSettings().setJavaScriptEnabled(true);
					LiveActivity.this.webView.getSettings().setDomStorageEnabled(true);
					LiveActivity.this.webView.loadUrl(uri);
				}

				@Override
				public void onHideCustomView() {
                }
			});
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				this.webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
			}
			this.webView.setOnTouchListener(new android.view.View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					int eventAction = motionEvent.getAction();
					// Each lifted finger toggles the player controls, and returning false leaves
					// the event for the WebView to handle as well.
					if (eventAction == MotionEvent.ACTION_UP){
						if (controlView.I()) {
							controlView.F();
						} else {
							controlView.Q();

						}
					}
					return false;
				}
			});
			this.webView.loadUrl(uri);
			this.webView.setWebViewClient(new LiveWebViewClient());
		}
	}

	/**
	 * Does nothing while there is no player, so volume and the icon change only when there is a
	 * player to apply them to.
	 */
	private void setMuted(boolean isMuted) {
        if (this.exoPlayer != null) {
            Drawable drawable;
            if (isMuted) {
				drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_volume_off_white_36dp, null);
                this.volume = 0.0f;
            } else {
                drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_volume_high_white_36dp, null);
                this.volume = 1f;
            }
            this.volumeButton.setImageDrawable(drawable);
            this.exoPlayer.t1(this.volume);
        }
    }

    /**
     * Stops whatever playback path is active: the player and its listener, each redirect request
     * (cancelled by the requester's class-name tag and nulled so its callback returns early), and
     * the web view, which is hidden, blanked and dropped. Every step is guarded, so a call with
     * nothing active does nothing.
     */
    final void releasePlayer() {
	    if (this.exoPlayer != null) {
			this.exoPlayer.w(false);
			this.exoPlayer.h0();
			this.exoPlayer.p(this.playerListener);
			this.exoPlayer.e1();
            this.exoPlayer = null;
        }
		if (this.redirectLoader != null) {
			RequestQueueManager.getInstance(getApplicationContext()).cancelRequestsByTag(RedirectLiveRequester.getClassName());
			this.redirectLoader = null;
		}
        if (this.webDoubleRedirect != null) {
			this.webDoubleRedirect.stop();
            this.webDoubleRedirect = null;
        }
        if (this.doubleRedirectLoader != null) {
            RequestQueueManager.getInstance(getApplicationContext()).cancelRequestsByTag(HttpJsonRequester.getClassName());
            this.doubleRedirectLoader = null;
        }
        if (this.secondRedirectLoader != null) {
            RequestQueueManager.getInstance(getApplicationContext()).cancelRequestsByTag(DoubleRedirectLiveRequester.getClassName());
            this.secondRedirectLoader = null;
        }
        if (webView != null) {
            webView.setVisibility(View.INVISIBLE);
            webView.stopLoading();
            webView.loadUrl("");
            webView = null;
        }
    }

    /**
     * Runs on the thread started by loadChannelList. The favourites topic reads the favourites;
     * any other topic reads by type and topic name. posCurrent is the last entry whose id matches
     * the current live, or 0 when none matches.
     */
    private void loadBackupList() {
        ArrayList<LiveModel> channels = new ArrayList<>();
        if (LiveActivity.this.liveModel.getTopicModel() != null && LiveActivity.this.liveModel.getTopicModel().getName() != null) {
            if (LiveActivity.this.liveModel.getTopicModel().getName().equals(FavouriteChannelsFragment.favouriteChannelsTopic)) {
                channels = (ArrayList<LiveModel>) LiveDatabase.getInstance(getApplicationContext()).getLiveDao().getFavourites();
            } else {
                channels = (ArrayList<LiveModel>) LiveDatabase.getInstance(getApplicationContext()).getLiveDao().getByTopic(LiveActivity.this.liveModel.getType(), LiveActivity.this.liveModel.getTopicModel().getName());
            }
        }
        int posCurrent = 0;
        for (int j = 0; j < channels.size(); j++) {
            if (channels.get(j) != null && channels.get(j).getIdLive() != null
                    && channels.get(j).getIdLive().equals(LiveActivity.this.liveModel.getIdLive())) {
                posCurrent = j;
            }
        }
        ArrayList<LiveModel> finalChannels = channels;
        int finalPosCurrent = posCurrent;
        // The adapter must be set on the UI thread, so the final copies are posted there.
        LiveActivity.this.runOnUiThread(() -> LiveActivity.this.showChannelAdapter(finalChannels, finalPosCurrent));
    }

	/**
	 * Keeps every navigation inside the player's web view and hides the spinner when a page
	 * finishes.
	 */
	private class LiveWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the url here and returning true keeps links inside this view instead of
			// leaving the app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView webview, String url, Bitmap favicon) {
			super.onPageStarted(webview, url, favicon);
		}

		@Override
		public void onPageFinished(WebView webView, String url) {
			if (progressBar != null && progressBar.getVisibility() == ProgressBar.VISIBLE) {
				progressBar.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			super.onReceivedError(view, request, error);
			// Only a main-frame failure replaces the page with the centred error message; failed
			// subresources leave the page as it is.
			if (!request.isForMainFrame()) return;
			view.loadUrl("about:blank");

			String summary = " <div style = 'display:flex; position:absolute; top:0; bottom:0; right:0; left:0; '>\n" +
					"      <div id = 'div_you_want_centered' style = 'margin:auto;'> \n" +
					"           <h1>" + LiveActivity.this.getResources().getString(R.string.message_web_view_error) + "</h1>\n" +
					"      </div>\n" +
					" </div>";
			view.loadDataWithBaseURL(null, summary, "text/html", "UTF-8", null);
		}
	}

	/**
	 * Starts the intent's channel only when nothing is running, meaning no web view and no playing
	 * player; otherwise it resumes an existing web view. M3U channels get their url settings
	 * applied before the room is built and the live starts.
	 */
	public void resumePlayback() {
		if (this.webView == null && (this.exoPlayer == null || !this.exoPlayer.isPlaying())) {
			Bundle b = this.getIntent().getExtras();

			// If the intent carries a live model, load it
			if (b != null && b.getString("LIVE_MODEL") != null) {
				this.liveModel = LiveModel.fromJson(b.getString("LIVE_MODEL"));
				if (!StringUtils.isEmpty(this.liveModel.getType()) && this.liveModel.getType().equals("M3U_MODEL")) {
					LiveModel.applyUrlSettings(getApplicationContext(), this.liveModel);
				}
				this.room = new RoomModel(this.liveModel.getIdLive() + "@conference.domainname", this.liveModel.getName(), this.liveModel.getName(), this.liveModel.getName(), 30, 1, false, this.liveModel.getIdLive());
				this.startLive();
			}

		} else {
			if (this.webView != null) {
				this.webView.onResume();
			}
		}
	}

	public void pausePlayer() {
		if (this.exoPlayer != null) {
			this.exoPlayer.w(false);
		}
	}

	/**
	 * If the player is playing while the app is in the background, playback is left running and
	 * SwipOutService is bound just long enough to show its foreground notification. Otherwise a
	 * web view is paused, or the player is released.
	 */
	private void exitPlayer() {
		m.a.a.a("Lana_test: NEW TEST: exitPlayer");
		if (this.exoPlayer != null && this.exoPlayer.isPlaying() && !MyApplication.isInForeground) {
			m.a.a.a("Lana_test: NEW TEST: exitPlayer run service");
			SettingsHelper.setNotificationTitle(this.getApplicationContext(), this.liveModel.getName());
			Context appContext = getApplicationContext();
			Intent intentService = new Intent(appContext, SwipOutService.class);
			ServiceConnection serviceConnection = new ServiceConnection() {
				public void onServiceConnected(ComponentName className, IBinder binder) {
					if (binder instanceof SwipOutBinder) {
						final SwipOutService swipOutService = ((SwipOutBinder) binder).getService();
						if (swipOutService != null) {
							swipOutService.showForegroundNotification();
						}
					}
					// Unbinding as soon as the notification is requested keeps the binding short;
					// the service is stopped in onResume.
					appContext.unbindService(this);
				}

				public void onServiceDisconnected(ComponentName name) {

				}

			};
			int flag = Context.BIND_AUTO_CREATE;
			appContext.bindService(intentService, serviceConnection, flag);
		} else {
			if (this.webView != null) {
				this.webView.onPause();
			} else {
				this.releasePlayer();
			}
		}
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		// AudioManager reports focus losses as zero or negative values and gains as positive ones.
		// The player takes precedence, and the web view is paused or resumed only when there is no
		// player.
		if (focusChange <= 0) {
			if (this.exoPlayer != null) {
				this.exoPlayer.w(false);
			} else if (this.webView != null) {
				this.webView.onPause();
			}
		} else {
			if (this.exoPlayer != null) {
				this.exoPlayer.w(true);
			} else if (this.webView != null) {
				this.webView.onResume();
			}
		}
	}

	private void updateOnlineUsers(ConnectionEvent connectionEvent) {
		if (this.onlineUsersView != null) {
			// The event value must be a decimal number; otherwise Long.parseLong throws
			// NumberFormatException.
			this.onlineUsersView.setText(ChatUtils.formatCompactNumber(Long.parseLong(connectionEvent.getValue())));
		}
	}

	@Override
	public void onDestroy() {
		m.a.a.a("Lana_test: onDestroy");
		if (this.adView != null) { this.adView.destroy(); }
        // Releases all playback state before audio focus is abandoned and the notification with id
        // 1 is cancelled.
        this.releasePlayer();
		NotificationHelper.cancelNotificationById(getApplicationContext(), 1);
		this.audioManager.abandonAudioFocus(this);
		super.onDestroy();
	}


	@Override
	public void onPause() {
		// The foreground flag is cleared before exitPlayer runs, so exitPlayer sees the app as
		// backgrounded and can keep a playing stream alive.
		MyApplication.isInForeground = false;
		if (this.adView != null) { this.adView.pause(); }
		// Up to SDK 23, playback is left and restored in onPause and onResume; above it, in onStop
		// and onStart.
		if (Util.SDK_INT <= 23) {
			exitPlayer();
		}
		if (PrefManager.isLoggedIn(getApplicationContext())) {
			ConnectXmpp.setForeground(getApplicationContext(), false);
		}
		super.onPause();
	}

    @Override
    public void onResume() {
        super.onResume();
        if (this.adView != null) { this.adView.resume(); }
		DialogNavigator.showUpdateDialog(this, getSupportFragmentManager());
		DialogNavigator.showLogoutDialog(this, getSupportFragmentManager());
		if (Util.SDK_INT <= 23) {
			resumePlayback();
		}
        // Back in view, so the service notification and the service itself are removed before the
        // foreground flag is set again.
        NotificationHelper.cancelAllNotifications(getApplicationContext());
        try {
			stopService(new Intent(getBaseContext(), SwipOutService.class));
		} catch (Exception ignore) {}
        MyApplication.isInForeground = true;
        if (PrefManager.isLoggedIn(getApplicationContext())) {
            ConnectXmpp.setForeground(getApplicationContext(), true);
            ConnectXmpp.connect(getApplicationContext());
        }
    }

	@Override
	public void onStart() {
		super.onStart();
		EventBus.getDefault().p(this);
		if (Util.SDK_INT > 23) {
			resumePlayback();
		}
	}

	@Override
	public void onStop() {
		EventBus.getDefault().r(this);
		if (Util.SDK_INT > 23) {
			exitPlayer();
		}
		super.onStop();
	}

	public void updateTitle(String name) {
		if (getSupportActionBar() != null) {
			getSupportActionBar().x(name);
		}
	}


    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(M3uDownloaded event) {
        // Runs on a background thread and acts only when the stored app state is not "FG". The
        // model is read again from the database and reloaded only if it differs and carries both a
        // url and an agent.
        if (!SettingsHelper.getAppState(getApplicationContext()).equals("FG")) {
            m.a.a.a("Lana_test: M3uDownloaded(Activity)");

            LiveModel liveNew = LiveDatabase
                    .getInstance(getApplicationContext())
                    .getLiveDao().getById(this.liveModel.getIdLive());

            if (!this.liveModel.equals(liveNew)) {
				m.a.a.a("Lana_test: M3uDownloaded(Activity): url changed");
				if (liveNew != null && !StringUtils.isEmpty(liveNew.getUrl()) &&
						!StringUtils.isEmpty(liveNew.getAgent())) {
					// liveModel is swapped and the player rebuilt on the UI thread, because views
					// are touched.
					this.runOnUiThread(() -> {
						this.liveModel = liveNew;
						this.reloadAfterUpdate();
					});
				}
            }
        }
    }

    @Subscribe
    public void onMessageEvent(NewPurchase event) {
        m.a.a.a("Lana_test: NewPurchase:");
        // hideAdsIfPremium touches views, so it is posted to the UI thread.
        runOnUiThread(this::hideAdsIfPremium);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(ConnectionEvent event) {
        if (!ChatUtils.isBlank(event.getEvent())) {
            if ("BROADCAST__ROOM_OCCUPANTS_UPDATED".equals(event.getEvent())) {
                // Only occupant updates for this channel's room, named with the same suffix
                // selectLive uses, update the counter.
                if (!StringUtils.isEmpty(event.getRoomName()) && event.getRoomName().equals(this.liveModel.getIdLive() + "@conference.domainname")) {
                    this.runOnUiThread(() -> this.updateOnlineUsers(event));
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(RefreshLiveByTopic refreshLive) {
        // Runs only for the current channel's type and topic. The loop stores the channel's
        // position in currentIndex for scrolling and reloads when the stored copy differs and has
        // a url and an agent.
        if (refreshLive.getType().equals(this.liveModel.getType()) && refreshLive.getTopic().equals(this.liveModel.getIdTopic())) {
            m.a.a.a("Lana_test: RefreshLiveByTopic(Activity)");

            ArrayList<LiveModel> live = (ArrayList<LiveModel>) LiveDatabase
                    .getInstance(getApplicationContext())
                    .getLiveDao().getByTopic(this.liveModel.getType(), this.liveModel.getTopicModel().getName());

            for(int i=0; i < live.size(); i++) {
                if (live.get(i).getIdLive().equals(this.liveModel.getIdLive())) {
					currentIndex = i;
                    if (!this.liveModel.equals(live.get(i))) {
                        m.a.a.a("Lana_test: RefreshLiveByTopic(Activity): url changed");
                        if (live.get(i) != null && !StringUtils.isEmpty(live.get(i).getUrl()) &&
                                !StringUtils.isEmpty(live.get(i).getAgent())) {
                            final LiveModel updated = live.get(i);
                            this.runOnUiThread(() -> {
                                this.liveModel = updated;
                                this.reloadAfterRefresh();
                            });
                        }
                    }
                }
            }
            // The adapter is refreshed with the new list and scrolled to currentIndex on the UI
            // thread; exceptions thrown while posting are ignored.
            if (this.liveAdapter != null && this.layoutManager != null) {
                try {
					this.runOnUiThread(() -> {
						this.liveAdapter.replaceItems(live);
						this.scrollToCurrent();
					});
				} catch (Throwable ignore) {}
            }
        }
    }

	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onMessageEvent(RefreshLiveFavourite refreshLive) {

		m.a.a.a("Lana_test: RefreshFavouriteLive(Activity)");

		// Acts only when the current channel was opened from the favourites topic. currentIndex is
		// not updated here, so the scroll uses the index last set by the topic handler, or 0.
		if (this.liveModel.getTopicModel().getName().equals(FavouriteChannelsFragment.favouriteChannelsTopic)) {

			ArrayList<LiveModel> live = (ArrayList<LiveModel>) LiveDatabase
					.getInstance(getApplicationContext())
					.getLiveDao().getFavourites();

			for (int i = 0; i < live.size(); i++) {
				if (live.get(i).getIdLive().equals(this.liveModel.getIdLive())) {
					if (!this.liveModel.equals(live.get(i))) {
						m.a.a.a("Lana_test: RefreshFavouriteLive(Activity): url changed");
						if (live.get(i) != null && !StringUtils.isEmpty(live.get(i).getUrl()) &&
								!StringUtils.isEmpty(live.get(i).getAgent())) {
							final LiveModel updated = live.get(i);
							this.runOnUiThread(() -> {
								this.liveModel = updated;
								this.reloadFavourite();
							});
						}
					}
				}
			}
			if (this.liveAdapter != null && this.layoutManager != null) {
				this.runOnUiThread(() -> {
					this.liveAdapter.replaceItems(live);
					this.scrollToFavourite();
				});
			}
		}
	}

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(RefreshLiveSingle refreshLive) {
    	if (refreshLive == null) { return; }

        // The adapter is updated for every single-channel refresh, even one for another channel;
        // the list refreshes only when updateItem reports a change.
        if (this.liveAdapter != null) {
			this.runOnUiThread(() -> {
				if (this.liveAdapter.updateItem(refreshLive.getModel())) this.notifyLiveChanged();
			});
		}

        // Playback restarts only for the current channel, when its data changed and it still has
        // both a url and an agent.
        if (!StringUtils.isEmpty(refreshLive.getModel().getIdLive()) &&
				refreshLive.getModel().getIdLive().equals(this.liveModel.getIdLive())) {
            if (!this.liveModel.equals(refreshLive.getModel())) {
				m.a.a.a("Lana_test: RefreshLiveSingle(Activity): Data changed");
                if (!StringUtils.isEmpty(refreshLive.getModel().getUrl()) &&
						!StringUtils.isEmpty(refreshLive.getModel().getAgent())) {
                    final LiveModel updated = refreshLive.getModel();
                    this.runOnUiThread(() -> {
                        this.liveModel = updated;
                        this.reloadSingle();
                    });
                }
            } else {
                m.a.a.a("Lana_test: RefreshLiveSingle(Activity): Data not changed");
            }
        }
    }

	@Subscribe
	public void onMessageEvent(RefreshSettings event) {
		m.a.a.a("Lana_test: RefreshSettings:");
		// The banner and dialogs touch views, so they run on the UI thread.
		runOnUiThread(this::refreshSettings);
	}

	/**
	 * Each reload rebuilds the backup list as well, because the new model may carry different
	 * backups.
	 */
	private void reloadSingle() {
		this.releasePlayer();
		this.playUrl(this.liveModel.getUrl(), this.liveModel.getAgent());
		this.setupBackupServers();
	}

	private void reloadFavourite() {
		this.releasePlayer();
		this.playUrl(this.liveModel.getUrl(), this.liveModel.getAgent());
		this.setupBackupServers();

	}

	/**
	 * Same positioning rule as showChannelAdapter: the entry before currentIndex, or 0 when
	 * currentIndex is 0.
	 */
	private void scrollToFavourite() {
		this.liveAdapter.refresh();
		if (this.currentIndex != 0) {
			this.layoutManager.I2(this.currentIndex - 1, 0);
		} else {
			this.layoutManager.I2(this.currentIndex, 0);
		}
	}

	private void reloadAfterRefresh() {
		this.releasePlayer();
		this.playUrl(this.liveModel.getUrl(), this.liveModel.getAgent());
		this.setupBackupServers();

	}

	private void notifyLiveChanged() {
		this.liveAdapter.refresh();
	}

	private void scrollToCurrent() {
			this.liveAdapter.refresh();
			if (this.currentIndex != 0) {
				this.layoutManager.I2(this.currentIndex - 1, 0);
			} else {
				this.layoutManager.I2(this.currentIndex, 0);
			}
	}

	private void reloadAfterUpdate() {
		this.releasePlayer();
		this.playUrl(this.liveModel.getUrl(), this.liveModel.getAgent());
		this.setupBackupServers();
	}

	private void refreshSettings() {
		AdManager.updateBanner(this, this, "ACTIVITY_LIVE");
		DialogNavigator.showUpdateDialog(this, getSupportFragmentManager());
		DialogNavigator.showLogoutDialog(this, getSupportFragmentManager());
	}

	private void hideAdsIfPremium() {
		// Both ad containers are hidden once any purchase is cached; nothing is shown again if
		// there is none.
		if (BillingCache.hasPurchases(getApplicationContext())) {
			findViewById(R.id.ad_scrollview).setVisibility(View.GONE);
			findViewById(R.id.banner_framelayout).setVisibility(View.GONE);
		}
	}
}
