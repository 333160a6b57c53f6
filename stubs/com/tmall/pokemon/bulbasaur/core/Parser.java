/*
 * 替代实现：Bulbasaur 流程引擎的解析器（引擎无法从仓库获取），把流程xml解析为流程定义：
 * 按文档顺序的start、state节点和bizInfo。
 */
package com.tmall.pokemon.bulbasaur.core;

import com.tmall.pokemon.bulbasaur.core.model.BizInfo;
import com.tmall.pokemon.bulbasaur.core.model.Definition;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;

public class Parser {

	public Definition parser0(String name, int version, Document document, boolean status) {
		Element root = document.getRootElement();
		BizInfo bizInfo = new BizInfo();
		Element bizInfoElement = root.element("bizInfo");
		if (bizInfoElement != null) {
			for (Element info : bizInfoElement.elements("info")) {
				Map<String, String> attributes = new LinkedHashMap<>();
				info.attributes().forEach(attribute -> attributes.put(attribute.getName(), attribute.getValue()));
				bizInfo.getBizInfoList().computeIfAbsent(info.attributeValue("key"), key -> new ArrayList<>())
						.add(new BizInfo.BizInfoElement(attributes));
			}
		}

		Map<String, Definition.State> states = new LinkedHashMap<>();
		String start = null;
		for (Element node : root.elements()) {
			if (node.getName().equals("start") || node.getName().equals("state")) {
				String stateName = node.attributeValue("name");
				Element paths = node.element("paths");
				Element path = paths == null ? null : paths.element("path");
				states.put(stateName, new Definition.State(stateName, node.attributeValue("flow"),
						path == null ? null : path.attributeValue("to")));
				if (node.getName().equals("start")) {
					start = stateName;
				}
			}
		}
		return new Definition(name, version, start, states, bizInfo);
	}
}
