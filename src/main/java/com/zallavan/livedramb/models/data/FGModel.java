package com.zallavan.livedramb.models.data;

import com.google.gson.Gson;

/**
 * Holds the FG code and its agent, converted to and from JSON with Gson.
 */
public class FGModel {
    private String code;
    private String agent;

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

    public String getAgent() {
        return agent;
    }
}
