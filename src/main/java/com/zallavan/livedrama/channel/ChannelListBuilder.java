/*
 * Turns parsed M3U playlist entries into LiveData records and collects the group names they
 * reference into TopicData records. Both lists live in instance fields that buildChannels fills,
 * so getChannels and getTopics give useful results only after it has run. Entries that share a
 * name are merged: the newer record takes the older one's URL, agent and backup as a backup chain,
 * and the older record is dropped. Favorite status and order come from LiveDatabase for each
 * channel that has an id.
 */
package com.zallavan.livedrama.channel;

import android.content.Context;

import com.zallavan.livedrama.db.LiveData;
import com.zallavan.livedrama.db.LiveDatabase;
import com.zallavan.livedrama.db.TopicData;
import com.zallavan.livedrama.helper.StringUtils;
import com.zallavan.livedrama.models.data.AdvancedUrl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChannelListBuilder {
    /**
     * Grows across buildChannels calls, and the merge loop removes earlier same-named records from
     * it.
     */
    ArrayList<LiveData> liveChannels = new ArrayList<>();
    /**
     * Holds group names in first-seen order; getTopics strips empty and null entries from it in
     * place.
     */
    ArrayList<String> groupNames = new ArrayList<>();

    public ArrayList<LiveData> getChannels() {
        return liveChannels;
    }

    public ArrayList<TopicData> getTopics() {
        // removeAll drops every occurrence of both values, and because it edits the field, later
        // calls see the already cleaned list.
        groupNames.removeAll(Arrays.asList("", null));
        ArrayList<TopicData> topicData = TopicData.fromIds(groupNames);
        for (TopicData data : topicData) {
            data.setType("M3U_MODEL");
        }
        return topicData;
    }

    public void buildChannels(Context context, List<M3uParser.ParsedChannel> m3uChannels) {
        // Added on each call without a contains check; All is also the default idTopic given to
        // records that inherit none.
        groupNames.add("All");
        for (M3uParser.ParsedChannel m3uChannel : m3uChannels) {
            LiveData topicChannel = new LiveData();
            //BackupUrl
            for(LiveData liveData : liveChannels) {
                // Finds an earlier record with the same name and skips null ones. The break right
                // after remove stops the for-each from continuing over the list it just changed,
                // so only the first match is merged.
                if(liveData == null || liveData.name == null) continue;
                if(liveData.name.equals(m3uChannel.getName())) {
                    // Example: an earlier record with URL U, agent advanced and an empty backup
                    // gives the new record the backup "U -- advanced -;- ". Any backup the older
                    // record already had is appended after that marker, so the chain keeps
                    // growing.
                    StringBuilder backupString = new StringBuilder();

                    if(!StringUtils.isEmpty(liveData.getUrl())
                            && !StringUtils.isEmpty(liveData.getAgent())) {
                        backupString.append(liveData.getUrl());
                        backupString.append(" -- ");
                        backupString.append(liveData.getAgent());
                        backupString.append(" -;- ");
                    }

                    if(!StringUtils.isEmpty(liveData.getBackup())) {
                        backupString.append(liveData.getBackup());
                    }

                    topicChannel.setBackup(backupString.toString());

                    // Only an image containing http is carried over, and a playlist logo set
                    // further down overrides it.
                    if (!StringUtils.isEmpty(liveData.getImgUrl()) && liveData.getImgUrl().contains("http")) {
                        topicChannel.setImgUrl(liveData.getImgUrl());
                    }

                    if (!StringUtils.isEmpty(liveData.getIdTopic())) {
                        topicChannel.setIdTopic(liveData.getIdTopic());
                    }

                    liveChannels.remove(liveData);
                    break;
                }
            }
            //IdLive
            if(!StringUtils.isEmpty(m3uChannel.getName())) {
                topicChannel.setIdLive(m3uChannel.getName());
                topicChannel.setName(m3uChannel.getName());
            }
            //ImgUrl
            if(!StringUtils.isEmpty(m3uChannel.getLogoUrl()) && m3uChannel.getLogoUrl().contains("http")) {
                topicChannel.setImgUrl(m3uChannel.getLogoUrl());
            }
            // Defaults to All only when nothing was inherited, so a merged record keeps the older
            // record's topic chain.
            if(StringUtils.isEmpty(topicChannel.getIdTopic())) {
                topicChannel.setIdTopic("All");
            }
            //Topics
            if(!StringUtils.isEmpty(m3uChannel.getGroupTitle())) {
                // Each non-empty group title, category and sub-group is appended after a
                // semicolon, so a fresh record with group Sports and sub-group Football gets
                // All;Sports;Football. Each name is recorded only once in groupNames.
                topicChannel.setIdTopic(topicChannel.getIdTopic() + ";" + m3uChannel.getGroupTitle());
                if(!groupNames.contains(m3uChannel.getGroupTitle())) groupNames.add(m3uChannel.getGroupTitle());
            }
            if(!StringUtils.isEmpty(m3uChannel.getCategory())) {
                topicChannel.setIdTopic(topicChannel.getIdTopic() + ";" + m3uChannel.getCategory());
                if(!groupNames.contains(m3uChannel.getCategory())) groupNames.add(m3uChannel.getCategory());
            }
            if(!StringUtils.isEmpty(m3uChannel.getSubGroup())) {
                topicChannel.setIdTopic(topicChannel.getIdTopic() + ";" + m3uChannel.getSubGroup());
                if(!groupNames.contains(m3uChannel.getSubGroup())) groupNames.add(m3uChannel.getSubGroup());
            }
            topicChannel.setType("M3U_MODEL");
            if(!StringUtils.isEmpty(m3uChannel.getUrl())) {
                // A missing user agent or referrer is replaced by the literal omer before
                // AdvancedUrl.build packs the URL, and the agent is set to advanced. An entry
                // without a URL gets neither.
                String user_agent = StringUtils.isEmpty(m3uChannel.getUserAgent()) ? "omer" : m3uChannel.getUserAgent();
                String referrer = StringUtils.isEmpty(m3uChannel.getReferrer()) ? "omer" : m3uChannel.getReferrer();

                topicChannel.setUrl(AdvancedUrl.build(m3uChannel.getUrl(), user_agent, "1", referrer));
                topicChannel.setAgent("advanced");
            }

            //Favorites
            if (!StringUtils.isEmpty(topicChannel.getIdLive()) && LiveDatabase.getInstance(context).getLiveDao().isFavorite(topicChannel.getIdLive())) {
                // Only records with an idLive are checked; for a favorite, a second DAO call
                // fetches its stored order id.
                topicChannel.is_favorite = true;
                topicChannel.order_id = LiveDatabase.getInstance(context).getLiveDao().getOrderId(topicChannel.getIdLive());
            }

            liveChannels.add(topicChannel);
        }
    }
}
