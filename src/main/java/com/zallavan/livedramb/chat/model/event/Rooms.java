/*
 * Holds a list of room models, stored as the reference passed in.
 */
package com.zallavan.livedramb.chat.model.event;

import com.zallavan.livedramb.chat.model.RoomModel;

import java.util.List;

public class Rooms {

    private List<RoomModel> modelList;

    public Rooms(List<RoomModel> modelList) {
        this.modelList = modelList;
    }
}
