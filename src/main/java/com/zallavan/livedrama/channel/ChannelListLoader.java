/*
 * Downloads an M3U playlist and replaces the stored channels and topics with its contents.
 * fetchChannels builds an anonymous request whose H override decodes the body, parses it with
 * M3uParser, converts it with ChannelListBuilder, rewrites both database tables and refreshes the
 * saved current channel; the G override handles network failures. Each outcome is reported by
 * passing an M3uDownloaded event to c_2.c().n, so callers learn the result from that event, not
 * from a return value. The tag labels log lines and the queued request.
 */
package com.zallavan.livedrama.channel;

import android.content.Context;

import com.zallavan.livedrama.M3uPlayer.model.event.M3uDownloaded;
import com.zallavan.livedrama.db.LiveDatabase;
import com.zallavan.livedrama.helper.LocalSettingsHelper;
import com.zallavan.livedrama.helper.RequestQueueManager;
import com.zallavan.livedrama.helper.StringUtils;
import com.zallavan.livedrama.models.data.LocalSettingsModel;
import com.zallavan.livedramb.R;

import org.greenrobot.eventbus.c_2;

import e.a.a.e_2;
import e.a.a.k_2;
import e.a.a.m_2;
import e.a.a.n;
import e.a.a.p;
import e.a.a.u;
import e.a.a.x.g_2;
import e.a.a.x.o;

import java.io.IOException;
import java.util.ArrayList;

public class ChannelListLoader {

    private final Context context;
    /**
     * Defaults to the class name, and the constructor keeps that unless it gets a non-empty tag,
     * so loaders built without their own tag share one.
     */
    private String tag = getDefaultTag();
    /**
     * Holds the list from the latest successful parse on this loader and stays null until one
     * happens.
     */
    private ArrayList channels;

    public ChannelListLoader(Context context, String tag) {
        this.context = context;
        if(!StringUtils.isEmpty(tag)) this.tag = tag;
    }

    public static String getDefaultTag() {
        return ChannelListLoader.class.getName();
    }

    public void fetchChannels(String url) {
        m.a.a.a("Mira_test: Networking: %s: run %s", url, tag);
        n<String> stringRequest = new o(0, url,
                null, null) {
            // Posts a failed M3uDownloaded with the error message before delegating to the
            // superclass, then returns the same error object rather than the superclass result.
            @Override
            protected u G(u error) {
                m.a.a.a("Mira_test: Networking: %s: parseNetworkError = %s", tag, error.getMessage());
                m.a.a.a("Mira_test: Networking: %s: parseNetworkError = %s", tag, error.a());
                c_2.c().n(new M3uDownloaded(false, "Network error: " + error.getMessage()));
                super.G(error);
                return error;
            }

            @Override
            protected p<String> H(k_2 response) {
                try {
                    // The body bytes are decoded as UTF-8 without looking at any charset the
                    // response declares.
                    String result = new String(response.b, "UTF-8");
                    m.a.a.a("Mira_test: Networking: %s: result = %s", tag, result);

                    // An empty body skips parsing and all database writes, so the stored channels
                    // are left as they were and the code goes straight to the check below.
                    if(!StringUtils.isEmpty(result)) {
                        try {
                            ArrayList<M3uParser.ParsedChannel> channels = new M3uParser().parse(result);
                            ChannelListBuilder channelListBuilder = new ChannelListBuilder();
                            channelListBuilder.buildChannels(context, channels);

                            ChannelListLoader.this.channels = channelListBuilder.getChannels();

                            m.a.a.a("Mira_test: LiveDatabase: getNewTopicList = %s", channelListBuilder.getTopics().size());
                            m.a.a.a("Mira_test: LiveDatabase: getNewChannelList = %s", channelListBuilder.getChannels().size());

                            // Each table is cleared before its insert, so the new list replaces
                            // the previous rows instead of being added to them.
                            LiveDatabase.getInstance(context).getLiveDao().deleteAll();
                            LiveDatabase.getInstance(context).getLiveDao().insertAll(ChannelListLoader.this.channels);

                            LiveDatabase.getInstance(context).getTopicDao().deleteAll();
                            // getTopics already ran once for the log line; this second call works
                            // on the cleaned groupNames and builds a fresh TopicData list.
                            LiveDatabase.getInstance(context).getTopicDao().insertAll(channelListBuilder.getTopics());

                            // Refresh the saved current channel from the new channel list
                            if (LocalSettingsHelper.getLocalSettings(context) != null
                                    && LocalSettingsHelper.getLocalSettings(context).getLiveModel() != null) {
                                LocalSettingsModel model = LocalSettingsHelper.getLocalSettings(context);
                                // A saved channel with an empty sourceId is left as is. Otherwise
                                // it is swapped for the new row with the same URL, or set to null
                                // when that URL no longer appears, and the settings are then
                                // written back.
                                if (!StringUtils.isEmpty(model.getLiveModel().getSourceId())) {
                                    if (LiveDatabase.getInstance(context).getLiveDao().countByUrl(model.getLiveModel().getUrl()) > 0) {
                                        model.setLiveModel(LiveDatabase.getInstance(context).getLiveDao().getByUrl(model.getLiveModel().getUrl()));
                                    } else {
                                        model.setLiveModel(null);
                                    }
                                    LocalSettingsHelper.setLocalSettings(context, model);
                                }
                            }

                        } catch (IOException e) {
                            m.a.a.a("Mira_test: Networking: %s: IOException = %s", tag, e.getMessage());
                            c_2.c().n(new M3uDownloaded(false, "Error: " + e.getMessage()));
                        }
                    }

                    // Success is judged by the channels field. An empty or missing list is
                    // reported with the no-content message, and a non-empty one with the loaded
                    // message followed by the count.
                    if (channels == null || channels.size() <= 0) {
                        m.a.a.a("Mira_test: Networking: %s: parseNetworkResponse: No content found", tag);
                        c_2.c().n(new M3uDownloaded(false, context.getResources().getString(R.string.message_channels_no_content)));
                    } else {
                        m.a.a.a("mira_test: Networking: %s: parseNetworkResponse: "
                                + "Number of channels: %s", tag, channels.size());
                        c_2.c().n(new M3uDownloaded(true, context.getResources().getString(R.string.message_channels_loaded) + channels.size()));
                    }

                    // The decoded text is returned through p.c on every path that gets here,
                    // whether or not any channels were found.
                    return p.c(result, g_2.e(response));
                } catch (Exception e) {
                    // This catch takes any Exception from decoding, parsing or the database work,
                    // not just encoding errors. It posts a failed event with the message and
                    // returns p.a with the exception wrapped in m_2.
                    m.a.a.a("Mira_test: Networking: %s: UnsupportedEncodingException = %s", tag, e.getMessage());
                    c_2.c().n(new M3uDownloaded(false, "Error: " + e.getMessage()));
                    return p.a(new m_2(e));
                }
            }
        };

        stringRequest.M(new e_2(
                60000,
                0,
                1.0F));
        // The same tag set on the request is also passed to RequestQueueManager together with it.
        stringRequest.O(tag);

        RequestQueueManager.getInstance(context).addRequest(stringRequest, tag);
    }
}
