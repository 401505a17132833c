package com.zallavan.livedramb.models.data;

import com.google.gson.Gson;

/**
 * Holds a single code string, converted to and from JSON with Gson.
 */
public class FGModel {
    private String code;

    public FGModel(String code) {
        this.code = code;
    }

    public static FGModel fromJson(String jsonModel) {
        Gson gson = new Gson();

        return gson.fromJson(jsonModel, FGModel.class);
    }

    public static String toJson(FGModel fgModel) {
        Gson gson = new Gson();

        return gson.toJson(fgModel);
    }

    public String getCode() {
        return code;
    }
}
