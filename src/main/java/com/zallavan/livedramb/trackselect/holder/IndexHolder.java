/*
 * Holds one int set at construction and read back through getValue.
 */
package com.zallavan.livedramb.trackselect.holder;

public class IndexHolder {
    private int value;

    public IndexHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
