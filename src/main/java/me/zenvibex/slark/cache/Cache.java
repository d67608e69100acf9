package me.zenvibex.slark.cache;

import java.io.File;
import java.util.Collections;
import java.util.Map;

/**
 * @description 缓存接口
 * 
 */
public interface Cache {

	/**
	 * 获取指定key缓存数据.
	 * 
	 * @param key 对应的key.
	 * @return 可能为null.
	 */
	 Entry get(String key);

	/**
	 * 存入缓存.
	 * 
	 * @param key 当作存储的key.
	 * @param entry 存储的对象.
	 */
	 void put(String key, Entry entry);

	/**
	 * 初始化. 可能对应即时执行一些IO操作
	 * 
	 */
	 void initialize();

	/**
	 * 使缓存无效.
	 * 
	 * @param key 指定删除的key.
	 * @param fullExpire true:完全删除,false:当作删除,但是会建议刷新.
	 */
	 void invalidate(String key, boolean fullExpire);

	 /**
	 * 移除存储.
	 * 
	 * @param key 指定的key.
	 */
	void remove(String key);

	 /** 全部清理. */
	 void clear();

	/**
	 * 数据实体对象
	 */
	public static class Entry {
		
		/**缓存的的数据.*/
		public File data;
		
		/**服务器定义用于校验的标识.*/
		public String etag;
		
		/**http 服务器时间.*/
		public long serverDate;
		
		/** 最后被改的时间. */
		public long lastModified;
		
		/**过期时间(某个时间点).*/
		public long ttl;
		
		/**需要刷新的时间(某个时间点).*/
		public long softTtl;
		
		/**网络响应头.*/
		public Map<String, String> responseHeaders = Collections.emptyMap();

		/** @return ttl 是否过期. */
		public boolean isExpired() {
			// ttl is an absolute time in milliseconds, and equal still counts as valid: with ttl
			// 1000, now 1000 is not expired but 1001 is.
			return this.ttl < System.currentTimeMillis();
		}

		/** @return softTtl 是否需要刷新. */
		public boolean refreshNeeded() {
			// Same test against softTtl, which is checked on its own: an entry can need a refresh
			// while its ttl has not yet passed.
			return this.softTtl < System.currentTimeMillis();
		}
		
	}

}
