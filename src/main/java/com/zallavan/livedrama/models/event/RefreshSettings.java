/*
 * Carries no data; only its class identifies the message.
 */
package com.zallavan.livedrama.models.event;

public class RefreshSettings {

    public RefreshSettings() {
    }
}
