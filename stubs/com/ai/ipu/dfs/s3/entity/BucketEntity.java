/*
 * 替代实现：IPU 分布式文件客户端 com.ai.ipu.dfs.s3 的桶信息（原包无法获取）。
 */
package com.ai.ipu.dfs.s3.entity;

public class BucketEntity {
	private String dfsName;
	private String bucketName;
	private String regionName;

	public String getDfsName() {
		return dfsName;
	}

	public void setDfsName(String dfsName) {
		this.dfsName = dfsName;
	}

	public String getBucketName() {
		return bucketName;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}
}
