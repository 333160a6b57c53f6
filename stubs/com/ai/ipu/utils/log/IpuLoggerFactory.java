/*
 * 替代实现：IPU 工具包 com.ai.ipu.utils 的日志工厂（原包无法获取），交给 Spring 自带的 commons-logging 输出。
 */
package com.ai.ipu.utils.log;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IpuLoggerFactory {

	public static ILogger createLogger(Class<?> clazz) {
		Log log = LogFactory.getLog(clazz);
		return new ILogger() {
			@Override
			public void debug(String message) {
				log.debug(message);
			}

			@Override
			public void error(String message, Throwable t) {
				log.error(message, t);
			}
		};
	}
}
