package com.zallavan.livedramb.m3u.loader;

import android.content.Context;

import com.zallavan.livedramb.M3uPlayer.model.event.M3uDownloaded;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.db.LiveDatabase;
import com.zallavan.livedramb.models.data.LocalSettingsModel;
import com.zallavan.livedramb.util.RequestManager;
import com.zallavan.livedramb.util.SettingsStore;
import com.zallavan.livedramb.util.StringUtils;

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

/**
 * Downloads an M3U playlist, rebuilds the channel and topic tables from it, and posts an
 * M3uDownloaded event with the outcome.
 */
public class ChannelSync
{

	private String tag = ChannelSync.class.getName();
	private final Context context;
	/**
	 * Stays null until a non-empty body parses, which the later count check relies on.
	 */
	private ArrayList channels;

	public ChannelSync(Context context, String tag)
	{
		this.context = context;
		// An empty tag keeps the class name as the default.
		if (!StringUtils.isEmpty(tag))
			this.tag = tag;
	}

	public static String getClassName()
	{
		return ChannelSync.class.getName();
	}

	public void fetchPlaylist(String url)
	{
		m.a.a.a("Kira_test: Networking: %s: run %s",
				url,
				tag
		);

		n<String> stringRequest = new o(0, url, null, null)
		{
			@Override
			protected u G(u error)
			{
				m.a.a.a("Kira_test: Networking: %s: parseNetworkError = %s",
						tag,
						error.getMessage()
				);
				m.a.a.a("Kira_test: Networking: %s: parseNetworkError = %s",
						tag,
						error.a()
				);
				// Subscribers get a failure event before the error is handed back to the queue.
				c_2.c().n(new M3uDownloaded(false, "Network error: " + error.getMessage()));
				super.G(error);
				return error;
			}

			@Override
			protected p<String> H(k_2 response)
			{
				String parsed;
				try
				{
					parsed = new String(response.b, "UTF-8");
					m.a.a.a("Kira_test: Networking: %s: result = %s",
							tag,
							parsed
					);
					if (!StringUtils.isEmpty(parsed))
					{
						try
						{
							// An IOException from parsing or storing is reported here, and the
							// empty-channel event below is posted as well.
							final ArrayList<M3uParser.M3uEntry> results = new M3uParser().parse(parsed);

							ChannelBuilder channelBuilder = new ChannelBuilder();
							channelBuilder.populateChannels(
									context,
									results
							);

							channels = channelBuilder.getChannels();
							m.a.a.a("Kira_test: LiveDatabase: getNewTopicList = %s", channelBuilder.getTopics().size());
							m.a.a.a("Kira_test: LiveDatabase: getNewChannelList = %s", channelBuilder.getChannels().size());

							// Clear all channels from db before inserting
							LiveDatabase.getInstance(context).getLiveDao().deleteAll();
							LiveDatabase.getInstance(context).getLiveDao().insertAll(channels);

							LiveDatabase.getInstance(context).getTopicDao().deleteAll();
							LiveDatabase.getInstance(context).getTopicDao().insertAll(channelBuilder.getTopics());

							// Point the saved channel at its new entry, or clear it if it is gone
							if (SettingsStore.getLocalSettings(context) != null && SettingsStore.getLocalSettings(context).getLiveModel() != null) {
								final LocalSettingsModel store = SettingsStore.getLocalSettings(context);

								if (!StringUtils.isEmpty(store.getLiveModel().getName())) {
									// Matching is by URL, so a renamed channel with the same URL
									// is still kept.
									if (LiveDatabase.getInstance(context).getLiveDao().countByUrl(store.getLiveModel().getUrl()) > 0) {
										store.setLiveModel(LiveDatabase.getInstance(context).getLiveDao().findByUrl(store.getLiveModel().getUrl()));
									} else {
										store.setLiveModel(null);
									}

									SettingsStore.saveLocalSettings(context, store);
								}
							}

						}
						catch (IOException e)
						{
							m.a.a.a("Kira_test: Networking: %s: IOException = %s",
									tag,
									e.getMessage()
							);
							c_2.c().n(new M3uDownloaded(false, "Error: " + e.getMessage()));
						}

					}
					// Reached for an empty body too, which yields the "no content" event.
					if (channels != null && channels.size() > 0)
					{
						m.a.a.a("kira_test: Networking: %s: parseNetworkResponse: Number of channels: %s",
								tag,
								channels.size()
						);
						c_2.c().n(new M3uDownloaded(
								true,
								context.getResources().getString(R.string.message_channels_loaded) + channels.size()
						));
					}
					else
					{
						m.a.a.a("Kira_test: Networking: %s: parseNetworkResponse: No content found",
								tag
						);
						c_2.c().n(new M3uDownloaded(
								false,
								context.getResources().getString(R.string.message_channels_no_content)
						));
					}
					// The raw body is returned even when it held no channels.
					return p.c(parsed, g_2.e(response));
				}
				catch (Exception e)
				{
					m.a.a.a("Kira_test: Networking: %s: UnsupportedEncodingException = %s",
							tag,
							e.getMessage()
					);
					c_2.c().n(new M3uDownloaded(false, "Error: " + e.getMessage()));
					return p.a(new m_2(e));
				}
			}
		};

		//making the request.
		stringRequest.M(new e_2(60000, 0, (float) 1.0));
		// The same tag is used for the request and the queue, so requests can be cancelled by tag.
		stringRequest.O(tag);
		RequestManager.getInstance(context).addToRequestQueue(stringRequest, tag);
	}
}
