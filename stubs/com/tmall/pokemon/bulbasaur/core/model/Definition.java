/*
 * 替代实现：Bulbasaur 流程引擎的流程定义（引擎无法从仓库获取）。toString由内容生成，
 * 同一xml得到同一字符串。
 */
package com.tmall.pokemon.bulbasaur.core.model;

import java.util.Map;

public class Definition {
	private final String name;
	private final int version;
	private final String start;
	private final Map<String, State> states;
	private final BizInfo bizInfo;

	/**
	 * 节点：名称、flow bean名称、第一条path指向的节点
	 */
	public record State(String name, String flow, String next) {
	}

	public Definition(String name, int version, String start, Map<String, State> states, BizInfo bizInfo) {
		this.name = name;
		this.version = version;
		this.start = start;
		this.states = states;
		this.bizInfo = bizInfo;
	}

	public String getName() {
		return name;
	}

	public String getStart() {
		return start;
	}

	public Map<String, State> getStates() {
		return states;
	}

	public <T> T getExtNode(Class<T> type) {
		return type.isInstance(bizInfo) ? type.cast(bizInfo) : null;
	}

	@Override
	public String toString() {
		return name + ":" + version + ":" + start + states.values() + bizInfo.getBizInfoList();
	}
}
