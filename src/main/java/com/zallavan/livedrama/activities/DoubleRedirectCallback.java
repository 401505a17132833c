/*
 * Handles the result of the first HTTP request that LiveActivity.playUrl sends for a
 * double_redirect channel. On success it starts a second request whose answer goes to
 * SecondRedirectCallback; otherwise it restarts playback with the same url and agent. It reads and
 * writes the activity's package-private fields, so it has to stay in the activity's package.
 */
package com.zallavan.livedrama.activities;

import com.zallavan.livedrama.helper.SettingsHelper;
import com.zallavan.livedrama.chat.sync.DoubleRedirectLiveRequester;
import com.zallavan.livedrama.chat.sync.HttpJsonRequester;

import m.a.a;

class DoubleRedirectCallback implements HttpJsonRequester.HttpResultCallback {
    final LiveActivity activity;
    final String url;
    final String agent;

    DoubleRedirectCallback(LiveActivity activity, String url, String agent) {
        this.activity = activity;
        this.url = url;
        this.agent = agent;
    }

    @Override
    public void onResult(String status, String data) {
        a.a("Lana_test: LiveActivity: initializePlayer: KEY_DOUBLE_REDIRECT 1: data = %s", data);
        // A null doubleRedirectLoader means releasePlayer ran after the request was sent, so the
        // late result is dropped. The result is also ignored unless the live is a SHOW_MODEL or
        // its id equals the stored user id.
        if (this.activity.doubleRedirectLoader != null &&
                (this.activity.liveModel.getType().equals("SHOW_MODEL")
                        || this.activity.liveModel.getIdLive().equals(SettingsHelper.getUserId(this.activity.getApplicationContext())))) {
            if (status.equals("success")) {
                this.activity.secondRedirectLoader = new DoubleRedirectLiveRequester(this.activity.getApplicationContext(),
                        DoubleRedirectLiveRequester.getClassName());
                this.activity.secondRedirectLoader.sendRequest(this.activity.liveModel.getIdLive(), this.url, this.agent, data, new SecondRedirectCallback(this));
            } else {
                // Replaying the same url with agent double_redirect re-enters that branch of
                // playUrl, which sends a fresh first request.
                this.activity.releasePlayer();
                this.activity.playUrl(this.url, this.agent);
            }
        }
    }
}
