/*
 * Wraps a list of service models passed to the constructor, stored as the same reference.
 */
package com.zallavan.livedrama.chat.model.event;

import com.zallavan.livedrama.chat.model.ServiceModel;

import java.util.List;

public class Services {
    private List<ServiceModel> modelList;

    public Services(List<ServiceModel> modelList) {
        this.modelList = modelList;
    }

}
