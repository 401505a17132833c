/*
 * Returns a random UUID as its standard 36-character hyphenated string.
 */
package com.zallavan.livedrama.util;

import java.util.UUID;

public class UuidGenerator {

  public static String generateUuid() {
    UUID uuid = UUID.randomUUID();
    return uuid.toString();
  }
}
