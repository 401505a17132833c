/*
 * Chat user identified by id, with optional name and gender, converted to and from strings through
 * a new f_2 on each call. Both a and getEmail derive their values from the id alone.
 */
package com.zallavan.livedrama.chat.model;

import com.zallavan.livedrama.util.AppUtils;
import com.zallavan.livedrama.util.ImageUrls;
import com.zallavan.livedramb.R;

import e.e.c.f_2;
import e.f.a.h.d.c_2;

public class UserModel implements c_2 {
    private String id;
    private String name;
    private String gender;


    /**
     * Leaves name and gender null.
     */
    public UserModel(String id) {
        this.id = id;
    }

    public UserModel(String id, String name) {
        this.id = id;
        this.name = name;
        // The two-argument form sets gender to "u", which matches neither switch case and reaches
        // the final return.
        gender = "u";
    }

    public UserModel(String id, String name, String gender) {
        this.id = id;
        this.name = name;
        this.gender = gender;
    }

    public static UserModel fromJson(String jsonString) {
        f_2 gson = new f_2();
        return gson.i(jsonString, UserModel.class);
    }

    public static String toJson(UserModel userModel) {
        f_2 gson = new f_2();
        return gson.r(userModel);
    }

    @Override
    public String a() {
        // e.g. id "42" gives PROFILE_IMAGE_URL + "42.jpg".
        return ImageUrls.PROFILE_IMAGE_URL + f() + ".jpg";
    }

    public int getAvatarResource() {
        if (AppUtils.isBlank(gender)) {
            return R.drawable.ic_account_default;
        } else {
            // A null gender, as from the id-only constructor, returns above and never reaches
            // this branch.
            switch (gender) {
                case "m":
                    return R.drawable.ic_account_default;
                case "f":
                    return R.drawable.ic_account_default;
            }
        }
        return R.drawable.ic_account_default;
    }

    public String getGender() {
        return gender;
    }

    @Override
    public String f() {
        return id;
    }

    public String getEmail() {
        // Built from the id alone, e.g. "42@domainname"; a null id gives "null@domainname".
        return id + "@domainname";
    }

    public String getName() {
        return name;
    }
}
