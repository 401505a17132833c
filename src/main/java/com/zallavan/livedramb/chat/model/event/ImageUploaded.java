/*
 * Pairs a type string with a result string for an image upload, both set at construction.
 */
package com.zallavan.livedramb.chat.model.event;

public class ImageUploaded {

    private String type, result;

    public ImageUploaded(String type, String result) {
        this.type = type;
        this.result = result;
    }

    public String getResult() {
        return result;
    }

    public String getType() {
        return type;
    }
}
