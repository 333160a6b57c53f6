/*
 * 替代实现：Bulbasaur 流程引擎的机器（引擎无法从仓库获取）。从start开始沿每个节点的第一条path
 * 走到没有path的节点，有flow的节点调用同名的IFlow bean，结果以节点名放入上下文。
 */
package com.tmall.pokemon.bulbasaur.core;

import com.ai.ipu.bulbasaur.sdk.IFlow;
import com.tmall.pokemon.bulbasaur.core.model.Definition;

import java.util.HashMap;
import java.util.Map;

public class Machine {
	private final Definition definition;
	private final Map<String, Object> context = new HashMap<>();

	public Machine(Definition definition) {
		this.definition = definition;
	}

	public Definition getDefinition() {
		return definition;
	}

	public void addContext(String key, Object value) {
		context.put(key, value);
	}

	public void run() {
		Map<String, Object> request = new HashMap<>(context);
		Definition.State state = definition.getStates().get(definition.getStart());
		while (state != null) {
			if (state.flow() != null) {
				IFlow flow = Bulbasaur.getApplicationContext().getBean(state.flow(), IFlow.class);
				context.put(state.name(), flow.execute(context, request));
			}
			state = definition.getStates().get(state.next());
		}
	}
}
