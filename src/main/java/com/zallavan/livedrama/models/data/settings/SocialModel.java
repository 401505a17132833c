/*
 * Read-only holder for one social link: an image, a title and a URL, all strings, kept in
 * SettingsModel's list.
 */
package com.zallavan.livedrama.models.data.settings;

public class SocialModel {
    private String image;
    private String title;
    private String url;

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
