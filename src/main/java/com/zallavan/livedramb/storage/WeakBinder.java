/*
 * Binder subclass built from a service instance of type S.
 */
package com.zallavan.livedramb.storage;

import android.os.Binder;

import java.lang.ref.WeakReference;

public class WeakBinder<S> extends Binder {

    public WeakBinder(S service) {
        WeakReference<S> mService = new WeakReference<>(service);
    }
}
