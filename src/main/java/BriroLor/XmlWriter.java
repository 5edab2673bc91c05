package BriroLor;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Writes an item's attributes as XML elements, one for each value. Names in the rss prefix are
 * written bare; a prefix the document has not declared is declared on the element. A channel item
 * is written as its elements alone; any other is wrapped in an element of its own.
 */
class XmlWriter {
	public boolean formatted = true;
	public boolean standalone;
	public String elementName = "item";
	private Hashtable namespaces;
	private FeedInfo item;

	XmlWriter(Hashtable namespaces, boolean channel, FeedInfo item) {
		this.namespaces = namespaces;
		this.standalone = !channel;
		this.item = item;
	}

	public String toXml() {
		StringBuffer xml = new StringBuffer();
		String newline = formatted ? "\n" : "";
		if (standalone)
			xml.append("<").append(elementName).append(">").append(newline);
		Vector names = item.findValuesMatching(null, false);
		Collections.sort(names);
		for (int i = 0; i < names.size(); i++) {
			String name = (String) names.elementAt(i);
			int colon = name.indexOf(':');
			String prefix = colon == -1 ? "" : name.substring(0, colon);
			String tag = prefix.equals("rss") ? name.substring(colon + 1) : name;
			String declaration = "";
			String uri = item.getNamespaceUri(prefix);
			if (colon > 0 && !prefix.equals("rss") && namespaces.get(prefix) == null && uri != null)
				declaration = " xmlns:" + prefix + "=\"" + XmlUtil.escape(uri) + "\"";
			Vector values = item.findValues(name, false);
			for (int j = 0; values != null && j < values.size(); j++)
				xml.append("<").append(tag).append(declaration).append(">").append(XmlUtil.escape((String) values.elementAt(j)))
						.append("</").append(tag).append(">").append(newline);
		}
		if (standalone)
			xml.append("</").append(elementName).append(">").append(newline);
		return xml.toString();
	}
}
