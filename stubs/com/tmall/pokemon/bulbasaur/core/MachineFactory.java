/*
 * 替代实现：Bulbasaur 流程引擎的机器工厂（引擎无法从仓库获取），为已放入place的流程定义创建机器。
 */
package com.tmall.pokemon.bulbasaur.core;

import com.ai.ipu.bulbasaur.sdk.callback.IpuCallBack;
import com.tmall.pokemon.bulbasaur.core.model.Definition;

public class MachineFactory {
	private final Place place;

	public MachineFactory(Place place) {
		this.place = place;
	}

	public Machine newInstance(String processName, IpuCallBack callback) {
		Definition definition = place.get(processName);
		if (definition == null) {
			throw new IllegalStateException("place中没有流程定义：" + processName);
		}
		return new Machine(definition);
	}
}
