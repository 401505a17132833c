/*
 * Event that wraps one LiveModel. The constructor stores it and getModel returns that same
 * reference without copying it.
 */
package com.zallavan.livedramb.models.event;

import com.zallavan.livedramb.models.data.LiveModel;

public class RefreshLiveSingle {

    private LiveModel model;

    public RefreshLiveSingle(LiveModel model) {
        this.model = model;
    }

    public LiveModel getModel() {
        return model;
    }
}
