/*
 * Default CacheworkFactory that supplies no cache worker, whatever the request.
 */
package me.zenvibex.slark.task.impl;

import me.zenvibex.slark.cache.Cachework;
import me.zenvibex.slark.request.Request;
import me.zenvibex.slark.task.CacheworkFactory;

/**默认　{@link CacheworkFactory} 实现，不提供缓存工作者.
 * */
public class SlarkCacheworkFactory implements CacheworkFactory {

    @Override
    public Cachework buildCachework(Request request) {
        // Returns null for every request, so no caching step is built by this factory.
        return null;
    }

}
