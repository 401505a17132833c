/*
 * Carries the outcome of a playlist download, a success flag plus a message, as an event whose
 * fields are only set by the constructor.
 */
package com.zallavan.livedramb.M3uPlayer.model.event;

public class M3uDownloaded {
    private boolean success;
    private String message;

    public M3uDownloaded(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }
}
