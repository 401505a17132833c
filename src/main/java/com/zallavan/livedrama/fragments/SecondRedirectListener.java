/*
 * Reacts to the second redirect reply, playing the url and agent parsed from it on success, or the
 * first listener's original url and agent otherwise.
 */
package com.zallavan.livedrama.fragments;

import com.zallavan.livedrama.chat.sync.DoubleRedirectLiveRequester;
import com.zallavan.livedrama.models.data.LiveModel;

             class SecondRedirectListener implements DoubleRedirectLiveRequester.DoubleRedirectCallback {
                 final DoubleRedirectListener parent;

                 SecondRedirectListener(DoubleRedirectListener parent){
                     this.parent = parent;
                 }

                  @Override
                public void onResult(String status, String newData) {
                    m.a.a.a("Dev_test: LiveActivity: initializePlayer: KEY_DOUBLE_REDIRECT 2: data = %s", newData);
                    // Same staleness check as the first stage, but on secondRedirect and the live
                    // id kept by the parent listener.
                    if (parent.owner.secondRedirect == null || (!parent.owner.liveModel.getType().equals("SHOW_MODEL") && !parent.owner.liveModel.getIdLive().equals(parent.liveId)))
                        return;
                    if (status.equals("success")) {
                        parent.owner.releasePlayer();
                        // The reply is parsed as a LiveModel twice, once for the url and once for
                        // the agent, after the old player is released.
                        parent.owner.initializePlayer(LiveModel.fromJson(newData).getUrl(), LiveModel.fromJson(newData).getAgent());
                    } else {
                        parent.owner.releasePlayer();
                        parent.owner.initializePlayer(parent.url, parent.agent);
                    }
                }
            }
