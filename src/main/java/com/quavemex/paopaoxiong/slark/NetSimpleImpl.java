/*
 * Thin wrappers over a slark Queue: g builds a GET and p a POST config for the path, send copies
 * each params entry into it with param, attaches the JsonResponse and calls request.
 */
package com.quavemex.paopaoxiong.slark;

import java.util.Map;

import me.zenvibex.slark.request.RequestConfig;
import me.zenvibex.slark.task.Queue;

/**
 * 常用请求: 路径接在 "datas" 主机后, GET 的参数追加到地址, POST 的参数为表单.
 */
public class NetSimpleImpl {
    private final Queue mQueue;

    public NetSimpleImpl(Queue queue) {
        mQueue = queue;
    }

    public void Get(String path, JsonResponse response) {
        // With no params the GET goes out exactly as the queue built it.
        mQueue.g(path).response(response).request();
    }

    public void Get(String path, Map<String, String> params, JsonResponse response) {
        send(mQueue.g(path), params, response);
    }

    public void Post(String path, Map<String, String> params, JsonResponse response) {
        send(mQueue.p(path), params, response);
    }

    private static void send(RequestConfig config, Map<String, String> params, JsonResponse response) {
        // params must not be null; entries are added in the map's iteration order.
        for (Map.Entry<String, String> param : params.entrySet()) {
            config.param(param.getKey(), param.getValue());
        }
        config.response(response).request();
    }
}
