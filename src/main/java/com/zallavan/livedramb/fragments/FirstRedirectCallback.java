/*
 * Handles the first step of a two-step stream redirect for a PlayerFragment. On "success" it
 * stores a DoubleRedirectRequest in the fragment's redirectLoader3 and sends it with the first
 * response's data, handing the answer to a DoubleRedirectCallback that reads this object's fields.
 * On any other result it restarts the player with the original URL and agent. The same
 * stale-response guard as the second step applies, checked against redirectLoader2.
 */
package com.zallavan.livedramb.fragments;

import com.zallavan.livedramb.network2.CustomRequest;
import com.zallavan.livedramb.network2.DoubleRedirectRequest;

import timber.log.Timber;

class FirstRedirectCallback implements CustomRequest.ResultCallback {
    final PlayerFragment playerFragment;
    /**
     * Live id the request was made for, compared with the fragment's current model.
     */
    final String liveId;
    /**
     * Original URL and agent, used as the fallback in both steps.
     */
    final String url;
    final String agent;

    FirstRedirectCallback(PlayerFragment playerFragment, String liveId, String url, String agent) {
        this.playerFragment = playerFragment;
        this.liveId = liveId;
        this.url = url;
        this.agent = agent;
    }

    @Override
    public void onResult(String result, String data) {
        Timber.d("Dev_test: LiveActivity: initializePlayer: KEY_DOUBLE_REDIRECT 1: data = %s", data);

        if (playerFragment.redirectLoader2 != null &&
                (playerFragment.model.getType().equals("SHOW_MODEL") ||
                        playerFragment.model.getIdLive().equals(liveId))) {

            if (result.equals("success")) {
                // Tag is the class name with the frame index appended, so each frame gets its own
                // name.
                playerFragment.redirectLoader3 = new DoubleRedirectRequest(playerFragment.getContext(), DoubleRedirectRequest.getClassName() + playerFragment.multyPlayerFrameIndex);
                playerFragment.redirectLoader3.sendRequest(playerFragment.model.getIdLive(), url, agent, data, new DoubleRedirectCallback(this));
            } else {
                playerFragment.releasePlayer();
                playerFragment.initializePlayer(url, agent);
            }
        }
    }
}
