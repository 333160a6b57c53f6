/*
 * 替代实现：IPU 工具包 com.ai.ipu.utils 的 MD5 工具（原包无法获取），使用 JDK 的 MessageDigest。
 */
package com.ai.ipu.utils.cipher;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public class MD5 {

	/**
	 * 字符串UTF-8字节的md5，小写十六进制
	 */
	public static String hexdigest3(String text) throws NoSuchAlgorithmException {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		return HexFormat.of().formatHex(digest);
	}
}
