/*
 * Chat dialog record holding id, name, members, last message, unread count, online flag and mute
 * value, converted to and from strings through a new f_2 on each call. The a-interface methods
 * return the stored fields unchanged, except d, which builds an image URL from the id; only the
 * mute value and online flag can change after construction.
 */
package com.zallavan.livedrama.chat.model;

import com.zallavan.livedrama.util.ImageUrls;

import e.e.c.f_2;
import e.f.a.h.d.a;

import java.util.ArrayList;

public class DialogModel implements a<MessageModel> {

    private String id;
    private String dialogName;
    private boolean isOnline;
    /**
     * Mute state is a String rather than a boolean; any value, null included, is stored and
     * returned as given.
     */
    private String isMuted;
    private ArrayList<UserModel> userModels;
    private MessageModel lastMessageModel;
    private int unreadCount;

    public DialogModel(String id, String dialogName, ArrayList<UserModel> dialogPhoto, MessageModel lastMessageModel, int unreadCount, boolean isOnline, String muted) {
        this.id = id;
        this.dialogName = dialogName;
        // The dialogPhoto list is stored as the member list that b returns; the reference is kept,
        // not copied, so later changes by the caller show through.
        userModels = dialogPhoto;
        this.lastMessageModel = lastMessageModel;
        this.unreadCount = unreadCount;
        this.isOnline = isOnline;
        isMuted = muted;
    }

    public static DialogModel fromJson(String jsonString) {
        // A fresh f_2 is built per call; no instance is shared between fromJson and toJson.
        f_2 gson = new f_2();
        return gson.i(jsonString, DialogModel.class);
    }

    public static String toJson(DialogModel myInfoModel) {
        f_2 gson = new f_2();
        return gson.r(myInfoModel);
    }

    @Override
    public String a() {
        return dialogName;
    }

    @Override
    public int c() {
        return unreadCount;
    }

    @Override
    public String d() {
        // Built from f(), e.g. id "7" gives PROFILE_IMAGE_URL + "7.jpg"; a null id yields a URL
        // ending "null.jpg".
        return ImageUrls.PROFILE_IMAGE_URL + f() + ".jpg";
    }

    @Override
    public String f() {
        return id;
    }

    @Override
    public MessageModel e() {
        return lastMessageModel;
    }

    @Override
    public ArrayList<UserModel> b() {
        return userModels;
    }

    public String getMuted() {
        return isMuted;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setMuted(String muted) {
        isMuted = muted;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }
}
