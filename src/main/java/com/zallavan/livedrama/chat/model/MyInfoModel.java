/*
 * Account record with id, name, gender, email, password, key and creation text, converted to and
 * from strings through a new f_2 on each call. Helpers derive an avatar URL from the id and a
 * drawable resource from the gender.
 */
package com.zallavan.livedrama.chat.model;

import com.zallavan.livedrama.util.AppUtils;
import com.zallavan.livedrama.util.ImageUrls;
import com.zallavan.livedramb.R;

import e.e.c.f_2;

public class MyInfoModel {
    private String id;
    private String name;
    private String gender;
    private String email;
    private String password;
    private String api_key;
    /**
     * created_at is kept as raw text and returned unparsed by getCreatedAt.
     */
    private String created_at;

    /**
     * Leaves every field null.
     */
    public MyInfoModel() {
    }

    public MyInfoModel(String id, String email, String name, String password, String gender, String api_key, String created_at) {
        this.id = id;
        this.email = email;
        this.name = name;
        this.password = password;
        this.gender = gender;
        this.api_key = api_key;
        this.created_at = created_at;
    }

    public static MyInfoModel fromJson(String jsonString) {
        f_2 gson = new f_2();
        return gson.i(jsonString, MyInfoModel.class);
    }

    public static String toJson(MyInfoModel myInfoModel) {
        f_2 gson = new f_2();
        return gson.r(myInfoModel);
    }

    public String getAvatarUrl() {
        // Uses getId(), e.g. id "5" gives PROFILE_IMAGE_URL + "5.jpg"; a null id gives a URL
        // ending "null.jpg".
        return ImageUrls.PROFILE_IMAGE_URL + getId() + ".jpg";
    }

    public String getCreatedAt() {
        return created_at;
    }

    public int getAvatarResource() {
        if (AppUtils.isBlank(gender)) {
            return R.drawable.ic_account_default;
        } else {
            // Matching is exact and case-sensitive: only "m" and "f" pick gendered icons, while
            // anything else, such as "M" or "u", falls through to the default below.
            switch (gender) {
                case "m":
                    return R.drawable.ic_profile_male;
                case "f":
                    return R.drawable.ic_profile_female;
            }
        }
        return R.drawable.ic_account_default;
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
