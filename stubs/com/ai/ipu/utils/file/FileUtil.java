/*
 * 替代实现：IPU 工具包 com.ai.ipu.utils 的文件工具（原包无法获取），使用 JDK 的 java.nio。
 */
package com.ai.ipu.utils.file;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public class FileUtil {

	/**
	 * 读取流中的UTF-8文本，流为空时返回null
	 */
	public static String readFile(InputStream in) throws IOException {
		return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}

	/**
	 * 将流写入文件，目录不存在时创建
	 */
	public static void writeFile(InputStream in, String fileName) throws IOException {
		Path path = Path.of(fileName).toAbsolutePath();
		Files.createDirectories(path.getParent());
		Files.copy(in, path, StandardCopyOption.REPLACE_EXISTING);
	}
}
