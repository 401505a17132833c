/*
 * Reacts to the first redirect reply for a player fragment, either starting a second redirect
 * request or falling back to the original url and agent.
 */
package com.zallavan.livedrama.fragments;

import com.zallavan.livedrama.chat.sync.DoubleRedirectLiveRequester;
import com.zallavan.livedrama.chat.sync.HttpJsonRequester;

          class DoubleRedirectListener implements HttpJsonRequester.HttpResultCallback {
              final String url;
              final String agent;
                final String liveId;
                PlayerFragment owner;

                DoubleRedirectListener(PlayerFragment owner, String liveId, String url, String agent){
                    this.owner = owner;
                    this.liveId = liveId;
                    this.url = url;
                    this.agent = agent;
                }

                public void onResult(String status, String newData) {
                    m.a.a.a("Dev_test: LiveActivity: initializePlayer: KEY_DOUBLE_REDIRECT 1: data = %s", newData);
                    // Skip the reply if doubleRedirect was cleared, or if the live is not
                    // SHOW_MODEL and its id no longer matches the one this request was made for.
                    if (owner.doubleRedirect == null || (!owner.liveModel.getType().equals("SHOW_MODEL") && !owner.liveModel.getIdLive().equals(liveId)))
                        return;
                    if (status.equals("success")) {
                        // Stored in secondRedirect, which SecondRedirectListener checks before
                        // acting; this reply's data is passed on as input to the second request.
                        owner.secondRedirect = new DoubleRedirectLiveRequester(owner.getContext(), DoubleRedirectLiveRequester.getClassName() + owner.playerFrame);
                        owner.secondRedirect.sendRequest(owner.liveModel.getIdLive(), url, agent, newData, new SecondRedirectListener(this));
                    } else {
                        owner.releasePlayer();
                        owner.initializePlayer(url, agent);
                    }
                }
            }
