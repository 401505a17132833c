/*
 * Describes an app entry with a title, an image, a link and two store-specific fields, read from
 * JSON with Gson. parseList turns a JSON array into models one element at a time.
 */
package com.zallavan.livedramb.models.data;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppModel {
    private String title;
    private String image;
    private String url;

    private String aptoide;
    private String apkpure;

    /**
     * Only title and image are set here. Objects built by Gson do not go through this constructor,
     * and fields missing from the JSON stay null.
     */
    public AppModel(String title, String image) {
        this.title = title;
        this.image = image;
    }

    /**
     * Any parse failure ends the loop silently and returns the items read so far, so a malformed
     * string yields an empty list.
     */
    public static ArrayList<AppModel> parseList(String jsonArray) {
        ArrayList<AppModel> list = new ArrayList<>();

        try {
            Gson gson = new Gson();
            JSONArray array = new JSONArray(jsonArray);

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);

                list.add(gson.fromJson(object.toString(), AppModel.class));
            }

        } catch (Exception e) {
        }

        return list;
    }

    public static AppModel fromJson(String jsonModel) {
        Gson gson = new Gson();

        return gson.fromJson(jsonModel, AppModel.class);
    }

    public static String toJson(AppModel appModel) {
        Gson gson = new Gson();

        return gson.toJson(appModel);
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
