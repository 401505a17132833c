/*
 * Wraps a list of user models given to the constructor, storing the reference as passed.
 */
package com.zallavan.livedrama.chat.model.event;

import com.zallavan.livedrama.chat.model.UserModel;

import java.util.List;

public class GroupMembers {
    private List<UserModel> modelList;

    public GroupMembers(List<UserModel> modelList) {
        this.modelList = modelList;
    }

}
