package com.zallavan.livedramb.shows.db;

import e.e.c.z.a;

import java.util.ArrayList;

/**
 * Carries the ArrayList<String> type argument to the library base class.
 */
final class ListConverter$1 extends a<ArrayList<String>> {
}
