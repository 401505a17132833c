/*
 * Holds a list of user models, stored as the reference passed in.
 */
package com.zallavan.livedramb.chat.model.event;

import com.zallavan.livedramb.chat.model.UserModel;

import java.util.List;

public class GroupMembers {

    private List<UserModel> modelList;

    public GroupMembers(List<UserModel> modelList) {
        this.modelList = modelList;
    }
}
