package BriroLor;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes XML text element by element. A start tag stays open for attributes until content or its
 * end is written. A root name given to the constructor is taken as already open: its start tag
 * comes from the caller as raw text, and only its end tag is written here.
 */
class XmlBuilder {
	private StringBuffer buffer = new StringBuffer();
	private List<String> openElements = new ArrayList<String>();
	private boolean startTagOpen = false;

	public XmlBuilder() {
	}

	/**
	 * The root goes on the open list without a start tag, so only close or endElement writes it,
	 * as its end tag.
	 */
	public XmlBuilder(String root) {
		openElements.add(root);
	}

	public void startElement(String name) {
		// A child is content of its parent, so a parent's start tag still waiting for attributes
		// is ended with '>' first.
		closeStartTag();
		buffer.append('<').append(name);
		openElements.add(name);
		startTagOpen = true;
	}

	/**
	 * A null value leaves the attribute out.
	 */
	public void addAttribute(String name, String value) {
		if (value == null)
			return;
		// Call this only between startElement and any content. The value is escaped with quotes in
		// mind because it is written inside double quotes.
		buffer.append(' ').append(name).append("=\"").append(escape(value, true)).append('"');
	}

	/**
	 * Call this only while the start tag is open: it writes "/>" and pops the element
	 * unconditionally.
	 */
	public void endEmptyElement() {
		buffer.append("/>");
		startTagOpen = false;
		openElements.remove(openElements.size() - 1);
	}

	public void endElement() {
		String name = openElements.remove(openElements.size() - 1);
		// An element with no content ends as "<a/>"; otherwise it ends as "</a>".
		if (startTagOpen) {
			buffer.append("/>");
			startTagOpen = false;
		} else {
			buffer.append("</").append(name).append('>');
		}
	}

	public void append(String xml) {
		closeStartTag();
		if (xml != null)
			buffer.append(xml);
	}

	/**
	 * Ends every element still open.
	 */
	public void close() {
		while (openElements.size() > 0)
			endElement();
	}

	private void closeStartTag() {
		if (startTagOpen) {
			buffer.append('>');
			startTagOpen = false;
		}
	}

	/**
	 * Apostrophes pass through unchanged, so escaped attribute values only hold inside double
	 * quotes.
	 */
	static String escape(String text, boolean attribute) {
		StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '&')
				sb.append("&amp;");
			else if (c == '<')
				sb.append("&lt;");
			else if (c == '>')
				sb.append("&gt;");
			else if (c == '"' && attribute)
				sb.append("&quot;");
			else
				sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Gives the text of an entity reference. Without a DOM the parser passes a reference on as
	 * written and lets its handler give the text in value[0].
	 */
	static void resolveEntity(String name, String[] value) {
		// An unknown name, an unparsable number or an invalid code point leaves value[0]
		// unchanged; NumberFormatException is an IllegalArgumentException. "#x41" gives "A".
		try {
			if (name.equals("lt"))
				value[0] = "<";
			else if (name.equals("gt"))
				value[0] = ">";
			else if (name.equals("amp"))
				value[0] = "&";
			else if (name.equals("apos"))
				value[0] = "'";
			else if (name.equals("quot"))
				value[0] = "\"";
			else if (name.startsWith("#x"))
				value[0] = new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
			else if (name.startsWith("#"))
				value[0] = new String(Character.toChars(Integer.parseInt(name.substring(1))));
		} catch (IllegalArgumentException e) {
		}
	}

	public String toString() {
		return buffer.toString();
	}
}
