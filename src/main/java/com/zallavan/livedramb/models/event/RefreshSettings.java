/*
 * Event with no fields, so receivers can tell it apart only by its class.
 */
package com.zallavan.livedramb.models.event;

public class RefreshSettings {

    public RefreshSettings() {
    }

}
