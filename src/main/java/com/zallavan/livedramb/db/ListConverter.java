/*
 * Declares a class whose body is empty: it has no fields or methods.
 */
package com.zallavan.livedramb.db;

public class ListConverter {
}
