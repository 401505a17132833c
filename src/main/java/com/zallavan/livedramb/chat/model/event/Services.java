/*
 * Holds a list of service models, stored as the reference passed in.
 */
package com.zallavan.livedramb.chat.model.event;

import com.zallavan.livedramb.chat.model.ServiceModel;

import java.util.List;

public class Services {

    private List<ServiceModel> modelList;

    public Services(List<ServiceModel> modelList) {
        this.modelList = modelList;
    }
}
