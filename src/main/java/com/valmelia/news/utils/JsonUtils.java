/*
 * Gson parsing that never returns null: empty, null or malformed input yields an instance built
 * from "{}", with default field values.
 */
package com.valmelia.news.utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class JsonUtils {

    /** 不是 JSON 或为空时返回空的 model */
    public static <T> T getModel(String json, Class<T> cls) {
        T model = null;
        try {
            model = new Gson().fromJson(json, cls);
        } catch (JsonSyntaxException e) {
            MyLog.i("解析错误");
        }
        return model != null ? model : new Gson().fromJson("{}", cls);
    }
}
