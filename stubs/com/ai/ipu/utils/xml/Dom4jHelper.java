/*
 * 替代实现：IPU 工具包 com.ai.ipu.utils 的 dom4j 工具（原包无法获取），使用 dom4j 解析。
 */
package com.ai.ipu.utils.xml;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class Dom4jHelper {
	private final Document document;

	/**
	 * @param xml xml文本
	 * @param encoding 文本已是字符串，编码不影响解析
	 */
	public Dom4jHelper(String xml, String encoding) throws DocumentException {
		this.document = DocumentHelper.parseText(xml);
	}

	/**
	 * 每个元素的属性，键为"元素名_attr"，同名元素取第一个
	 */
	public Map<String, Object> getAll() {
		Map<String, Object> all = new HashMap<>();
		collect(document.getRootElement(), all);
		return all;
	}

	private void collect(Element element, Map<String, Object> all) {
		Map<String, Object> attributes = new LinkedHashMap<>();
		element.attributes().forEach(attribute -> attributes.put(attribute.getName(), attribute.getValue()));
		all.putIfAbsent(element.getName() + "_attr", attributes);
		element.elements().forEach(child -> collect(child, all));
	}
}
