/*
 * Holds one app entry (title, image and two download fields plus a URL) and turns a JSON array
 * response into a list of them with Gson, one element at a time.
 */
package com.zallavan.livedrama.models.data;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;

public class AppModel {

    private String title;
    private String image;
    private String apkpure;
    private String aptoide;
    private String url;

    /**
     * Only title and image are set here; apkpure, aptoide and url stay null unless Gson fills
     * them.
     */
    public AppModel(String title, String image) {
        this.title = title;
        this.image = image;
    }

    /**
     * Any parse failure ends the loop and is swallowed. The caller gets the items read before the
     * bad element, or an empty list when the response is not a JSON array.
     */
    public static ArrayList<AppModel> parseList(String response) {
        ArrayList<AppModel> channelsModelArrayList = new ArrayList<> ();
        try {
            Gson gson = new Gson ();
            JSONArray jsonArray = new JSONArray (response);
            for (int i = 0; i < jsonArray.length (); i++) {
                channelsModelArrayList.add (gson.fromJson (jsonArray.getJSONObject (i).toString (), AppModel.class));
            }
        } catch (Exception ignored) {
        }

        return channelsModelArrayList;
    }

    public static AppModel fromJson(String data) {
        return new Gson ().fromJson (data, AppModel.class);
    }

    public static String toJson(AppModel appModel) {
        return new Gson ().toJson (appModel);
    }

    public String getApkpure() {
        return apkpure;
    }

    public String getAptoide() {
        return aptoide;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
