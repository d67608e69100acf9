/*
 * Declares what a client supplies to run requests: a queue aspect, factories that build the
 * cachework, network, request aspect and task for each request, and the executor service.
 */
package me.zenvibex.slark.biuld;

import java.util.concurrent.ExecutorService;

import me.zenvibex.slark.task.CacheworkFactory;
import me.zenvibex.slark.task.NetworkFactory;
import me.zenvibex.slark.task.QueueAspect;
import me.zenvibex.slark.task.RequestAspectFactory;
import me.zenvibex.slark.task.TaskFactory;

/**
 * @description slark 请求客户端
 */
public interface SlarkClient {
    QueueAspect aspect();

    CacheworkFactory cacheworkFactory();

    NetworkFactory networkFactory();

    RequestAspectFactory requestAspectFactory();


    TaskFactory taskFactory();
    
    ExecutorService executorService();
}
