/*
 * Declares an empty final subclass of a, parameterized with ArrayList<String>.
 */
package com.zallavan.livedrama.shows.db;

import e.e.c.z.a;

import java.util.ArrayList;

final class ListConverter$1 extends a<ArrayList<String>> {
}
