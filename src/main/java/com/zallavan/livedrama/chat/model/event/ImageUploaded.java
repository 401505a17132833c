/*
 * Pairs a type string with a result string, both set once in the constructor and read back through
 * the getters.
 */
package com.zallavan.livedrama.chat.model.event;

public class ImageUploaded {
    private String type;
    private String result;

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
