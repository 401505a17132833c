/*
 * Profile of the signed-in account, including credentials and an api_key, saved and restored as
 * JSON through Gson. Field names double as JSON keys, so api_key and created_at must match the
 * keys in the JSON being read. The no-argument constructor gives Gson an instance to fill. The
 * avatar is either a remote URL built from the id or a local drawable chosen by gender.
 */
package com.zallavan.livedramb.chat.model;

import com.google.gson.Gson;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.storage.ImageUrls;
import com.zallavan.livedramb.storage.MiscUtils;

public class MyInfoModel {

	private String id;
	private String email;
	private String name;
	private String password;
	private String gender;
	private String api_key;
	private String created_at;

	public MyInfoModel() {
	}

	public MyInfoModel(String id, String email, String name, String password,
			String gender, String api_key, String created_at) {
		this.id = id;
		this.email = email;
		this.name = name;
		this.password = password;
		this.gender = gender;
		this.api_key = api_key;
		this.created_at = created_at;
	}

	public static MyInfoModel fromJson(String json) {
		Gson gson = new Gson();
		return gson.fromJson(json, MyInfoModel.class);
	}

	public static String toJson(final MyInfoModel myInfoModel) {
		Gson gson = new Gson();
		return gson.toJson(myInfoModel);
	}

	public String getAvatarUrl() {
		// For example, id "7" gives profilesImageUrl + "7.jpg".
		return ImageUrls.profilesImageUrl + (getId()) + ".jpg";
	}

	/**
	 * Returns the raw string stored from JSON, without parsing it as a date.
	 */
	public String getCreatedAt() {
		return created_at;
	}

	public int getAvatarResource() {
		// Returns the default for a null or blank gender, so the switch below only sees text.
		if (MiscUtils.isBlank(gender)) {
			return R.drawable.ic_account_default;
		}
		// "m" and "f" choose the gendered icons.
		switch (gender) {
			case "m": return R.drawable.ic_profile_male;
			case "f": return R.drawable.ic_profile_female;
			// Any other value falls back to the default icon, including "u", which UserModel's
			// two-argument constructor sets.
			default: return R.drawable.ic_account_default;
		}
	}

	public String getEmail() {
		return email;
	}

	public String getGender() {
		return gender;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPassword() {
		return password;
	}
}
