/*
 * Finishes the double-redirect chain started by DoubleRedirectCallback. A success result is parsed
 * as a LiveModel JSON and its url and agent are played; any other status replays the url and agent
 * the parent was built with.
 */
package com.zallavan.livedrama.activities;

import com.zallavan.livedrama.helper.SettingsHelper;
import com.zallavan.livedrama.models.data.LiveModel;
import com.zallavan.livedrama.chat.sync.DoubleRedirectLiveRequester;

import m.a.a;

class SecondRedirectCallback implements DoubleRedirectLiveRequester.DoubleRedirectListener {
    final DoubleRedirectCallback parent;

    SecondRedirectCallback(DoubleRedirectCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(String status, String data) {
        a.a("Lana_test: LiveActivity: initializePlayer: KEY_DOUBLE_REDIRECT 2: data = %s", data);
        // A null secondRedirectLoader means releasePlayer ran in the meantime, so this stale
        // result is dropped.
        if (parent.activity.secondRedirectLoader != null && (parent.activity.liveModel.getType().equals("SHOW_MODEL")
                || parent.activity.liveModel.getIdLive().equals(SettingsHelper.getUserId(parent.activity.getApplicationContext())))) {
            if (status.equals("success")) {
                parent.activity.releasePlayer();
                parent.activity.playUrl(LiveModel.fromJson(data).getUrl(), LiveModel.fromJson(data).getAgent());
            } else {
                parent.activity.releasePlayer();
                parent.activity.playUrl(parent.url, parent.agent);
            }
        }
    }
}
