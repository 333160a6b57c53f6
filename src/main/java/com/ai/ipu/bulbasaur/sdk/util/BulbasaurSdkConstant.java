/*
 * String constants grouped into nested classes: persistence type keys with the matching service
 * bean names, the two cache eviction modes, and the checksum file suffix.
 */
package com.ai.ipu.bulbasaur.sdk.util;

public interface BulbasaurSdkConstant {

	public class PersistType{
		public static final String IPU_CACHE = "ipu-cache";
		public static final String IPU_S3 = "ipu-s3";
		public static final String IPU_MAP = "jvm";
		public static final String IPU_LOCAL_FILE = "file";
	}
	
	public class PersistClass {
		public static final String IPU_CACHE = "ipuCacheService";
		public static final String IPU_S3 = "ipuS3Service";
		public static final String IPU_MAP = "ipuMapService";
		public static final String IPU_LOCAL_FILE = "ipuLocalFileService";
	}
	
	/**
	 * The manager compares the configured algorithm to FREQUENCY with equals, and any other value
	 * gets the size-capped insertion-order map.
	 */
	public class CacheAlgorithm {
		public static final String FIFO = "FIFO";
		public static final String USE_FREQUENCY = "FREQUENCY";
	}
	
	public class SUFFIX {
		public static final String MD5 = ".md5";
	}
}
