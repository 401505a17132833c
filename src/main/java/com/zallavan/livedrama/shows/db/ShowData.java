/*
 * Holds the columns of one shows row as public fields and converts rows to and from LiveModel
 * values. mergeShows and mergeEpisode copy id, agent and backup from their first argument and
 * name, image and parent id from their second; mergeShows joins names as "show - parent" and
 * stores the show's id as parent id. toParentShow undoes that on the same object: merging show
 * "Drama" id "7" with parent "Ep 1" id "42" gives name "Drama - Ep 1", id "42", parent_id "7", and
 * toParentShow turns that back into id "7", name "Drama". None of the builders here sets uid or
 * type, so uid stays 0 and type stays null.
 */
package com.zallavan.livedrama.shows.db;

import com.zallavan.livedrama.helper.StringUtils;
import com.zallavan.livedrama.models.data.LiveModel;

import e.e.c.f_2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowData{

    /**
     * Stays 0 in every row built here; ShowDao_Impl's insert stores a uid of 0 as NULL.
     */
    public int uid;

    public String id;

    public String name;

    public String image;

    public String agent;

    public String parent_id;

    public String backup;

    /**
     * Only setType assigns it, and ShowDao's queries filter on it.
     */
    public String type;

    public static ShowData fromJson(String json){
        return new f_2().i(json, ShowData.class);
    }

    public static ShowData fromLiveModel(LiveModel liveModel) {

        ShowData showData =  new ShowData();

        showData.setId(liveModel.getIdLive());

        showData.setImage(liveModel.getImgUrl());

        showData.setName(liveModel.getName());

        showData.setAgent(liveModel.getAgent());

        showData.setParentId(liveModel.getIdTopic());

        // An empty backup is not copied, so the row's backup stays null.
        if(!StringUtils.isEmpty(liveModel.getBackup())){
            showData.setBackup(liveModel.getBackup());
        }

        return showData;
    }

    public static String toJson(ShowData showData){
        return new f_2().r(showData);
    }

    public static String toJsonList(ArrayList<ShowData> showDataList){
        return new f_2().r(showDataList);
    }

    public static ShowData mergeShows(ShowData parent, ShowData show){
        ShowData tempShowData = new ShowData();
        tempShowData.setId(parent.getId());
        tempShowData.setAgent(parent.getAgent());
        // Name order is show first, then parent, joined by " - ", which toParentShow relies on
        // when it splits.
        tempShowData.setName(show.getName() + " - " + parent.getName());
        tempShowData.setParentId(show.getId());
        tempShowData.setImage(show.getImage());
        if(!StringUtils.isEmpty(parent.getBackup())){
            tempShowData.setBackup(parent.getBackup());
        }
        return tempShowData;
    }

    public static ShowData mergeEpisode(ShowData show, ShowData episode){
        ShowData tempShowData = new ShowData();
        tempShowData.setId(show.getId());
        tempShowData.setAgent(show.getAgent());
        tempShowData.setName(episode.getName());
        tempShowData.setParentId(episode.getParentId());
        tempShowData.setImage(episode.getImage());
        if(!StringUtils.isEmpty(show.getBackup())){
            tempShowData.setBackup(show.getBackup());
        }
        return tempShowData;
    }

    public static ShowData toParentShow(ShowData show) {
        // Mutates and returns the same object; a name without " - " is kept whole as element 0 of
        // the split.
        show.setId(show.getParentId());
        String[] arrayShowName = show.getName().split(" - ");
        show.setName(arrayShowName[0]);
        return show;
    }

    public static LiveModel toLiveModel(ShowData showData) {

        LiveModel liveModel = new LiveModel();

        liveModel.setIdLive(showData.getId());

        // url is filled with the row's id as well as idLive.
        liveModel.setUrl(showData.getId());

        liveModel.setName(showData.getName());

        liveModel.setAgent(showData.getAgent());

        liveModel.setImgUrl(showData.getImage());

        liveModel.setType("SHOW_MODEL");

        liveModel.setIdTopic(showData.getParentId());

        // The topic name and image repeat the row's own name and image.
        liveModel.setNameTopic(showData.getName());

        liveModel.setImgUrlTopic(showData.getImage());

        if(!StringUtils.isEmpty(showData.getBackup())){
            liveModel.setBackup(showData.getBackup());
        }

        return liveModel;

    }

    /**
     * Returns whatever was parsed before the first failure: invalid JSON gives an empty list, and
     * an array whose second element is not an object gives a list with one entry.
     */
    public static ArrayList<ShowData> fromJsonArray(String showData) {
        ArrayList<ShowData> listShowData = new ArrayList<>();
        try {
            f_2 gson = new f_2();
            JSONArray jsonArray = new JSONArray(showData);
            for (int i=0;i<jsonArray.length();i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String json = jsonObject.toString();
                ShowData showDataItem = gson.i(json, ShowData.class);
                listShowData.add(showDataItem);
            }
        } catch (Exception e) {
            return listShowData;
        }
        return listShowData;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getParentId() {
        return parent_id;
    }

    public void setParentId(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getAgent() {
        return agent;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }

    public String getBackup() {
        return backup;
    }

    public void setBackup(String backup) {
        this.backup = backup;
    }

    public void setType(String type) {
        this.type = type;
    }
}
