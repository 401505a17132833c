/*
 * ChatKit dialog model for one conversation: its name, members, last message, unread count, and
 * online and mute state. Instances are built directly or round-tripped through Gson with fromJson
 * and toJson, which map the private fields by name, so renaming a field changes the JSON keys.
 * Only the online and mute state can change after construction.
 */
package com.zallavan.livedramb.chat.model;

import com.google.gson.Gson;
import com.zallavan.livedramb.storage.ImageUrls;
import com.stfalcon.chatkit.commons.models.IDialog;

import java.util.ArrayList;

public class DialogModel implements IDialog<MessageModel> {

	private String id;
	private String dialogName;
	private ArrayList<UserModel> userModels;
	private MessageModel lastMessageModel;
	private int unreadCount;
	private boolean isOnline;
	/**
	 * Mute state is stored as a String, not a boolean, and getMuted and setMuted pass it through
	 * unchanged.
	 */
	private String isMuted;

	public DialogModel(String id, String dialogName,
			ArrayList<UserModel> userModels, MessageModel lastMessageModel,
			int unreadCount, boolean isOnline, String isMuted) {
		this.id = id;
		this.dialogName = dialogName;
		this.userModels = userModels;
		this.lastMessageModel = lastMessageModel;
		this.unreadCount = unreadCount;
		this.isOnline = isOnline;
		this.isMuted = isMuted;
	}

	public static DialogModel fromJson(String json) {
		Gson gson = new Gson();
		return gson.fromJson(json, DialogModel.class);
	}

	public static String toJson(final DialogModel dialogModel) {
		Gson gson = new Gson();
		return gson.toJson(dialogModel);
	}

	@Override
	public String getDialogName() {
		return dialogName;
	}

	@Override
	public ArrayList<UserModel> getUsers() {
		return userModels;
	}

	@Override
	public int getUnreadCount() {
		return unreadCount;
	}

	@Override
	public String getDialogPhoto() {
		// The photo URL comes from the dialog id, so id "42" gives profilesImageUrl + "42.jpg",
		// and a null id gives "null.jpg".
		return ImageUrls.profilesImageUrl + getId() + ".jpg";
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public MessageModel getLastMessage() {
		return lastMessageModel;
	}

	public boolean isOnline() {
		return isOnline;
	}

	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

	public String getMuted() {
		return isMuted;
	}

	public void setMuted(String isMuted) {
		this.isMuted = isMuted;
	}
}
