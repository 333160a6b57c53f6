/*
 * Keeps each process as two files in the configured directory: the XML in name.xml and its MD5 in
 * name.xml plus the MD5 suffix. Every path goes through resolveFileName, which rejects names that
 * resolve outside that directory. Reads throw when a file is missing rather than returning null.
 */
package com.ai.ipu.bulbasaur.sdk.service;

import com.ai.ipu.bulbasaur.sdk.IPersist;
import com.ai.ipu.bulbasaur.sdk.config.IpuBalbasaurSdkConfig;
import com.ai.ipu.bulbasaur.sdk.util.BulbasaurSdkConstant;
import com.ai.ipu.utils.file.FileUtil;
import com.ai.ipu.utils.log.ILogger;
import com.ai.ipu.utils.log.IpuLoggerFactory;
import com.ai.ipu.utils.string.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.springframework.stereotype.Service;

@Service
public class IpuLocalFileService implements IPersist {
	private static final ILogger log = IpuLoggerFactory.createLogger(IpuLocalFileService.class);

	/**
	 * File names are the plain concatenation directory+processName+suffix, so the base directory
	 * is taken as the parent of directory+"x". For "/data/xml/" the base is /data/xml; for
	 * "/data/xml" it is /data, which is where "/data/xmlp.xml" lands. Canonical paths resolve ".."
	 * and links, so "../etc/p" becomes /data/etc/p.xml, falls outside /data/xml, and is rejected.
	 * Path.startsWith compares whole path components, so /data/xml2 does not count as inside
	 * /data/xml.
	 */
	private static String resolveFileName(String processName, String suffix) throws IOException {
		String directory = IpuBalbasaurSdkConfig.getDirectory();
		String fileName = directory + processName + suffix;
		File base = new File(directory + "x").getAbsoluteFile().getParentFile().getCanonicalFile();
		File target = new File(fileName).getCanonicalFile();
		if (!target.toPath().startsWith(base.toPath())) {
			throw new IOException("文件路径超出xml保存目录：" + processName);
		}
		return fileName;
	}

	@Override
	public void saveBalbasaurXml(String processName, String xml, String entityMd5) throws Exception {
		String fileName = null;
		ByteArrayInputStream bais = null;
		try {
			fileName = resolveFileName(processName, ".xml");
			log.debug("processName:" + processName + "\txml:" + xml);
			bais = new ByteArrayInputStream(xml.getBytes("UTF-8"));
			FileUtil.writeFile(bais, fileName);
			log.debug(fileName + " save finished.");

			// The MD5 file is written after the XML file; if this write fails, the new XML stays
			// on disk beside the old MD5.
			fileName = resolveFileName(processName, ".xml" + BulbasaurSdkConstant.SUFFIX.MD5);
			log.debug("processName:" + processName + "\tmd5:" + entityMd5);
			bais = new ByteArrayInputStream(entityMd5.getBytes("UTF-8"));
			FileUtil.writeFile(bais, fileName);
			log.debug(fileName + " save finished.");
		} catch (Exception e) {
			log.error(fileName + " save error:", e);
			throw e;
		} finally {
			if (bais != null) {
				bais.close();
			}
		}
	}

	@Override
	public String getBalbasaurXml(String processName) throws Exception {
		String xmlFileName = resolveFileName(processName, ".xml");
		FileInputStream in = null;
		String xml = null;
		try {
			in = new FileInputStream(new File(xmlFileName));
			xml = FileUtil.readFile(in);
			log.debug("读取文件:" + xmlFileName + "\txml:" + xml);
		} finally {
			if (in != null) {
				in.close();
			}
		}
		return xml;
	}

	@Override
	public String getBalbasaurEntityMd5(String processName) throws Exception {
		String hashcodeFileName = resolveFileName(processName, ".xml" + BulbasaurSdkConstant.SUFFIX.MD5);
		FileInputStream in = null;
		String md5 = null;
		try {
			in = new FileInputStream(new File(hashcodeFileName));
			md5 = FileUtil.readFile(in);
			log.debug("读取文件:" + hashcodeFileName + "\tmd5:" + md5);
		} finally {
			if (in != null) {
				in.close();
			}
		}
		return StringUtil.replaceBlank(md5);
	}

}
