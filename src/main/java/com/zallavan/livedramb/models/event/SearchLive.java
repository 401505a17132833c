/*
 * Event that holds a list of LiveModel and a list of strings. The no-argument constructor leaves
 * both lists null, so getChannelItemList returns null in that case.
 */
package com.zallavan.livedramb.models.event;

import com.zallavan.livedramb.models.data.LiveModel;

import java.util.ArrayList;
import java.util.List;

public class SearchLive {

    private ArrayList<LiveModel> channelItemList;
    private List<String> autoCompleteDataArr;

    public SearchLive() {
    }

    public SearchLive(ArrayList<LiveModel> channelItemList, List<String> autoCompleteDataArr) {
        this.channelItemList = channelItemList;
        this.autoCompleteDataArr = autoCompleteDataArr;
    }

    public ArrayList<LiveModel> getChannelItemList() {
        return channelItemList;
    }
}
