/*
 * Turns objects or JSON text into indented JSON through one shared pretty-printing Gson. The
 * string version parses the text into a tree first, so it is re-indented rather than written out
 * as a quoted string.
 */
package com.quavemex.paopaoxiong.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * @Title: GsonUtil
 * @Description: gson工具类， 用于json格式化
 */
public class GsonUtil {

    private static Gson mGsonFormat = new GsonBuilder().setPrettyPrinting().create();

    public static String showJson(Object object) {
        return mGsonFormat.toJson(object);
    }

    public static String showJson(String json) {
        JsonParser jp = new JsonParser();
        JsonElement je = jp.parse(json);
        return mGsonFormat.toJson(je);
    }

}
