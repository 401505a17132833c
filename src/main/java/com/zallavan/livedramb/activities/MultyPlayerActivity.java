/*
 * Shows a full-screen grid of 2 to 5 player tiles, chosen by the integer "KEY_DATA" extra, and
 * opens a multi-player dialog when a tile is tapped. Each tile click passes its own view id to
 * DialogLauncher, with "tv" when the stored activation type is "FG" and "M3U_MODEL" otherwise. The
 * activity listens on the default EventBus only between onStart and onStop. A
 * CloseLiveFragmentDialog event makes the chosen tile unfocusable and re-enters full screen.
 */
package com.zallavan.livedramb.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.zallavan.livedramb.R;
import com.zallavan.livedramb.dialogs2.DialogLauncher;
import com.zallavan.livedramb.util.SettingsStore;
import com.zallavan.livedramb.models.event.CloseLiveFragmentDialog;
import com.zallavan.livedramb.util.WindowUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MultyPlayerActivity extends AppCompatActivity  {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("KEY_DATA")) {
                // Without the extra, or with a count other than 2 to 5, no content view is set and
                // the screen stays empty.
                inflatePlayerLayout(extras.getInt("KEY_DATA"));
            }
        }
    }

    private void inflatePlayerLayout(int playersNo) {
        // Counts 2 to 4 share one layout and hide what they don't use: 2 hides row_container_2 and
        // binds player1 and player2; 3 hides container_2 and binds player1, player3 and player4.
        // Count 5 has its own layout.
        switch (playersNo) {
            case 2:
                setContentView(R.layout.activity_multy_player);
                WindowUtils.enterFullScreen(getWindow());
                bindPlayerClick(R.id.player1);
                bindPlayerClick(R.id.player2);
                findViewById(R.id.row_container_2).setVisibility(View.GONE);
                break;
            case 3:
                setContentView(R.layout.activity_multy_player);
                WindowUtils.enterFullScreen(getWindow());
                bindPlayerClick(R.id.player1);
                bindPlayerClick(R.id.player3);
                bindPlayerClick(R.id.player4);
                findViewById(R.id.container_2).setVisibility(View.GONE);
                break;
            case 4:
                setContentView(R.layout.activity_multy_player);
                WindowUtils.enterFullScreen(getWindow());
                bindPlayerClick(R.id.player1);
                bindPlayerClick(R.id.player2);
                bindPlayerClick(R.id.player3);
                bindPlayerClick(R.id.player4);
                break;
            case 5:
                setContentView(R.layout.activity_multy_player_5);
                WindowUtils.enterFullScreen(getWindow());
                bindPlayerClick(R.id.player1);
                bindPlayerClick(R.id.player2);
                bindPlayerClick(R.id.player3);
                bindPlayerClick(R.id.player4);
                bindPlayerClick(R.id.player5);
                break;
            default:
                break;
        }
    }

    private void bindPlayerClick(int viewId) {
        // The id must exist in the current layout; if findViewById returns null,
        // setOnClickListener throws.
        View view = findViewById(viewId);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activation type is read on every click, so a settings change applies to the
                // next tap; the stored value must not be null or equals throws.
                if (SettingsStore.getActivationType(getApplicationContext()).equals("FG")) {
                    // The tile's own view id goes to the dialog; applyDialogFocus later uses the
                    // event's getPlayerId() as a view id in this same layout.
                    DialogLauncher.showMultiPlayerDialog(MultyPlayerActivity.this, "tv",
                            viewId, getSupportFragmentManager());
                } else {
                    DialogLauncher.showMultiPlayerDialog(MultyPlayerActivity.this, "M3U_MODEL",
                            viewId, getSupportFragmentManager());
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so events posted while the activity is stopped are not
        // received.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onMessageEvent(final CloseLiveFragmentDialog event) {
        // A plain @Subscribe delivers on the posting thread, which may not be the main thread, so
        // the view changes are moved to the UI thread.
        runOnUiThread(() -> applyDialogFocus(event));
    }

    private void applyDialogFocus(CloseLiveFragmentDialog event) {
        // Focus is removed only when the event reports a choice; full screen is re-entered in both
        // cases.
        if (event.isChoosed()) {
            findViewById(event.getPlayerId()).setFocusable(false);
            findViewById(event.getPlayerId()).setFocusableInTouchMode(false);
        }
        WindowUtils.enterFullScreen(getWindow());
    }
}
