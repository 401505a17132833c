/*
 * Chat message model used by ChatKit, carrying text, a sender, an optional image, and either a
 * room or a direct receiver. Room messages come from the RoomModel constructor and leave receiver
 * null. Direct messages come from the UserModel constructors and leave roomModel null. fromJson
 * and toJson share one date pattern, so createdAt survives a round trip to the second.
 */
package com.zallavan.livedramb.chat.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zallavan.livedramb.storage.ImageUrls;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.util.Date;

public class MessageModel implements IMessage, MessageContentType.Image, MessageContentType {
	private String deliveryReceiptId;
	private Image image;
	private Voice voice;
	private String id;
	private String text;
	private UserModel userModel;
	private RoomModel roomModel;
	private Date createdAt;
	private UserModel receiver;
	/**
	 * The room constructor never sets this flag, so it stays false there.
	 */
	private boolean isSentSuccess;

	public MessageModel(String id, UserModel userModel, String text,
			RoomModel roomModel) {
		// Stamps the message with the current time.
		this(id, userModel, text, roomModel, new Date());
	}

	private MessageModel(String id, UserModel userModel, String text,
			RoomModel roomModel, Date createdAt) {
		this.id = id;
		this.text = text;
		this.userModel = userModel;
		this.roomModel = roomModel;
		this.createdAt = createdAt;
	}

	public MessageModel(String id, UserModel userModel, String text,
			UserModel receiver) {
		// Direct messages start as not sent, and callers change the flag through setSentSuccess.
		this(id, userModel, text, receiver, new Date(), false);
	}

	public MessageModel(String id, UserModel userModel, String text,
			UserModel receiver, Date createdAt, boolean isSentSuccess) {
		this.id = id;
		this.text = text;
		this.userModel = userModel;
		this.receiver = receiver;
		this.createdAt = createdAt;
		this.isSentSuccess = isSentSuccess;
	}

	public static MessageModel fromJson(String json) {
		Gson gson;
		gson = new Gson();

		GsonBuilder builder = new GsonBuilder();
		// hh with aa is a 12-hour clock with an AM/PM marker, so 13:05:09 is written as 01:05:09
		// PM. Month names and the marker follow the default locale, so text written under one
		// locale may not parse under another.
		builder.setDateFormat("MMM dd, yyyy hh:mm:ss aa");
		Gson built = builder.create();
		return built.fromJson(json, MessageModel.class);
	}

	public static String toJson(final MessageModel messageModel) {

		Gson gson;
		gson = new Gson();

		GsonBuilder builder = new GsonBuilder();
		// Must stay identical to the pattern in fromJson, or dates written here will not parse
		// back.
		builder.setDateFormat("MMM dd, yyyy hh:mm:ss aa");
		Gson built = builder.create();
		return built.toJson(messageModel);
	}

	@Override
	public String getText() {
		return text;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public UserModel getReceiver() {
		return receiver;
	}

	public RoomModel getRoom() {
		return roomModel;
	}

	public void setSentSuccess(boolean sentSuccess) {
		isSentSuccess = sentSuccess;
	}

	public boolean isSentSuccess() {
		return isSentSuccess;
	}

	@Override
	public String getImageUrl() {
		// Builds the URL from the image's url field, so "abc" gives postsImageUrl + "abc.jpg".
		// With no image it returns null.
		return image == null ? null :
				ImageUrls.postsImageUrl + image.url + ".jpg";
	}

	@Override
	public UserModel getUser() {
		return userModel;
	}

	@Override
	public Date getCreatedAt() {
		return createdAt;
	}

	@Override
	public String getId() {
		return id;
	}

	/**
	 * Holds only the key that getImageUrl expands into a full URL.
	 */
	public static class Image {
		private String url;

		public Image(String url) {
			this.url = url;
		}
	}

	/**
	 * These private fields have no accessors here and are read and written through Gson
	 * reflection.
	 */
	public static class Voice {
		private int duration;
		private String url;
	}
}
