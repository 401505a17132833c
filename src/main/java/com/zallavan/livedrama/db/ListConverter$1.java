/*
 * Empty subclass of a, typed with ArrayList<String>, declaring no members.
 */
package com.zallavan.livedrama.db;

import e.e.c.z.a;

import java.util.ArrayList;

final class ListConverter$1 extends a<ArrayList<String>> {
}
