/*
 * An abstract Response, so subclasses supply the rest of the callbacks. adpter reads the body as
 * text through TextResponse, parses it with Record's Gson into a string-keyed map and wraps that
 * map in a Record.
 */
package com.quavemex.paopaoxiong.slark;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.Map;

import de.greenrobot.event.EventBus;
import me.zenvibex.slark.DataResponse;
import me.zenvibex.slark.SlarkException;
import me.zenvibex.slark.request.Request;
import me.zenvibex.slark.response.ParseError;
import me.zenvibex.slark.response.Response;
import me.zenvibex.slark.response.TextResponse;

/**
 * 把回复解析成 {@link Record}; 不是 JSON 对象时为 {@link ParseError}. code 为 401 时在 EventBus 上发出
 * {@link BurroEvent}, 记录照样交给 onRequestSuccess.
 */
public abstract class JsonResponse implements Response<Record> {

    @Override
    public Record adpter(Request request, DataResponse dataResponse) throws SlarkException, IOException {
        String text = new TextResponse().adpter(request, dataResponse);
        Map<String, Object> map;
        try {
            // The anonymous TypeToken keeps the Map<String, Object> type for Gson; with
            // Record.GSON, numbers become Long or Double.
            map = Record.GSON.fromJson(text, new TypeToken<Map<String, Object>>() {
            }.getType());
        } catch (JsonParseException e) {
            // Gson's syntax error is kept as the cause of the ParseError.
            throw (ParseError) new ParseError().initCause(e);
        }
        // Gson gives null for an empty body or the literal null, which counts as a parse failure
        // too.
        if (map == null) {
            throw new ParseError();
        }
        Record record = new Record(map);
        // getInt gives 0 when code is missing, so a body without code never sends the event; 401.0
        // counts as 401.
        if (record.getInt("code") == 401) {
            EventBus.getDefault().post(new BurroEvent(401));
        }
        return record;
    }
}
