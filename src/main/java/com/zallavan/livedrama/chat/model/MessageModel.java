/*
 * Chat message carrying text, sender, creation time, an optional image, and either a room or a
 * direct receiver, plus the sent-success flag the outgoing holders read to choose their indicator.
 * Room messages come from the first public constructor and leave receiver null; direct messages
 * leave roomModel null. fromJson and toJson each build an f_2 through a g_2 given the same string
 * via c, so both directions share one configuration.
 */
package com.zallavan.livedrama.chat.model;

import com.zallavan.livedrama.util.ImageUrls;

import e.e.c.f_2;
import e.e.c.g_2;
import e.f.a.h.d.b;
import e.f.a.h.d.d_2;

import java.util.Date;

public class MessageModel implements b, d_2.a, d_2 {

    private String id;
    private UserModel userModel;
    private RoomModel roomModel;
    private UserModel receiver;
    private String text;
    private Date createdAt;
    private Image image;
    private Voice voice;
    private String deliveryReceiptId;
    private boolean isSentSuccess;

    public MessageModel(String id, UserModel user, String text, RoomModel roomModel) {
        // createdAt is stamped with the current time, and isSentSuccess stays false because this
        // path never sets it.
        this(id, user, text, roomModel, new Date());
    }

    private MessageModel(String id, UserModel user, String text, RoomModel roomModel, Date createdAt) {
        this.id = id;
        this.text = text;
        this.userModel = user;
        this.roomModel = roomModel;
        this.createdAt = createdAt;
    }

    public MessageModel(String id, UserModel user, String text, UserModel receiver) {
        // Delegates with the current time and false, so a new direct message starts unsent until
        // setSentSuccess(true) is called.
        this(id, user, text, receiver, new Date(), false);
    }

    public MessageModel(String id, UserModel user, String text, UserModel receiver, Date createdAt, boolean isSentSuccess) {
        this.id = id;
        this.text = text;
        this.userModel = user;
        this.receiver = receiver;
        this.createdAt = createdAt;
        this.isSentSuccess = isSentSuccess;
    }

    public static MessageModel fromJson(String jsonString) {
        f_2 gsonSimple = new f_2();
        g_2 gsonBuilder = new g_2();
        // toJson repeats this exact setup; change the string in both methods together.
        gsonBuilder.c("MMM dd, yyyy hh:mm:ss aa");
        f_2 gson = gsonBuilder.b();
        return gson.i(jsonString, MessageModel.class);
    }

    public static String toJson(MessageModel messageModel) {
        f_2 gsonSimple = new f_2();
        g_2 gsonBuilder = new g_2();
        gsonBuilder.c("MMM dd, yyyy hh:mm:ss aa");
        f_2 gson = gsonBuilder.b();
        return gson.r(messageModel);
    }

    @Override
    public String a() {
        return text;
    }

    @Override
    public String b() {
        // Returns null when no image is attached; otherwise url "abc" becomes POST_IMAGE_URL +
        // "abc.jpg".
        return image == null ? null : ImageUrls.POST_IMAGE_URL + image.url + ".jpg";
    }

    @Override
    public Date c() {
        return createdAt;
    }

    @Override
    public String f() {
        return id;
    }

    public Image getImage() {
        return image;
    }

    public UserModel getReceiver() {
        return receiver;
    }

    public RoomModel getRoomModel() {
        return roomModel;
    }

    @Override
    public UserModel getUser() {
        return userModel;
    }

    public boolean isSentSuccess() {
        return isSentSuccess;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public void setSentSuccess(boolean sendSuccess) {
        isSentSuccess = sendSuccess;
    }

    /**
     * Image keeps only a url key, which b expands into a full address.
     */
    public static class Image {

        private String url;

        public Image(String url) {
            this.url = url;
        }
    }

    public static class Voice {

        private String url;
        private int duration;
    }
}
