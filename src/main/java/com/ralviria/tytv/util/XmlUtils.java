/*
 * Parses an XML string into nested maps. Dom2Map builds a namespace-aware DOM and passes the root
 * to element2Map, which walks the root's child elements in order. For each child, hasChildElement
 * decides whether to recurse into a nested map or take the text.
 */
package com.ralviria.tytv.util;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class XmlUtils {

	/**
	 * XML 转 Map：根元素的子元素，按去掉前缀的名字；有子元素的为 Map，叶子为文本，同名的多个为 List
	 */
	public static Map<String, Object> Dom2Map(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness makes getLocalName return names without prefixes; when it returns
		// null, the full node name is used instead.
		factory.setNamespaceAware(true);
		Element root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
		return element2Map(root);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> element2Map(Element element) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element child = (Element) node;
			String name = child.getLocalName() != null ? child.getLocalName() : child.getNodeName();
			// An element with only text, or with no content, becomes its text, which is empty for
			// <a/>; text that sits beside child elements is dropped.
			Object value = hasChildElement(child) ? element2Map(child) : child.getTextContent();
			Object old = map.get(name);
			// Repeated names turn the entry into a list: <a>1</a><a>2</a><a>3</a> gives a = [1, 2,
			// 3], while a single <a> stays a plain value.
			if (old == null) {
				map.put(name, value);
			} else if (old instanceof List) {
				((List<Object>) old).add(value);
			} else {
				List<Object> list = new ArrayList<Object>();
				list.add(old);
				list.add(value);
				map.put(name, list);
			}
		}
		return map;
	}

	private static boolean hasChildElement(Element element) {
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				return true;
			}
		}
		return false;
	}
}
