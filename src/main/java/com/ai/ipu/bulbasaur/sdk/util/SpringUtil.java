/*
 * Looks up a bean by name and type in the context that BalbasaurSdkConfig holds.
 */
package com.ai.ipu.bulbasaur.sdk.util;

import com.ai.ipu.bulbasaur.sdk.config.BalbasaurSdkConfig;

public class SpringUtil {

	/**
	 * 从spring容器中获取bean
	 */
	public static <T> T getBean(String name, Class<T> clazz) {
		return BalbasaurSdkConfig.getApplicationContext().getBean(name, clazz);
	}
}
