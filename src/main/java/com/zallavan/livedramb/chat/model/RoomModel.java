/*
 * Describes a chat room, its capacity and whether it needs a password, read and written as JSON
 * with Gson. There are no setters, so all fields are fixed at construction or by deserialization.
 * The image field holds a key that getImageUrl expands into a full URL.
 */
package com.zallavan.livedramb.chat.model;

import com.google.gson.Gson;
import com.zallavan.livedramb.storage.ImageUrls;

public class RoomModel {

	private String id;
	private String name;
	private String description;
	private String topic;
	private int maxOccupants;
	/**
	 * Both counts are stored as given, and nothing here checks that numOccupants stays within
	 * maxOccupants.
	 */
	private int numOccupants;
	private boolean isPasswordProtected;
	private String image;

	public RoomModel(String id, String name, String description, String topic,
			int maxOccupants, int numOccupants, boolean isPasswordProtected,
			String image) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.topic = topic;
		this.maxOccupants = maxOccupants;
		this.numOccupants = numOccupants;
		this.isPasswordProtected = isPasswordProtected;
		this.image = image;
	}

	public static RoomModel fromJson(String json) {
		Gson gson = new Gson();
		return gson.fromJson(json, RoomModel.class);
	}

	public static String toJson(final RoomModel roomModel) {
		Gson gson = new Gson();
		return gson.toJson(roomModel);
	}

	public String getDescription() {
		return description;
	}

	public String getId() {
		return id;
	}

	public String getImageUrl() {
		// For example, image "lobby" gives roomsImageUrl + "lobby.jpg", and a null image gives
		// "null.jpg".
		return ImageUrls.roomsImageUrl + image + ".jpg";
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
