/*
 * Keeps process XML and MD5 in two in-memory maps owned by this bean. The data lasts only as long
 * as the application runs, and unknown names return null.
 */
package com.ai.ipu.bulbasaur.sdk.service;

import com.ai.ipu.bulbasaur.sdk.IPersist;
import com.ai.ipu.utils.log.ILogger;
import com.ai.ipu.utils.log.IpuLoggerFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class IpuMapService implements IPersist {
	private static final ILogger log = IpuLoggerFactory.createLogger(IpuMapService.class);

	/**
	 * Both maps are keyed by process name and written together on save; saving a duplicate name
	 * replaces the earlier entry in each map.
	 */
	private Map<String, String> xmlMap = new HashMap<>();
	private Map<String, String> md5Map = new HashMap<>();

	@Override
	public void saveBalbasaurXml(String processName, String xml, String entityMd5) throws Exception {
		log.debug("processName:" + processName + "\txml:" + xml);
		xmlMap.put(processName, xml);
		md5Map.put(processName, entityMd5);
		log.debug("save to map success.");
	}

	@Override
	public String getBalbasaurXml(String processName) throws Exception {
		log.debug("processName:" + processName + "\txml:" + xmlMap.get(processName));
		return xmlMap.get(processName);
	}

	/**
	 * 获取xml的md5
	 */
	@Override
	public String getBalbasaurEntityMd5(String processName) throws Exception {
		log.debug("processName:" + processName + "\tmd5:" + md5Map.get(processName));
		return md5Map.get(processName);
	}

}
