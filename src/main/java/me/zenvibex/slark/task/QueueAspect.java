/*
 * Declares queue hooks: aspect returns a request for the given one, and handle receives a
 * request's failure.
 */
package me.zenvibex.slark.task;

import me.zenvibex.slark.request.Request;

/**
 * @description 请求队列切面方法.
 * 
 */
public interface QueueAspect {

     Request aspect(Request request);

     void handle(Request request, Throwable throwable);
}
