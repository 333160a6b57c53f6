/*
 * 替代实现：IPU 工具包 com.ai.ipu.utils 的字符串工具（原包无法获取）。
 */
package com.ai.ipu.utils.string;

public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.isEmpty();
	}

	/**
	 * 去掉空格、制表符、回车和换行
	 */
	public static String replaceBlank(String str) {
		return str == null ? null : str.replaceAll("[ \t\r\n]", "");
	}
}
