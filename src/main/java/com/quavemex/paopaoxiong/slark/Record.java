/*
 * Wraps a parsed JSON object as an ordered map and reads values loosely: numbers from Numbers or
 * numeric text, booleans from Booleans or text, nested objects as new Records, and entity classes
 * by a round trip through Gson's tree. GSON is shared with JsonResponse, so parsing and reading
 * agree on number types.
 */
package com.quavemex.paopaoxiong.slark;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 一个 JSON 对象. 整数读作 Long, 小数读作 Double; 取不到的数值为 0, 取不到的对象为 null.
 * 非字符串的值由 getString 写回 JSON 文本.
 */
@SuppressWarnings("serial")
public class Record extends LinkedHashMap<String, Object> {

    /**
     * With LONG_OR_DOUBLE, 5 parses to Long 5 and 5.5 to Double 5.5, so getString of 5 gives "5".
     */
    static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    public Record(Map<String, Object> map) {
        // Copies the entries into this LinkedHashMap, keeping the source map's iteration order.
        super(map);
    }

    public Map<String, Object> getMap() {
        return this;
    }

    public String getString(String key) {
        Object value = get(key);
        if (value == null || value instanceof String) {
            return (String) value;
        }
        // Numbers and booleans give their plain text, e.g. "true"; a nested list [1,2] is written
        // back as "[1,2]".
        return value instanceof Number || value instanceof Boolean ? value.toString() : GSON.toJson(value);
    }

    public int getInt(String key) {
        // The cast truncates toward zero: 3.9 gives 3 and -3.9 gives -3; values beyond the int
        // range saturate.
        return (int) getDouble(key);
    }

    public double getDouble(String key) {
        Object value = get(key);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        // A missing key or empty text gives 0 and "12.5" gives 12.5; other text makes parseDouble
        // throw NumberFormatException.
        return value == null || value.toString().length() == 0 ? 0 : Double.parseDouble(value.toString());
    }

    public boolean getBoolean(String key) {
        Object value = get(key);
        // Text counts as true only when it equals "true", ignoring case; a missing key gives
        // false.
        return value instanceof Boolean ? (Boolean) value : value != null && Boolean.parseBoolean(value.toString());
    }

    @SuppressWarnings("unchecked")
    public Record getRecord(String key) {
        Object value = get(key);
        // The new Record is a shallow copy: adding keys to it does not change the parent, but maps
        // nested deeper are shared.
        return value instanceof Map ? new Record((Map<String, Object>) value) : null;
    }

    public <T> T getEntity(String key, Class<T> clazz) {
        Object value = get(key);
        // Turns the stored map or list back into a JsonElement and binds it to clazz; a missing
        // key gives null.
        return value == null ? null : GSON.fromJson(GSON.toJsonTree(value), clazz);
    }

    /**
     * @return 空列表, 当没有这个 key 时.
     */
    public <T> List<T> getEntityList(String key, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        Object value = get(key);
        // A value that is not a list also gives an empty list; each element is converted to clazz
        // separately.
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                list.add(GSON.fromJson(GSON.toJsonTree(item), clazz));
            }
        }
        return list;
    }
}
