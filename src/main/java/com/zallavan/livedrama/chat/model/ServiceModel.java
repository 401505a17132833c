/*
 * Service entry with title, user and room counts and an image key, fixed after construction;
 * unlike the other models it has no string conversion.
 */
package com.zallavan.livedrama.chat.model;

import com.zallavan.livedrama.util.ImageUrls;

public class ServiceModel {

    private String id;
    private String title;
    private int users;
    private int rooms;
    private String image;

    public ServiceModel(String id, String title, int users, int rooms, String image) {
        this.id = id;
        this.title = title;
        this.users = users;
        this.rooms = rooms;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        // e.g. image "music" gives SERVICE_IMAGE_URL + "music.jpg"; a null key gives "null.jpg".
        return ImageUrls.SERVICE_IMAGE_URL + image + ".jpg";
    }

    public int getRooms() {
        return rooms;
    }

    public String getTitle() {
        return title;
    }

    public int getUsers() {
        return users;
    }

}
