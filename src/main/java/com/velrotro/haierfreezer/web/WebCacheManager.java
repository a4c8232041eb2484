/*
 * Keeps one process-wide map behind synchronized methods, so reads and writes from different
 * threads take turns. The map is access-ordered, so get() also counts as a use and moves that key
 * away from eviction. The first call to getInstance() creates the instance, and later calls return
 * it.
 */
package com.velrotro.haierfreezer.web;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 内存中的图片缓存，键为图片URL、本地路径或"logo_企业名_文件名"；值可以为null。
 * 超过上限时丢弃最久未用的一项。
 */
public class WebCacheManager {

	private static final int MAX_ENTRIES = 100;

	private static WebCacheManager instance;

	/**
	 * The third argument, true, orders entries by access instead of insertion. removeEldestEntry
	 * runs after each put, so the 101st distinct key drops the head, which is the key untouched
	 * for longest.
	 */
	private final Map<String, Object> cache = new LinkedHashMap<String, Object>(16, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Object> eldest) {
			return size() > MAX_ENTRIES;
		}
	};

	private WebCacheManager() {
	}

	/**
	 * Synchronized on the class, so two first callers cannot each build their own instance.
	 */
	public static synchronized WebCacheManager getInstance() {
		if (instance == null) {
			instance = new WebCacheManager();
		}
		return instance;
	}

	/**
	 * 未缓存时返回null
	 */
	public synchronized Object get(String key) {
		return cache.get(key);
	}

	public synchronized void cache(String key, Object value) {
		cache.put(key, value);
	}

	public synchronized void release() {
		cache.clear();
	}
}
