/*
 * Represents a live channel parsed from server JSON by Gson, with its stream address, agent,
 * backup list and topic fields. prepareUrls rewrites the url and every backup url with the agent
 * and SSL setting from the stored Xtream model. updateChannelsFromJson writes parsed channels to
 * the local database. equals and hashCode look only at id, type, url, agent and backup.
 */
package com.zallavan.livedramb.models.data;

import android.content.Context;

import com.google.gson.Gson;
import com.zallavan.livedramb.db.LiveDatabase;
import com.zallavan.livedramb.util.SettingsStore;
import com.zallavan.livedramb.util.StringUtils;

import java.util.ArrayList;

import timber.log.Timber;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveModel {
    private String name;
    private String img_url;
    /**
     * Holds AdvancedUrl JSON rather than a plain address, since prepareUrls passes it to
     * AdvancedUrl.updateAgentAndSsl.
     */
    private String url;
    private String type;
    private String id_live;
    private String id_topic;
    private String name_topic;
    private String img_url_topic;
    private String agent;
    /**
     * Backup entries in the BackupLiveModel text form: "url -- agent" pairs joined by " -;- ".
     */
    private String backup;

    /**
     * On any exception the loop stops and the list built so far is returned. Nothing is thrown to
     * the caller.
     */
    public static ArrayList<LiveModel> parseList(String jsonArray) {
        ArrayList<LiveModel> list = new ArrayList<>();

        try {
            Gson gson = new Gson();
            JSONArray array = new JSONArray(jsonArray);

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);

                list.add(gson.fromJson(object.toString(), LiveModel.class));
            }

        } catch (Exception e) {
        }

        return list;
    }

    public static LiveModel fromJson(String jsonModel) {
        Gson gson = new Gson();

        return gson.fromJson(jsonModel, LiveModel.class);
    }

    public static String toJson(LiveModel liveModel) {
        Gson gson = new Gson();

        return gson.toJson(liveModel);
    }

    /**
     * Serializes the whole list as one JSON array, in the same shape parseList reads.
     */
    public static String listToJson(ArrayList<LiveModel> liveModels) {
        Gson gson = new Gson();

        return gson.toJson(liveModels);
    }

    public static LiveModel prepareUrls(Context context, LiveModel liveModel) {
        // Without a stored Xtream model the agent stays "shai" and SSL stays off.
        // updateAgentAndSsl never swaps in "shai", so existing agents are kept and only the SSL
        // flag is written, as "0".
        String agent = "shai";
        boolean globalAcceptSsl = false;

        if (SettingsStore.getXtreamModel(context) != null) {
            agent = SettingsStore.getXtreamModel(context).getAgent();
            globalAcceptSsl = SettingsStore.getXtreamModel(context).isAcceptSSL();
        }

        if (liveModel == null) {
            return liveModel;
        }

        if (!StringUtils.isEmpty(liveModel.getUrl())) {
            liveModel.setUrl(AdvancedUrl.updateAgentAndSsl(liveModel.getUrl(), agent, globalAcceptSsl));
        }

        if (!StringUtils.isEmpty(liveModel.getBackup())) {
            // Each backup url is rewritten with the same agent and SSL values, while each backup's
            // own agent field is left as it was. The list is then serialized back into the text
            // form.
            ArrayList<BackupLiveModel> backups = BackupLiveModel.parseList(liveModel.getBackup());

            for (BackupLiveModel backupLiveModel : backups) {
                backupLiveModel.setUrl(AdvancedUrl.updateAgentAndSsl(backupLiveModel.getUrl(), agent, globalAcceptSsl));
            }

            liveModel.setBackup(BackupLiveModel.serializeList(backups));
        }

        return liveModel;
    }

    public static void updateChannelsFromJson(Context context, String jsonArray) {
        try {
            // parseList swallows its own errors, so a malformed array leads to no database calls.
            ArrayList<LiveModel> channels = parseList(jsonArray);

            for (int i = 0; i < channels.size(); i++) {
                // Passes each channel's name, url, image, agent and backup, with its id_live as
                // the last argument.
                LiveDatabase.getInstance(context).getLiveDao().updateChannel(channels.get(i).getName(),
                        channels.get(i).getUrl(), channels.get(i).getImgUrl(), channels.get(i).getAgent(),
                        channels.get(i).getBackup(), channels.get(i).getIdLive());
            }
        } catch (Exception e) {
            Timber.d("xmpp: DBHelper: updateChannelsByIds: error = %s", e.getMessage());
        }
    }

    public String getAgent() {
        return agent;
    }

    @Override
    public boolean equals(Object compare) {
        if (this == compare) {
            return true;
        }

        if (!(compare instanceof LiveModel)) {
            return false;
        }

        LiveModel user = (LiveModel) compare;

        // Each field pair counts as equal when both sides are empty by StringUtils.isEmpty, or
        // both are non-empty and equal. For example, a null type on one side and "tv" on the other
        // returns false. The name, image and topic fields are never compared.
        if (StringUtils.isEmpty(id_live) && !StringUtils.isEmpty(user.id_live)) {
            return false;
        } else if (!StringUtils.isEmpty(id_live) && StringUtils.isEmpty(user.id_live)) {
            return false;
        } else if (!StringUtils.isEmpty(id_live) && !StringUtils.isEmpty(user.id_live) && !id_live.equals(user.id_live)) {
            return false;
        }

        if (StringUtils.isEmpty(type) && !StringUtils.isEmpty(user.type)) {
            return false;
        } else if (!StringUtils.isEmpty(type) && StringUtils.isEmpty(user.type)) {
            return false;
        } else if (!StringUtils.isEmpty(type) && !StringUtils.isEmpty(user.type) && !type.equals(user.type)) {
            return false;
        }

        if (StringUtils.isEmpty(url) && !StringUtils.isEmpty(user.url)) {
            return false;
        } else if (!StringUtils.isEmpty(url) && StringUtils.isEmpty(user.url)) {
            return false;
        } else if (!StringUtils.isEmpty(url) && !StringUtils.isEmpty(user.url) && !url.equals(user.url)) {
            return false;
        }

        if (StringUtils.isEmpty(agent) && !StringUtils.isEmpty(user.agent)) {
            return false;
        } else if (!StringUtils.isEmpty(agent) && StringUtils.isEmpty(user.agent)) {
            return false;
        } else if (!StringUtils.isEmpty(agent) && !StringUtils.isEmpty(user.agent) && !agent.equals(user.agent)) {
            return false;
        }

        if (StringUtils.isEmpty(backup) && !StringUtils.isEmpty(user.backup)) {
            return false;
        } else if (!StringUtils.isEmpty(backup) && StringUtils.isEmpty(user.backup)) {
            return false;
        } else if (!StringUtils.isEmpty(backup) && !StringUtils.isEmpty(user.backup) && !backup.equals(user.backup)) {
            return false;
        }

        return true;
    }

    public String getBackup() {
        return backup;
    }

    public String getIdLive() {
        return id_live;
    }

    public String getIdTopic() {
        return id_topic;
    }

    @Override
    public int hashCode() {
        // Sums the hashes of the same five fields that equals compares.
        int hash = id_live == null ? super.hashCode() : id_live.hashCode();

        hash += type == null ? super.hashCode() : type.hashCode();
        hash += url == null ? super.hashCode() : url.hashCode();
        hash += agent == null ? super.hashCode() : agent.hashCode();
        hash += backup == null ? super.hashCode() : backup.hashCode();

        return hash;
    }

    public String getImgUrl() {
        return img_url;
    }

    public String getName() {
        return name;
    }

    public TopicModel getTopicModel() {
        // A new TopicModel is built from the three topic fields on each call. Changing it does not
        // change this channel.
        TopicModel topicModel = new TopicModel(id_topic, name_topic, img_url_topic);
        return topicModel;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }

    public void setBackup(String backup) {
        this.backup = backup;
    }

    public void setIdLive(String id_live) {
        this.id_live = id_live;
    }

    public void setIdTopic(String id_topic) {
        this.id_topic = id_topic;
    }

    public void setImgUrl(String img_url) {
        this.img_url = img_url;
    }

    public void setImgUrlTopic(String img_url_topic) {
        this.img_url_topic = img_url_topic;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameTopic(String name_topic) {
        this.name_topic = name_topic;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
