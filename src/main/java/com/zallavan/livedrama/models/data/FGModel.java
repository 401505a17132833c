/*
 * Holds a single code string and converts it to and from JSON with Gson.
 */
package com.zallavan.livedrama.models.data;

import com.google.gson.Gson;

public class FGModel {

    private String code;

    public FGModel(String code) {
        this.code = code;
    }

    public static FGModel fromJson(String data) {
        return new Gson ().fromJson (data, FGModel.class);
    }

    public static String toJson(FGModel fgModel) {
        return new Gson ().toJson (fgModel);
    }

    public String getCode() {
        return code;
    }
}
