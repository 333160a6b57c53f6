/*
 * Stores and loads process XML definitions and their MD5 digests as objects in S3-style storage,
 * reaching the com.ai.ipu.dfs.s3 classes only through reflection. Each public method builds its
 * own file client and a BucketEntity from the configured connection name. The dfs and region names
 * come from the connection's dfs entity, and the bucket name is the configured directory with
 * slashes removed. Saving uploads two objects, processName.xml and processName.xml followed by the
 * MD5 suffix, and the two getters download those same names and read them back as text.
 */
package com.ai.ipu.bulbasaur.sdk.service;

import com.ai.ipu.bulbasaur.sdk.IPersist;
import com.ai.ipu.bulbasaur.sdk.config.IpuBalbasaurSdkConfig;
import com.ai.ipu.bulbasaur.sdk.util.BulbasaurSdkConstant;
import com.ai.ipu.utils.file.FileUtil;
import com.ai.ipu.utils.log.ILogger;
import com.ai.ipu.utils.log.IpuLoggerFactory;
import com.ai.ipu.utils.reflect.ReflectUtil;
import com.ai.ipu.utils.string.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.springframework.stereotype.Service;

@Service
public class IpuS3Service implements IPersist {
	private static final ILogger log = IpuLoggerFactory.createLogger(IpuS3Service.class);

	@Override
	public void saveBalbasaurXml(String processName, String xml, String entityMd5) throws Exception {
		// Tracks which object is being uploaded, so the catch block can log whether the XML or the
		// digest upload failed.
		String fileName = null;
		Object fs = ReflectUtil.invokeStaticMethod("com.ai.ipu.dfs.s3.IpuDfsFactory", "getFsClient",
				new String[] { IpuBalbasaurSdkConfig.getConnName() });
		Object dfsEntity = ReflectUtil.invokeStaticMethod("com.ai.ipu.dfs.s3.IpuDfsFactory", "getDfsEntity",
				new String[] { IpuBalbasaurSdkConfig.getConnName() });
		Object bucket = ReflectUtil.newInstance("com.ai.ipu.dfs.s3.entity.BucketEntity");
		ReflectUtil.invokeMethod(bucket, "setDfsName", new String[] { (String) ReflectUtil.invokeMethod(dfsEntity, "getDfsName", new String[] {}) });
		// The bucket name comes from the configured directory, e.g. /flows/ becomes flows.
		ReflectUtil.invokeMethod(bucket, "setBucketName", new String[] { getValidBucketName(IpuBalbasaurSdkConfig.getDirectory()) });
		ReflectUtil.invokeMethod(bucket, "setRegionName", new String[] { (String) ReflectUtil.invokeMethod(dfsEntity, "getRegionName", new String[] {}) });
		
		ByteArrayInputStream bais = null;

		try {
			log.debug("processName:" + processName + "\txml:" + xml);
			fileName = processName + ".xml";
			bais = new ByteArrayInputStream(xml.getBytes("UTF-8"));
			// The content length is the UTF-8 byte count, which differs from xml.length() once the
			// text holds multi-byte characters, e.g. é is one char but two bytes.
			ReflectUtil.invokeMethod(fs, "uploadFile", new Object[] { bucket, bais, xml.getBytes("UTF-8").length, fileName, "text/plain" }, new Class[] {
					bucket.getClass(), InputStream.class, long.class, String.class, String.class });
			log.debug(fileName + " save finished.");
			// Closed here because bais is reassigned just below, and the finally block only sees
			// the last stream assigned.
			bais.close();

			// The digest object name is the XML object name plus the MD5 suffix, e.g. order.xml
			// followed by that suffix.
			fileName = processName + ".xml" + BulbasaurSdkConstant.SUFFIX.MD5;
			log.debug("processName:" + processName + "\tmd5:" + entityMd5);
			bais = new ByteArrayInputStream(entityMd5.getBytes("UTF-8"));
			ReflectUtil.invokeMethod(fs, "uploadFile", new Object[] { bucket, bais, entityMd5.getBytes("UTF-8").length, fileName, "text/plain" }, new Class[] {
					bucket.getClass(), InputStream.class, long.class, String.class, String.class });
			log.debug(fileName + " save finished.");

		} catch (Exception e) {
			log.error(fileName + " save error:", e);
			// Rethrown after logging, so callers still see the failure; the XML upload is not
			// undone if only the digest upload fails.
			throw e;
		} finally {
			if (bais != null) {
				bais.close();
			}
		}

	}

	@Override
	public String getBalbasaurXml(String processName) throws Exception {
		String xmlFileName = processName + ".xml";
		
		Object fs = ReflectUtil.invokeStaticMethod("com.ai.ipu.dfs.s3.IpuDfsFactory", "getFsClient",
				new String[] { IpuBalbasaurSdkConfig.getConnName() });
		Object dfsEntity = ReflectUtil.invokeStaticMethod("com.ai.ipu.dfs.s3.IpuDfsFactory", "getDfsEntity",
				new String[] { IpuBalbasaurSdkConfig.getConnName() });
		Object bucket = ReflectUtil.newInstance("com.ai.ipu.dfs.s3.entity.BucketEntity");
		ReflectUtil.invokeMethod(bucket, "setDfsName", new String[] { (String)ReflectUtil.invokeMethod(dfsEntity, "getDfsName", new String[] {}) });
		ReflectUtil.invokeMethod(bucket, "setBucketName", new String[] { getValidBucketName(IpuBalbasaurSdkConfig.getDirectory()) });
		ReflectUtil.invokeMethod(bucket, "setRegionName", new String[] { (String)ReflectUtil.invokeMethod(dfsEntity, "getRegionName", new String[] {}) });
		
		InputStream in = null;
		String xml = null;
		try {

			in = (InputStream)ReflectUtil.invokeMethod(fs, "downloadFile", new Object[] { bucket, xmlFileName }, new Class[] {bucket.getClass(),String.class});
			xml = FileUtil.readFile(in);
			log.debug("processName:" + processName + "\txml:" + xml);
		} finally {
			// A failed download leaves in null, so the close is skipped.
			if(in!=null)
				in.close();
		}
		return xml;
	}

	@Override
	public String getBalbasaurEntityMd5(String processName) throws Exception {
		String md5FileName = processName + ".xml" + BulbasaurSdkConstant.SUFFIX.MD5;
		Object fs = ReflectUtil.invokeStaticMethod("com.ai.ipu.dfs.s3.IpuDfsFactory", "getFsClient",
				new String[] { IpuBalbasaurSdkConfig.getConnName() });
		Object dfsEntity = ReflectUtil.invokeStaticMethod("com.ai.ipu.dfs.s3.IpuDfsFactory", "getDfsEntity",
				new String[] { IpuBalbasaurSdkConfig.getConnName() });
		Object bucket = ReflectUtil.newInstance("com.ai.ipu.dfs.s3.entity.BucketEntity");
		ReflectUtil.invokeMethod(bucket, "setDfsName", new String[] { (String)ReflectUtil.invokeMethod(dfsEntity, "getDfsName", new String[] {}) });
		ReflectUtil.invokeMethod(bucket, "setBucketName", new String[] { getValidBucketName(IpuBalbasaurSdkConfig.getDirectory()) });
		ReflectUtil.invokeMethod(bucket, "setRegionName", new String[] { (String)ReflectUtil.invokeMethod(dfsEntity, "getRegionName", new String[] {}) });
		
		InputStream in = null;
		String md5 = null;
		try {
			in = (InputStream)ReflectUtil.invokeMethod(fs, "downloadFile", new Object[] { bucket, md5FileName }, new Class[] {bucket.getClass(),String.class});
			md5 = FileUtil.readFile(in);
			log.debug("processName:" + processName + "\tmd5:" + md5);
		} finally {
			if (in != null) {
				in.close();
			}
		}
		// The digest text is passed through StringUtil.replaceBlank before it is returned, whereas
		// getBalbasaurXml returns its text as read.
		return StringUtil.replaceBlank(md5);
	}

	/**
	 * Removes every forward slash and backslash, e.g. a/b\c becomes abc; a null directory would
	 * raise NullPointerException here.
	 */
	private String getValidBucketName(String bucketName) {
		return bucketName.replace("/", "").replace("\\", "");
	}
}
