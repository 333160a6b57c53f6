package com.ai.ipu.bulbasaur.sdk.callback;

import java.util.Map;

/**
 * 流程运行回调，由使用方实现.
 */
public interface IpuCallBack {

	/**
	 * 开始执行
	 */
	void beginExecute(Map<String, Object> data);

	/**
	 * 执行成功
	 */
	void executeSucessed(Map<String, Object> data);

	/**
	 * 执行失败
	 */
	void executeFailed(Map<String, Object> data, Exception e);
}
