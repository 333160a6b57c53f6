/*
 * 替代实现：IPU 缓存客户端 com.ai.ipu.cache（原包无法获取），不连服务端，
 * 同一JVM内按连接名保存数据。
 */
package com.ai.ipu.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheFactory {
	private static final Map<String, Cache> caches = new ConcurrentHashMap<>();

	public static Cache getCache(String connName) {
		return caches.computeIfAbsent(connName, name -> new Cache());
	}

	public static class Cache {
		private final Map<Object, Object> data = new ConcurrentHashMap<>();

		public void put(Object key, Object value) {
			data.put(key, value);
		}

		public Object get(Object key) {
			return data.get(key);
		}

		public void close() {
			// 数据留在本JVM中，无连接需要关闭
		}
	}
}
