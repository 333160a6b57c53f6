/*
 * 替代实现：IPU 工具包 com.ai.ipu.utils 的通用工具（原包无法获取）。
 */
package com.ai.ipu.utils.util;

public class IpuUtility {

	/**
	 * 抛出带有该信息的运行时异常
	 */
	public static void error(String message) {
		throw new RuntimeException(message);
	}
}
