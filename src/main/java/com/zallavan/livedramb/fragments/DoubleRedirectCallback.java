/*
 * Finishes a two-step stream redirect. When the second request answers, it restarts the fragment's
 * player with the URL and agent parsed from the response, or with the first step's original URL
 * and agent if the result is not "success". Answers are dropped when redirectLoader3 is null or
 * the fragment's model has moved to another live id, unless the model type is "SHOW_MODEL".
 */
package com.zallavan.livedramb.fragments;

import com.zallavan.livedramb.models.data.LiveModel;
import com.zallavan.livedramb.network2.DoubleRedirectRequest;

import timber.log.Timber;

class DoubleRedirectCallback implements DoubleRedirectRequest.ResponseCallback {
    /**
     * Source of the fragment, the live id and the fallback URL and agent.
     */
    final FirstRedirectCallback firstCallback;

    DoubleRedirectCallback(FirstRedirectCallback firstCallback) {
        this.firstCallback = firstCallback;
    }

    @Override
    public void onResult(String result, String data) {
        Timber.d("Dev_test: LiveActivity: initializePlayer: KEY_DOUBLE_REDIRECT 2: data = %s", data);

        // A "SHOW_MODEL" model skips the live-id match.
        if (firstCallback.playerFragment.redirectLoader3 != null &&
                (firstCallback.playerFragment.model.getType().equals("SHOW_MODEL") ||
                        firstCallback.playerFragment.model.getIdLive().equals(firstCallback.liveId))) {

            if (result.equals("success")) {
                firstCallback.playerFragment.releasePlayer();
                // Both URL and agent come from the same JSON in data.
                firstCallback.playerFragment.initializePlayer(LiveModel.fromJson(data).getUrl(), LiveModel.fromJson(data).getAgent());
            } else {
                firstCallback.playerFragment.releasePlayer();
                firstCallback.playerFragment.initializePlayer(firstCallback.url, firstCallback.agent);
            }
        }
    }
}
