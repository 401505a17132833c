/*
 * Declares an empty class with no fields or methods.
 */
package com.zallavan.livedrama.shows.db;

public class DateConverter {

}
