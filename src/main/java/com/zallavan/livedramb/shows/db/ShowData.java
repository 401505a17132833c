/*
 * Row model for the shows table, with Gson helpers that turn one row or a list of rows into JSON
 * and back, and conversions to and from LiveModel. Two merge helpers build a new row from two
 * existing ones, and stripSuffix reverses the name and id layout produced by mergeWithNewer.
 */
package com.zallavan.livedramb.shows.db;

import com.zallavan.livedramb.models.data.LiveModel;
import com.zallavan.livedramb.util.StringUtils;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;

public class ShowData {
  /**
   * Row key; a value of 0 is bound as NULL on insert.
   */
  public int uid;

  public String id;

  public String name;

  public String image;

  public String agent;

  public String parent_id;

  public String backup;

  public String type;

  public static String toJson(ShowData channelModel) {
    return new Gson().toJson(channelModel);
  }

  public static ShowData fromJson(String json) {
    return new Gson().fromJson(json, ShowData.class);
  }

  public static String toJsonList(ArrayList<ShowData> channelModelList) {
    return new Gson().toJson(channelModelList);
  }

  /**
   * Parses element by element and returns the rows read so far on any failure. An array whose
   * second element is not an object yields a one-item list, and invalid JSON yields an empty list.
   */
  public static ArrayList<ShowData> fromJsonArray(String json) {
    ArrayList<ShowData> folders = new ArrayList<>();

    try {
      Gson gson = new Gson();
      JSONArray array = new JSONArray(json);
      for (int i = 0; i < array.length(); i++) {
        folders.add(gson.fromJson(array.getJSONObject(i).toString(), ShowData.class));
      }
    } catch (Exception e) {
    }

    return folders;
  }

  /**
   * type is not set here, so the returned row keeps a null type until setType is called.
   */
  public static ShowData fromLiveModel(LiveModel liveModel) {
    ShowData showModel = new ShowData();
    showModel.setId(liveModel.getIdLive());
    showModel.setImage(liveModel.getImgUrl());
    showModel.setName(liveModel.getName());
    showModel.setAgent(liveModel.getAgent());
    showModel.setParentId(liveModel.getIdTopic());

    // An empty or null backup leaves the field null rather than copying it.
    if (!StringUtils.isNullOrEmpty(liveModel.getBackup())) {
      showModel.setBackup(liveModel.getBackup());
    }

    return showModel;
  }

  public static LiveModel toLiveModel(ShowData showModel) {
    LiveModel liveModel = new LiveModel();

    liveModel.setIdLive(showModel.getId());
    // The show id is used as both the live id and the URL.
    liveModel.setUrl(showModel.getId());
    liveModel.setName(showModel.getName());
    liveModel.setAgent(showModel.getAgent());
    liveModel.setImgUrl(showModel.getImage());

    liveModel.setType("SHOW_MODEL");
    liveModel.setIdTopic(showModel.getParentId());
    liveModel.setNameTopic(showModel.getName());
    liveModel.setImgUrlTopic(showModel.getImage());

    if (!StringUtils.isNullOrEmpty(showModel.getBackup())) {
      liveModel.setBackup(showModel.getBackup());
    }

    return liveModel;
  }

  /**
   * id, agent and backup come from show, while name, parent id and image come from parent; type is
   * left null.
   */
  public static ShowData mergeWithParent(ShowData show, ShowData parent) {
    ShowData merge = new ShowData();
    merge.setId(show.getId());
    merge.setAgent(show.getAgent());
    merge.setName(parent.getName());
    merge.setParentId(parent.getParentId());
    merge.setImage(parent.getImage());
    if (!StringUtils.isNullOrEmpty(show.getBackup())) {
      merge.setBackup(show.getBackup());
    }

    return merge;
  }

  public static ShowData mergeWithNewer(ShowData series, ShowData show) {
    ShowData merge = new ShowData();
    merge.setId(series.getId());
    merge.setAgent(series.getAgent());
    // The name is joined as show name, " - ", series name, and the parent id becomes show's id,
    // which stripSuffix later moves back into id.
    merge.setName(show.getName() + " - " + series.getName());
    merge.setParentId(show.getId());
    merge.setImage(show.getImage());
    if (!StringUtils.isNullOrEmpty(series.getBackup())) {
      merge.setBackup(series.getBackup());
    }

    return merge;
  }

  /**
   * Modifies the given object in place and returns it. The name is cut at the first " - ", so
   * "Drama - Episode 3" becomes "Drama"; a null name throws NullPointerException.
   */
  public static ShowData stripSuffix(ShowData channel) {
    channel.setId(channel.getParentId());
    channel.setName(channel.getName().split(" - ")[0]);

    return channel;
  }

  public String getAgent() {
    return agent;
  }

  public String getBackup() {
    return backup;
  }

  public String getId() {
    return id;
  }

  public String getImage() {
    return image;
  }

  public String getName() {
    return name;
  }

  public String getParentId() {
    return parent_id;
  }

  public void setAgent(String agent) {
    this.agent = agent;
  }

  public void setBackup(String backup) {
    this.backup = backup;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setImage(String image) {
    this.image = image;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setParentId(String parent_id) {
    this.parent_id = parent_id;
  }

  public void setType(String type) {
    this.type = type;
  }
}
