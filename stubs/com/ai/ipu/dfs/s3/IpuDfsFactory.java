/*
 * 替代实现：IPU 分布式文件客户端 com.ai.ipu.dfs.s3（原包无法获取），不连S3服务端，
 * 同一JVM内按dfs名、区域和桶保存对象。
 */
package com.ai.ipu.dfs.s3;

import com.ai.ipu.dfs.s3.entity.BucketEntity;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IpuDfsFactory {
	private static final String REGION = "local";
	private static final Map<String, byte[]> objects = new ConcurrentHashMap<>();

	public static FsClient getFsClient(String connName) {
		return new FsClient();
	}

	public static DfsEntity getDfsEntity(String connName) {
		return new DfsEntity(connName, REGION);
	}

	public static class DfsEntity {
		private final String dfsName;
		private final String regionName;

		DfsEntity(String dfsName, String regionName) {
			this.dfsName = dfsName;
			this.regionName = regionName;
		}

		public String getDfsName() {
			return dfsName;
		}

		public String getRegionName() {
			return regionName;
		}
	}

	public static class FsClient {

		public void uploadFile(BucketEntity bucket, InputStream in, long size, String fileName, String contentType)
				throws IOException {
			objects.put(key(bucket, fileName), in.readNBytes((int) size));
		}

		public InputStream downloadFile(BucketEntity bucket, String fileName) throws IOException {
			byte[] data = objects.get(key(bucket, fileName));
			if (data == null) {
				throw new FileNotFoundException("对象不存在：" + key(bucket, fileName));
			}
			return new ByteArrayInputStream(data);
		}

		private static String key(BucketEntity bucket, String fileName) {
			return bucket.getDfsName() + "/" + bucket.getRegionName() + "/" + bucket.getBucketName() + "/" + fileName;
		}
	}
}
