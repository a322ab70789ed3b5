// Stand-in for the maker's com.zallavia.paracloud library (in-memory, for building and testing com.zallavia.rf).
package com.zallavia.paracloud.util;

import com.zallavia.paracloud.element.MiniCloudElement;
import com.zallavia.paracloud.element.MiniCloudElementList;

public class JaxBSerializerHelper {

	/** Hand-built XML of the list; null input gives null. A null name leaves out its miniCloudName element. */
	public static String marshallMiniCloudElementList(MiniCloudElementList list) {
		if (list == null) {
			return null;
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
		xml.append("<miniCloudElementList>");
		if (list.getMiniCloudElementList() != null) {
			for (MiniCloudElement element : list.getMiniCloudElementList()) {
				if (element == null) {
					continue;
				}
				xml.append("<miniCloudElement>");
				if (element.getMiniCloudName() != null) {
					xml.append("<miniCloudName>").append(escape(element.getMiniCloudName())).append("</miniCloudName>");
				}
				xml.append("</miniCloudElement>");
			}
		}
		return xml.append("</miniCloudElementList>").toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
}
