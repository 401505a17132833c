/*
 * Holds a weak reference to a SwipOutService so a bound client can reach it; getService returns
 * null before setService is called or once the service has been collected.
 */
package com.zallavan.livedrama.services;

import android.os.Binder;

import java.lang.ref.WeakReference;

public class SwipOutBinder extends Binder {

    private WeakReference<SwipOutService> service;
    public SwipOutService getService(){
        return service == null
                ? null
                : service.get();
    }

    public void setService(SwipOutService service) {
        this.service = new WeakReference<>(service);
    }

}
