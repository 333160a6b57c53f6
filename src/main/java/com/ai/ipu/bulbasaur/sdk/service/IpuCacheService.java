/*
 * Stores process XML and its MD5 in the cache component named by the configured connection,
 * reached entirely through reflection on com.ai.ipu.cache.CacheFactory, so that class is only
 * looked up at run time. Each method opens its own cache handle and closes it in finally. The MD5
 * is kept in the same cache under the process name plus the MD5 suffix.
 */
package com.ai.ipu.bulbasaur.sdk.service;

import com.ai.ipu.bulbasaur.sdk.IPersist;
import com.ai.ipu.bulbasaur.sdk.config.IpuBalbasaurSdkConfig;
import com.ai.ipu.bulbasaur.sdk.util.BulbasaurSdkConstant;
import com.ai.ipu.utils.log.ILogger;
import com.ai.ipu.utils.log.IpuLoggerFactory;
import com.ai.ipu.utils.reflect.ReflectUtil;

import org.springframework.stereotype.Service;

@Service
public class IpuCacheService implements IPersist {
	private static final ILogger log = IpuLoggerFactory.createLogger(IpuCacheService.class);

	@Override
	public void saveBalbasaurXml(String processName, String xml, String entityMd5) throws Exception {
		Object cache = null;
		try {
			cache = ReflectUtil.invokeStaticMethod("com.ai.ipu.cache.CacheFactory", "getCache",
					new String[] { IpuBalbasaurSdkConfig.getConnName() });
			log.debug("processName:" + processName + "\txml:" + xml);
			// Parameter types are given explicitly as Object, so the lookup targets put(Object,
			// Object).
			ReflectUtil.invokeMethod(cache, "put", new Object[] { processName, xml },
					new Class<?>[] { Object.class, Object.class });

			// The two puts are separate calls; if the second fails, the new XML is already stored
			// while the MD5 keeps its old value.
			ReflectUtil.invokeMethod(cache, "put", new Object[] { processName + BulbasaurSdkConstant.SUFFIX.MD5, entityMd5 },
					new Class<?>[] { Object.class, Object.class });
		} finally {
			if (cache != null) {
				ReflectUtil.invokeMethod(cache, "close", new Object[] {});
			}
		}
	}

	@Override
	public String getBalbasaurXml(String processName) throws Exception {
		Object cache = null;
		String xml = null;
		try {
			cache = ReflectUtil.invokeStaticMethod("com.ai.ipu.cache.CacheFactory", "getCache",
					new String[] { IpuBalbasaurSdkConfig.getConnName() });
			// The result is cast to String, so a non-String value stored under this key raises
			// ClassCastException.
			xml = (String) ReflectUtil.invokeMethod(cache, "get", new Object[] { processName },
					new Class<?>[] { Object.class });
			log.debug("processName:" + processName + "\txml:" + xml);
		} finally {
			if (cache != null) {
				ReflectUtil.invokeMethod(cache, "close", new Object[] {});
			}
		}
		return xml;
	}

	@Override
	public String getBalbasaurEntityMd5(String processName) throws Exception {
		Object cache = null;
		String md5 = null;
		try {
			cache = ReflectUtil.invokeStaticMethod("com.ai.ipu.cache.CacheFactory", "getCache",
					new String[] { IpuBalbasaurSdkConfig.getConnName() });
			md5 = (String) ReflectUtil.invokeMethod(cache, "get", new String[] { processName + BulbasaurSdkConstant.SUFFIX.MD5 },
					new Class<?>[] { Object.class });
			log.debug("processName:" + processName + "\tmd5:" + md5);
		} finally {
			if (cache != null) {
				ReflectUtil.invokeMethod(cache, "close", new Object[] {});
			}
		}
		return md5;
	}

}
