/*
 * 替代实现：IPU 工具包 com.ai.ipu.utils 的日志接口（原包无法获取），只含 SDK 调用的方法。
 */
package com.ai.ipu.utils.log;

public interface ILogger {

	void debug(String message);

	void error(String message, Throwable t);
}
