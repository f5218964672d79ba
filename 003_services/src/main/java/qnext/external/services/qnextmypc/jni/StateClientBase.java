/*
 * Parses an XML string once and keeps the first element with the given root tag, throwing
 * IllegalStateException if none exists. getAttribute then reads the text of a named child of that
 * element, with a fallback value.
 */
package qnext.external.services.qnextmypc.jni;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.base.xml.dom.util.XmlUtil;

public abstract class StateClientBase {
	protected final Node node;
	protected StateClientBase(String xmldata, String rootTag)
			throws IllegalStateException {
		Document doc = XmlUtil.parse(xmldata);

		NodeList nList = doc.getElementsByTagName(rootTag);

		if (nList.getLength() > 0) {
			node = nList.item(0);
		} else {
			throw new IllegalStateException("Cannot find root tag: " + rootTag);
		}
	}
	public final String getAttribute(String attribName, String altvalue) {
		Node n = XmlUtil.findChild(node, attribName);
		return XmlUtil.getText(n, altvalue);
	}
}
