// Stand-in for the SmartAndroid (tandong) copy of Gson: hands on to the served com.google.gson.Gson.
package com.tandong.sa.json;

public class Gson {

    private final com.google.gson.Gson gson = new com.google.gson.Gson();

    public String toJson(Object src) {
        return gson.toJson(src);
    }
}
