/*
 * Wraps a list of room models passed to the constructor, stored as the same reference.
 */
package com.zallavan.livedrama.chat.model.event;

import com.zallavan.livedrama.chat.model.RoomModel;

import java.util.List;

public class Rooms {
    private List<RoomModel> modelList;

    public Rooms(List<RoomModel> modelList) {
        this.modelList = modelList;
    }

}
