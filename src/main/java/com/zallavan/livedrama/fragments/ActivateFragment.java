/*
 * Lets the user activate playback in one of three ways and, on success, stores the chosen login
 * and opens the start screen. An FG code is checked through an ActivateRequest callback. An M3U
 * URL or Xtream account is fetched by a ChannelListLoader, and its result comes back as an
 * M3uDownloaded event. Fields currentUrl, userAgent and isXtream are written when an activation
 * starts and read when that event is handled. Because of this, the event path only completes while
 * the fragment is registered, between onStart and onStop.
 */
package com.zallavan.livedrama.fragments;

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
import com.zallavan.livedrama.M3uPlayer.model.XtreamModel;
import com.zallavan.livedrama.M3uPlayer.model.event.M3uDownloaded;
import com.zallavan.livedrama.activities.StartActivity;
import com.zallavan.livedrama.channel.ChannelListLoader;
import com.zallavan.livedrama.chat.sync.ActivateRequest;
import com.zallavan.livedrama.helper.EventTracker;
import com.zallavan.livedrama.helper.KeyboardUtils;
import com.zallavan.livedrama.helper.Navigator;
import com.zallavan.livedrama.helper.NetworkUtils;
import com.zallavan.livedrama.helper.RequestQueueManager;
import com.zallavan.livedrama.helper.SettingsHelper;
import com.zallavan.livedrama.models.data.FGModel;
import com.zallavan.livedrama.auth.AuthenticationDialog;
import com.zallavan.livedramb.R;

import logging.debug.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ActivateFragment extends Fragment {
  /**
   * The URL of the pending playlist fetch, set just before fetchChannels. handleM3uDownloaded
   * saves whatever it holds when the event arrives, so a second activation started before the
   * first finishes replaces it.
   */
  private String currentUrl;
  /**
   * User agent saved alongside currentUrl on success; the Xtream agent field overrides the fixed
   * default, and the M3U path always uses the default.
   */
  private String userAgent;
  private ExpansionLayout fgLayout;
  private ExpansionHeader fgHeader;
  private EditText fgEditText;

  private ExpansionLayout m3uUrlLayout;
  private ExpansionHeader m3uUrlHeader;
  private EditText m3uUrlEditText;

  private ExpansionLayout xtreamLayout;
  private ExpansionHeader xtreamHeader;
  private EditText xtreamUsernameEditText;
  private EditText xtreamPasswordEditText;
  private EditText xtreamServerEditText;
  private EditText xtreamAgentEditText;
  private Button actionButton;

  private SweetAlertDialog progressDialog;
  /**
   * Set by the M3U and Xtream button handlers before they start a fetch, and read only by
   * handleM3uDownloaded to pick the saved login type "Xtream" or "M3uUrl".
   */
  private boolean isXtream = false;

  /**
   * Creates a dialog only when none is held, so repeated calls while one is open show no second
   * dialog; dismissProgressDialog clears the field so the next call builds a new one.
   */
  private void showProgressDialog() {
    if (getActivity() == null) {
      return;
    }

    if (progressDialog == null) {
      try {
        // 5 is the progress dialog type
        progressDialog = new SweetAlertDialog(getActivity(), 5);
        progressDialog.j().a(R.color.colorPrimary);
        progressDialog.j().c(R.color.black);
        progressDialog.t(getResources().getString(R.string.message_Verifying));
        progressDialog.setCancelable(false);
        progressDialog.show();
      } catch (Throwable error) {
        Logger.log("lana_test: ActivateFragment: error = %s", error.getMessage());
      }
    }
  }

  /**
   * Returns quietly on an empty code, shows a toast when offline, and otherwise shows the dialog
   * and sends the code. Success or failure is decided only inside the callback.
   */
  private void activateFg() {
    if ((getContext() == null) || (getActivity() == null)) {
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
    EventTracker.logEvent(getContext(), "ACTIVATE_FG", fgEditText.getText().toString());
    ActivateRequest activateRequest = new ActivateRequest(getContext(), ActivateRequest.getClassName());
    activateRequest.activate(fgEditText.getText().toString(), new ActivateRequest.ActivateCallback() {
      @Override
      public void onResult(String result, String message, String error) {
        // The callback can run after the fragment has left its activity, so nothing is touched
        // once the context or activity is gone.
        if ((getContext() == null) || (getActivity() == null)) {
          return;
        }

        // Only the exact result "success" activates; any other result shows the returned message
        // and closes the dialog.
        if (result.equals("success")) {
          dismissProgressDialog();
          // Stored login data is cleared first, then the FG type and code are written, so only the
          // FG login remains stored.
          SettingsHelper.clearLoginData(getContext());
          SettingsHelper.saveLoginType(getContext(), "FG");
          // The code is read from the field again here, so the saved value is what the field holds
          // when the callback runs.
          SettingsHelper.saveFgModel(getContext(), new FGModel(fgEditText.getText().toString()));

          Intent nextActivity = new Intent(getContext(), StartActivity.class);
          startActivity(nextActivity);
          if (getActivity() != null) {
            getActivity().finish();
          }
        } else {
          Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
          dismissProgressDialog();
        }
      }
    });
  }

  /**
   * Gives no direct result: success or failure comes back through onMessageEvent as an
   * M3uDownloaded event.
   */
  private void activateM3uUrl() {
    if ((getContext() == null) || (getActivity() == null)) {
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
    EventTracker.logEvent(getContext(), "ACTIVATE_M3uUrl", m3uUrlEditText.getText().toString());
    userAgent = "shai";
    currentUrl = m3uUrlEditText.getText().toString();

    if (!currentUrl.startsWith("http")) {
      currentUrl = "http://" + currentUrl;
    }

    ChannelListLoader channelListLoader = new ChannelListLoader(getContext(), ChannelListLoader.getDefaultTag());
    channelListLoader.fetchChannels(currentUrl);
  }

  private void activateXtream() {
    if ((getContext() == null) || (getActivity() == null) ||
        xtreamUsernameEditText.getText().toString().isEmpty() ||
        xtreamPasswordEditText.getText().toString().isEmpty() ||
        xtreamServerEditText.getText().toString().isEmpty()) {
      return;
    }

    // The agent is chosen before the online check, so userAgent is updated even when the method
    // then stops for lack of a network.
    if (!xtreamAgentEditText.getText().toString().isEmpty()) {
      userAgent = xtreamAgentEditText.getText().toString();
    } else {
      userAgent = "shai";
    }

    if (!NetworkUtils.isOnline(getContext())) {
      Toast.makeText(getContext(), getResources().getString(R.string.message_no_internet), Toast.LENGTH_LONG).show();
      return;
    }

    showProgressDialog();

    String server = xtreamServerEditText.getText().toString();
    if (!server.startsWith("http")) {
      server = "http://" + server;
    }

    if (server.endsWith("/")) {
      server = server.substring(0, server.length() - 1);
    }

    // The Xtream server is queried through a proxy script that returns the live channel list
    String accountUrl =
        "https://api.example/android/androidApi.php?url=" + server + "/&mode=live" + "&username=" + xtreamUsernameEditText.getText().toString();
    // Only currentUrl carries the password; the tracked event below logs accountUrl together with
    // the agent.
    currentUrl = accountUrl + "&password=" + xtreamPasswordEditText.getText().toString();

    EventTracker.logEvent(getContext(), "ACTIVATE_XTREAM", accountUrl + "---" + userAgent);
    ChannelListLoader channelListLoader = new ChannelListLoader(getContext(), ChannelListLoader.getDefaultTag());
    channelListLoader.fetchChannels(currentUrl);
  }

  /**
   * Acts only on a dialog that is showing; the field is then nulled so showProgressDialog will
   * create a fresh one.
   */
  private void dismissProgressDialog() {
    if ((progressDialog != null) && (progressDialog.isShowing())) {
      progressDialog.hide();
      progressDialog.dismiss();
      progressDialog = null;
    }
  }

  /**
   * Shared by the M3U and Xtream paths. Both save an XtreamModel built from currentUrl and
   * userAgent, and isXtream chooses which login type is recorded. On failure only the message is
   * shown, and saved login data is left untouched.
   */
  private void handleM3uDownloaded(M3uDownloaded playlistDownloaded) {
    if (playlistDownloaded.isSuccess()) {
      dismissProgressDialog();
      SettingsHelper.clearLoginData(getContext());

      if (isXtream) {
        SettingsHelper.saveLoginType(getContext(), "Xtream");
      } else {
        SettingsHelper.saveLoginType(getContext(), "M3uUrl");
      }
      SettingsHelper.saveXtreamModel(getContext(), new XtreamModel(currentUrl, userAgent, true, false));

      Toast.makeText(getContext(), playlistDownloaded.getMessage(), Toast.LENGTH_LONG).show();
      Navigator.goToStart(getContext(), getActivity());
    } else {
      Toast.makeText(getContext(), playlistDownloaded.getMessage(), Toast.LENGTH_LONG).show();
      dismissProgressDialog();
    }
  }

  /**
   * The input fields, buttons and actionButton are bound only when activity and context exist. The
   * expansion headers and layouts are looked up regardless.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_activate, container, false);
    if ((getActivity() != null) && (getContext() != null)) {
      fgEditText = view.findViewById(R.id.edittext_fg);
      fgEditText.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
          if (getContext() == null) {
            return;
          }

          // This fixed code activates as soon as it is typed
          if (!fgEditText.getText().toString().equals("202122")) {
            return;
          }

          // Runs on every edit that makes the field equal the fixed code. This path leaves
          // isXtream unchanged, which the FG flow never reads.
          activateFg();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
      });

      view.findViewById(R.id.button_activate_fg).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View clicked) {
          isXtream = false;
          activateFg();
        }
      });

      m3uUrlEditText = view.findViewById(R.id.edittext_m3u_url);
      view.findViewById(R.id.button_activate_m3u_url).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View clicked) {
          isXtream = false;
          activateM3uUrl();
        }
      });

      xtreamUsernameEditText = view.findViewById(R.id.edittext_xtream_username);
      xtreamPasswordEditText = view.findViewById(R.id.edittext_xtream_password);
      xtreamServerEditText = view.findViewById(R.id.edittext_xtream_server);
      xtreamAgentEditText = view.findViewById(R.id.edittext_xtream_agent);

      view.findViewById(R.id.button_activate_xtream).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View clicked) {
          isXtream = true;
          activateXtream();
        }
      });

      actionButton = view.findViewById(R.id.btn_action);
      actionButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View clicked) {
          if (getActivity() == null) {
            return;
          }

          // Opens the AuthenticationDialog on the activity's fragment manager, using the
          // activity's simple class name as the tag.
          AuthenticationDialog.newInstance(getContext(), true, true).show(getActivity().getSupportFragmentManager(),
              getActivity().getClass().getSimpleName());
        }
      });
    }

    fgHeader = view.findViewById(R.id.expansionHeader1);
    m3uUrlHeader = view.findViewById(R.id.expansionHeader2);
    xtreamHeader = view.findViewById(R.id.expansionHeader3);

    fgLayout = view.findViewById(R.id.expansionLayout);
    m3uUrlLayout = view.findViewById(R.id.expansionLayout2);
    xtreamLayout = view.findViewById(R.id.expansionLayout3);

    // Expanding a panel moves focus into its first field and points the header's down-focus at it.
    // Collapsing it points down-focus at the next header, so D-pad navigation runs header1,
    // header2, header3, btn_action when all panels are closed.
    fgLayout.X(new ExpansionLayout.g_2() {
      @Override
      public void a(ExpansionLayout layout, boolean expanded) {
        if (expanded) {
          fgEditText.requestFocus();
          fgHeader.setNextFocusDownId(R.id.edittext_fg);
          KeyboardUtils.toggleKeyboardIfFocused(getActivity());
        } else {
          fgHeader.setNextFocusDownId(R.id.expansionHeader2);
          KeyboardUtils.hideKeyboard(getActivity());
        }
      }
    });

    m3uUrlLayout.X(new ExpansionLayout.g_2() {
      @Override
      public void a(ExpansionLayout layout, boolean expanded) {
        if (expanded) {
          m3uUrlEditText.requestFocus();
          m3uUrlHeader.setNextFocusDownId(R.id.edittext_m3u_url);
          KeyboardUtils.toggleKeyboardIfFocused(getActivity());
        } else {
          m3uUrlHeader.setNextFocusDownId(R.id.expansionHeader3);
          KeyboardUtils.hideKeyboard(getActivity());
        }
      }
    });

    // Up-focus from the second header goes to the FG activate button when fgLayout.d0() is true,
    // and to the first header otherwise. This mirrors the down-focus chain set above.
    m3uUrlHeader.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          if (fgLayout.d0()) {
            m3uUrlHeader.setNextFocusUpId(R.id.button_activate_fg);
          } else {
            m3uUrlHeader.setNextFocusUpId(R.id.expansionHeader1);
          }
        }
      }
    });

    xtreamLayout.X(new ExpansionLayout.g_2() {
      @Override
      public void a(ExpansionLayout layout, boolean expanded) {
        if (expanded) {
          xtreamUsernameEditText.requestFocus();
          xtreamHeader.setNextFocusDownId(R.id.edittext_xtream_username);
          KeyboardUtils.toggleKeyboardIfFocused(getActivity());
        } else {
          xtreamHeader.setNextFocusDownId(R.id.btn_action);
          KeyboardUtils.hideKeyboard(getActivity());
        }
      }
    });

    // Same rule one panel later: up from the Xtream header goes to the M3U activate button or to
    // the second header, depending on m3uUrlLayout.d0().
    xtreamHeader.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          if (m3uUrlLayout.d0()) {
            xtreamHeader.setNextFocusUpId(R.id.button_activate_m3u_url);
          } else {
            xtreamHeader.setNextFocusUpId(R.id.expansionHeader2);
          }
        }
      }
    });

    // Closes the chain: up from the action button goes to the Xtream activate button or to the
    // Xtream header.
    actionButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          if (xtreamLayout.d0()) {
            actionButton.setNextFocusUpId(R.id.button_activate_xtream);
          } else {
            actionButton.setNextFocusUpId(R.id.expansionHeader3);
          }
        }
      }
    });

    return view;
  }

  @Subscribe
  public void onMessageEvent(M3uDownloaded playlistDownloaded) {
    // Events that arrive while detached are dropped, so the progress dialog stays as it is.
    if ((getActivity() == null) || (getContext() == null)) {
      return;
    }

    // With a plain @Subscribe, EventBus calls this on the posting thread, so the handler is moved
    // to the UI thread before it shows toasts and touches the dialog.
    getActivity().runOnUiThread(() -> handleM3uDownloaded(playlistDownloaded));
  }

  @Override
  public void onStart() {
    super.onStart();
    // Registers this fragment for M3uDownloaded events; it is paired with the unregister call in
    // onStop.
    EventBus.c().p(this);
  }

  @Override
  public void onStop() {
    // Pending requests tagged with the ActivateRequest class name are cancelled when the fragment
    // stops, before it unregisters from events.
    RequestQueueManager.getInstance(getContext()).cancelRequestsByTag(ActivateRequest.getClassName());
    EventBus.c().r(this);
    super.onStop();
  }
}
