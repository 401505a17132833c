/*
 * Wraps one LiveModel, which the constructor sets and the getter returns as is.
 */
package com.zallavan.livedrama.models.event;

import com.zallavan.livedrama.models.data.LiveModel;

public class RefreshLiveSingle {

    private LiveModel model;

    public RefreshLiveSingle(LiveModel model) {
        this.model = model;
    }

    public LiveModel getModel() {
        return model;
    }
}
