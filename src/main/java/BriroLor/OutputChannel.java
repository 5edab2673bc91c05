package BriroLor;

import java.util.Vector;

/**
 * Reads an XMPP stream as it arrives, in pieces that may split it anywhere: the root element's
 * start tag opens the stream, each complete element below it is a stanza handed on as text, and
 * the root's end tag closes the stream. While inactive it takes no input; with validation on, an
 * end tag must name the element it closes.
 */
public class OutputChannel extends XmlParser {
	private IMessageListener listener;
	private boolean active = true;
	private boolean validate = true;
	private int depth = 0;
	private int stanzaStart = 0;
	private Vector openNames = new Vector();
	private Vector rootAttributes = new Vector();

	/**
	 * A listener of any other type is ignored, and no events are reported.
	 */
	public OutputChannel(Object listener, Object context) {
		super(null, context);
		if (listener instanceof IMessageListener) {
			this.listener = (IMessageListener) listener;
		}
	}

	public void setValidate(boolean validate) {
		this.validate = validate;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Text given while inactive is dropped, not kept for later.
	 */
	public void input(String text) throws DecodeException {
		if (active) {
			super.input(text);
		}
	}

	public void reset() {
		super.reset();
		// Back to before the root, so the next start tag opens a new stream.
		depth = 0;
		stanzaStart = 0;
		// XmlParser's constructor resets before the fields here are set
		openNames = new Vector();
		rootAttributes = new Vector();
	}

	/** Stops reading for good: the stream state is dropped and nothing is reported any more. */
	public void dispose() {
		reset();
		active = false;
		listener = null;
	}

	/** An attribute of the stream's root element, such as its id or version. */
	public String getAttribute(String name) {
		for (int i = 0; i < rootAttributes.size(); i++) {
			XmlAttribute attribute = (XmlAttribute) rootAttributes.elementAt(i);
			// Either the bare name or prefix:name finds an attribute, so "lang" and "xml:lang"
			// both match; the first match wins.
			if (attribute.name.equals(name) || (attribute.prefix + ":" + attribute.name).equals(name)) {
				return attribute.value;
			}
		}
		// An absent attribute gives an empty string.
		return "";
	}

	public void emitStartElement(String elementUri, String elementName, String elementKey, boolean isEmptyElement) {
		// The first start tag is the stream root. Its attributes are kept and the cache cleared,
		// so no stanza text holds the root tag.
		if (depth == 0) {
			rootAttributes = new Vector(attributes);
			depth = 1;
			openNames.addElement(elementKey);
			cache.setLength(0);
			if (listener != null) {
				listener.handleStreamOpen(elementKey);
			}
			return;
		}
		if (depth == 1) {
			// A child of the root starts a stanza, whose text runs from the last '<' in the cache,
			// or from 0 when there is none.
			stanzaStart = Math.max(0, cache.lastIndexOf("<"));
		}
		// An empty element opens nothing, so depth and the name stack stay as they are.
		if (!isEmptyElement) {
			depth++;
			openNames.addElement(elementKey);
		}
	}

	public void emitEndElement(String elementUri, String elementName, String elementKey, boolean isEmptyElement) {
		if (!isEmptyElement) {
			// With no open name, the end tag is checked against the empty string.
			String open = openNames.isEmpty() ? "" : (String) openNames.lastElement();
			// Without validation a mismatched end tag is accepted and still pops the innermost
			// name.
			if (validate && !open.equals(elementKey)) {
				throw new CryptoException(603, "XML data is invalid: end tag \"" + elementKey + "\" does not close \"" + open + "\".");
			}
			if (!openNames.isEmpty()) {
				openNames.setSize(openNames.size() - 1);
			}
			depth--;
		}
		// Back at depth 1 a stanza has ended. An empty child of the root counts as a whole stanza
		// too.
		if (depth == 1) {
			String stanza = cache.substring(Math.min(stanzaStart, cache.length()));
			cache.setLength(0);
			if (listener != null) {
				listener.handleXml(stanza);
			}
		}
		else if (depth <= 0) {
			depth = 0;
			cache.setLength(0);
			if (listener != null) {
				listener.handleStreamClose(elementKey);
			}
		}
	}
}
