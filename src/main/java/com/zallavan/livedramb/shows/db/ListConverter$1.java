/*
 * Gson TypeToken capturing ArrayList<String>, so a JSON array can be read back as a typed list of
 * strings.
 */
package com.zallavan.livedramb.shows.db;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class ListConverter$1 extends TypeToken<ArrayList<String>> {
}
