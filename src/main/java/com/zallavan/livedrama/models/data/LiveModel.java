/*
 * Represents one live channel as parsed from server JSON, including its topic, stream URL JSON,
 * agent and backup list string. Static helpers parse responses with Gson and rewrite a channel's
 * main and backup URLs from stored settings through AdvancedUrl and BackupLiveModel. They also
 * push parsed channels into the local database by id. equals and hashCode look only at id_live,
 * type, url, agent and backup, so differences in name, image or topic do not affect equality.
 */
package com.zallavan.livedrama.models.data;

import android.content.Context;

import com.google.gson.Gson;
import com.zallavan.livedrama.db.LiveDatabase;
import com.zallavan.livedrama.helper.SettingsHelper;
import com.zallavan.livedrama.helper.StringUtils;

import java.util.ArrayList;

import m.a.a;

import org.json.JSONArray;

public class LiveModel {
    /**
     * Gson fills these fields from JSON keys with the same names, such as id_live and img_url, so
     * renaming a field changes which key it reads.
     */
    private String id_live;
    private String id_topic;
    private String type;
    private String name;
    private String img_url;
    private String name_topic;
    private String img_url_topic;
    private String url;
    private String agent;
    /**
     * Holds the text list format read and written by BackupLiveModel, with each URL in AdvancedUrl
     * JSON form.
     */
    private String backup;

    /**
     * Any parse failure ends the loop and is swallowed, so the result holds the items read before
     * the bad element, or is empty for a response that is not a JSON array.
     */
    public static ArrayList<LiveModel> parseList(String response) {
        ArrayList<LiveModel> channelsModelArrayList = new ArrayList<> ();
        try {
            Gson gson = new Gson ();
            JSONArray jsonArray = new JSONArray (response);
            for (int i = 0; i < jsonArray.length (); i++) {
                channelsModelArrayList.add (gson.fromJson (jsonArray.getJSONObject (i).toString (), LiveModel.class));
            }
        } catch (Exception ignored) {
        }

        return channelsModelArrayList;
    }

    public static LiveModel fromJson(String data) {
        return new Gson ().fromJson (data, LiveModel.class);
    }

    public static String toJson(LiveModel channelsModel) {
        return new Gson ().toJson (channelsModel);
    }

    public static String listToJson(ArrayList<LiveModel> channelsModelList) {
        return new Gson ().toJson (channelsModelList);
    }

    /**
     * The model passed in is changed in place and the same instance is returned; a null model
     * comes back as null.
     */
    public static LiveModel applyUrlSettings(Context context, LiveModel liveModel) {
        // Without settings, the agent stays "shai" and SSL acceptance stays false.
        // applyAgentAndSsl does not swap in a "shai" agent, and it writes acceptSSL as "0".
        String agent = "shai";
        boolean certificate = false;
        if (SettingsHelper.getSettings (context) != null) {
            agent = SettingsHelper.getSettings (context).getAgent ();
            certificate = SettingsHelper.getSettings (context).isAcceptSSL ();
        }

        if (liveModel != null) {
            if (!StringUtils.isEmpty (liveModel.getUrl ())) {
                String contentUrl = AdvancedUrl.applyAgentAndSsl (liveModel.getUrl (), agent, certificate);
                liveModel.setUrl (contentUrl);
            }

            // Backups that fail to parse are lost here, because serializeList writes back only the
            // pairs parseList returned.
            if (!StringUtils.isEmpty (liveModel.getBackup ())) {
                ArrayList<BackupLiveModel> backupList = BackupLiveModel.parseList (liveModel.getBackup ());
                for (BackupLiveModel backup : backupList) {
                    String newBackUrl = AdvancedUrl.applyAgentAndSsl (backup.getUrl (), agent, certificate);
                    backup.setUrl (newBackUrl);
                }

                liveModel.setBackup (BackupLiveModel.serializeList (backupList));
            }
        }

        return liveModel;
    }

    /**
     * Each parsed channel updates its database row by id_live with name, url, image, agent and
     * backup; type and topic are not passed. An exception stops the remaining updates and is
     * caught, so the caller gets no signal. A response that does not parse yields no updates at
     * all.
     */
    public static void updateChannelsByIds(Context context, String response) {
        try {
            ArrayList<LiveModel> models = parseList (response);
            for (int i = 0; i < models.size (); i++) {
                LiveDatabase.getInstance (context).getLiveDao ().updateChannel (models.get (i).name, models.get (i).url, models.get (i).img_url, models.get (i).agent, models.get (i).backup, models.get (i).id_live);
            }
        } catch (Exception e) {
            a.a ("xmpp: DBHelper: updateChannelsByIds: error = %s", e.getMessage ());
        }
    }

    public String getAgent() {
        return agent;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof LiveModel)) {
            return false;
        }
        LiveModel that = (LiveModel) obj;
        if (StringUtils.isEmpty (this.id_live) && !StringUtils.isEmpty (that.id_live))
            return false;
        if (!StringUtils.isEmpty (this.id_live) && StringUtils.isEmpty (that.id_live))
            return false;
        if (!StringUtils.isEmpty (this.id_live) && !StringUtils.isEmpty (that.id_live) && !this.id_live
                .equals (that.id_live))
            return false;

        if (StringUtils.isEmpty (this.type) && !StringUtils.isEmpty (that.type))
            return false;
        if (!StringUtils.isEmpty (this.type) && StringUtils.isEmpty (that.type))
            return false;
        if (!StringUtils.isEmpty (this.type) && !StringUtils.isEmpty (that.type) && !this.type
                .equals (that.type))
            return false;

        if (StringUtils.isEmpty (this.url) && !StringUtils.isEmpty (that.url))
            return false;
        if (!StringUtils.isEmpty (this.url) && StringUtils.isEmpty (that.url))
            return false;
        if (!StringUtils.isEmpty (this.url) && !StringUtils.isEmpty (that.url) && !this.url
                .equals (that.url))
            return false;

        if (StringUtils.isEmpty (this.agent) && !StringUtils.isEmpty (that.agent))
            return false;
        if (!StringUtils.isEmpty (this.agent) && StringUtils.isEmpty (that.agent))
            return false;
        if (!StringUtils.isEmpty (this.agent) && !StringUtils.isEmpty (that.agent) && !this.agent
                .equals (that.agent))
            return false;

        if (StringUtils.isEmpty (this.backup) && !StringUtils.isEmpty (that.backup))
            return false;
        if (!StringUtils.isEmpty (this.backup) && StringUtils.isEmpty (that.backup))
            return false;
        if (!StringUtils.isEmpty (this.backup) && !StringUtils.isEmpty (that.backup) && !this.backup
                .equals (that.backup))
            return false;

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
        int hash = 0;
        hash += (id_live != null ? id_live.hashCode () : super.hashCode ());
        hash += (type != null ? type.hashCode () : super.hashCode ());
        hash += (url != null ? url.hashCode () : super.hashCode ());
        hash += (agent != null ? agent.hashCode () : super.hashCode ());
        hash += (backup != null ? backup.hashCode () : super.hashCode ());
        return hash;
    }

    public String getImgUrl() {
        return img_url;
    }

    public String getName() {
        return name;
    }

    /**
     * Builds a new TopicModel from the flattened topic fields on each call.
     */
    public TopicModel getTopicModel() {
        return new TopicModel (id_topic, name_topic, img_url_topic);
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
