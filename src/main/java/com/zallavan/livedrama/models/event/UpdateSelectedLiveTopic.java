/*
 * Carries no data; the class itself is the whole message.
 */
package com.zallavan.livedrama.models.event;

public class UpdateSelectedLiveTopic {

    public UpdateSelectedLiveTopic() {
    }
}
