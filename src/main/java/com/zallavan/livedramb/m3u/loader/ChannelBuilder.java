/*
 * Turns parsed M3U entries into LiveData channels and collects their group names as topics.
 * populateChannels must run first, because it fills the two lists that getChannels and getTopics
 * read. For each entry, an earlier channel with the same name is merged in and removed. The
 * entry's groups are joined into a topic string, and its URL is packed with AdvancedUrl. Favourite
 * state is restored from LiveDatabase.
 */
package com.zallavan.livedramb.m3u.loader;

import android.content.Context;

import com.zallavan.livedramb.db.LiveData;
import com.zallavan.livedramb.db.LiveDatabase;
import com.zallavan.livedramb.db.TopicData;
import com.zallavan.livedramb.models.data.AdvancedUrl;
import com.zallavan.livedramb.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChannelBuilder
{
	ArrayList<LiveData> liveChannels = new ArrayList<>();
	ArrayList<String> groupNames = new ArrayList<>();

	public ArrayList<LiveData> getChannels()
	{
		return liveChannels;
	}

	/**
	 * Empty and null names are removed from the shared list in place, so later calls see the same
	 * list. Each remaining name becomes a TopicData typed M3U_MODEL.
	 */
	public ArrayList<TopicData> getTopics()
	{
		groupNames.removeAll(Arrays.asList(new String[]{"", null}));
		ArrayList<TopicData> topicArray = TopicData.fromIds(groupNames);
		for (TopicData aTopicArray : topicArray)
		{
			aTopicArray.setType("M3U_MODEL");
		}

		return topicArray;
	}

	public void populateChannels(Context context, List<M3uParser.M3uEntry> m3uEntryArray)
	{
		// "All" is listed before any group name. It is also the topic a channel starts with when
		// no earlier same-named channel supplied one.
		this.groupNames.add("All");

		LiveData channel;
		for (M3uParser.M3uEntry m3uEntry: m3uEntryArray)
		{
			channel = new LiveData();

			// Only the first earlier channel with the same name is merged. The break right after
			// remove keeps the for-each iterator from failing on the changed list.
			for (LiveData liveSample : liveChannels)
			{
				if (liveSample != null && liveSample.name != null && liveSample.name.equals(m3uEntry.getName()))
				{
					final StringBuilder backup = new StringBuilder();

					if (
							!StringUtils.isEmpty(liveSample.getUrl())
									&&
									!StringUtils.isEmpty(liveSample.getAgent())
					) {

						// Example: an earlier channel with AdvancedUrl value U, agent "advanced"
						// and backup B yields "U -- advanced -;- B". Each duplicate therefore
						// pushes older sources onto the backup chain.
						backup.append(liveSample.getUrl());
						backup.append(" -- ").append(liveSample.getAgent()).append(" -;- ");
					}


					if (!StringUtils.isEmpty(liveSample.getBackup())) backup.append(liveSample.getBackup());

					channel.setBackup(backup.toString());

					if (!StringUtils.isEmpty(liveSample.getImgUrl()) && liveSample.getImgUrl().contains("http"))
						channel.setImgUrl(liveSample.getImgUrl());

					if (!StringUtils.isEmpty(liveSample.getIdTopic())) channel.setIdTopic(liveSample.getIdTopic());

					this.liveChannels.remove(liveSample);
					break;
				}
			}

			if (!StringUtils.isEmpty(m3uEntry.getName()))
			{
				channel.setIdLive(m3uEntry.getName());
				channel.setName(m3uEntry.getName());
			}

			// The entry's own http image replaces any image inherited from the merged channel.
			if (!StringUtils.isEmpty(m3uEntry.getImageUrl()) && m3uEntry.getImageUrl().contains("http"))
				channel.setImgUrl(m3uEntry.getImageUrl());

			// Example: a new entry with groups "News" and "Sport" gets idTopic "All;News;Sport".
			// Each group name is recorded once in groupNames.
			if (StringUtils.isEmpty(channel.getIdTopic())) channel.setIdTopic("All");

			if (!StringUtils.isEmpty(m3uEntry.getGroupOne())) {
				channel.setIdTopic(channel.getIdTopic() + ";" + m3uEntry.getGroupOne());

				if (!groupNames.contains(m3uEntry.getGroupOne())) groupNames.add(m3uEntry.getGroupOne());
			}
			if (!StringUtils.isEmpty(m3uEntry.getGroupTwo())) {
				channel.setIdTopic(channel.getIdTopic() + ";" + m3uEntry.getGroupTwo());

				if (!groupNames.contains(m3uEntry.getGroupTwo())) groupNames.add(m3uEntry.getGroupTwo());
			}
			if (!StringUtils.isEmpty(m3uEntry.getGroupThree()))
			{
				channel.setIdTopic(channel.getIdTopic() + ";" + m3uEntry.getGroupThree());

				if (!groupNames.contains(m3uEntry.getGroupThree())) groupNames.add(m3uEntry.getGroupThree());
			}

			channel.setType("M3U_MODEL");

			// An empty agent or header is replaced with "shai", and the third argument is always
			// "1". An entry without a URL gets neither a URL nor the "advanced" agent.
			if (!StringUtils.isEmpty(m3uEntry.getUrl())) {
				channel.setUrl(
						AdvancedUrl.create(
								m3uEntry.getUrl(),
								StringUtils.isEmpty(m3uEntry.getAgent()) ? "shai" : m3uEntry.getAgent(),
								"1",
								StringUtils.isEmpty(m3uEntry.getHeader()) ? "shai" : m3uEntry.getHeader()
						)
				);
				channel.setAgent("advanced");
			}

			// This runs two DAO queries for each favourite. Channels with an empty id skip the
			// lookup and stay non-favourite.
			if (!StringUtils.isEmpty(channel.getIdLive()) && LiveDatabase.getInstance(context).getLiveDao().isFavourite(channel.getIdLive()))
			{
				channel.is_favorite = true;
				channel.order_id = LiveDatabase.getInstance(context).getLiveDao().getOrderId(channel.getIdLive());
			}

			// Entries without a name are still added, with no id.
			liveChannels.add(channel);
		}
	}
}
