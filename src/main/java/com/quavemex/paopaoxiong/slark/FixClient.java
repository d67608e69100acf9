/*
 * Supplies every factory and hook the slark library asks a SlarkClient for, mostly by returning
 * itself. Each request gets a UrlConnectionNetwork and a SlarkTask, the queue aspect passes
 * requests through unchanged, and buildRequestAspect gives null. Tasks run on one cached thread
 * pool shared by all requests. handle only logs the request URL and the throwable while
 * Slark.DEBUG is on.
 */
package com.quavemex.paopaoxiong.slark;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.zenvibex.slark.Logs;
import me.zenvibex.slark.Slark;
import me.zenvibex.slark.biuld.SlarkClient;
import me.zenvibex.slark.http.Network;
import me.zenvibex.slark.http.impl.UrlConnectionNetwork;
import me.zenvibex.slark.request.Request;
import me.zenvibex.slark.request.RequestAspect;
import me.zenvibex.slark.task.CacheworkFactory;
import me.zenvibex.slark.task.NetworkFactory;
import me.zenvibex.slark.task.QueueAspect;
import me.zenvibex.slark.task.RequestAspectFactory;
import me.zenvibex.slark.task.Task;
import me.zenvibex.slark.task.TaskFactory;
import me.zenvibex.slark.task.impl.SlarkCacheworkFactory;
import me.zenvibex.slark.task.impl.SlarkTask;

/**
 * 应用的 slark 客户端: HttpURLConnection 网络, 无缓存, 无请求切面, 请求在一个线程池上执行.
 */
public class FixClient implements SlarkClient, QueueAspect, NetworkFactory, RequestAspectFactory, TaskFactory {
    private final CacheworkFactory mCacheworkFactory = new SlarkCacheworkFactory();
    /**
     * The cached pool starts threads on demand, reuses idle ones and ends those idle for a minute;
     * it has no upper limit on threads.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    /**
     * The context is not kept or used.
     */
    public FixClient(Context context) {
    }

    @Override
    public QueueAspect aspect() {
        return this;
    }

    @Override
    public CacheworkFactory cacheworkFactory() {
        return mCacheworkFactory;
    }

    @Override
    public NetworkFactory networkFactory() {
        return this;
    }

    @Override
    public RequestAspectFactory requestAspectFactory() {
        return this;
    }

    @Override
    public TaskFactory taskFactory() {
        return this;
    }

    @Override
    public ExecutorService executorService() {
        return mExecutor;
    }

    @Override
    public Request aspect(Request request) {
        // Returns the same request, so requests go out as they were built.
        return request;
    }

    @Override
    public void handle(Request request, Throwable throwable) {
        // With debugging off the throwable is dropped here without a trace.
        if (Slark.DEBUG) {
            Logs.dd(request.url + " " + throwable);
        }
    }

    @Override
    public Network buildNetwork(Request request) {
        return new UrlConnectionNetwork(request);
    }

    @Override
    public RequestAspect buildRequestAspect(Request request) {
        // No RequestAspect is built for any request.
        return null;
    }

    @Override
    public Task buildTask(Request request) {
        return new SlarkTask(request);
    }
}
