/*
 * Returns a new random UUID as a 36-character string.
 */
package com.zallavan.livedramb.storage;

import java.util.UUID;

public class UniqueIds {

    public static String newId() {
        return UUID.randomUUID().toString();
    }
}
