/*
 * Public class ListConverter with an empty body and no members.
 */
package com.zallavan.livedrama.db;

public class ListConverter {
}
