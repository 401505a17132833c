/*
 * Lets the user activate the app in one of three ways, each in its own expandable panel: an FG
 * code, a direct M3U playlist URL, or Xtream credentials that are turned into a playlist request
 * URL. The FG path sends the code through ActivationRequest and handles the answer in its
 * callback. The M3U and Xtream paths start ChannelSync and then wait for an M3uDownloaded event on
 * the EventBus, which the fragment receives only between onStart and onStop. Those two paths store
 * url, name and isXtream in fields before the fetch, and onMessageEvent reads them back to save
 * the chosen activation. One shared progress dialog is shown while a request runs and is dismissed
 * when the result arrives.
 */
package com.zallavan.livedramb.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.github.florent37.expansionpanel.ExpansionHeader;
import com.github.florent37.expansionpanel.ExpansionLayout;
import com.zallavan.livedramb.M3uPlayer.model.XtreamModel;
import com.zallavan.livedramb.M3uPlayer.model.event.M3uDownloaded;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.activities.StartActivity;
import com.zallavan.livedramb.network2.ActivationRequest;
import com.zallavan.livedramb.models.data.FGModel;
import com.zallavan.livedramb.m3u.loader.ChannelSync;
import com.zallavan.livedramb.auth.AuthenticationDialog;
import com.zallavan.livedramb.util.EventTracker;
import com.zallavan.livedramb.util.KeyboardUtils;
import com.zallavan.livedramb.util.Navigator;
import com.zallavan.livedramb.util.NetworkUtils;
import com.zallavan.livedramb.util.RequestManager;
import com.zallavan.livedramb.util.SettingsStore;

import timber.log.Timber;

import org.greenrobot.eventbus.EventBus;

public class ActivateFragment extends Fragment {

    /**
     * Single progress dialog shared by all activation paths; dismissProgressDialog sets it back to
     * null so the next showProgressDialog call builds a new one.
     */
    private SweetAlertDialog progressDialog;
    private EditText fgEditText;
    private EditText m3uUrlEditText;

    /**
     * Name and playlist URL of the pending M3U or Xtream activation. They are written just before
     * ChannelSync starts and read by onMessageEvent to build the saved XtreamModel.
     */
    private String name;
    private String url;

    private ExpansionLayout m3uLayout;
    private ExpansionLayout xtreamLayout;

    private EditText usernameEditText;
    private EditText passwordEditText;
    private EditText serverEditText;
    private EditText agentEditText;
    private Button actionButton;

    private ExpansionHeader fgHeader;
    private ExpansionHeader xtreamHeader;
    private ExpansionHeader m3uHeader;
    private ExpansionLayout fgLayout;
    /**
     * Set by the button that started the activation; onMessageEvent uses it to store the
     * activation type as Xtream or M3uUrl.
     */
    private boolean isXtream = false;


    private void showProgressDialog() {
        if (getActivity() == null) {
            return;
        }

        // Only one dialog exists at a time, so a second call while one is up does nothing.
        if (progressDialog == null) {
            try {
                progressDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
                progressDialog.getProgressHelper().setBarColor(R.color.colorPrimary);
                progressDialog.getProgressHelper().setRimColor(R.color.black);
                progressDialog.setTitleText(getResources().getString(R.string.message_Verifying));
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Throwable e) {
                Timber.d("lana_test: ActivateFragment: error = %s", e.getMessage());
            }
        }
    }

    /**
     * Checks the FG code and connectivity, then sends the code through ActivationRequest. An empty
     * field returns silently, and being offline shows a toast instead of sending.
     */
    private void activateFg() {
        if (getContext() == null || getActivity() == null) {
            return;
        }

        if (fgEditText.getText().toString().isEmpty()) {
            return;
        }

        if (!NetworkUtils.isOnline(getContext())) {
            Toast.makeText(getContext(), getResources().getString(R.string.message_no_internet), Toast.LENGTH_LONG).show();
            return;
        }
        showProgressDialog();
        EventTracker.track(getContext(), "ACTIVATE_FG", fgEditText.getText().toString());
        final ActivationRequest activationRequest = new ActivationRequest(getContext(), ActivationRequest.getTagName());
        activationRequest.sendActivation(fgEditText.getText().toString(), new ActivationRequest.ActivationCallback() {
            @Override
            public void onResult(String act, String message, String fg) {
                // The callback can run after the fragment has detached, so a missing context or
                // activity drops the result.
                if (getContext() == null || getActivity() == null) {
                    return;
                }

                // On success the stored settings are wiped first so nothing from a previous
                // activation remains. The FG type and code are then saved, and StartActivity
                // replaces the hosting activity.
                if (act.equals("success")) {
                    dismissProgressDialog();

                    SettingsStore.clear(getContext());
                    SettingsStore.setActivationType(getContext(), "FG");
                    SettingsStore.saveFgModel(getContext(), new FGModel(fgEditText.getText().toString()));
                    Intent intent = new Intent(getContext(), StartActivity.class);
                    startActivity(intent);
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                } else {
                    // On failure the message from the activation response is shown and the dialog
                    // closes, leaving the field for another try.
                    Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                    dismissProgressDialog();
                }
            }
        });
    }

    /**
     * Unlike the FG path, nothing is handled here after the fetch starts; the outcome arrives
     * later as an M3uDownloaded event.
     */
    private void activateM3uUrl() {
        if (getContext() == null || getActivity() == null) {
            return;
        }

        if (m3uUrlEditText.getText().toString().isEmpty()) {
            return;
        }

        if (!NetworkUtils.isOnline(getContext())) {
            Toast.makeText(getContext(), getResources().getString(R.string.message_no_internet), Toast.LENGTH_LONG).show();
            return;
        }
        showProgressDialog();
        EventTracker.track(getContext(), "ACTIVATE_M3uUrl", m3uUrlEditText.getText().toString());
        name = "shai";
        url = m3uUrlEditText.getText().toString();

        if (!url.startsWith("http")) {
            url = "http://" + url;
        }

        final ChannelSync channelSync = new ChannelSync(getContext(), ChannelSync.getClassName());
        channelSync.fetchPlaylist(url);
    }

    /**
     * Username, password and server must all be filled in. The agent field is optional and falls
     * back to the same default name as the M3U path.
     */
    private void activateXtream() {
        if (getContext() == null || getActivity() == null ||
                usernameEditText.getText().toString().isEmpty() ||
                passwordEditText.getText().toString().isEmpty() ||
                serverEditText.getText().toString().isEmpty()) {
            return;
        }

        if (!agentEditText.getText().toString().isEmpty()) {
            name = agentEditText.getText().toString();
        } else {
            name = "shai";
        }

        if (!NetworkUtils.isOnline(getContext())) {
            Toast.makeText(getContext(), getResources().getString(R.string.message_no_internet), Toast.LENGTH_LONG).show();
            return;
        }
        showProgressDialog();
        String srv = serverEditText.getText().toString();
        if (!srv.startsWith("http")) {
            srv = "http://" + srv;
        }

        if (srv.endsWith("/")) {
            srv = srv.substring(0, srv.length() - 1);
        }

        // The server and username are sent as query parameters of a fixed playlist API endpoint,
        // and the password is added in a second step. The full URL is what ChannelSync downloads
        // and what gets saved on success.
        String baseUrl = "https://playlist-api.example/android/androidApi.php?url=" + srv + "/&mode=live&username=" + usernameEditText.getText().toString();
        url = baseUrl + "&password=" + passwordEditText.getText().toString();
        // The password is kept out of the tracked event
        EventTracker.track(getContext(), "ACTIVATE_XTREAM", baseUrl + "---" + name);

        final ChannelSync channelSync = new ChannelSync(getContext(), ChannelSync.getClassName());
        channelSync.fetchPlaylist(url);
    }


    /**
     * Does nothing when no dialog is showing. Otherwise it closes the dialog and clears the field
     * so showProgressDialog can build a new one.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.hide();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activate, container, false);
        // Input fields and button handlers are wired only when the fragment is attached to an
        // activity; the expansion panels below are wired either way.
        if (getActivity() != null && getContext() != null) {
            fgEditText = view.findViewById(R.id.edittext_fg);
            fgEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Runs on every edit. Only an exact match of the whole field against the fixed
                    // code triggers activation; a partial or longer entry does nothing.
                    if (getContext() == null) {
                        return;
                    }

                    // This code activates as soon as it is typed, without pressing the button
                    if (!fgEditText.getText().toString().equals("202122")) {
                        return;
                    }

                    activateFg();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });


            view.findViewById(R.id.button_activate_fg).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each activate button sets isXtream before starting so onMessageEvent records
                    // the right activation type.
                    isXtream = false;
                    activateFg();
                }
            });

            m3uUrlEditText = view.findViewById(R.id.edittext_m3u_url);

            view.findViewById(R.id.button_activate_m3u_url).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isXtream = false;
                    activateM3uUrl();
                }
            });

            usernameEditText = view.findViewById(R.id.edittext_xtream_username);
            passwordEditText = view.findViewById(R.id.edittext_xtream_password);
            serverEditText = view.findViewById(R.id.edittext_xtream_server);
            agentEditText = view.findViewById(R.id.edittext_xtream_agent);

            view.findViewById(R.id.button_activate_xtream).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isXtream = true;
                    activateXtream();
                }
            });

            actionButton = view.findViewById(R.id.btn_action);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (getActivity() == null) {
                        return;
                    }

                    // Opens the authentication dialog as an alternative to the three panels,
                    // tagged with the host activity's class name.
                    AuthenticationDialog authenticationDialog = AuthenticationDialog.newInstance(getContext(), true, true);
                    authenticationDialog.show(getActivity().getSupportFragmentManager(), getActivity().getClass().getSimpleName());
                }
            });
        }

        fgHeader = view.findViewById(R.id.expansionHeader1);
        m3uHeader = view.findViewById(R.id.expansionHeader2);
        xtreamHeader = view.findViewById(R.id.expansionHeader3);

        fgLayout = view.findViewById(R.id.expansionLayout);
        m3uLayout = view.findViewById(R.id.expansionLayout2);
        xtreamLayout = view.findViewById(R.id.expansionLayout3);

        // Expanding a panel moves focus into its first field and points the header's down focus
        // there. Collapsing points down to the next header instead and hides the keyboard, so
        // directional focus moves only through visible views.
        fgLayout.addListener(new ExpansionLayout.Listener() {
            @Override
            public void onExpansionChanged(ExpansionLayout panel, boolean expanded) {
                if (expanded) {
                    fgEditText.requestFocus();
                    fgHeader.setNextFocusDownId(R.id.edittext_fg);
                    KeyboardUtils.showKeyboardIfFocused(getActivity());
                } else {
                    fgHeader.setNextFocusDownId(R.id.expansionHeader2);
                    KeyboardUtils.hideKeyboard(getActivity());
                }

            }
        });

        m3uLayout.addListener(new ExpansionLayout.Listener() {
            @Override
            public void onExpansionChanged(ExpansionLayout panel, boolean expanded) {
                if (expanded) {
                    m3uUrlEditText.requestFocus();
                    m3uHeader.setNextFocusDownId(R.id.edittext_m3u_url);
                    KeyboardUtils.showKeyboardIfFocused(getActivity());
                } else {
                    m3uHeader.setNextFocusDownId(R.id.expansionHeader3);
                    KeyboardUtils.hideKeyboard(getActivity());
                }
            }
        });

        // The up target is recomputed each time the header gains focus. With the FG panel
        // expanded, up goes to its activate button; otherwise it goes to the FG header.
        m3uHeader.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    if (fgLayout.isExpanded()) {
                        m3uHeader.setNextFocusUpId(R.id.button_activate_fg);
                    } else {
                        m3uHeader.setNextFocusUpId(R.id.expansionHeader1);
                    }
                }
            }
        });

        xtreamLayout.addListener(new ExpansionLayout.Listener() {
            @Override
            public void onExpansionChanged(ExpansionLayout panel, boolean expanded) {
                if (expanded) {
                    usernameEditText.requestFocus();
                    xtreamHeader.setNextFocusDownId(R.id.edittext_xtream_username);
                    KeyboardUtils.showKeyboardIfFocused(getActivity());
                } else {
                    xtreamHeader.setNextFocusDownId(R.id.btn_action);
                    KeyboardUtils.hideKeyboard(getActivity());
                }
            }
        });

        // Same rule one panel lower: up goes to the M3U activate button only while the M3U panel
        // is expanded.
        xtreamHeader.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    if (m3uLayout.isExpanded()) {
                        xtreamHeader.setNextFocusUpId(R.id.button_activate_m3u_url);
                    } else {
                        xtreamHeader.setNextFocusUpId(R.id.expansionHeader2);
                    }
                }
            }
        });

        // Up from the action button goes to the Xtream activate button only while the Xtream panel
        // is open; otherwise it goes to the Xtream header.
        actionButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    if (xtreamLayout.isExpanded()) {
                        actionButton.setNextFocusUpId(R.id.button_activate_xtream);
                    } else {
                        actionButton.setNextFocusUpId(R.id.expansionHeader3);
                    }
                }
            }
        });

        return view;
    }

    // Called when an M3uDownloaded event is posted; the result is handled on the UI thread
    @org.greenrobot.eventbus.Subscribe
    public void onMessageEvent(M3uDownloaded m3uDownloaded) {
        // Events can arrive after the fragment has detached; these checks drop them.
        if (getActivity() == null || getContext() == null) {
            return;
        }

        getActivity().runOnUiThread(() -> {
            if (m3uDownloaded.isSuccess()) {
                dismissProgressDialog();

                SettingsStore.clear(getContext());
                // Both M3U and Xtream results are saved as an XtreamModel built from the url and
                // name fields set by the activate method that started this download.
                if (isXtream) {
                    SettingsStore.setActivationType(getContext(), "Xtream");
                } else {
                    SettingsStore.setActivationType(getContext(), "M3uUrl");
                }

                SettingsStore.saveXtreamModel(getContext(), new XtreamModel(url, name, true, false));
                Toast.makeText(getContext(), m3uDownloaded.getMessage(), Toast.LENGTH_LONG).show();
                Navigator.openStart(getContext(), getActivity());
            } else {
                Toast.makeText(getContext(), m3uDownloaded.getMessage(), Toast.LENGTH_LONG).show();
                dismissProgressDialog();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means events are delivered only while the
        // fragment is started, so a download that finishes while it is stopped is not handled
        // here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Asks RequestManager to cancel the requests queued under ActivationRequest's tag before
        // unregistering from the bus.
        RequestManager.getInstance(getContext()).cancelPendingRequests(ActivationRequest.getTagName());
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
