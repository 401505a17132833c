/*
 * Holds a list of live items and a list of autocomplete strings passed to its constructor; only
 * the live-item list has a getter.
 */
package com.zallavan.livedrama.models.event;

import com.zallavan.livedrama.models.data.LiveModel;

import java.util.ArrayList;
import java.util.List;

public class SearchLive {

    private ArrayList<LiveModel> channelItemList;
    private List<String> autoCompleteDataArr;

    public SearchLive(ArrayList<LiveModel> channelItemList, List<String> autoCompleteDataArr) {
        this.channelItemList = channelItemList;
        this.autoCompleteDataArr = autoCompleteDataArr;
    }

    /**
     * Both lists stay null with this constructor, so getChannelItemList then returns null.
     */
    public SearchLive() {
    }

    public ArrayList<LiveModel> getChannelItemList() {
        return channelItemList;
    }
}
