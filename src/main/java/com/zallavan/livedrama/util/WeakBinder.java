package com.zallavan.livedrama.util;

import android.os.Binder;

import java.lang.ref.WeakReference;

public class WeakBinder<S> extends Binder {

    /**
     * The service is not retained, so this binder holds no reference to it.
     */
    public WeakBinder(S service) {
        // the weak reference is created but not kept
        new WeakReference<>(service);
    }
}
