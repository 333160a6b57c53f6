/*
 * 替代实现：Bulbasaur 流程引擎的bizInfo节点（引擎无法从仓库获取），按key分组的info元素。
 */
package com.tmall.pokemon.bulbasaur.core.model;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BizInfo {
	private final Map<String, List<BizInfoElement>> bizInfoList = new LinkedHashMap<>();

	public Map<String, List<BizInfoElement>> getBizInfoList() {
		return bizInfoList;
	}

	public record BizInfoElement(Map<String, String> attributes) {

		public String getAttribute(String name) {
			return attributes.get(name);
		}
	}
}
