/*
 * Storage contract that keeps each process's XML and its definition fingerprint under the process
 * name.
 */
package com.ai.ipu.bulbasaur.sdk;

public interface IPersist {

	/**
	 * 保存xml
	 */
	void saveBalbasaurXml(String processName, String xml, String entityMd5)
			throws Exception;

	/**
	 * 获取xml
	 */
	String getBalbasaurXml(String processName) throws Exception;

	/**
	 * 获取xml的md5
	 */
	String getBalbasaurEntityMd5(String processName) throws Exception;

}
