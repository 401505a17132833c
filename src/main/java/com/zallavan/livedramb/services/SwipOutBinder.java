/*
 * Binder handed to clients of SwipOutService. It holds the service only through a weak reference,
 * so the binding alone does not keep the service reachable.
 */
package com.zallavan.livedramb.services;

import android.os.Binder;

import java.lang.ref.WeakReference;

public class SwipOutBinder extends Binder {
  private WeakReference<SwipOutService> serviceRef;

  public SwipOutService getService() {
    // Returns null before setService has been called or once the service has been garbage
    // collected.
    return (serviceRef == null) ? null : serviceRef.get();
  }

  public void setService(SwipOutService service) {
    serviceRef = new WeakReference<>(service);
  }
}
