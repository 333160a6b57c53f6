/*
 * Contract for the workflow service: validate process XML against a schema, save it so it can
 * later be run by name, fetch the stored XML, and parse XML into an engine Definition. Saving
 * comes before running, because a run looks up the stored definition by process name.
 */
package com.ai.ipu.bulbasaur.sdk;

import com.ai.ipu.bulbasaur.sdk.callback.IpuCallBack;
import com.tmall.pokemon.bulbasaur.core.model.Definition;

import java.util.Map;

public interface IBalbasaur {
	/**
	 * 校验xml的合法性
	 */
	boolean validBalbasaurXml(String xml) throws Exception;

	/**
	 * 保存xml，同步方式
	 */
	void saveBalbasaurXml(String xml) throws Exception;

	/**
	 * 运行保存过的xml
	 */
	void runBalbasaurXml(String processName, Map<String, Object> param, IpuCallBack callback)
			throws Exception;

	/**
	 * 运行保存过的xml，异步方式（目前不支持）
	 */
	void runBalbasaurXmlAsync(String processName, Map<String, Object> param, IpuCallBack callback);

	/**
	 * 获取xml
	 */
	String getBalbasaurXml(String processName) throws Exception;


	/**
	 * 获取xml对应definition
	 */
	Definition transXmlToDefinition(String processName, String xml) throws Exception;
}
