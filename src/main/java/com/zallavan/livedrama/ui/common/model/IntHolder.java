/*
 * Holds one int set by the constructor; nothing changes it afterwards.
 */
package com.zallavan.livedrama.ui.common.model;

public class IntHolder {
    private int value;

    public IntHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
