/*
 * Chat participant implementing ChatKit's IUser, with an id, display name and gender, and Gson
 * conversion to and from JSON. Both the avatar URL and the email are derived from the id, and
 * gender only affects whether getAvatarResource takes its blank check.
 */
package com.zallavan.livedramb.chat.model;

import com.google.gson.Gson;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.storage.ImageUrls;
import com.zallavan.livedramb.storage.MiscUtils;
import com.stfalcon.chatkit.commons.models.IUser;

public class UserModel implements IUser {

	private String id;
	private String name;
	private String gender;

	/**
	 * Leaves name and gender null, so getName returns null and getAvatarResource takes the blank
	 * branch.
	 */
	public UserModel(String id) {
		this.id = id;
	}

	public UserModel(String id, String name) {
		this.id = id;
		this.name = name;
		// Gender defaults to "u" when none is given.
		this.gender = "u";
	}

	public UserModel(String id, String name, String gender) {
		this.id = id;
		this.name = name;
		this.gender = gender;
	}

	public static UserModel fromJson(String json) {
		Gson gson = new Gson();
		return gson.fromJson(json, UserModel.class);
	}

	public static String toJson(final UserModel userModel) {
		Gson gson = new Gson();
		return gson.toJson(userModel);
	}

	@Override
	public String getAvatar() {
		// For example, id "5" gives profilesImageUrl + "5.jpg", the same URL DialogModel builds
		// for a dialog with id "5".
		return ImageUrls.profilesImageUrl + getId() + ".jpg";
	}

	public int getAvatarResource() {
		// Same check as in MyInfoModel; every path below returns the default icon.
		if (MiscUtils.isBlank(gender)) {
			return R.drawable.ic_account_default;
		}
		switch (gender) {
			default: return R.drawable.ic_account_default;
		}
	}

	public String getGender() {
		return gender;
	}

	@Override
	public String getId() {
		return id;
	}

	public String getEmail() {
		// Builds an address from the id instead of storing one, so id "bob" gives
		// "bob@domainname".
		return id + "@domainname";
	}

	public String getName() {
		return name;
	}
}
