/*
 * Read-only summary of a service entry, with its title, user and room counts, and an image key.
 */
package com.zallavan.livedramb.chat.model;

import com.zallavan.livedramb.storage.ImageUrls;

public class ServiceModel {

	private String id;
	private String title;
	private int users;
	private int rooms;
	private String image;

	public ServiceModel(String id, String title, int users, int rooms,
			String image) {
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
		// Appends ".jpg" to the key, so image "x1" gives servicesImageUrl + "x1.jpg".
		return ImageUrls.servicesImageUrl + image + ".jpg";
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
