/*
 * Downloads an M3U playlist with Volley and posts an M3uDownloaded event for every outcome. On a
 * response it parses the text, replaces the channel and topic tables in LiveDatabase, and repoints
 * the saved current channel in SettingsStore. All of this runs inside the request's
 * parseNetworkResponse override on Volley's worker thread. No response listeners are given, so
 * callers learn the result only from the EventBus posts. The tag labels the log lines and is also
 * the queue tag in RequestManager.
 */
package com.zallavan.livedramb.m3u.loader;

import android.content.Context;

import com.zallavan.livedramb.M3uPlayer.model.event.M3uDownloaded;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.db.LiveDatabase;
import com.zallavan.livedramb.models.data.LocalSettingsModel;
import com.zallavan.livedramb.util.RequestManager;
import com.zallavan.livedramb.util.SettingsStore;
import com.zallavan.livedramb.util.StringUtils;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.IOException;
import java.util.ArrayList;

public class ChannelSync
{

	/**
	 * Defaults to the class name and is replaced only by a non-empty constructor argument.
	 */
	private String tag = ChannelSync.class.getName();
	private final Context context;
	/**
	 * Holds the list from the last successful parse. The success check after parsing reads it.
	 */
	private ArrayList channels;

	public ChannelSync(Context context, String tag)
	{
		this.context = context;
		if (!StringUtils.isEmpty(tag))
			this.tag = tag;
	}

	public static String getClassName()
	{
		return ChannelSync.class.getName();
	}

	public void fetchPlaylist(String url)
	{
		Timber.d("Kira_test: Networking: %s: run %s",
				url,
				tag
		);

		// Method 0 is GET in Volley's Request.Method. Both listeners are null.
		Request<String> stringRequest = new StringRequest(0, url, null, null)
		{
			@Override
			protected VolleyError parseNetworkError(VolleyError error)
			{
				Timber.d("Kira_test: Networking: %s: parseNetworkError = %s",
						tag,
						error.getMessage()
				);
				Timber.d("Kira_test: Networking: %s: parseNetworkError = %s",
						tag,
						error.getNetworkTimeMs()
				);
				// The error returned is the one received; the result of super is ignored.
				EventBus.getDefault().post(new M3uDownloaded(false, "Network error: " + error.getMessage()));
				super.parseNetworkError(error);
				return error;
			}

			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response)
			{
				String parsed;
				try
				{
					// The body is always decoded as UTF-8, whatever charset the response headers
					// declare.
					parsed = new String(response.data, "UTF-8");
					Timber.d("Kira_test: Networking: %s: result = %s",
							tag,
							parsed
					);
					if (!StringUtils.isEmpty(parsed))
					{
						try
						{
							// If this throws IOException, a failure event is posted. The check
							// below then still runs: on a first fetch, channels is null, so a
							// second "no content" event follows.
							final ArrayList<M3uParser.M3uEntry> results = new M3uParser().parse(parsed);

							ChannelBuilder channelBuilder = new ChannelBuilder();
							channelBuilder.populateChannels(
									context,
									results
							);

							channels = channelBuilder.getChannels();
							Timber.d("Kira_test: LiveDatabase: getNewTopicList = %s", channelBuilder.getTopics().size());
							Timber.d("Kira_test: LiveDatabase: getNewChannelList = %s", channelBuilder.getChannels().size());

							// Clear all channels from db before inserting
							LiveDatabase.getInstance(context).getLiveDao().deleteAll();
							// The old rows are deleted first, so the table holds only this
							// playlist afterwards.
							LiveDatabase.getInstance(context).getLiveDao().insertAll(channels);

							LiveDatabase.getInstance(context).getTopicDao().deleteAll();
							// Calling getTopics again is harmless, because the empty-name removal
							// leaves the list unchanged on a second call.
							LiveDatabase.getInstance(context).getTopicDao().insertAll(channelBuilder.getTopics());

							// Point the saved channel at its new entry, or clear it if it is gone
							if (SettingsStore.getLocalSettings(context) != null && SettingsStore.getLocalSettings(context).getLiveModel() != null) {
								final LocalSettingsModel store = SettingsStore.getLocalSettings(context);

								if (!StringUtils.isEmpty(store.getLiveModel().getName())) {
									// The lookup is by URL; the name only decides whether the
									// check runs at all.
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
							Timber.d("Kira_test: Networking: %s: IOException = %s",
									tag,
									e.getMessage()
							);
							EventBus.getDefault().post(new M3uDownloaded(false, "Error: " + e.getMessage()));
						}

					}
					// Example: 42 parsed channels give the loaded-message string followed by "42".
					if (channels != null && channels.size() > 0)
					{
						Timber.d("kira_test: Networking: %s: parseNetworkResponse: Number of channels: %s",
								tag,
								channels.size()
						);
						EventBus.getDefault().post(new M3uDownloaded(
								true,
								context.getResources().getString(R.string.message_channels_loaded) + channels.size()
						));
					}
					else
					{
						Timber.d("Kira_test: Networking: %s: parseNetworkResponse: No content found",
								tag
						);
						EventBus.getDefault().post(new M3uDownloaded(
								false,
								context.getResources().getString(R.string.message_channels_no_content)
						));
					}
					// Success is returned even when nothing was parsed. Callers learn the real
					// outcome only from the events posted above.
					return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
				}
				catch (Exception e)
				{
					// This catch covers any exception, including failures from the database calls,
					// not only encoding errors.
					Timber.d("Kira_test: Networking: %s: UnsupportedEncodingException = %s",
							tag,
							e.getMessage()
					);
					EventBus.getDefault().post(new M3uDownloaded(false, "Error: " + e.getMessage()));
					return Response.error(new ParseError(e));
				}
			}
		};

		//making the request.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, (float) 1.0));
		// The retry policy just above allows one attempt with a 60,000 ms timeout (0 retries,
		// multiplier 1.0). The tag set here groups the request under the same label used in the
		// logs.
		stringRequest.setTag(tag);
		RequestManager.getInstance(context).addToRequestQueue(stringRequest, tag);
	}
}
