/*
 * Describes a match with two teams, their images and scores, a title, date, topic, id, stream url
 * and channel. The fields are filled from a JSON array by Gson, one element at a time.
 */
package com.zallavan.livedramb.models.data;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MatchModel {
    private String firstTeam;
    private String firstTeamImage;
    private String firstTeamScore;

    /**
     * Gson matches JSON keys to field names, so the secondt spelling has to stay the same as the
     * server's keys. Otherwise these fields stay null.
     */
    private String secondtTeam;
    private String secondtTeamImage;
    private String secondtTeamScore;

    private String title;

    private String date;

    private String topic;

    private String id;

    private String url;
    private String channel;

    /**
     * Stops at the first bad element, or on malformed input, and returns what was read so far,
     * possibly an empty list.
     */
    public static ArrayList<MatchModel> parseList(String jsonArray) {
        ArrayList<MatchModel> list = new ArrayList<>();
        try {
            Gson gson = new Gson();
            JSONArray array = new JSONArray(jsonArray);

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);

                list.add(gson.fromJson(object.toString(), MatchModel.class));
            }

        } catch (Exception e) {
        }

        return list;
    }

    public String getChannel() {
        return channel;
    }

    public String getDate() {
        return date;
    }

    public String getFirstTeam() {
        return firstTeam;
    }

    public String getFirstTeamImage() {
        return firstTeamImage;
    }

    public String getFirstTeamScore() {
        return firstTeamScore;
    }

    public String getSecondtTeam() {
        return secondtTeam;
    }

    public String getSecondtTeamImage() {
        return secondtTeamImage;
    }

    public String getSecondtTeamScore() {
        return secondtTeamScore;
    }

    public String getTopic() {
        return topic;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The only setter in the class. Every other field is set only through JSON parsing.
     */
    public void setChannel(String channel) {
        this.channel = channel;
    }
}
