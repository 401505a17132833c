/*
 * Chat room descriptor with name, description, topic, password flag, occupancy counts and an image
 * key. Fields are fixed after construction, and conversion to and from strings goes through a new
 * f_2 on each call.
 */
package com.zallavan.livedrama.chat.model;

import com.zallavan.livedrama.util.ImageUrls;

import e.e.c.f_2;

public class RoomModel {

    private String id;
    private String name;
    private String description;
    private boolean isPasswordProtected;
    private String topic;
    /**
     * Holds only a key; getImageUrl adds the prefix and the extension.
     */
    private String image;
    /**
     * Both counts are stored as given; nothing checks that numOccupants stays within maxOccupants
     * or that either is non-negative.
     */
    private int maxOccupants;
    private int numOccupants;

    /**
     * Argument order differs from field order: topic comes before the two counts, and
     * isPasswordProtected and image come last, so positional callers must follow this order.
     */
    public RoomModel(String id, String name, String description, String topic, int maxOccupants, int numOccupants, boolean isPasswordProtected, String image) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.topic = topic;
        this.maxOccupants = maxOccupants;
        this.numOccupants = numOccupants;
        this.isPasswordProtected = isPasswordProtected;
        this.image = image;
    }

    public static RoomModel fromJson(String jsonString) {
        f_2 gson = new f_2();
        return gson.i(jsonString, RoomModel.class);
    }

    public static String toJson(RoomModel roomModel) {
        f_2 gson = new f_2();
        return gson.r(roomModel);
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        // e.g. image "lobby" gives ROOM_IMAGE_URL + "lobby.jpg"; a null key gives a URL ending
        // "null.jpg".
        return ImageUrls.ROOM_IMAGE_URL + image + ".jpg";
    }

    public int getMaxOccupants() {
        return maxOccupants;
    }

    public String getName() {
        return name;
    }

    public int getNumOccupants() {
        return numOccupants;
    }

    public String getTopic() {
        return topic;
    }

    public boolean isPasswordProtected() {
        return isPasswordProtected;
    }


}
