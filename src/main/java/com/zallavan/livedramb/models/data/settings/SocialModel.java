/*
 * Holds one social link made of a title, an image and a URL. It is an element of the list in
 * SettingsModel, and Gson fills it from keys with the same names.
 */
package com.zallavan.livedramb.models.data.settings;

public class SocialModel {
    private String title;

    private String image;

    private String url;

    public SocialModel() {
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
