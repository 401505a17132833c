/*
 * Declares a public class in the show database package that has no members.
 */
package com.zallavan.livedramb.shows.db;

public class ListConverter {
}
