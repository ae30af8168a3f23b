package com.valmelia.news.utils;

import com.google.gson.Gson;

public class JsonUtils {

    public static <T> T getModel(String json, Class<T> cls) {
        return new Gson().fromJson(json, cls);
    }
}
