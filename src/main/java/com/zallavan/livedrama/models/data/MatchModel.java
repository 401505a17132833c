/*
 * Holds one match listing and builds a list of them from a JSON array response with Gson. Each
 * listing has a date, two teams with scores and images, a URL, title, id, topic and channel. Only
 * channel can be changed after parsing.
 */
package com.zallavan.livedrama.models.data;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;

public class MatchModel {

    private String date;
    private String firstTeam;
    private String firstTeamScore;
    private String firstTeamImage;
    /**
     * Gson matches JSON keys to these field names, so the secondt spelling must match the server
     * keys; the getters expose them under getSecondTeam names.
     */
    private String secondtTeam;
    private String secondtTeamScore;
    private String secondtTeamImage;
    private String url;
    /**
     * title and id have no getters here; only Gson fills them.
     */
    private String title;
    private String id;
    private String topic;
    private String channel;

    /**
     * Any parse failure ends the loop and is swallowed, so the caller gets the items read before
     * the bad element, or an empty list when the response is not a JSON array.
     */
    public static ArrayList<MatchModel> parseList(String response) {
        ArrayList<MatchModel> channelsModelArrayList = new ArrayList<> ();
        try {
            Gson gson = new Gson ();
            JSONArray jsonArray = new JSONArray (response);
            for (int i = 0; i < jsonArray.length (); i++) {
                channelsModelArrayList.add (gson.fromJson (jsonArray.getJSONObject (i).toString (), MatchModel.class));
            }
        } catch (Exception ignored) {
        }

        return channelsModelArrayList;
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

    public String getSecondTeam() {
        return secondtTeam;
    }

    public String getSecondTeamImage() {
        return secondtTeamImage;
    }

    public String getSecondTeamScore() {
        return secondtTeamScore;
    }

    public String getTopic() {
        return topic;
    }

    public String getUrl() {
        return url;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
