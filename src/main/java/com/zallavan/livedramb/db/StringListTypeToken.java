package com.zallavan.livedramb.db;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

// Captures the generic type ArrayList<String> for Gson.
final class StringListTypeToken extends TypeToken<ArrayList<String>> {
}
